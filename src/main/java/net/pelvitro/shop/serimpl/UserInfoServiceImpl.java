/*
 * Implements the user-account service: it builds GET request URLs from caller-supplied base URLs
 * and arguments, sends them through HttpClientUtil, and turns each reply into a return code, a
 * model or a string. Each password the code sends is first replaced by the 16 characters at
 * indexes 1 to 16 of EncryptUtil.md5Encrypt's result. Account endpoints answer in XML that
 * XMLParseUtil parses, while the token and profile methods read the body as text through getData
 * and parse it as JSON. A successful login also updates shared state: the static logUrlCgi,
 * SevenOrangeApp's current user and AndroidClientConstants.isOneOrderManger. The account methods
 * other than login call HttpClientUtil.closePost in a finally block after their request.
 */
package net.pelvitro.shop.serimpl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.AuditorModel;
import net.pelvitro.shop.entity.UserInfoModle;
import net.pelvitro.shop.entity.WxEntity;
import net.pelvitro.shop.entity.WxUserinfo;
import net.pelvitro.shop.httpclient.HttpClientUtil;
import net.pelvitro.shop.ser.UserInfoService;
import net.pelvitro.shop.util.AndroidClientConstants;
import net.pelvitro.shop.util.EncryptUtil;
import net.pelvitro.shop.util.XMLParseUtil;

import org.json.JSONObject;

public class UserInfoServiceImpl implements UserInfoService {

	/**
	 * Shared by every instance. A login the server accepts sets it to the web login address, and a
	 * rejection by the server resets it to null; a request that throws leaves it unchanged.
	 */
	public static String logUrlCgi = null;// 网页登录URL

	/**
	 * Returns 1 when the server's retcode is "0" and 3 when sending the request throws. Everything
	 * else returns 2: a null reply, any other retcode, or an exception while parsing or storing
	 * the session. The hashed password is computed once and used both for the login request and
	 * for the web session address.
	 */
	@Override
	public int login(String userKey, String password, String loginURL,
			String sourceID) {
		boolean loginSuccess = false;
		InputStream loginResult;
		String sub_password = EncryptUtil.md5Encrypt(password).substring(1, 17);
		try {
			loginResult = postLoginURL(userKey, sub_password, loginURL, sourceID);
		} catch (Exception e) {
			return 3;
		}
		try {
			if (loginResult != null) {
				UserInfoModle um = XMLParseUtil.parseLogin(loginResult);
				// The web session address is built before the success flag is set, so an exception
				// there yields 2 rather than 1.
				if ("0".equals(um.getRetcode())) {
					// 网页后台登录
					postSetSessionURL(userKey, password, sub_password);
					loginSuccess = true;
					AndroidClientConstants.isOneOrderManger = true;
					SevenOrangeApp.setUserinfo(um);
					HttpClientUtil.closePost();
				} else {

					logUrlCgi = null;

				}
			}
			int res = 2;
			if (loginSuccess) {
				res = 1;
			}
			return res;
		} catch (Exception e) {
			return 2;
		}
	}

	/**
	 * 用户登录
	 * 
	 * @param userKey
	 *            登录名
	 * @param password
	 *            加密后的密码
	 * @param url
	 *            登录地址
	 * @param sourceID
	 *            来源
	 * @return 服务器返回的数据流
	 */
	private InputStream postLoginURL(String userKey, String password,
			String url, String sourceID) throws Exception {
		// The user key is URL-encoded, but the hashed password and sourceID are appended as they
		// are, and a "?" is added, so url must be a bare address without its own query string.
		StringBuffer loingURL = new StringBuffer(128);
		loingURL.append(url);
		loingURL.append("?ipt_DUserAccount=");
		loingURL.append(URLEncoder.encode(userKey, "UTF-8"));
		loingURL.append("&ipt_DUserPasswd=");
		loingURL.append(password);
		loingURL.append("&sourceID=");
		loingURL.append(sourceID);
		System.out.println("loginurl----->" + url);
		return HttpClientUtil.get(loingURL.toString());
	}

