/*
 * Exercises UserCenterActivity, LoginSchedulActivity and RepastDetailActivity by starting each one
 * directly with Robolectric, against the shop server that ShopTestBase reaches through the http
 * proxy properties. Small helpers build a RepastDetailActivity intent from key/value pairs, read
 * the last URL a screen's WebView loaded, fetch the JavaScript interface registered as "orange",
 * and read the private share bitmap by reflection. Tests drive the screens the way a page or a
 * user would: they call bridge methods, fire WebViewClient callbacks and click buttons. They then
 * check the next started intent, the static SevenOrangeApp fields and the server's session table.
 * Every test relies on ShopTestBase.resetApp clearing the app's static state before it runs.
 */
package net.pelvitro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.WxEntity;
import net.pelvitro.shop.httpclient.HttpClientUtil;
import net.pelvitro.shop.ser.UserInfoService;
import net.pelvitro.shop.util.PathUtil;
import net.pelvitro.shop.util.ServiceFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens from another version, started directly (no route leads to them). */
public class OtherVersionScreensTest extends ShopTestBase {

	/**
	 * Account number used by logIn with password 123456; server.sessions() maps a live session id
	 * to this value.
	 */
	private static final String MEMBER = "13800138000";
	/**
	 * The did parameter is left empty and the string ends with "memberNo=", so each test appends
	 * the member number it expects.
	 */
	private static final String CENTER = "http://www.shop.example/youfan/page/center?did=&memberNo=";
	/**
	 * RepastDetailActivity is expected to build this address from businessId s1001 and clientCode
	 * d1001; tests append "&memberNo=" plus the member number.
	 */
	private static final String SHOP_PAGE = "http://www.shop.example/youfan/page/shopDetail?did=d1001&shopId=s1001";

	/**
	 * Resolves a string resource through the application, so toast texts are compared with the
	 * app's resources rather than with copied literals.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** A member logged in through the app's own login service (session cookie kept). */
	private static void logIn() {
		// The service is looked up by name; the cast assumes ServiceFactory registers a
		// UserInfoService under "userInfoService".
		UserInfoService ser = (UserInfoService) ServiceFactory.getService("userInfoService");
		// The assertion treats a return of 1 as a successful login, which leaves a session for
		// MEMBER on the server.
		assertEquals(1, ser.login(MEMBER, "123456",
				PathUtil.getLoadUrl(RuntimeEnvironment.getApplication(), "loginURL"), "test"));
	}

