/*
 * Holds one WeChat user profile as a serializable bean: nine String fields, each with a plain
 * getter and setter and no validation, defaults or conversion. Every value, including sex and
 * privilege, stays in whatever text form the caller supplies, and any field left unset reads back
 * as null.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/**
 * 微信用户信息
 */
public class WxUserinfo implements Serializable {

	/**
	 * Java serialization compares this number when reading an instance back, so keeping it at 1
	 * lets stored or passed instances deserialize while the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String openid;// 用户唯一标识
	private String nickname;// 昵称
	private String sex;// 性别
	private String province;// 省份
	private String city;// 城市
	private String country;// 国家
	private String headimgurl;// 头像地址
	private String privilege;// 特权信息
	private String unionid;// unionid

	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getHeadimgurl() {
		return headimgurl;
	}
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
	public String getPrivilege() {
		return privilege;
	}
	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}
	public String getUnionid() {
		return unionid;
	}
	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