	/**
	 * 登录到网页
	 */
	private void postSetSessionURL(String userKey, String password,
			String sub_password) throws Exception {
		StringBuffer setSessionURL = new StringBuffer(128);
		setSessionURL.append("nipt_DUserAccount=");
		setSessionURL.append(URLEncoder.encode(userKey, "UTF-8"));
		setSessionURL.append("&nipt_DUserPasswd=");
		setSessionURL.append(sub_password);
		// 明文密码不进地址，只带加密后的密码
		setSessionURL.append("&pwd=");
		setSessionURL.append(sub_password);
		// The address is not returned; it is left in the static logUrlCgi for other code to read.
		logUrlCgi = "http://www.shop.example/cgi-bin/org/tkDenglu?"
				+ setSessionURL.toString();
	}

	@Override
	public String insert(String url, UserInfoModle um, String code,
			String sourceID) {
		// The base url must already carry a query string, since every field is appended with a
		// leading ampersand; the mobile and invitation values are not encoded.
		StringBuilder sb = new StringBuilder(128);
		sb.append(url);
		sb.append("&mobile=");
		sb.append(um.getMobile());
		sb.append("&password=");
		sb.append(EncryptUtil.md5Encrypt(um.getUserPassword()).substring(1, 17));
		sb.append("&verifyNo=");
		sb.append(code);
		sb.append("&invitNo=");
		sb.append(um.getInvit());
		InputStream is;
		try {
			is = HttpClientUtil.get(sb.toString());
			if (is == null) {
				return "0";
			}
			// Converts parseRoot's number to text; "0" is also returned for a null reply or any
			// exception, so a server reply of 0 and a failure look the same.
			return XMLParseUtil.parseRoot(is) + "";
		} catch (Exception e) {
			return "0";
		} finally{
			HttpClientUtil.closePost();
		}

	}

