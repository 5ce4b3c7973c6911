/*
 * Implements RepastServer with one pipeline repeated in each method: append query parameters to a
 * caller-supplied base url, POST it through HttpClientUtil, read the whole body with getData, then
 * map JSON keys into entity objects with org.json. Except in getVersionInfo, parameters are added
 * with a leading "&", so each base url must already hold a query string. The class keeps no
 * fields, so calls share no state. Failures are caught and printed, then turned into null, 0 or a
 * partly built result, as each method describes.
 */
package net.pelvitro.shop.serimpl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.pelvitro.shop.entity.FullShopList;
import net.pelvitro.shop.entity.HotShow;
import net.pelvitro.shop.entity.Menu;
import net.pelvitro.shop.entity.Play;
import net.pelvitro.shop.entity.Repast;
import net.pelvitro.shop.entity.hotActivity;
import net.pelvitro.shop.entity.hotMenu;
import net.pelvitro.shop.entity.hotShop;
import net.pelvitro.shop.entity.postAcEntity;
import net.pelvitro.shop.entity.shopVersionEntity;
import net.pelvitro.shop.httpclient.HttpClientUtil;
import net.pelvitro.shop.ser.RepastServer;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepastSerimpl implements RepastServer {
/**
 * 公用的商家查询方法
 * @param url
 * @param citycode
 * @param startIndex
 * @param pageSize
 * @param lat
 * @param lgt
 * @param keyword
 * @return 响应数据流
 */
	
	
	private InputStream postOneWayQueryURL(String url,String citycode,
			int startIndex, int pageSize, String lat, String lgt,String keyword) throws Exception {
		// 128 is only the starting capacity; the buffer grows as needed.
		StringBuffer oneWayQueryURL = new StringBuffer(128);
		oneWayQueryURL.append(url);
		// Values are appended as given, with no URL encoding, and a null value appends the text
		// "null": a null citycode sends "&cityCode=null".
		oneWayQueryURL.append("&cityCode=");
		oneWayQueryURL.append(citycode);
		//模糊查询关键字
		oneWayQueryURL.append("&keyWord=");
		oneWayQueryURL.append(keyword);
		oneWayQueryURL.append("&startIndex=");
		oneWayQueryURL.append(startIndex);
		oneWayQueryURL.append("&pageSize=");
		oneWayQueryURL.append(pageSize);
		oneWayQueryURL.append("&lat_init=");
		oneWayQueryURL.append(lat);
		oneWayQueryURL.append("&lng_init=");
		oneWayQueryURL.append(lgt);
		System.out.println("shopurl---------->" + oneWayQueryURL);
		// 提交参数
		List<NameValuePair> parames = new ArrayList<NameValuePair>();
		// Every parameter travels in the URL, so the POST is sent with an empty name-value list.
		return HttpClientUtil.post(oneWayQueryURL.toString(), parames);
	}

	// 获得json
	public String getData(InputStream inp) {
		// Starts empty so that a failed read returns "" rather than null; getData never returns
		// null.
		String josns = "";
		try {
			StringBuilder lSBuilder = new StringBuilder();
			// An InputStreamReader built without a charset decodes with the platform default
			// charset.
			BufferedReader lBufferedReader = new BufferedReader(
					new InputStreamReader(inp));
			// readLine drops line breaks, so a body of "{", a newline and "}" comes back as "{}",
			// which JSON parsing still accepts.
			String str = lBufferedReader.readLine();
			while (str != null) {
				lSBuilder.append(str);
				str = lBufferedReader.readLine();
			}
			lBufferedReader.close();
			josns = lSBuilder.toString();
			return josns;
		} catch (Exception e) {
			// Any exception discards everything read so far, because josns is set only after the
			// loop completes, and the method returns "".
			e.printStackTrace();
		}
		return josns;
	}

	// 解析得到的数据流获得对象数组
	public FullShopList getShop(String josn) {
		// Parses the "shopList" array into Repast objects; any JSONException, such as one entry
		// missing a key, drops the whole list and returns null.
		try {
			JSONObject jsonData = new JSONObject(josn);
			// The value is discarded; the call only makes "retcode" mandatory, because get throws
			// when the key is absent.
			jsonData.get("retcode").toString();
			JSONArray arry = jsonData.getJSONArray("shopList");
			List<Repast> list = new ArrayList<Repast>();
			for (int i = 0; i < arry.length(); i++) {
				Repast rt = new Repast();
				JSONObject object = arry.getJSONObject(i);
				rt.setRpastName(object.getString("shopName"));
				rt.setRpastId(object.getString("shopId"));
				rt.setRpastPicurl(object.getString("shopPic"));
				rt.setClientCode(object.getString("clientCode"));
				String sc = object.getString("score");
				// A score containing a dot keeps only its first character, so "4.5" becomes "4";
				// "4" stays "4" and "" stays "". This assumes a one-digit integer part.
				if(!sc.equals("")){
				if (sc.indexOf(".") != -1){
					String score = sc.substring(0, 1);
					rt.setScore(score);
				  }else{
					  rt.setScore(sc);
				  }}else{
					  rt.setScore("");
				  }
				rt.setPraiseAmount(object.getString("praiseAmount"));
				rt.setSignInAmount(object.getString("signInAmount"));
				rt.setDistance(object.getString("distance"));
				// 获取商家类型
				rt.setShoptype(object.getString("shopType"));
				rt.setAddress(object.getString("por"));
				rt.setAvgPrice(object.getString("avgPrice"));
				list.add(rt);
			}
				// An empty shopList still yields a FullShopList holding an empty list, not null.
				FullShopList shlist = new FullShopList();
				shlist.setShopList(list);
				return shlist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * 解析商家列表，包含取号人数
	 * @param json
	 * @param type
	 * @return
	 */
	public FullShopList getShop(String json, int type) {
		// Uses the same mapping as getShop(String) plus waitSeat; an entry without "waitSeat"
		// makes the whole parse return null.
		try {
			JSONObject jsonData = new JSONObject(json);
			jsonData.get("retcode").toString();
			JSONArray arry = jsonData.getJSONArray("shopList");
			List<Repast> list = new ArrayList<Repast>();
			for (int i = 0; i < arry.length(); i++) {
				Repast rt = new Repast();
				JSONObject object = arry.getJSONObject(i);
				rt.setRpastName(object.getString("shopName"));
				rt.setRpastId(object.getString("shopId"));
				rt.setRpastPicurl(object.getString("shopPic"));
				rt.setClientCode(object.getString("clientCode"));
				String sc = object.getString("score");
				if(!sc.equals("")){
				if (sc.indexOf(".") != -1){
					String score = sc.substring(0, 1);
					rt.setScore(score);
				  }else{
					  rt.setScore(sc);
				  }}else{
					  rt.setScore("");
				  }
				rt.setPraiseAmount(object.getString("praiseAmount"));
				rt.setSignInAmount(object.getString("signInAmount"));
				rt.setDistance(object.getString("distance"));
				// 获取商家类型
				rt.setShoptype(object.getString("shopType"));
				rt.setAddress(object.getString("por"));
				rt.setAvgPrice(object.getString("avgPrice"));
				//取号人数
				rt.setWaitSeat(object.getString("waitSeat"));
				list.add(rt);
			}
				FullShopList shlist = new FullShopList();
				shlist.setShopList(list);
				return shlist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 获得商家列表
	public FullShopList getRepastList(String url,String citycode,int startIndex, int pageSize,String lat,String lgt,String keyword) {
		// Runs the shop pipeline with the one-argument getShop, so waitSeat is not read; any
		// exception is swallowed without logging.
		try {
			//请求url地址
			InputStream lInputStream = postOneWayQueryURL(url, citycode, startIndex, pageSize, lat, lgt,keyword);
			// 获得json数据
			String josn = getData(lInputStream);
			// 解析并且返回对象
			FullShopList shlist = getShop(josn);
			return shlist;

		} catch (Exception e) {
		}
		// Null here covers both network and parse failures, and a null from getShop is passed on
		// the same way.
		return null;
	}
	//根据商家id获得商家名称
	public String getShopname(String url,String shopid){
		String post = url+"&shopId="+shopid;
		System.out.println("posturl-------->"+post);
		String name = null;
		try {
			// This call passes null as the parameter list, where postOneWayQueryURL passes an
			// empty list.
			InputStream spt = HttpClientUtil.post(post, null);
			String json = getData(spt);
			// name stays null if the request, the parse or the "shopName" lookup fails.
			name = new JSONObject(json).getString("shopName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
	
	/**
	 * 首页热门列表
	 */
	public HotShow getHot(String url,String citycode,String username){
		//城市编号
		String posturl = url+"&cityCode="+citycode + "&memberNo="+username;
		System.out.println(	"initIndex request url------>"+posturl);
		// hot stays null on failure; it is created only after the body parses as JSON.
		HotShow hot = null;
		try {
			//发送请求
			InputStream ips = HttpClientUtil.post(posturl, null);
			String json = getData(ips);
			JSONObject obj = new JSONObject(json);
			hot = new HotShow();
			//获得商家
			JSONObject shopoj = obj.getJSONObject("hotShop");
			// getJSONObject throws instead of returning null when a key is absent, so "hotShop",
			// "hotProduct" and "hotActivity" must all be present or control jumps to the catch.
			if(shopoj!=null){
				hotShop hs = new hotShop();
				hs.setHotshopId(shopoj.getString("shopId"));
				hs.setHotshopname(shopoj.getString("shopName"));
				hs.setHotshopPic(shopoj.getString("shopPic"));
				
				hs.setHotsingheadImg(shopoj.getString("lastSign_headImg"));
				hs.setHotnickName(shopoj.getString("lastSign_nickName"));
				hs.setHotsingInTime(shopoj.getString("lastSign_time"));
				hs.setHotSingInMemberNo(shopoj.getString("lastSign_memberNo"));
				// "7" maps to "点赞", and any other code, including an empty one, maps to "签到"; the
				// raw code is not kept.
				hs.setHotactionType(shopoj.getString("actionType").equals("7") ? "点赞" :"签到");
				hot.setHtShop(hs);
			}
			//获得菜品
			JSONObject menuObj = obj.getJSONObject("hotProduct");
			if(menuObj!=null){
				hotMenu hm = new hotMenu();
				hm.setHotMenuId(menuObj.getString("productId"));
				hm.setHotMenuName(menuObj.getString("productName"));
				hm.setHotMenuPic(menuObj.getString("productPic"));
				
				hm.setHotMenunickName(menuObj.getString("lastSign_nickName"));
				hm.setHotMenusingheadImg(menuObj.getString("lastSign_headImg"));
				hm.setHotMenusingInTime(menuObj.getString("lastSign_time"));
				hm.setHotMenuMemberNo(menuObj.getString("lastSign_memberNo"));
				hm.setActionType(menuObj.getString("actionType").equals("7") ? "点赞" : "签到");
				hot.setHtMenu(hm);
			}
			//获得活动
			JSONObject actObj = obj.getJSONObject("hotActivity");
			if(actObj!=null){
				hotActivity ha = new hotActivity();
				
				ha.setHotActivityId(actObj.getString("activityId"));
				ha.setHotActivityName(actObj.getString("activityName"));
				ha.setHotActivityPic(actObj.getString("activityPic"));
				
				ha.setHotActivityHeadImg(actObj.getString("lastSign_headImg"));
				ha.setHotActivityNickName(actObj.getString("lastSign_nickName"));
				ha.setHotActivitySingInTime(actObj.getString("lastSign_time"));
				ha.setHotActivityMemberNo(actObj.getString("lastSign_memberNo"));
				ha.setActionType(actObj.getString("actionType").equals("7") ? "点赞" :"签到");
				hot.setHtActivity(ha);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing hot discards a partly filled HotShow, so callers get either null or all
			// three sections.
			hot = null;
		}
		return hot;
	}
	
	//美食
	public FullShopList getRepastMenuList(String url,String citycode, int startIndex,	int pageSize) {
		//请求地址
		String menuurl = url+"&cityCode="+citycode+"&startIndex="+startIndex+"&pageSize="+pageSize;
		System.out.println("menuurl------>"+menuurl);
		// shop is created only once "productList" is found; an entry missing a key then leaves
		// shop non-null with no menu list set, and that object is what gets returned.
		FullShopList shop = null;
		try {
			//发送请求
			InputStream ips = HttpClientUtil.post(menuurl, null);
			String json = getData(ips);
			//获得返回json
			JSONArray arry = new  JSONObject(json).getJSONArray("productList");
			shop = new FullShopList();
			List<Menu> lm = new ArrayList<Menu>();
			for(int i=0;i<arry.length();i++){
				JSONObject bj = arry.getJSONObject(i);
				Menu mu = new Menu();
				mu.setDesc(bj.getString("desc"));
				mu.setName(bj.getString("name"));
				mu.setPraiseAmount(bj.getString("praiseAmount"));
				mu.setPrice(bj.getString("price"));
				mu.setProductId(bj.getString("productId"));
				mu.setProductPic(bj.getString("productPic"));
				//商家名称 商家id clientcode
				mu.setShopname(bj.getString("shopName"));
				mu.setShopid(bj.getString("shopId"));
				mu.setClientcode(bj.getString("clientCode"));
				lm.add(mu);
			}
			shop.setShopMenuList(lm);
			//获得美食数据
			return shop;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shop;
	}

	/**
	 * 活动列表
	 */
	public FullShopList getPlayList( String url,String cityCode,
			int startIndex, int pageSize) {
		//请求地址
		String posturl = url +  "&cityCode=" + cityCode + "&startIndex="	+ startIndex + "&pageSize="	+ pageSize ;
		System.out.println("activityUrl----->"+posturl);
		// As in getRepastMenuList, a bad entry returns a FullShopList whose play list was never
		// set, while a failed request or parse returns null.
		FullShopList shop = null;
		try {
			//发送请求
			InputStream ips = HttpClientUtil.post(posturl, null);
			String json = getData(ips);
			//获得返回json
			JSONArray arry = new  JSONObject(json).getJSONArray("shopList");
			// Activities come from the "shopList" key, the same key the shop parsers read.
			shop = new FullShopList();
			List<Play> plist = new ArrayList<Play>();
			for(int i=0;i<arry.length();i++){
				Play p = new Play();
				JSONObject bj = arry.getJSONObject(i);
				p.setAcName(bj.getString("name"));
				p.setAcShopId(bj.getString("shopId"));
				p.setAcShopName(bj.getString("shopName"));
				p.setActivityId(bj.getString("activityId"));
				p.setActivityPic(bj.getString("activityPic"));
				p.setDesc(bj.getString("desc"));
				// The entry's clientCode is stored through setAcdid.
				p.setAcdid(bj.getString("clientCode"));
				p.setPraiseAmount(bj.getString("praiseAmount"));
				plist.add(p);
			}
			shop.setShopPlayList(plist);
			return shop;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shop;
	}
	//增加翻聚
	public int addFanju(String url, String activeid, String nickname,
			String username, String content) {
		// Returns 1 only when the response's "result" is "1"; "0", any other value or any failure
		// leaves 0.
		int i = 0;
		// nickname and content are joined into the URL without encoding, so text containing "&" or
		// spaces goes out as it is.
		String s = url+"&activity_id="+activeid+"&name="+nickname+"&user="+username+"&content="+content;
		try {
			//发送请求
			InputStream ips = HttpClientUtil.post(s, null);
			String json = getData(ips);
			String resule = new JSONObject(json).getString("result");
			if(resule.equals("1")){
				i = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}
	//获得翻聚列表
	public List<postAcEntity> getAcList(String url,String ppid,String gid,String username) {
		String post = url+"&user="+username+"&product_id="+ppid+"&group_id="+gid;
		System.out.println("活动------->"+post);
		// list stays null if the request or parse fails. It is created before the loop, so an
		// entry missing a key returns the entries already parsed: two entries when the third lacks
		// "state".
		List<postAcEntity> list = null;
		try {
			InputStream is = HttpClientUtil.post(post, null);
			String json = getData(is);
			JSONArray arry = new JSONObject(json).getJSONArray("objectList");
			list = new ArrayList<postAcEntity>();
			for(int i=0;i<arry.length();i++){
				JSONObject bj = arry.getJSONObject(i);
				postAcEntity pa = new postAcEntity();
				pa.setActivity_id(bj.getString("activity_id"));
				pa.setName(bj.getString("name"));
				pa.setUser(bj.getString("user"));
				pa.setContent(bj.getString("content"));
				pa.setHeadimgurl(bj.getString("headimgurl"));
				pa.setAddress(bj.getString("address"));
				pa.setType(bj.getString("type"));
				pa.setCount(bj.getString("count"));
				pa.setCreateDate(bj.getString("createDate"));
				pa.setGroup_id(bj.getString("group_id"));
				pa.setState(bj.getString("state"));
				list.add(pa);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs 0 for a null list.
		System.out.println("lsit------>"+(list == null ? 0 : list.size()));
		return list;
	}
	//版本信息
	public shopVersionEntity getVersionInfo(String url, String version) {
		shopVersionEntity shopVersion = null;
		// version is joined straight onto url with no name or separator, so url must already end
		// where the value belongs.
		String s = url+version;
		try {
			InputStream is = HttpClientUtil.post(s, null);
			String json = getData(is);
			JSONObject obj = new JSONObject(json);
			// Created after the body parses; a missing key leaves only the fields set so far, and
			// the object is still returned.
			shopVersion = new shopVersionEntity();
			shopVersion.setDownLoadUrl(obj.getString("app_android_download_url"));
			shopVersion.setCityVersion(obj.getString("city_version"));
			shopVersion.setUseAble(obj.getString("cru_version_useable"));
			// Runs only after all three keys were read, so a failed request prints no URL.
			System.out.println("requestUrl--------->"+s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shopVersion;
	}
	
}
