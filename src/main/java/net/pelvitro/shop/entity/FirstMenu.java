/*
 * Serializable top-level category with an id, a name and its list of SecondMenu children.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一级分类
 */
public class FirstMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;// 分类id
	private String name;// 名称
	/**
	 * Stored and returned by reference, and null until set.
	 */
	private List<SecondMenu> childCategory;// 二级分类

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<SecondMenu> getChildCategory() {
		return childCategory;
	}
	public void setChildCategory(List<SecondMenu> childCategory) {
		this.childCategory = childCategory;
	}
}
