/*
 * Serializable bean for a shop listing with text fields only, filled and read through plain
 * getters and setters; FullShopList keeps these in its shop list.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/**
 * @description 美食信息实体
 */
public class Repast implements Serializable {
	/**
	 * Every field starts as null, since no constructor or setter supplies defaults.
	 */
	private String rpastId;
	private String rpastName;
	private String rpastAddress;
	private String rpastPicurl;
	
	/**
	 * Distance, counts, average price and score are all held as strings, so any arithmetic on them
	 * or sorting by them needs parsing first.
	 */
	private String distance;
	private String signInAmount;
	private String praiseAmount;
	private String shoptype;
	private String avgPrice;
	/**
	 * Kept separate from rpastAddress; each setter writes only its own field.
	 */
	private String address;
	private String score;
	private String waitSeat;
	
	public String getWaitSeat() {
		return waitSeat;
	}
	public void setWaitSeat(String waitSeat) {
		this.waitSeat = waitSeat;
	}
	public String getAvgPrice() {
		return avgPrice;
	}
	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getSignInAmount() {
		return signInAmount;
	}
	public void setSignInAmount(String signInAmount) {
		this.signInAmount = signInAmount;
	}
	public String getPraiseAmount() {
		return praiseAmount;
	}
	public void setPraiseAmount(String praiseAmount) {
		this.praiseAmount = praiseAmount;
	}
	public String getShoptype() {
		return shoptype;
	}
	public void setShoptype(String shoptype) {
		this.shoptype = shoptype;
	}
	/**
	 * Declared among the accessors, but it is an ordinary instance field like the others and is
	 * serialized with them.
	 */
	private String clientCode;
	public String getClientCode() {
		return clientCode;
	}
	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}
	
	public String getRpastId() {
		return rpastId;
	}
	public void setRpastId(String rpastId) {
		this.rpastId = rpastId;
	}
	public String getRpastName() {
		return rpastName;
	}
	public void setRpastName(String rpastName) {
		this.rpastName = rpastName;
	}
	public String getRpastAddress() {
		return rpastAddress;
	}
	public void setRpastAddress(String rpastAddress) {
		this.rpastAddress = rpastAddress;
	}
	
	public String getRpastPicurl() {
		return rpastPicurl;
	}
	public void setRpastPicurl(String rpastPicurl) {
		this.rpastPicurl = rpastPicurl;
	}
	
	
}
