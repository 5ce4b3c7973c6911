/*
 * Holds the hot dish for the home page along with the member who last acted on it.
 * RepastSerimpl.getHot fills it from the "hotProduct" object, mapping productId, productName and
 * productPic to the first three fields and the lastSign_* keys to the member fields. The accessors
 * only store and return values.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/***
 * 热门菜品
 */
public class hotMenu implements Serializable{

	private String hotMenuId;//菜品id
	private String hotMenuName;//菜品名称
	private String hotMenuPic;//菜品大图
	private String hotMenusingheadImg;//用户头像
	private String hotMenunickName;//用户昵称
	private String hotMenusingInTime;//点赞时间
	/**
	 * Set from "lastSign_memberNo", which is the member number rather than a display name.
	 */
	private String hotMenuMemberNo;//点赞用户名
	/**
	 * getHot stores a label here rather than the code itself: "点赞" for server code "7" and "签到"
	 * otherwise.
	 */
	private String actionType;//点赞类型
	
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public String getHotMenuMemberNo() {
		return hotMenuMemberNo;
	}
	public void setHotMenuMemberNo(String hotMenuMemberNo) {
		this.hotMenuMemberNo = hotMenuMemberNo;
	}
	public String getHotMenuName() {
		return hotMenuName;
	}
	public void setHotMenuName(String hotMenuName) {
		this.hotMenuName = hotMenuName;
	}
	public String getHotMenuId() {
		return hotMenuId;
	}
	public void setHotMenuId(String hotMenuId) {
		this.hotMenuId = hotMenuId;
	}
	public String getHotMenuPic() {
		return hotMenuPic;
	}
	public void setHotMenuPic(String hotMenuPic) {
		this.hotMenuPic = hotMenuPic;
	}
	public String getHotMenusingheadImg() {
		return hotMenusingheadImg;
	}
	public void setHotMenusingheadImg(String hotMenusingheadImg) {
		this.hotMenusingheadImg = hotMenusingheadImg;
	}
	public String getHotMenusingInTime() {
		return hotMenusingInTime;
	}
	public void setHotMenusingInTime(String hotMenusingInTime) {
		this.hotMenusingInTime = hotMenusingInTime;
	}
	public String getHotMenunickName() {
		return hotMenunickName;
	}
	public void setHotMenunickName(String hotMenunickName) {
		this.hotMenunickName = hotMenunickName;
	}
	
}
