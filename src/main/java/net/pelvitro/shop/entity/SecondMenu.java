/*
 * Serializable sub-category record with its code and name plus the id and name of its parent
 * category. ExpandCatalogAdapter lists it by name, and FirstMenu holds a list of them.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/**
 * 二级分类
 */
public class SecondMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;// 编号
	private String name;// 名称
	private String parentId;// 上级分类id
	private String parentName;// 上级分类名称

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
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
}
