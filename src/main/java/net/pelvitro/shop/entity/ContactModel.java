/*
 * Serializable type that declares no fields besides its fixed serialVersionUID.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/**
 * 联系人(审核人、预订人)
 */
public class ContactModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
