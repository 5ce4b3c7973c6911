// Stand-in for the WeChat SDK (com.tencent.mm.sdk): not the real SDK; there is no WeChat client
// here. WeChat counts as not installed unless a test calls setWXAppInstalled(true); the last
// request the app sends is kept in lastReq for tests to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	// 测试用开关：微信是否已安装
	static boolean wxAppInstalled = false;
	// 最近一次 sendReq 发出的请求
	public static BaseReq lastReq;

	private WXAPIFactory() {
	}

	public static void setWXAppInstalled(boolean installed) {
		wxAppInstalled = installed;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId,
			boolean checkSignature) {
		return new WXApiImpl();
	}
}
