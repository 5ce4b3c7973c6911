/*
 * Holds process-wide state as static fields shared by the rest of the app: WeChat data, the
 * logged-in user, the located and current city, and list paging and action codes. onCreate records
 * the running instance and context and initializes the Baidu map SDK. The statics that depend on
 * them are filled only after the framework has created the application. exit cancels all
 * notifications, clears the instance and kills the process.
 */
package net.pelvitro.shop.appcontext;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.mapapi.SDKInitializer;

import net.pelvitro.shop.entity.UserInfoModle;
import net.pelvitro.shop.entity.WxEntity;
import net.pelvitro.shop.entity.WxUserinfo;
import net.pelvitro.shop.httpclient.HttpClientUtil;

/**
 *         1、返回整个Application的上下文SevenOrangeApp.getAppContext()
 * 
 *         2、获得Application的实例，但不是BaseApplication
 */
public class SevenOrangeApp extends Application {

	public static String TAG = "SevenOrangeApp";
	/**
	 * 微信数据
	 */
	public static WxEntity wxEntity;
	public static int wxState = 0;
	public static final int REQUEST_CODE_FOR_RESULT = 1;
	public static final int REQUEST_CODE_FOR_REPLY = 2;

	/**
	 * 用户信息实体modle
	 */

	private static UserInfoModle userinfo = null;

	public static String memeberNo = null;
	/**
	 * clientCode
	 */
	public static String clientCode;
	public static String restUrl;
	public static String shopUrl;
	public static String shopId;
	public static String productId;
	public static String activityId;
	public static String lat;
	public static String lgt;

	public static final String NEAR_BY = "nearby"; // 近邻
	public static final String NORMAL = "normal"; // 搜城
	public static final String Menu = "menu"; // 美食

	public static int detailType = 0;

	public static String type = "";
	public static Boolean firstApp=false;


	public static final int LISTVIEW_DATA_MORE = 0x01;
	public static final int LISTVIEW_DATA_LOADING = 0x02;
	public static final int LISTVIEW_DATA_FULL = 0x03;
	public static final int LISTVIEW_DATA_EMPTY = 0x04;

	/**
	 * Shares the value 3 with LISTVIEW_DATA_FULL and LISTVIEW_ACTION_SCROLL, so codes from these
	 * groups must only be compared within their own group.
	 */
	public static final int LISTVIEW_DATATYPE_POST = 0x03;

	/**
	 * These are the list actions sent with a request: first load, pull-to-refresh, scroll to the
	 * next page, or catalog change. The NOTACTION variants use 5 and 6 so they stay distinct from
	 * these.
	 */
	public static final int LISTVIEW_ACTION_INIT = 0x01;
	public static final int LISTVIEW_ACTION_REFRESH = 0x02;
	public static final int LISTVIEW_ACTION_SCROLL = 0x03;
	public static final int LISTVIEW_ACTION_CHANGE_CATALOG = 0x04;

	public static final int LISTVIEW_NOTACTION_INIT = 0x05;
	public static final int LISTVIEW_NOTACTION_SCROLL = 0x06;

	// 网络不可畅通的处理
	public static final int GET_NETWORKDATA_FAIL = -1000;
	// 网络可畅通的处理
	public static final int GET_NETWORKDATA_SUCCESS = -1001;

	/**
	 * 
	 * 微信帐号的详细信息
	 */
	private static WxUserinfo wxInfo;

	public static String mStrKey = "YOUR_BAIDU_MAP_KEY";

	public static WxUserinfo getWxInfo() {
		return wxInfo;
	}

	public static void setWxInfo(WxUserinfo wxInfod) {
		SevenOrangeApp.wxInfo = wxInfod;
	}

	/**
	 * 微信数据（含会员号）
	 */
	public static WxEntity getWxuseinfo() {
		return wxEntity;
	}

	public static void setWxUserinfo(WxEntity wx) {
		wxEntity = wx;
	}

	/**
	 * SevenOrangeApp实例
	 */
	private static SevenOrangeApp mInstance;

	private static Context context;
	/**
	 * 定位城市的编号
	 */
	public static volatile String cityThreeSign;
	/**
	 * 定位城市
	 */
	public static String cityname;
	/**
	 * 当前城市的编号
	 */
	public static String currentCityThreeSign;
	/**
	 * 当前城市
	 */
	public static String currentCityname;

	public static final int PAGE_SIZE = 10;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics are set here, so they stay null until the framework has run onCreate.
		mInstance = this;
		context = this;

		// 百度地圖初始化
		SDKInitializer.initialize(this);

	}

	/**
	 * @return the mInstance
	 */
	public static SevenOrangeApp getInstance() {
		if (mInstance == null)
			mInstance = new SevenOrangeApp();

		return mInstance;
	}

	public static Context getAppContext() {

		if (context == null)
			mInstance = new SevenOrangeApp();

		return context;
	}


	/**
	 * 返回用户信息 如果cookie为空 则返回为null
	 */
	public static UserInfoModle getUserinfo() {
		// A missing or empty session cookie counts as logged out, so null is returned even when a
		// user object was stored earlier with setUserinfo.
		if (HttpClientUtil.cookieStr == null
				|| HttpClientUtil.cookieStr.equals("")) {
			return null;
		}
		return userinfo;
	}

	public static void setUserinfo(UserInfoModle userinfoz) {
		userinfo = userinfoz;
	}

	public String getVersion() {
		// This is the value returned when the package lookup throws NameNotFoundException.
		String version = "0.0.0";
		PackageManager packageManager = mInstance.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onTerminate() {
		mInstance = null;
		super.onTerminate();
	}

	/**
	 * 结束应用同时删除Notification栏目
	 */
	public void exit() {
		NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notifyManager.cancelAll();
		// onTerminate clears mInstance before the process is killed; notifications are cancelled
		// first because nothing runs after killProcess.
		onTerminate();
		android.os.Process.killProcess(android.os.Process.myPid());

	}

}