	@Override
	public Boolean exists(String url, String userKey) {
		InputStream is = null;
		try {
			is = HttpClientUtil.get(url + "&email=" + userKey);
			StringBuffer out = new StringBuffer();
			// Each chunk is decoded with the platform default charset.
			byte[] b = new byte[4096];
			int n;
			while ((n = is.read(b)) != -1) {
				out.append(new String(b, 0, n));
			}
			// Only a body exactly equal to "true" gives true; "false", any other text, surrounding
			// whitespace or an exception all give false.
			if (out.toString().equals("true")) {
				return true;
			} else if (out.toString().equals("false")) {
				return false;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}finally{
			HttpClientUtil.closePost();
		}
	}

	@Override
	public UserInfoModle getUserInfo(String url) {
		InputStream is = null;
		UserInfoModle um = null;
		try {
			is = HttpClientUtil.get(url);
			// Returns null when the reply is null or when the request or parsing throws.
			if (is != null) {
				um = XMLParseUtil.parseUserInfo(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			HttpClientUtil.closePost();
		}
		return um;
	}

	@Override
	public String updateInfo(String url, UserInfoModle um) {
		InputStream is = null;
		try {
			StringBuffer sb = new StringBuffer(128);
			sb.append(url);
			// Address and name are encoded in GBK, and the other fields go in unencoded; nickname
			// and src_nickname are sent empty. A null address or name makes the encoder throw,
			// which returns "0".
			sb.append("&addr=" + URLEncoder.encode(um.getAddress(), "GBK"));
			sb.append("&birthday=" + um.getBirthday());
			sb.append("&email=" + um.getNewMail());
			sb.append("&name=" + URLEncoder.encode(um.getName(), "GBK"));
			sb.append("&nickname=");
			sb.append("&sex=" + um.getSex());
			sb.append("&src_email=" + um.getMail());
			sb.append("&src_nickname=");
			sb.append("&zip_code=" + um.getZip_cod());
			is = HttpClientUtil.get(sb.toString());
			if (is == null) {
				return "0";
			}
			return XMLParseUtil.parseR(is) + "";
		} catch (Exception e) {
			return "0";
		}finally{
			HttpClientUtil.closePost();
		}

	}

	@Override
	public String Update(String url, String oldPass, String newPass) {
		InputStream is = null;
		String ret = "0";
		// Both passwords are hashed the same way as at login before the request, so the stored
		// user password becomes the hashed new value, not the plain one.
		oldPass = EncryptUtil.md5Encrypt(oldPass).substring(1, 17);
		newPass = EncryptUtil.md5Encrypt(newPass).substring(1, 17);
		try {
			is = HttpClientUtil.get(url+"?newpwd="+newPass+"&oldpwd="+oldPass);
			if (is != null) {
				ret = XMLParseUtil.parseR(is)+"";
				// 是否验证成功
				if (ret.equals("1")) {
					SevenOrangeApp.getUserinfo().setUserPassword(newPass);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			HttpClientUtil.closePost();
		}
		return ret;
	}

	@Override
	public String updateIphone(String url, String iphone, String code) {
		InputStream is = null;
		try {
			is = HttpClientUtil.get(url.trim() + "&mobile=" + iphone
					+ "&code=" + code);
			if (is == null) {
				return null;
			}
			return XMLParseUtil.parseR(is) + "";
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			HttpClientUtil.closePost();
		}
		return null;
	}

	@Override
	public String getCode(String url, String iphone) {
		InputStream is = null;
		try {
			is = HttpClientUtil.get(url.trim() + "&mobile=" + iphone);
			if (is == null) {
				return null;
			}
			return XMLParseUtil.parseR(is);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			HttpClientUtil.closePost();
		}
		return null;
	}

	@Override
	public int update(String url, String iphone, String newPass, String code) {
		InputStream is = null;
		try {
			// The new password is hashed like the login password. 0 stands for both a null reply
			// and a failure; otherwise parseRoot's value is returned.
			newPass = EncryptUtil.md5Encrypt(newPass).substring(1, 17);
			is = HttpClientUtil.get(url.trim() + "&mobile=" + iphone
					+ "&password=" + newPass + "&verifyNo=" + code);
			if (is == null) {
				return 0;
			}
			return XMLParseUtil.parseRoot(is);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			HttpClientUtil.closePost();
		}
		return 0;
	}

	@Override
	public void exit(String url) {
		try {
			// The reply stream is ignored; only the request is sent.
			HttpClientUtil.get(url);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			HttpClientUtil.closePost();
		}
	}

	@Override
	public String updateSendType(String url, int sendType) {
		InputStream is;
		try {
			is = HttpClientUtil.get(url + "&sendType=" + sendType);
			if (is == null) {
				return "0";
			}
			return XMLParseUtil.parseR(is) + "";
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			HttpClientUtil.closePost();
		}

		return "0";
	}

	@Override
	public int invitEff(String url, String invitNO) {
		InputStream is;
		try {
			is = HttpClientUtil.get(url + invitNO);
			if (is == null) {
				return 1;
			}
			return XMLParseUtil.parseRoot(is);
		} catch (Exception e) {
			return 1;
		}finally{
			HttpClientUtil.closePost();
		}

	}

	/**
	 *  获取审核人的列表
	 */
	@Override
	public AuditorModel getauditorList(String url) {
		try {
			String ur=url + "" + SevenOrangeApp.getUserinfo().getUserPhone();
			HttpClientUtil.get(ur);
		return null;
		} catch (Exception e) {
		} finally {
			HttpClientUtil.closePost();
		}

		return null;
	
	}

	@Override
	public WxEntity getTakon(String url,String appid,String secret,String code,String grant_type) {
		// Parameters are appended directly after url with no separator before appid, so url must
		// end with "?" or "&".
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append("appid="+appid);
		sb.append("&secret="+secret);
		sb.append("&code="+code);
		sb.append("&grant_type="+grant_type);
		InputStream inps;
		System.out.println("getTokenUrl------>"+url);
		try {
			inps = HttpClientUtil.doHttpsGet(sb.toString());
			// getData yields "" when reading fails, and the JSONObject constructor then throws, so
			// the method returns null.
			String json = getData(inps);
			JSONObject obj = new JSONObject(json);
			if(obj!=null){
			    WxEntity entity = new WxEntity();
			    // getString throws for any missing key, so a reply lacking any of these five
			    // fields, such as an error reply, gives null rather than a partly filled entity.
			    entity.setAccess_token(obj.getString("access_token"));
			    entity.setExpires_in(obj.getString("expires_in"));
			    entity.setOpenid(obj.getString("openid"));
			    entity.setRefresh_token(obj.getString("refresh_token"));
			    entity.setScope(obj.getString("scope"));
			    System.out.println("wx openid----->"+obj.getString("openid"));
			    return entity;
			 }
		} catch (Exception e) {
			System.out.println("报错信息-----"+e.getMessage());
		
		}
		return null;
	}
	/**
	 * 读取数据流为字符串
	 * @param inp 输入流
	 * @return 读取到的内容，出错时为已读取的部分或空串
	 */
	public String getData(InputStream inp){
		// Stays "" unless the whole stream is read, because it is assigned only after the loop; on
		// an exception, the text read so far is discarded.
		String josns = "";
		try {
		StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader( new InputStreamReader(inp));
			   String s = reader.readLine();
			   while (s != null) {
				// readLine strips line terminators and nothing is added back, so a two-line body
				// "{" and "}" becomes "{}".
				builder.append(s);
			   	s = reader.readLine();			
			} 
			reader.close();
		josns = builder.toString();
			return josns;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return josns;
	}
	@Override
	public WxEntity refeshToken(String url, String appid, String grant_type,
			String refresh_token) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append("appid="+appid);
		sb.append("&grant_type="+grant_type);
		sb.append("&refresh_token="+refresh_token);
		try {
			InputStream isp = HttpClientUtil.doHttpsGet(sb.toString());
			 String json = getData(isp);
			 JSONObject obj = new JSONObject(json);
			 System.out.println("refeshToken------->"+url);
			 if(obj!=null){
				 // 成功的应答不带errcode
				 if(obj.optString("errcode", "0").equals("0")){
				    WxEntity entity = new WxEntity();
				    entity.setAccess_token(obj.getString("access_token"));
				    entity.setExpires_in(obj.getString("expires_in"));
				    entity.setOpenid(obj.getString("openid"));
				    entity.setRefresh_token(obj.getString("refresh_token"));
				    entity.setScope(obj.getString("scope"));
				    return entity;
				 }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public String checkToken(String url, String access_token, String openid) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append("access_token="+access_token);
		sb.append("&openid="+openid);
		String string = null;
		try {
			InputStream its = HttpClientUtil.doHttpsGet(sb.toString());
			String json = getData(its);
			System.out.println("wxOnCheckToken--------->"+json);
			JSONObject obj = new JSONObject(json);
			// Returns the errmsg text, or null when it is missing or when the request or parsing
			// fails.
			string = obj.getString("errmsg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}
	@Override
	public WxUserinfo getWxUserinfo(String url, String access_token,
			String openid) {
		StringBuilder sb  = new StringBuilder();
		sb.append(url);
		sb.append("access_token="+access_token);
		sb.append("&openid="+openid);
		WxUserinfo userinfo = null;
		try {
		  InputStream its = HttpClientUtil.doHttpsGet(sb.toString());
		  String json  = getData(its);
		  JSONObject obj = new JSONObject(json);
		  System.out.println("userinfo-----wx--->"+json);
		  // The object is created before the fields are read; if any of the nine keys is missing,
		  // getString throws and the catch resets it to null, so a partial profile is never
		  // returned.
		  userinfo = new WxUserinfo();
		  userinfo.setCity(obj.getString("city"));
		  userinfo.setCountry(obj.getString("country"));
		  userinfo.setHeadimgurl(obj.getString("headimgurl"));
		  userinfo.setOpenid(obj.getString("openid"));
		  userinfo.setPrivilege(obj.getString("privilege"));
		  userinfo.setProvince(obj.getString("province"));
		  userinfo.setSex(obj.getString("sex"));
		  userinfo.setNickname(obj.getString("nickname"));
		  userinfo.setUnionid(obj.getString("unionid"));
			
		} catch (Exception e) {
			e.printStackTrace();
			userinfo = null;
		}
		return userinfo;
	}
	@Override
	public String wxLogin(String url, String openid, String nickname,
			String headImageurl, String unionId, String sex, String city,
			String province) {
	    StringBuilder sb = new StringBuilder();
	    sb.append(url);
	    // Every value is appended without URL encoding, and appType is always android.
	    sb.append("&openId="+openid);
	    sb.append("&nickName="+nickname);
	    sb.append("&headImgUrl="+headImageurl);
	    sb.append("&unionId="+unionId);
	    sb.append("&sex="+sex);
	    sb.append("&city="+city);
	    sb.append("&province="+province);
	    sb.append("&appType=android");
	    String requestUrl = sb.toString();
	    System.out.println("wxLogin-------->"+requestUrl);
		try {
			InputStream  ips = HttpClientUtil.get(requestUrl);
	        String  json = getData(ips);        
            // Returns the memberNo field of the JSON reply, or null when the field is missing or
            // any step fails.
            return new JSONObject(json).getString("memberNo");		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
