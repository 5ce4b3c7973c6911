/*
 * Covers the tab screens built on LoactionBaseActivity. The tests check tab bar navigation and
 * enabled states, the URLs each page tab loads with the member number, and login round trips. They
 * also check the "orange" JavaScript bridge (tool bar, dialing, version, session and sharing), the
 * WeChat sign-in button and WXEntryActivity's handling of an auth answer. Static helpers open a
 * screen, read its WebView URL and bridge, take the next started class name, and fetch a URL
 * through the proxy; ScanTest reuses open and loaded. Several tests set memeberNo or wxState
 * before opening a screen, because the screens read them on create.
 */
package net.pelvitro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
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
import net.pelvitro.shop.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends ShopTestBase {

	/**
	 * Common prefix of every page URL the tabs load.
	 */
	static final String PAGE = "http://www.shop.example/youfan/page/";
	/**
	 * Button order: index n matches targets[n], states[n] and tabs[n] in the tests below.
	 */
	static final int[] BAR = { R.id.tb_home_button, R.id.tb_category_button, R.id.tb_search_button, R.id.tb_diancai,
			R.id.tb_cart_button };

	/**
	 * The unchecked cast lets callers assign the result to any Activity subtype; a wrong type
	 * fails with ClassCastException at the caller.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Class<?> c, Intent i) {
		return Robolectric.buildActivity((Class<T>) c, i).setup().get();
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.repast_webview);
	}

	static String loaded(Activity a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	/**
	 * The cast fits the three page tabs; ShopUserCenterActivity registers its own listener type,
	 * so it is read separately.
	 */
	static LoactionBaseActivity.javaScriptListener orange(Activity a) {
		return (LoactionBaseActivity.javaScriptListener) shadowOf(web(a)).getJavascriptInterface("orange");
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call sees the next one, or
	 * null once none are left.
	 */
	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** The page the server stand-in serves for a URL. */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void tabBarOpensEachTabAndShowsTheCurrentOneSelected() {
		Class<?>[] targets = { ShopHuodongActivity.class, ShopGoodFriendsActivity.class, RepastMainActivity.class,
				ShopJiZhangActivity.class, ShopLoginActivity.class };
		// 微信登录回来时去哪一页 (搜索不改)
		int[] states = { 3, 5, -1, 4, 1 };
		for (int n = 0; n < BAR.length; n++) {
			// The first button is clicked from ShopJiZhangActivity because the home tab's own home
			// button is disabled, as the second loop asserts.
			Activity from = open(n == 0 ? ShopJiZhangActivity.class : ShopHuodongActivity.class, null);
			from.findViewById(BAR[n]).performClick();
			assertEquals(targets[n].getName(), started(from));
			assertTrue(from.isFinishing());
			if (states[n] >= 0)
				assertEquals(states[n], SevenOrangeApp.wxState);
		}
		// 我的: 已知会员时进个人中心
		SevenOrangeApp.memeberNo = "13800138000";
		Activity from = open(ShopHuodongActivity.class, null);
		from.findViewById(R.id.tb_cart_button).performClick();
		assertEquals(ShopUserCenterActivity.class.getName(), started(from));

		// 当前页的按钮选中且不可点
		SevenOrangeApp.cityThreeSign = "SZX";
		Class<?>[] tabs = { ShopHuodongActivity.class, ShopGoodFriendsActivity.class, RepastMainActivity.class,
				ShopJiZhangActivity.class, ShopUserCenterActivity.class };
		for (int n = 0; n < tabs.length; n++) {
			Activity tab = open(tabs[n], null);
			for (int b = 0; b < BAR.length; b++)
				assertEquals(tabs[n].getSimpleName() + " " + b, b != n, tab.findViewById(BAR[b]).isEnabled());
		}
	}

	/**
	 * Index order matches the urls and titles arrays below; the first three share the
	 * LoactionBaseActivity bridge.
	 */
	static final Class<?>[] PAGES = { ShopHuodongActivity.class, ShopGoodFriendsActivity.class,
			ShopJiZhangActivity.class, ShopUserCenterActivity.class };

	@Test
	public void pageTabsLoadTheirPageWithTheMemberAndCloseTheLoadingDialogWhenLoaded() throws Exception {
		SevenOrangeApp.memeberNo = "13800138000";
		// The center URL has no shopId parameter, unlike the other three.
		String[] urls = { "activity?did=&shopId=&memberNo=", "friends?did=&shopId=&memberNo=",
				"tally?did=&shopId=&memberNo=", "center?did=&memberNo=" };
		String[] titles = { "活动", "好友动态", "记账", "个人中心" };
		for (int n = 0; n < PAGES.length; n++) {
			Activity tab = open(PAGES[n], null);
			assertEquals(PAGE + urls[n] + "13800138000", loaded(tab));
			// The served page shows the title and echoes the memberNo parameter, so this checks
			// what the server received.
			String page = fetch(loaded(tab));
			assertTrue(page, page.contains("<h1>" + titles[n] + "</h1><p id=\"memberNo\">13800138000</p>"));
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			WebView w = web(tab);
			// Progress 54 keeps the dialog, and 55 closes it. Even indexes close it through
			// progress and odd ones through onPageFinished, so both paths are covered.
			shadowOf(w).getWebChromeClient().onProgressChanged(w, 54);
			assertTrue(loading.isShowing());
			if (n % 2 == 0)
				shadowOf(w).getWebChromeClient().onProgressChanged(w, 55);
			else
				shadowOf(w).getWebViewClient().onPageFinished(w, loaded(tab));
			assertFalse(loading.isShowing());
		}
		// 未登录: 会员号为空; 个人中心不加载
		SevenOrangeApp.memeberNo = null;
		// Without a member, the three page tabs load with an empty memberNo, and the center loads
		// nothing.
		for (int n = 0; n < 3; n++)
			assertEquals(PAGE + urls[n], loaded(open(PAGES[n], null)));
		assertNull(loaded(open(ShopUserCenterActivity.class, null)));
		// 首次启动进首页不显示 loading
		SevenOrangeApp.firstApp = true;
		Dialog before = ShadowDialog.getLatestDialog();
		open(ShopHuodongActivity.class, null);
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void pageTabsLoadAScannedOrGivenUrl() {
		SevenOrangeApp.memeberNo = "13800138000";
		for (int n = 0; n < 3; n++) {
			Activity tab = open(PAGES[n], new Intent().putExtra("scanResult", PAGE + "shopDetail"));
			// A bare scanned URL gets "?memberNo=", and one that already has a query gets
			// "&memberNo=".
			assertEquals(PAGE + "shopDetail?memberNo=13800138000", loaded(tab));
			tab = open(PAGES[n], new Intent().putExtra("scanResult", PAGE + "shopDetail?shopId=1"));
			assertEquals(PAGE + "shopDetail?shopId=1&memberNo=13800138000", loaded(tab));
			tab = open(PAGES[n], new Intent().putExtra("acUrl", PAGE + "playDetail?id=2&memberNo="));
			// 首页给 acUrl 补上会员号, 其余原样加载
			assertEquals(PAGE + "playDetail?id=2&memberNo=" + (n == 0 ? "13800138000" : ""), loaded(tab));
		}
		// 首页打开扫到的页面时隐藏底栏
		Activity home = open(ShopHuodongActivity.class, new Intent().putExtra("scanResult", PAGE + "shopDetail"));
		assertEquals(View.GONE, home.findViewById(R.id.main_tool_bars).getVisibility());
	}

	/**
	 * Login runs off the main thread, so the helper waits until the login screen finishes.
	 */
	static ShopLoginActivity login(Intent toLogin) {
		ShopLoginActivity login = open(ShopLoginActivity.class, toLogin);
		((EditText) login.findViewById(R.id.auto_loing_name)).setText("13800138000");
		((EditText) login.findViewById(R.id.etlogin_pwd)).setText("123456");
		login.findViewById(R.id.tvlogin_schedul).performClick();
		waitFor(login::isFinishing);
		return login;
	}

	@Test
	public void pageAsksForLoginAndLoginBringsTheUserBackToThatTab() {
		for (int n = 0; n < 3; n++) {
			SevenOrangeApp.memeberNo = null;
			Activity tab = open(PAGES[n], null);
			// clickOnAndroidAlert opens ShopLoginActivity. After logging in, the intent back
			// targets the same tab, which then loads with the member number.
			orange(tab).clickOnAndroidAlert(PAGE + "activity");
			Intent toLogin = shadowOf(tab).getNextStartedActivity();
			assertEquals(ShopLoginActivity.class.getName(), toLogin.getComponent().getClassName());
			Intent back = shadowOf(login(toLogin)).getNextStartedActivity();
			assertEquals(PAGES[n].getName(), back.getComponent().getClassName());
			assertTrue(loaded(open(PAGES[n], back)).endsWith("memberNo=13800138000"));
		}
	}

	@Test
	public void postAMessageOpensThePostScreenOrLoginFirstAndTheAnswerReloadsThePage() {
		String after = PAGE + "playDetail?id=9";
		for (int n = 0; n < 3; n++) {
			// 会员: 直接发动态, 发完 (结果 0) 重新加载
			SevenOrangeApp.memeberNo = "13800138000";
			Activity tab = open(PAGES[n], null);
			// Arguments are acId, acName, acUrl and backUrl. backUrl is kept in
			// SevenOrangeApp.restUrl, and the post screen is started for result with request code
			// 0.
			orange(tab).postAMessage("a1", "聚餐", PAGE + "activity?x=1", "cancel");
			assertEquals("cancel", SevenOrangeApp.restUrl);
			Intent post = shadowOf(tab).getNextStartedActivity();
			assertEquals(FriendsActivity.class.getName(), post.getComponent().getClassName());
			assertEquals(0, shadowOf(tab).getNextStartedActivityForResult().requestCode);
			assertEquals("a1 聚餐 " + PAGE + "activity?x=1 cancel", post.getStringExtra("acId") + " "
					+ post.getStringExtra("acName") + " " + post.getStringExtra("acUrl") + " " + post.getStringExtra("backUrl"));
			// The result's acUrl is loaded with "&memberNo=" appended.
			shadowOf(tab).receiveResult(post, 0, new Intent().putExtra("acUrl", after));
			assertEquals(after + "&memberNo=13800138000", loaded(tab));

			// 未登录: 先登录 (结果 3) 再重新加载
			SevenOrangeApp.memeberNo = null;
			tab = open(PAGES[n], null);
			orange(tab).postAMessage("a1", "聚餐", after, "cancel");
			Intent toLogin = shadowOf(tab).getNextStartedActivity();
			assertEquals(ShopLoginActivity.class.getName(), toLogin.getComponent().getClassName());
			// The login screen gets jumpeType "friends" and answers with result code 3. Handing
			// that result back to the tab reloads acUrl with the member.
			assertEquals("friends", toLogin.getStringExtra("jumpeType"));
			ShopLoginActivity login = login(toLogin);
			assertEquals(3, shadowOf(login).getResultCode());
			shadowOf(tab).receiveResult(toLogin, 3, shadowOf(login).getResultIntent());
			assertEquals(after + "&memberNo=13800138000", loaded(tab));
		}
	}

	@Test
	public void bridgeHidesTheBarDialsGoesBackAndGivesVersionAndSession() {
		Activity tab = open(ShopHuodongActivity.class, null);
		View bar = tab.findViewById(R.id.main_tool_bars);
		orange(tab).toHidToolBar(false);
		idle();
		assertEquals(View.GONE, bar.getVisibility());
		orange(tab).toHidToolBar(true);
		idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The dash is stripped: "0755-8888" becomes "tel:07558888", opened with ACTION_DIAL rather
		// than a call.
		orange(tab).phone("0755-8888");
		Intent dial = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:07558888", dial.getDataString());
		assertEquals("1.0", orange(tab).getVersion());
		assertNull(orange(tab).getSessionId());
		// The tab gets a session id only at the next onPageStarted after this login.
		login(null);
		// 会话号只给本站的页面
		WebView w = web(tab);
		shadowOf(w).getWebViewClient().onPageStarted(w, loaded(tab), null);
		String sid = orange(tab).getSessionId();
		assertEquals("13800138000", server.sessions().get(sid));
		shadowOf(w).getWebViewClient().onPageStarted(w, "http://other.example/youfan/page/activity", null);
		assertNull(orange(tab).getSessionId());
		// toBack finishes the tab.
		orange(tab).toBack();
		assertTrue(tab.isFinishing());

		// 个人中心用自己的接口
		SevenOrangeApp.memeberNo = "13800138000";
		ShopUserCenterActivity center = open(ShopUserCenterActivity.class, null);
		ShopUserCenterActivity.javaScriptListener own = (ShopUserCenterActivity.javaScriptListener) shadowOf(
				web(center)).getJavascriptInterface("orange");
		own.toHidToolBar(false);
		idle();
		assertEquals(View.GONE, center.findViewById(R.id.main_tool_bars).getVisibility());
		own.toHidToolBar(true);
		idle();
		assertEquals(View.VISIBLE, center.findViewById(R.id.main_tool_bars).getVisibility());
	}

	/**
	 * The previous popup is recorded because the new one appears only after the picture is
	 * downloaded on another thread.
	 */
	static PopupWindow share(Activity tab, String info) {
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		orange(tab).shareInfo(info, PAGE + "shopDetail?shopId=1", "http://www.shop.example/img/shop1.png", "店名");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop;
	}

	static void press(PopupWindow pop, int id) {
		pop.getContentView().findViewById(id).performClick();
	}

	@Test
	public void shareFetchesThePictureAndSendsThePageToWeChatChatOrMoments() {
		Activity tab = open(ShopGoodFriendsActivity.class, null);
		PopupWindow pop = share(tab, "好吃的店");
		// 页面的分享按钮 (在js接口自己的线程上) 开关这个弹框
		fromPage(() -> orange(tab).toShare());
		assertFalse(pop.isShowing());
		fromPage(() -> orange(tab).toShare());
		assertTrue(pop.isShowing());
		// 没装微信
		press(pop, R.id.tvShop_share_wx_friends);
		assertEquals(tab.getString(R.string.no_wx), ShadowToast.getTextOfLatestToast());
		assertFalse(pop.isShowing());
		pop = share(tab, "好吃的店");
		press(pop, R.id.tvShop_share_wx_circle_friends);
		assertEquals(tab.getString(R.string.no_wx_f), ShadowToast.getTextOfLatestToast());
		assertTrue(pop.isShowing());
		assertNull(WXAPIFactory.lastReq);

		WXAPIFactory.setWXAppInstalled(true);
		press(pop, R.id.tvShop_share_wx_circle_friends);
		assertFalse(pop.isShowing());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// The moments request uses this fixed title and adds "\r\n" to the text. The chat request
		// below uses the shop name as title and adds two spaces.
		assertEquals("友饭", req.message.title);
		assertEquals("好吃的店\r\n", req.message.description);
		assertEquals(PAGE + "shopDetail?shopId=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		press(share(tab, "今天的聚餐大家都说好吃"), R.id.tvShop_share_wx_friends);
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("店名", req.message.title);
		assertEquals("今天的聚餐大家都说好吃  ", req.message.description);
	}

	/**
	 * Both login screens behave alike. Installed state and lastReq are reset in each pass, so the
	 * second class starts with WeChat missing and no request.
	 */
	@Test
	public void weChatButtonSendsTheSignInRequestOnlyWhenWeChatIsThere() {
		for (Class<?> c : new Class<?>[] { ShopLoginActivity.class, LoginSchedulActivity.class }) {
			WXAPIFactory.setWXAppInstalled(false);
			Activity login = open(c, null);
			login.findViewById(R.id.tvschedul).performClick();
			assertEquals(login.getString(R.string.no_wx), ShadowToast.getTextOfLatestToast());
			assertNull(WXAPIFactory.lastReq);
			assertFalse(login.isFinishing());
			WXAPIFactory.setWXAppInstalled(true);
			login.findViewById(R.id.tvschedul).performClick();
			SendAuth.Req req = (SendAuth.Req) WXAPIFactory.lastReq;
			assertEquals("snsapi_userinfo", req.scope);
			assertEquals("TOGET_CODE", req.transaction);
			assertTrue(login.isFinishing());
			WXAPIFactory.lastReq = null;
		}
	}

	@Test
	public void weChatAnswerAsksWeChatForTheTokenThenOpensTheScreenWxStateNames() {
		// 微信带回授权码; 换 token 要连 https://api.weixin.qq.com, 这里连不上, wxEntriy 为 null
		Intent answer = new Intent().putExtra("_wxapi_command_type", SendAuth.TYPE)
				.putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_baseresp_transaction", "TOGET_CODE")
				.putExtra("_wxapi_sendauth_resp_token", "CODE1");
		// Indexed by wxState: null means nothing is started; 2 opens ShopDetailActivity.
		Class<?>[] screens = { null, ShopUserCenterActivity.class, ShopDetailActivity.class, null,
				ShopJiZhangActivity.class, ShopGoodFriendsActivity.class };
		for (int state = 0; state < screens.length; state++) {
			SevenOrangeApp.wxState = state;
			// A fresh entity shows whether the answer replaced it: state 3 sets it to null, and
			// the other states leave it alone.
			WxEntity before = new WxEntity();
			SevenOrangeApp.wxEntity = before;
			WXEntryActivity entry = open(WXEntryActivity.class, answer);
			assertTrue(entry.isFinishing());
			Intent next = shadowOf(entry).getNextStartedActivity();
			if (screens[state] == null) {
				assertNull(next);
				// 首页 (3) 只把结果存在 app 里
				assertEquals(state == 3 ? null : before, SevenOrangeApp.wxEntity);
				continue;
			}
			assertEquals(screens[state].getName(), next.getComponent().getClassName());
			// The key is present but its value is null, because the token exchange failed.
			assertTrue(next.getExtras().containsKey("wxEntriy"));
			assertNull(next.getSerializableExtra("wxEntriy"));
			if (state >= 4) // 记账页、好友页没有微信数据时照常打开
				assertEquals(PAGE + (state == 4 ? "tally" : "friends") + "?did=&shopId=&memberNo=",
						loaded(open(screens[state], next)));
		}
	}

	@Test
	public void aScreenGivenAWeChatTokenStopsAtWeChatsUserInfoServer() {
		List<Throwable> stops = new CopyOnWriteArrayList<>();
		// The previous handler is restored in finally. The filter keeps only exceptions whose top
		// frame is in LoactionBaseActivity or one of its nested classes.
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// getWxToLogin 的线程在哪里停下
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			if (e.getStackTrace().length > 0 && e.getStackTrace()[0].getClassName().startsWith(LoactionBaseActivity.class.getName()))
				stops.add(e);
		});
		try {
			WxEntity wx = new WxEntity();
			wx.setAccess_token("TOKEN");
			wx.setOpenid("OPENID");
			// Three screens start a lookup: this tab and the home tab through the extra, and a
			// second home tab through SevenOrangeApp.wxEntity, so three stops are awaited.
			ShopJiZhangActivity tab = open(ShopJiZhangActivity.class, new Intent().putExtra("wxEntriy", wx));
			ShopHuodongActivity home = open(ShopHuodongActivity.class, new Intent().putExtra("wxEntriy", wx));
			// 首页从 app 里取
			SevenOrangeApp.wxEntity = wx;
			open(ShopHuodongActivity.class, null);
			waitFor(() -> stops.size() == 3);
			// getWxUserinfo 连不上 https://api.weixin.qq.com, 返回 null, 随后 wUser.getOpenid() 抛空指针
			for (Throwable e : stops)
				assertTrue(e instanceof NullPointerException);
			assertNull(SevenOrangeApp.memeberNo);
			assertNull(server.wxMember("OPENID"));
			assertNull(loaded(tab));
			// 登录成功后首页加载带会员号的页面
			SevenOrangeApp.memeberNo = "wx100001";
			// Once memeberNo is set, the success message makes the home tab load the activity page
			// with that member.
			home.sendMessage(LoactionBaseActivity.SUCESS_CODE, null);
			assertEquals(PAGE + "activity?did=&shopId=&memberNo=wx100001", loaded(home));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
