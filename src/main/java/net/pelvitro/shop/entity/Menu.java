/*
 * Serializable dish record with the shop it belongs to. Every field is a String, including price
 * and praiseAmount, so callers parse them before doing arithmetic.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/**
 * 美食(菜品)信息
 */
public class Menu implements Serializable {

	/**
	 * A fixed UID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String productId;// 菜品id
	private String name;// 菜品名称
	private String desc;// 描述
	private String price;// 价格
	private String praiseAmount;// 点赞数
	private String productPic;// 菜品图片
	private String shopname;// 商家名称
	private String shopid;// 商家id
	private String clientcode;// clientCode

	/**
	 * No setter checks format or range; values are stored as given and are null until set.
	 */
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPraiseAmount() {
		return praiseAmount;
	}
	public void setPraiseAmount(String praiseAmount) {
		this.praiseAmount = praiseAmount;
	}
	public String getProductPic() {
		return productPic;
	}
	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}
	public String getShopname() {
		return shopname;
	}
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	public String getClientcode() {
		return clientcode;
	}
	public void setClientcode(String clientcode) {
		this.clientcode = clientcode;
	}
}
