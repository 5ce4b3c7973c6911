/*
 * Declares the account operations the app calls: reading and updating the profile, password and
 * phone changes confirmed by a code, ordinary and WeChat login, WeChat token fetch and refresh,
 * invitations, logout and the auditor list. Most methods take the endpoint as their first
 * argument, but login takes loginURL third. The methods update and Update differ only in letter
 * case and in return type, int versus String.
 */
package net.pelvitro.shop.ser;

import net.pelvitro.shop.entity.AuditorModel;
import net.pelvitro.shop.entity.UserInfoModle;
import net.pelvitro.shop.entity.WxEntity;
import net.pelvitro.shop.entity.WxUserinfo;

/**
 * 用户信息接口
 */
public interface UserInfoService {
	
	//获取用户信息
	UserInfoModle getUserInfo(String url);
	//修改用户接口
	int update(String url,String iphone,String newPass,String code);
	//投诉修改
	String Update(String url, String oldPass, String newPass);
	//修改发送类型
	String updateSendType(String url,int sendType);
	//校验令牌
	String checkToken(String url,String access_token,String openid);
	//判断用户是否已经邀请
	Boolean exists(String url, String userKey);
	//邀请接口 
	int invitEff(String url, String invitNO);
	//更新手机号
	public String updateIphone(String url,String iphone,String code);
	//登陆
	public int login(String userKey,String password,String loginURL,String sourceID);
	//微信登陆
	public String wxLogin(String url, String openid,String nickname, String headImageurl, String unionId,String sex,String city,String province);
	//获取code
	public String getCode(String url,String iphone);
	//获取令牌
	public WxEntity getTakon(String url,String appid,String secret,String code,String grant_type);
	//令牌刷新
	public WxEntity refeshToken(String url,String appid,String grant_type,String refresh_token);
	
	/**
	 * Takes the same access_token and openid pair that checkToken validates, and returns WeChat
	 * profile data as a WxUserinfo.
	 */
	public WxUserinfo getWxUserinfo(String url,String access_token,String openid);
	//更新用户信息
	public String updateInfo(String url,UserInfoModle um);
	//登出
	public void exit(String url);
	//获取行销师列表
	public AuditorModel getauditorList(String url);
	//插入用户信息
	public String insert(String url, UserInfoModle um,
			String code, String sourceID);
}
