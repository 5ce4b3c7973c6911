/*
 * Serializable area record with a code and name plus the code and name of its parent area.
 * ExpandRegionAdapter lists it by name.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/**
 * 地区(商圈)
 */
public class Region implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;// 编号
	private String name;// 名称
	private String parentCode;// 上级地区编号
	private String parentName;// 上级地区名称

	/**
	 * Accessors store and return values as given with no checks; fields are null until set.
	 */
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParentCode() {
		return parentCode;
	}
	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
}