	/**
	 * kv alternates key and value, so detail("businessId", "s1001") puts a single extra; an odd
	 * count would throw on kv[k + 1].
	 */
	private static Intent detail(String... kv) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RepastDetailActivity.class);
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		return i;
	}

	/**
	 * Returns null while nothing has been loaded, which the assertNull checks on a screen that
	 * loads no page depend on.
	 */
	private static String loaded(Activity a, int webId) {
		return shadowOf((WebView) a.findViewById(webId)).getLastLoadedUrl();
	}

	/**
	 * Reads back the object the activity registered on its WebView under the name "orange"; the
	 * cast fails if a different listener type was registered.
	 */
	private static RepastDetailActivity.javaScriptListener bridge(RepastDetailActivity d) {
		return (RepastDetailActivity.javaScriptListener) shadowOf((WebView) d.findViewById(R.id.repast_webview))
				.getJavascriptInterface("orange");
	}

	/**
	 * wxshareBitmap is private, so reflection reads it. A renamed or missing field turns into an
	 * AssertionError that keeps the cause.
	 */
	private static Object sharedPicture(RepastDetailActivity d) {
		try {
			Field f = RepastDetailActivity.class.getDeclaredField("wxshareBitmap");
			f.setAccessible(true);
			return f.get(d);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	// ---- UserCenterActivity ----

	@Test
	public void userCenterLoadsTheCenterPageOfTheWeChatMemberBeforeTheLoggedInOne() {
		// logIn gives MEMBER a server session first, so the expected URL with wx100001 shows that
		// the WeChat member number is preferred over the logged-in member.
		logIn();
		WxEntity wx = new WxEntity();
		wx.setMemberNo("wx100001");
		SevenOrangeApp.setWxUserinfo(wx);
		assertEquals(CENTER + "wx100001", loaded(start(UserCenterActivity.class, null), R.id.web_user_center));
	}

	@Test
	public void userCenterOfALoggedInMemberGivesTheSessionOnlyToItsOwnSiteAndItsLoginOpensTheLoginScreen() {
		logIn();
		UserCenterActivity c = start(UserCenterActivity.class, null);
		WebView w = (WebView) c.findViewById(R.id.web_user_center);
		assertEquals(CENTER + MEMBER, shadowOf(w).getLastLoadedUrl());
		// The latest dialog after start is the loading spinner, which this screen hides in
		// onPageStarted rather than in onPageFinished.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		UserCenterActivity.javaScriptListener js = (UserCenterActivity.javaScriptListener) shadowOf(w)
				.getJavascriptInterface("orange");
		// The id is still null although a session exists, because the listener only gets its id
		// when a page starts.
		assertNull(js.getSessionId());

		shadowOf(w).getWebViewClient().onPageStarted(w, CENTER + MEMBER, null);
		assertFalse(spinner.isShowing());
		// Looking the id up in the server's session table proves it names a live session of
		// MEMBER, not just any string.
		assertEquals(MEMBER, server.sessions().get(js.getSessionId()));
		shadowOf(w).getWebViewClient().onPageStarted(w, "https://www.shop.example/youfan/page/center", null);
		assertNull(js.getSessionId());
		shadowOf(w).getWebViewClient().onPageStarted(w, "http://other.example/youfan/page/center", null);
		assertNull(js.getSessionId());

		// The login screen is launched through the main looper, so idle() must run before next()
		// can see it; wxState 1 records that the login came from the user center.
		js.toCenterGoLogin("");
		idle();
		next(c, LoginSchedulActivity.class);
		assertEquals(1, SevenOrangeApp.wxState);
		assertTrue(c.isFinishing());
	}

	/**
	 * With only a WeChat token and openid in the intent, the screen asks WeChat's API for the user
	 * and never reaches the shop server.
	 */
	@Test
	public void userCenterWithoutAMemberLogsTheGivenWeChatEntityInButStopsAtWeChatsServers() throws Exception {
		// WeChat's servers are not rebuilt: https goes to a socket that notes where the run asks, then closes
		AtomicReference<String> asked = new AtomicReference<String>();
		// Port 0 picks a free loopback port, and the backlog is 1. The thread accepts one
		// connection, records its first line and closes it, so the app's https call fails.
		try (ServerSocket wechat = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				try (Socket s = wechat.accept()) {
					// For https through a proxy the first line is the CONNECT request, which names
					// the host and port the app wanted.
					asked.set(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
				} catch (Exception e) {
				}
			});
			t.start();
			// These properties send the JVM's https traffic to the socket above; the finally block
			// clears them so later tests are unaffected.
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(wechat.getLocalPort()));
			try {
				WxEntity wx = new WxEntity();
				wx.setAccess_token("TOKEN");
				wx.setOpenid("oWX1");
				UserCenterActivity c = start(UserCenterActivity.class,
						new Intent().putExtra("wxEntriy", wx));
				// The given entity is stored on SevenOrangeApp as soon as the screen is created,
				// before any network answer.
				assertEquals("oWX1", SevenOrangeApp.getWxuseinfo().getOpenid());
				// The wait is bounded at 10 s. asked.get() is also the assertion message, so a
				// failure shows the line that was actually received.
				t.join(10000);
				assertTrue(asked.get(), asked.get().startsWith("CONNECT api.weixin.qq.com:443"));
				// The sleep gives the app's worker thread time to see the closed connection before
				// idle() runs whatever it posted to the main thread.
				Thread.sleep(300);
				idle();
				// No member number was obtained, so no page is loaded, the spinner stays up and
				// the server has no WeChat member for oWX1.
				assertNull(loaded(c, R.id.web_user_center));
				assertTrue(ShadowDialog.getLatestDialog().isShowing());
				assertNull(server.wxMember("oWX1"));
			} finally {
				System.clearProperty("https.proxyHost");
				System.clearProperty("https.proxyPort");
			}
		}
	}

	// ---- LoginSchedulActivity ----

	private static LoginSchedulActivity logInOn(Intent i, String pwd) {
		// Starts the login screen, fills in MEMBER and the given password, clicks login and waits
		// until the screen finishes or shows a new toast.
		LoginSchedulActivity l = start(LoginSchedulActivity.class, i);
		((EditText) l.findViewById(R.id.auto_loing_name)).setText(MEMBER);
		((EditText) l.findViewById(R.id.etlogin_pwd)).setText(pwd);
		// The toast count is taken before the click, so waitFor can tell a new toast from one
		// shown earlier.
		int n = ShadowToast.shownToastCount();
		l.findViewById(R.id.tvlogin_schedul).performClick();
		// 成功时关闭, 失败时提示并留下
		waitFor(() -> l.isFinishing() || ShadowToast.shownToastCount() > n);
		return l;
	}

	/**
	 * After a successful login the screen opens RepastDetailActivity. It carries loadurl over as
	 * scucssurl, shopid as businessId, keeps clientCode and adds userId.
	 */
	@Test
	public void loginSchedulLogsInAndOpensTheShopPageItWasGivenForTheMember() {
		Intent i = new Intent().putExtra("loadurl", SHOP_PAGE).putExtra("shopid", "s1001").putExtra("clientCode", "d1001");
		LoginSchedulActivity l = logInOn(i, "123456");
		assertEquals(MEMBER, SevenOrangeApp.memeberNo);
		// A successful login writes key "j" to the userInfo.ini preferences but not key "k".
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo.ini", 0).contains("j"));
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo.ini", 0).contains("k"));
		Intent d = next(l, RepastDetailActivity.class);
		assertEquals(SHOP_PAGE, d.getStringExtra("scucssurl"));
		assertEquals("d1001", d.getStringExtra("clientCode"));
		assertEquals("s1001", d.getStringExtra("businessId"));
		assertEquals(MEMBER, d.getStringExtra("userId"));
		// Starting the detail with these extras loads the given shop page with "&memberNo=" and
		// the member appended.
		assertEquals(SHOP_PAGE + "&memberNo=" + MEMBER, loaded(start(RepastDetailActivity.class, d), R.id.repast_webview));

		// 页面没给商城地址: 详情页按商家号和渠道号拼出地址
		d = next(logInOn(new Intent().putExtra("shopid", "s1001").putExtra("clientCode", "d1001"), "123456"),
				RepastDetailActivity.class);
		assertEquals(SHOP_PAGE + "&memberNo=" + MEMBER, loaded(start(RepastDetailActivity.class, d), R.id.repast_webview));
	}

	/**
	 * Covers three outcomes: empty fields keep the screen open, a wrong password toasts log_err,
	 * and an unreachable server toasts log_withoutConnect_err.
	 */
	@Test
	public void loginSchedulFromTheUserCenterOpensTheCentreOfTheMemberAndAFailedLoginOnlyToasts() {
		LoginSchedulActivity l = start(LoginSchedulActivity.class, null);
		l.findViewById(R.id.tvlogin_schedul).performClick();
		idle();
		assertFalse(l.isFinishing());

		// A wrong password starts nothing and leaves memeberNo null.
		LoginSchedulActivity wrong = logInOn(null, "000000");
		assertEquals(string(R.string.log_err), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertNull(SevenOrangeApp.memeberNo);

		// The server is stopped to provoke the connection error. startServer in finally starts a
		// new one and resets the proxy port, so later tests and the class's stopServer still find
		// a running server.
		server.stop();
		try {
			logInOn(null, "123456");
			assertEquals(string(R.string.log_withoutConnect_err), ShadowToast.getTextOfLatestToast());
		} finally {
			startServer();
		}

		// 微信会员的个人中心 → 登录 → 登录会员的个人中心
		WxEntity wx = new WxEntity();
		wx.setMemberNo("wx100001");
		SevenOrangeApp.setWxUserinfo(wx);
		UserCenterActivity c = start(UserCenterActivity.class, null);
		WebView center = (WebView) c.findViewById(R.id.web_user_center);
		((UserCenterActivity.javaScriptListener) shadowOf(center).getJavascriptInterface("orange")).toCenterGoLogin("");
		idle();
		// Reached from the center, the login screen has no extras, and after login it opens
		// RepastDetailActivity with no extras at all.
		Intent d = next(logInOn(next(c, LoginSchedulActivity.class), "123456"), RepastDetailActivity.class);
		assertNull(d.getExtras());
		RepastDetailActivity detail = start(RepastDetailActivity.class, d);
		idle();
		WebView w = (WebView) detail.findViewById(R.id.repast_webview);
		// With no extras the detail screen loads the center page of the logged-in MEMBER, even
		// though a WeChat member is still set on SevenOrangeApp.
		assertEquals(CENTER + MEMBER, shadowOf(w).getLastLoadedUrl());
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		// Unlike UserCenterActivity, this screen hides its spinner in onPageFinished.
		shadowOf(w).getWebViewClient().onPageFinished(w, CENTER + MEMBER);
		assertFalse(spinner.isShowing());
	}

	/**
	 * Without WeChat installed, the WeChat button only toasts no_wx. The register and
	 * forgot-password links open their screens without finishing this one.
	 */
	@Test
	public void loginSchedulOffersWeChatAndTheAccountLinks() {
		LoginSchedulActivity l = start(LoginSchedulActivity.class, null);
		l.findViewById(R.id.tvschedul).performClick();
		assertEquals(string(R.string.no_wx), ShadowToast.getTextOfLatestToast());
		assertFalse(l.isFinishing());
		l.findViewById(R.id.tvfree_registration).performClick();
		next(l, RegisterUserActivity.class);
		l.findViewById(R.id.tvforgot_password).performClick();
		next(l, LoginReturnPasswordActivity.class);

		// Once WeChat is reported installed, the same button sends a SendAuth request with scope
		// snsapi_userinfo and finishes the screen.
		WXAPIFactory.setWXAppInstalled(true);
		l.findViewById(R.id.tvschedul).performClick();
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastReq).scope);
		assertTrue(l.isFinishing());
	}

	// ---- RepastDetailActivity ----

	@Test
	public void repastDetailLoadsThePageItsExtrasDescribe() {
		// The extra key "shopanme" is what the bridge's getTittle hands back to the page.
		RepastDetailActivity d = start(RepastDetailActivity.class,
				detail("businessId", "s1001", "clientCode", "d1001", "userId", MEMBER, "shopanme", "粤香楼茶餐厅"));
		assertEquals(SHOP_PAGE + "&memberNo=" + MEMBER, loaded(d, R.id.repast_webview));
		// Both the title bar and the tool bar start hidden on this screen.
		assertEquals(View.GONE, d.findViewById(R.id.main_title_bar).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.main_tool_bars).getVisibility());
		assertEquals("粤香楼茶餐厅", bridge(d).getTittle());
		// toHidToolBar(true) shows the bar and false hides it. The change is posted to the main
		// thread, hence idle() before each check.
		bridge(d).toHidToolBar(true);
		idle();
		assertEquals(View.VISIBLE, d.findViewById(R.id.main_tool_bars).getVisibility());
		bridge(d).toHidToolBar(false);
		idle();
		assertEquals(View.GONE, d.findViewById(R.id.main_tool_bars).getVisibility());
		// 会话号只给本站的页面
		logIn();
		WebView w = (WebView) d.findViewById(R.id.repast_webview);
		shadowOf(w).getWebViewClient().onPageStarted(w, SHOP_PAGE, null);
		assertEquals(MEMBER, server.sessions().get(bridge(d).getSessionId()));
		shadowOf(w).getWebViewClient().onPageStarted(w, "http://other.example/youfan/page/shopDetail", null);
		assertNull(bridge(d).getSessionId());

		// Without clientCode, did stays empty, and productId and activityId are placed before
		// shopId.
		assertEquals("http://www.shop.example/youfan/page/shopDetail?did=&productId=p3001&activityId=a4001&shopId=s1001",
				loaded(start(RepastDetailActivity.class, detail("businessId", "s1001", "productId", "p3001",
						"activityId", "a4001")), R.id.repast_webview));
		// Setting type to "play" switches the path from shopDetail to playDetail; resetApp puts it
		// back to "".
		SevenOrangeApp.type = "play";
		assertEquals("http://www.shop.example/youfan/page/playDetail?did=d1001&shopId=s1001",
				loaded(start(RepastDetailActivity.class, detail("businessId", "s1001", "clientCode", "d1001")),
						R.id.repast_webview));
	}

	@Test
	public void repastDetailsLoginPromptsOpenTheLoginScreenAndPostAMessageTheComposer() {
		RepastDetailActivity d = start(RepastDetailActivity.class, detail("businessId", "s1001", "clientCode", "d1001"));
		// postAMessage without a member opens the login screen; once memeberNo is set it opens
		// FriendsActivity instead.
		bridge(d).postAMessage();
		next(d, LoginSchedulActivity.class);
		SevenOrangeApp.memeberNo = MEMBER;
		bridge(d).postAMessage();
		next(d, FriendsActivity.class);

		// The alert hands the login screen the page URL plus this screen's shopid and clientCode,
		// sets wxState to 2 and finishes the detail screen.
		bridge(d).clickOnAndroidAlert(SHOP_PAGE);
		idle();
		Intent l = next(d, LoginSchedulActivity.class);
		assertEquals(SHOP_PAGE, l.getStringExtra("loadurl"));
		assertEquals("s1001", l.getStringExtra("shopid"));
		assertEquals("d1001", l.getStringExtra("clientCode"));
		assertEquals(2, SevenOrangeApp.wxState);
		assertTrue(d.isFinishing());

		// toCenterGoLogin opens the login screen with no extras at all and sets wxState 1.
		RepastDetailActivity d2 = start(RepastDetailActivity.class, detail("businessId", "s1001"));
		bridge(d2).toCenterGoLogin("");
		idle();
		assertNull(next(d2, LoginSchedulActivity.class).getExtras());
		assertEquals(1, SevenOrangeApp.wxState);
		assertTrue(d2.isFinishing());
	}

	@Test
	public void repastDetailSharesThePageToWeChat() {
		RepastDetailActivity d = start(RepastDetailActivity.class, detail("businessId", "s1001", "clientCode", "d1001"));
		// The arguments are the text, the page URL, the picture URL and the title; the picture is
		// downloaded from the server on another thread.
		bridge(d).shareInfo("工作日早茶点心一律八折", SHOP_PAGE, "http://www.shop.example/img/shop1.png", "粤香楼茶餐厅");
		// 页面图片下好之后才能分享
		waitFor(() -> sharedPicture(d) != null);
		// toShare runs through fromPage, because a page's script calls the bridge off the main
		// thread.
		fromPage(() -> bridge(d).toShare());
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Without WeChat, the chat button toasts no_wx and the moments button toasts no_wx_f.
		pop.getContentView().findViewById(R.id.tvShop_share_wx_friends).performClick();
		assertEquals(string(R.string.no_wx), ShadowToast.getTextOfLatestToast());
		pop.getContentView().findViewById(R.id.tvShop_share_wx_circle_friends).performClick();
		assertEquals(string(R.string.no_wx_f), ShadowToast.getTextOfLatestToast());

		// With WeChat installed, the moments button sends a timeline request. Its title comes from
		// the app_name resource, its URL is the shared page and its thumbnail comes from the
		// downloaded picture. The popup then closes.
		WXAPIFactory.setWXAppInstalled(true);
		pop.getContentView().findViewById(R.id.tvShop_share_wx_circle_friends).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(string(R.string.app_name), req.message.title);
		assertEquals(SHOP_PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		assertFalse(pop.isShowing());
	}

	@Test
	public void repastDetailsLogoutAsksAndThenSignsTheMemberOut() {
		logIn();
		// Both a server session and the static member number are set before the screen starts.
		SevenOrangeApp.memeberNo = MEMBER;
		RepastDetailActivity d = start(RepastDetailActivity.class, detail("businessId", "s1001"));
		// Key "j" is written so the test can see the confirmed logout remove it.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo.ini", 0).edit().putString("j", "x").commit();
		// Baseline count: the confirmed logout must end exactly one session on the server.
		int sessions = server.sessions().size();
		bridge(d).logout();
		// The confirmation dialog appears through posted work, so the test polls for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否注销登录", shadowOf(a).getMessage().toString());
		// The negative button cancels: the server session, the screen and memeberNo all stay.
		a.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// 取消: 服务器上的会话还在
		assertEquals(sessions, server.sessions().size());
		assertFalse(d.isFinishing());
		assertEquals(MEMBER, SevenOrangeApp.memeberNo);

		// Resetting drops the first dialog, so the next waitFor only passes once a new dialog is
		// shown.
		ShadowAlertDialog.reset();
		bridge(d).logout();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The positive button confirms. The screen finishes only after the server logout
		// completes, hence waitFor.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(d::isFinishing);
		// A confirmed logout ends one server session, and clears the member number, user info,
		// cookie string and the "j" preference before opening RepastMainActivity.
		assertEquals(sessions - 1, server.sessions().size());
		assertNull(SevenOrangeApp.memeberNo);
		assertNull(SevenOrangeApp.getUserinfo());
		assertNull(HttpClientUtil.cookieStr);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo.ini", 0).contains("j"));
		next(d, RepastMainActivity.class);
		assertTrue(d.isFinishing());
	}
}
