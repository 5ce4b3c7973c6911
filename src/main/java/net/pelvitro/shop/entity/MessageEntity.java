/*
 * Plain Serializable bean of strings plus an int jump type, filled and read through setters and
 * getters that apply no checks.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/**
 * 周边信息实体modle
 * 
 */
public class MessageEntity implements Serializable {

	/**
	 * No serialVersionUID is declared, so the JVM derives one from the class shape, and changing
	 * the fields breaks reading of older serialized forms.
	 */
	private String message; // 内容

	private String play_id; // 玩乐的id

	private String play_nam; // 玩乐的名字

	private String place_id; // 地点的id

	private String place_name; // 地点的名字

	/**
	 * Stored exactly as given; no URL format is checked.
	 */
	private String requesUrl; // 请求的地址

	/**
	 * As a primitive int it reads as 0 when it was never set.
	 */
	private int jumpType; // 跳转的类型

	public int getJumpType() {
		return jumpType;
	}

	public void setJumpType(int jumpType) {
		this.jumpType = jumpType;
	}

	public String getRequesUrl() {
		return requesUrl;
	}

	public void setRequesUrl(String requesUrl) {
		this.requesUrl = requesUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPlay_id() {
		return play_id;
	}

	public void setPlay_id(String play_id) {
		this.play_id = play_id;
	}

	public String getPlay_nam() {
		return play_nam;
	}

	public void setPlay_nam(String play_nam) {
		this.play_nam = play_nam;
	}

	public String getPlace_id() {
		return place_id;
	}

	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}

	public String getPlace_name() {
		return place_name;
	}

	public void setPlace_name(String place_name) {
		this.place_name = place_name;
	}

}
