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
	UserInfoModle getUserInfo(String uriKey);
	//修改用户接口
	int update(String uriKey,String userName,String phone,String version);
	//投诉修改
	String Update(String accessKey, String memberNo, String userNo);
	//修改发送类型
	String updateSendType(String accessKey,int sendType);
	//校验令牌
	String checkToken(String token,String clientVersion,String language);
	//判断用户是否已经邀请
	Boolean exists(String uriKey, String memberNo);
	//邀请接口 
	int invitEff(String uriKey, String memberNo);
	//更新手机号
	public String updateIphone(String tag,String ver,String phone);
	//登陆
	public int login(String uriKey,String userName,String pass,String deviceId);
	//微信登陆
	public String wxLogin(String url, String key,String uriKey, String res, String code,String uuid,String token,String version);
	//获取code
	public String getCode(String url,String appid);
	//获取令牌
	public WxEntity getTakon(String url,String needCode,String appid,String appSecret,String code);
	//令牌刷新
	public WxEntity refeshToken(String url,String reft,String appid,String gt);
	
	/**
	 * Returns a WxUserinfo, while getTakon and refeshToken return WxEntity and wxLogin returns a
	 * String. update and Update above are separate methods that differ only in the case of the
	 * first letter.
	 */
	public WxUserinfo getWxUserinfo(String url,String codeAppid,String version);
	//更新用户信息
	public String updateInfo(String tag,UserInfoModle user);
	//登出
	public void exit(String version);
	//获取行销师列表
	public AuditorModel getauditorList(String tag);
	//插入用户信息
	public String insert(String version, UserInfoModle user,
			String cityVersion, String resolution);
}
