/*
 * Serializable bean for an activity item. RepastMenuListAdapter reads its shop name, name, praise
 * count and picture URL to fill a list row.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/**
 * @description 玩乐信息实体
 */
public class Play implements Serializable {
	/**
	 * 获得玩乐id
	 * @return
	 */
	public String getAcdid() {
		return acdid;
	}
	/**
	 * 设置玩乐id
	 * @param acdid
	 */
	public void setAcdid(String acdid) {
		this.acdid = acdid;
	}
	private String activityId;
	private String acShopId;
	private String acShopName;
	/**
	 * The adapter uses this both as the image URL to load and as the ImageView tag that its
	 * callback searches for.
	 */
	private String activityPic;
	private String desc;
	private String acName;
	private String acdid;
	/**
	 * Kept as a String and passed straight to TextView.setText by the adapter, so no number
	 * formatting happens on the way.
	 */
	private String praiseAmount;
	
	
 
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	
	public String getAcShopId() {
		return acShopId;
	}
	public void setAcShopId(String acShopId) {
		this.acShopId = acShopId;
	}
	public String getAcShopName() {
		return acShopName;
	}
	public void setAcShopName(String acShopName) {
		this.acShopName = acShopName;
	}
	
	public String getActivityPic() {
		return activityPic;
	}
	public void setActivityPic(String activityPic) {
		this.activityPic = activityPic;
	}
	 
	
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getAcName() {
		return acName;
	}
	public void setAcName(String acName) {
		this.acName = acName;
	}
	public String getPraiseAmount() {
		return praiseAmount;
	}
	public void setPraiseAmount(String praiseAmount) {
		this.praiseAmount = praiseAmount;
	}
	
	
}
