/*
 * Serializable holder for a member's profile and login reply. Every field is a String with a plain
 * getter and setter, with no checks or conversion. retcode is therefore compared as text, and
 * birthday, sex and the postal code keep whatever format the caller supplies. All fields stay null
 * until set.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoModle implements Serializable {

	/**
	 * A fixed UID keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String retcode;// 登录返回码，0为成功
	private String userPhone;// 会员号
	private String mobile;// 手机号
	private String userPassword;// 密码
	private String nickname;// 昵称
	private String name;// 姓名
	private String sex;// 性别
	private String birthday;// 生日
	private String mail;// 邮箱
	private String newMail;// 新邮箱
	private String address;// 地址
	private String zip_cod;// 邮编
	private String invit;// 邀请码

	/**
	 * Each accessor below reads or writes its field directly, with no copying or validation.
	 */
	public String getRetcode() {
		return retcode;
	}
	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getUserPassword() {
		return userPassword;
	}
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getNewMail() {
		return newMail;
	}
	public void setNewMail(String newMail) {
		this.newMail = newMail;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * The accessor names follow the field name zip_cod as it stands.
	 */
	public String getZip_cod() {
		return zip_cod;
	}
	public void setZip_cod(String zip_cod) {
		this.zip_cod = zip_cod;
	}
	public String getInvit() {
		return invit;
	}
	public void setInvit(String invit) {
		this.invit = invit;
	}
}
