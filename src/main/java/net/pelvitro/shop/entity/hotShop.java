/*
 * Holds the hot shop for the home page and the member who last acted on it. RepastSerimpl.getHot
 * builds it from the "hotShop" object, taking shopId, shopName and shopPic for the shop. The
 * member fields come from the lastSign_headImg, lastSign_nickName, lastSign_time and
 * lastSign_memberNo keys. The accessors store and return values unchanged.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/***
 * 热门商家
 */
public class hotShop implements Serializable{

	private String hotshopname;//商家名称
	private String hotshopId;//商家id
	private String hotshopPic;//商家大图
	private String hotsingheadImg;//点赞用户头像
	private String hotnickName;//点赞用户昵称
	/**
	 * Copied from "lastSign_time" as a string.
	 */
	private String hotsingInTime;//点赞时间
	private String hotSingInMemberNo;//点赞用户的用户名
	/**
	 * Holds the label that getHot derives: "点赞" when actionType is "7" and "签到" for any other
	 * code.
	 */
	private String hotactionType;//点赞类型
	
	public String getHotactionType() {
		return hotactionType;
	}
	public void setHotactionType(String hotactionType) {
		this.hotactionType = hotactionType;
	}
	public String getHotSingInMemberNo() {
		return hotSingInMemberNo;
	}
	public void setHotSingInMemberNo(String hotSingInMemberNo) {
		this.hotSingInMemberNo = hotSingInMemberNo;
	}
	public String getHotshopname() {
		return hotshopname;
	}
	public void setHotshopname(String hotshopname) {
		this.hotshopname = hotshopname;
	}
	public String getHotshopId() {
		return hotshopId;
	}
	public void setHotshopId(String hotshopId) {
		this.hotshopId = hotshopId;
	}
	public String getHotshopPic() {
		return hotshopPic;
	}
	public void setHotshopPic(String hotshopPic) {
		this.hotshopPic = hotshopPic;
	}
	public String getHotsingheadImg() {
		return hotsingheadImg;
	}
	public void setHotsingheadImg(String hotsingheadImg) {
		this.hotsingheadImg = hotsingheadImg;
	}
	public String getHotsingInTime() {
		return hotsingInTime;
	}
	public void setHotsingInTime(String hotsingInTime) {
		this.hotsingInTime = hotsingInTime;
	}
	public String getHotnickName() {
		return hotnickName;
	}
	public void setHotnickName(String hotnickName) {
		this.hotnickName = hotnickName;
	}
	
	
}
