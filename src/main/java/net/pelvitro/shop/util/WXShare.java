/*
 * Wraps WeChat SDK calls for sharing a web page: it checks that WeChat is installed and supports
 * the API or the timeline, and sends a page link with title, description and thumbnail to a chat
 * or to the timeline. Each call creates and registers its own IWXAPI instance with APP_ID.
 */
package net.pelvitro.shop.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享：判断微信是否可用，把网页链接（标题、描述、缩略图）发给好友或朋友圈。
 */
public class WXShare {
	// 与登录页使用的 appId 相同
	public static final String APP_ID = "YOUR_WX_APP_ID";
	// 支持朋友圈的最低微信版本
	private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;
	private static final int THUMB_SIZE = 100;

	// 要分享的网页地址，调用 sendReqImage 前设置
	public static String url;

	private static IWXAPI getApi(Context ctx) {
		IWXAPI api = WXAPIFactory.createWXAPI(ctx, APP_ID, false);
		api.registerApp(APP_ID);
		return api;
	}

	// 是否安装了可用的微信
	public static boolean isWx(Context ctx) {
		IWXAPI api = getApi(ctx);
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	// 微信版本是否支持分享到朋友圈
	public static boolean isTimelineCb(Context ctx) {
		// Compares the API level the installed client supports with the minimum constant; an equal
		// or larger value allows timeline sharing.
		return getApi(ctx).getWXAppSupportAPI() >= TIMELINE_SUPPORTED_SDK_INT;
	}

	/**
	 * 分享网页
	 *
	 * @param isScene
	 *            true 朋友圈，false 会话
	 */
	public static void sendReqImage(Context ctx, String title, String text,
			Bitmap bmp, boolean isScene) {
		WXWebpageObject webpage = new WXWebpageObject();
		// Reads the static url, so it must be assigned before this call.
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = text;
		// 缩略图
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE,
				true);
		// The thumbnail is forced to 100x100 whatever the source aspect ratio, then JPEG-encoded
		// at quality 85.
		msg.thumbData = bmpToByteArray(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp suffix makes each request's transaction string distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// true sends to the timeline, false to a single chat.
		req.scene = isScene ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		getApi(ctx).sendReq(req);
	}

	private static byte[] bmpToByteArray(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
