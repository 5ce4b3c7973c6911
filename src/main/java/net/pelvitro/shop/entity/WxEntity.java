/*
 * Serializable carrier for WeChat OAuth token data plus the member number obtained after login.
 * ShopJiZhangActivity receives it under the wxEntriy extra and starts the login with it.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;

/**
 * 微信授权信息
 */
public class WxEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String access_token;// 接口调用凭证
	/**
	 * Kept as text, so it must be parsed into a number before any expiry time is computed.
	 */
	private String expires_in;// 凭证有效时间(秒)
	private String openid;// 用户唯一标识
	private String refresh_token;// 刷新凭证
	private String scope;// 授权作用域
	private String memberNo;// 登录后的会员号

	/**
	 * Accessors store and return values as given; fields are null until set.
	 */
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getExpires_in() {
		return expires_in;
	}
	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getRefresh_token() {
		return refresh_token;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	public String getMemberNo() {
		return memberNo;
	}
	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}
}
