// Stand-in for the WeChat SDK (com.tencent.mm.sdk): not the real SDK; the IWXAPI behind
// WXAPIFactory. It talks to no WeChat client: installation comes from the factory's switch,
// requests are recorded, and answers are read from the extras of the intent handed in.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class WXApiImpl implements IWXAPI {

	// 支持朋友圈的微信版本
	static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return WXAPIFactory.wxAppInstalled;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return isWXAppInstalled();
	}

	@Override
	public int getWXAppSupportAPI() {
		return isWXAppInstalled() ? TIMELINE_SUPPORTED_SDK_INT : 0;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!isWXAppInstalled())
			return false;
		WXAPIFactory.lastReq = req;
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || !extras.containsKey("_wxapi_command_type"))
			return false;
		BaseResp resp;
		switch (extras.getInt("_wxapi_command_type")) {
		case SendAuth.TYPE:
			resp = new SendAuth.Resp();
			break;
		case SendMessageToWX.TYPE:
			resp = new SendMessageToWX.Resp();
			break;
		default:
			return false;
		}
		resp.fromBundle(extras);
		handler.onResp(resp);
		return true;
	}
}
