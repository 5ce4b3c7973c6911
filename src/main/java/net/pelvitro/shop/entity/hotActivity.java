/*
 * Holds one hot activity for the home page plus the member who last signed in on it or liked it.
 * RepastSerimpl.getHot fills every field from the response's "hotActivity" object, copying the
 * lastSign_* values as plain strings. The getters and setters store and return values unchanged,
 * with no checks.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/***
 * 热门活动实体
 */
public class hotActivity implements Serializable{
	
	private String hotActivityId;//活动id
	private String hotActivityName;//活动名称
	private String hotActivityPic;//活动大图
	private String hotActivityHeadImg;//用户头像
	private String hotActivityNickName;//用户昵称
	/**
	 * Filled from "lastSign_time" exactly as the server sends it; nothing here or in getHot parses
	 * it as a date.
	 */
	private String hotActivitySingInTime;//用户点赞时间
	private String hotActivityMemberNo;//点赞用户
	/**
	 * Holds a display label, not the raw code: getHot stores "点赞" when the server's actionType is
	 * "7" and "签到" for any other value.
	 */
	private String actionType;//点赞类型
	
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public String getHotActivityMemberNo() {
		return hotActivityMemberNo;
	}
	public void setHotActivityMemberNo(String hotActivityMemberNo) {
		this.hotActivityMemberNo = hotActivityMemberNo;
	}
	public String getHotActivityId() {
		return hotActivityId;
	}
	public void setHotActivityId(String hotActivityId) {
		this.hotActivityId = hotActivityId;
	}
	public String getHotActivityName() {
		return hotActivityName;
	}
	public void setHotActivityName(String hotActivityName) {
		this.hotActivityName = hotActivityName;
	}
	public String getHotActivityPic() {
		return hotActivityPic;
	}
	public void setHotActivityPic(String hotActivityPic) {
		this.hotActivityPic = hotActivityPic;
	}
	public String getHotActivityHeadImg() {
		return hotActivityHeadImg;
	}
	public void setHotActivityHeadImg(String hotActivityHeadImg) {
		this.hotActivityHeadImg = hotActivityHeadImg;
	}
	public String getHotActivitySingInTime() {
		return hotActivitySingInTime;
	}
	public void setHotActivitySingInTime(String hotActivitySingInTime) {
		this.hotActivitySingInTime = hotActivitySingInTime;
	}
	public String getHotActivityNickName() {
		return hotActivityNickName;
	}
	public void setHotActivityNickName(String hotActivityNickName) {
		this.hotActivityNickName = hotActivityNickName;
	}
	
	

}
