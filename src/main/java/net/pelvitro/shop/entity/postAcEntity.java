/*
 * Carries one activity post as a serializable bean: eleven String fields, each with a plain getter
 * and setter and nothing else. Numeric and time values such as count and createDate are kept as
 * text, so any parsing or formatting is up to the code that reads them, and unset fields read back
 * as null. The underscore field names carry into the accessor names, as in getActivity_id and
 * getGroup_id.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/**
 * 翻聚(活动帖子)信息
 */
public class postAcEntity implements Serializable {

	/**
	 * Fixed serialization version; Java compares it on deserialization, so changing it stops
	 * instances written with the old value from being read.
	 */
	private static final long serialVersionUID = 1L;

	private String activity_id;// 活动id
	private String name;// 昵称
	private String user;// 用户
	private String content;// 内容
	private String headimgurl;// 头像地址
	private String address;// 地址
	private String type;// 类型
	private String count;// 数量
	private String createDate;// 发表时间
	private String group_id;// 组id
	private String state;// 状态

	public String getActivity_id() {
		return activity_id;
	}
	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
