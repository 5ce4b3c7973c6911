/*
 * Robolectric tests for login, registration, password reset, the shared dialogs and logout. Each
 * test drives the real screens by typing into fields and clicking, then waits for the background
 * work. The checks cover what the screen shows, the server's records (sessions, users, invite
 * counts, issued codes) and the static login state in SevenOrangeApp and HttpClientUtil. Login is
 * the shared first step: the helper submits the credentials and waits until the screen either
 * finishes or shows a toast. For a network failure, tests point the HTTP proxy port at a freed
 * local port and restore the server's port in finally.
 */
package net.pelvitro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.httpclient.HttpClientUtil;
import net.pelvitro.shop.serimpl.UserInfoServiceImpl;
import net.pelvitro.shop.util.EncryptUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ShopTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks, then waits until the task behind the busy dialog is done. */
	private static void press(Activity a, int id) {
		// The click must have opened an OrangeDialog as the newest dialog, otherwise the assertion
		// fails. The wait then ends when that dialog closes.
		a.findViewById(id).performClick();
		// Read straight after the click, so the busy dialog has to be shown during the click
		// itself.
		Dialog busy = ShadowDialog.getLatestDialog();
		assertTrue(busy instanceof OrangeDialog);
		waitFor(() -> !busy.isShowing());
	}

	/**
	 * The toast count is taken before the click, so an older toast with the same text cannot end
	 * the wait. Returns the newest toast's text.
	 */
	private static String toast(Activity a, int id) {
		int n = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The prompt must be showing. Its title is read and its button pressed, as a user would,
	 * before the test moves on.
	 */
	private static String title(PromptDailog d) {
		assertTrue(d.isShowing());
		String t = d.tvtitle.getText().toString();
		d.button.performClick();
		return t;
	}

	/**
	 * The preference file holding the login data; mode 0 is private.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo.ini", 0);
	}

	/**
	 * The intent may be null for a plain start. The helper waits for either outcome, and the
	 * caller checks which one happened.
	 */
	private static ShopLoginActivity login(Intent intent, String user, String pwd) {
		ShopLoginActivity a = Robolectric.buildActivity(ShopLoginActivity.class, intent).setup().get();
		type(a, R.id.auto_loing_name, user);
		type(a, R.id.etlogin_pwd, pwd);
		// Counted before the click so that, on failure, only a new toast ends the wait.
		int n = ShadowToast.shownToastCount();
		a.findViewById(R.id.tvlogin_schedul).performClick();
		// 成功时关闭登录页, 失败时提示并留下
		waitFor(() -> a.isFinishing() || ShadowToast.shownToastCount() > n);
		return a;
	}

	/**
	 * Removes the next started activity, so a second call sees the one after it. Returns null when
	 * nothing was started.
	 */
	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void loginKeepsCookiesUserMemberAndEncryptedPreferencesThenOpensTheUserCenter() {
		ShopLoginActivity a = login(null, "13800138000", "123456");
		// The cookie must be exactly memberNo followed by JSESSIONID. Stripping that prefix leaves
		// the session id, which the server must map to the member.
		String sid = HttpClientUtil.cookieStr.replaceFirst("^memberNo=13800138000;JSESSIONID=", "");
		assertEquals("13800138000", server.sessions().get(sid));
		assertEquals("小明", SevenOrangeApp.getUserinfo().getNickname());
		assertEquals("13800138000", SevenOrangeApp.memeberNo);
		SharedPreferences sp = prefs();
		// Spaces are dropped from the stored key, and its last character is the numeric mode
		// handed to decode.
		String key = sp.getString("t", "").replaceAll(" ", "");
		Integer model = Integer.valueOf(key.substring(key.length() - 1));
		// The member number must not be readable in the stored value, yet it must decode back with
		// that key and mode.
		assertFalse(sp.getString("j", "").contains("138"));
		assertEquals("13800138000", EncryptUtil.decode(sp.getString("j", ""), key, model));
		// 密码不存本地, 也不明文进网页登录地址
		assertFalse(sp.contains("k"));
		// The web login URL carries characters 1 to 16 of the password's MD5 text, taken as
		// substring(1, 17), in both password parameters.
		String pwd = EncryptUtil.md5Encrypt("123456").substring(1, 17);
		assertEquals("http://www.shop.example/cgi-bin/org/tkDenglu?nipt_DUserAccount=13800138000&nipt_DUserPasswd="
				+ pwd + "&pwd=" + pwd, UserInfoServiceImpl.logUrlCgi);
		// With no jump type, a successful login opens the user center.
		assertEquals(ShopUserCenterActivity.class.getName(), started(a));
	}

	@Test
	public void loginJumpsToTheScreenThatAskedForIt() {
		// huodong opens the activity screen; detail opens the shop detail and passes shopId
		// through.
		Intent i = new Intent().putExtra("jumpeType", "huodong");
		assertEquals(ShopHuodongActivity.class.getName(), started(login(i, "13800138000", "123456")));
		i = new Intent().putExtra("jumpeType", "detail").putExtra("shopId", "s1");
		Intent next = shadowOf(login(i, "13800138000", "123456")).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("s1", next.getStringExtra("shopId"));
		// 朋友页: 不另开页面, 以结果 3 回到来处
		i = new Intent().putExtra("jumpeType", "friends").putExtra("acId", "a7");
		ShopLoginActivity a = login(i, "13800138000", "123456");
		assertNull(started(a));
		// The result intent also names the activity screen as its component.
		assertEquals(3, shadowOf(a).getResultCode());
		assertEquals("a7", shadowOf(a).getResultIntent().getStringExtra("acId"));
		assertEquals(ShopHuodongActivity.class.getName(),
				shadowOf(a).getResultIntent().getComponent().getClassName());
		// 动态页或不带跳转类型: 只关闭登录页
		for (Intent other : new Intent[] { new Intent().putExtra("jumpeType", "dongtai"), new Intent().putExtra("acId", "a7") }) {
			a = login(other, "13800138000", "123456");
			assertTrue(a.isFinishing());
			assertNull(started(a));
		}
	}

	@Test
	public void loginFailures() throws Exception {
		ShopLoginActivity a = Robolectric.buildActivity(ShopLoginActivity.class).setup().get();
		type(a, R.id.auto_loing_name, "13800138000");
		// No password typed, so no request is made. Idling is enough, and the error is both stored
		// in neirong and toasted.
		a.findViewById(R.id.tvlogin_schedul).performClick();
		idle();
		assertEquals(a.getString(R.string.log_err), a.neirong);
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.log_err), ShadowToast.getTextOfLatestToast());

		// Session count taken before the wrong password, so the test can show that no session was
		// added.
		int sessions = server.sessions().size();
		a = login(null, "13800138000", "654321");
		assertEquals(a.getString(R.string.log_err), ShadowToast.getTextOfLatestToast());
		// 留在登录页可以重试
		assertFalse(a.isFinishing());
		assertNull(HttpClientUtil.cookieStr);
		assertNull(SevenOrangeApp.memeberNo);
		assertEquals(sessions, server.sessions().size());
		assertNull(started(a));

		int closed;
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
		// so routing through it fails to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			a = login(null, "13800138000", "123456");
		} finally {
			// Restored in finally so a failed login assertion cannot leave later tests without the
			// server.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		assertEquals(a.getString(R.string.log_withoutConnect_err), ShadowToast.getTextOfLatestToast());
		assertNull(SevenOrangeApp.getUserinfo());
		assertNull(started(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void aNewScreenReadsTheRememberedMemberBack() {
		ShopHuodongActivity h = Robolectric.buildActivity(ShopHuodongActivity.class).setup().get();
		// Before any login, the member number is null and the page URL ends with an empty
		// memberNo.
		assertNull(SevenOrangeApp.memeberNo);
		WebView web = (WebView) h.findViewById(R.id.repast_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("memberNo="));

		login(null, "13800138000", "123456");
		SevenOrangeApp.memeberNo = null;// 进程重启后只剩偏好设置
		h = Robolectric.buildActivity(ShopHuodongActivity.class).setup().get();
		// Creating the screen must read the member number back from the preferences.
		assertEquals("13800138000", SevenOrangeApp.memeberNo);
		web = (WebView) h.findViewById(R.id.repast_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("memberNo=13800138000"));
	}

	@Test
	public void registerGetsACodeStartsTheCountdownRegistersAndLogsIn() {
		RegisterUserActivity a = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		type(a, R.id.etUser_name, "13700000000");
		// A valid mobile gets the success prompt, shows the countdown and disables the button
		// while the countdown runs.
		press(a, R.id.btnAccess_code);
		assertEquals(a.getString(R.string.myIphone_getCode_title_ok), title(a.dialg));
		assertEquals(View.VISIBLE, a.tvCode_requst.getVisibility());
		assertFalse(a.btnAccess_code.isEnabled());
		// Waits until the countdown text contains 119, proving that it ticks.
		waitFor(() -> a.tvCode_requst.getText().toString().contains("119"));
		// The server keeps the code it issued for this mobile; the code is typed back below.
		String code = server.codeFor("13700000000");
		assertNotNull(code);

		type(a, R.id.etUser_password, "abc123");
		type(a, R.id.etUser_password_2, "abc123");
		type(a, R.id.etcheck_code, code);
		// After registering with this invite, the server must report 4 uses left on it.
		type(a, R.id.etinvitNo, "10086");
		press(a, R.id.tvlogin_registration);
		// Stored as the same 16-character MD5 slice that login sends.
		assertEquals(EncryptUtil.md5Encrypt("abc123").substring(1, 17), server.user("13700000000").get("password"));
		assertEquals("4", server.invite("10086").get("left"));
		// Registration also logs in: the server has a session for the new mobile, and the app
		// holds its user info.
		assertTrue(server.sessions().containsValue("13700000000"));
		assertEquals("13700000000", SevenOrangeApp.getUserinfo().getMobile());
		assertEquals(a.getString(R.string.register_ok), title(a.dialg));
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerChecksFieldsCodeRequestExistingMobileInviteAndCode() {
		RegisterUserActivity a = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
		// An empty mobile is rejected with a toast and no busy dialog, so toast is used here
		// instead of press.
		assertEquals(a.getString(R.string.mynew_iphone_hint), toast(a, R.id.btnAccess_code));
		assertEquals(a.getString(R.string.information_right), toast(a, R.id.tvlogin_registration));
		// A three-digit mobile still reaches the server, gets the failure title, and the button
		// stays enabled for another try.
		type(a, R.id.etUser_name, "137");
		press(a, R.id.btnAccess_code);
		assertEquals(a.getString(R.string.myIphone_getCode_title_no), title(a.dialg));
		assertTrue(a.btnAccess_code.isEnabled());
		// With the server stopped, the request fails with the network error toast; finally starts
		// the server again for the rest of the test.
		server.stop();
		try {
			type(a, R.id.etUser_name, "13700000001");
			press(a, R.id.btnAccess_code);
			assertEquals(a.getString(R.string.wifi_err), ShadowToast.getTextOfLatestToast());
		} finally {
			startServer();
		}

		type(a, R.id.etUser_password, "abc123");
		// Passwords that differ are rejected on the screen with a toast.
		type(a, R.id.etUser_password_2, "abc124");
		type(a, R.id.etcheck_code, "000000");
		assertEquals(a.getString(R.string.myoldpwd_newpwd), toast(a, R.id.tvlogin_registration));
		type(a, R.id.etUser_password_2, "abc123");
		// An already registered mobile gets the same failure title as a refused code request.
		type(a, R.id.etUser_name, "13800138000");
		press(a, R.id.tvlogin_registration);
		assertEquals(a.getString(R.string.myIphone_getCode_title_no), title(a.dialg));

		type(a, R.id.etUser_name, "13700000001");
		// Each pair is an invite code and the toast text expected for it; the code doubles as the
		// assertion message.
		String[][] invites = { { "99999", "邀请码不存在" }, { "20000", "邀请码已过期" }, { "30000", "邀请码已被使用" },
				{ "x1", "邀请码验证失败，请检查网络" } };
		for (String[] inv : invites) {
			type(a, R.id.etinvitNo, inv[0]);
			assertEquals(inv[0], inv[1], toast(a, R.id.tvlogin_registration));
		}
		// With no invite, the code 000000 typed earlier is wrong, so registration fails and no
		// user is created.
		type(a, R.id.etinvitNo, "");
		press(a, R.id.tvlogin_registration);
		assertEquals(a.getString(R.string.register_no), title(a.dialg));
		assertNull(server.user("13700000001"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void resetPasswordWithTheCodeThenLogsIn() {
		LoginReturnPasswordActivity a = Robolectric.buildActivity(LoginReturnPasswordActivity.class).setup().get();
		type(a, R.id.etIphone_number_return, "13912345678");
		press(a, R.id.btnaccess_password);
		assertEquals(a.getString(R.string.myIphone_getCode_title_ok), title(a.dialg));
		// After the code request, the switcher shows its second child, and the countdown text
		// takes the button's place.
		assertEquals(1, ((ViewSwitcher) a.findViewById(R.id.viewSwitcher1)).getDisplayedChild());
		assertEquals(View.GONE, a.btnAccess_code.getVisibility());
		assertEquals(View.VISIBLE, a.tvCode_requst.getVisibility());

		type(a, R.id.etcheck_code, server.codeFor("13912345678"));
		type(a, R.id.etmynew_password, "newpass1");
		type(a, R.id.etmynew_password1, "newpass1");
		// 倒计时结束: 只有按钮回来, 输入的新密码不动
		a.handler.sendMessage(a.handler.obtainMessage(0, 0));
		idle();
		assertEquals(View.VISIBLE, a.btnAccess_code.getVisibility());
		assertEquals("重新获取", a.btnAccess_code.getText().toString());
		press(a, R.id.btnaccess_password_commit);
		// The new password is stored as its MD5 slice, and a session is opened for the mobile.
		assertEquals(EncryptUtil.md5Encrypt("newpass1").substring(1, 17), server.user("13912345678").get("password"));
		assertTrue(server.sessions().containsValue("13912345678"));
		assertEquals(a.getString(R.string.mynewpwd_ok), title(a.dialg));
		assertTrue(a.isFinishing());
	}

	@Test
	public void resetPasswordFailures() {
		LoginReturnPasswordActivity a = Robolectric.buildActivity(LoginReturnPasswordActivity.class).setup().get();
		assertEquals(a.getString(R.string.mynew_iphone_hint), toast(a, R.id.btnaccess_password));
		// buss=resetPassword: 格式不对或未注册的手机号拿不到验证码, 服务器说的原因原样显示
		type(a, R.id.etIphone_number_return, "137");
		press(a, R.id.btnaccess_password);
		assertEquals("手机号码格式不正确", title(a.dialg));
		type(a, R.id.etIphone_number_return, "13711112222");
		press(a, R.id.btnaccess_password);
		assertEquals("该手机号未注册", title(a.dialg));
		// An unregistered mobile gets no code, and the switcher stays on its first child.
		assertNull(server.codeFor("13711112222"));
		assertEquals(0, ((ViewSwitcher) a.findViewById(R.id.viewSwitcher1)).getDisplayedChild());

		type(a, R.id.etIphone_number_return, "13600001111");
		// With no code or passwords, the screen's own check answers first with a toast.
		assertEquals(a.getString(R.string.information_right), toast(a, R.id.btnaccess_password_commit));
		type(a, R.id.etcheck_code, "000000");
		type(a, R.id.etmynew_password, "newpass1");
		type(a, R.id.etmynew_password1, "newpass2");
		assertEquals(a.getString(R.string.myoldpwd_newpwd), toast(a, R.id.btnaccess_password_commit));
		type(a, R.id.etmynew_password1, "newpass1");
		press(a, R.id.btnaccess_password_commit);
		// The wrong code leaves the stored password unchanged and opens no session.
		assertEquals(a.getString(R.string.mynewpwd_no_code), title(a.dialg));
		assertEquals("33f2e52497fa56c5", server.user("13600001111").get("password"));
		assertFalse(server.sessions().containsValue("13600001111"));
	}

	@Test
	public void cachedDialogsBelongToTheActivityAskingAndShowTheNewText() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		// Cached per activity: asking twice for one activity gives the same object, and another
		// activity gets its own.
		assertSame(OrangeDialog.getInstance(first), OrangeDialog.getInstance(first));
		assertNotSame(OrangeDialog.getInstance(first), OrangeDialog.getInstance(second));
		PromptDailog p = PromptDailog.getInsteans(first, R.style.dialog, "A");
		p.show();
		// Asking again while the prompt is shown returns the same prompt with the new title set.
		assertSame(p, PromptDailog.getInsteans(first, R.style.dialog, "B"));
		assertEquals("B", p.tvtitle.getText().toString());
		PromptDailog other = PromptDailog.getInsteans(second, R.style.dialog, "C");
		assertNotSame(p, other);
		other.show();
		assertEquals("C", other.tvtitle.getText().toString());
	}

	@Test
	public void logoutFromTheUserCenterAsksThenClearsEverything() {
		// Logging in leaves the user-center intent as the next started activity, and that intent
		// is used to build the screen.
		Intent center = shadowOf(login(null, "13800138000", "123456")).getNextStartedActivity();
		ShopUserCenterActivity c = Robolectric.buildActivity(ShopUserCenterActivity.class, center).setup().get();
		WebView web = (WebView) c.findViewById(R.id.repast_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("memberNo=13800138000"));
		// The session id is everything after JSESSIONID=, whose 11 characters are skipped.
		String sid = HttpClientUtil.cookieStr.substring(HttpClientUtil.cookieStr.indexOf("JSESSIONID=") + 11);
		assertEquals("13800138000", server.sessions().get(sid));
		// The page's bridge object is registered under the name orange. Calling its logout acts as
		// the page would.
		ShopUserCenterActivity.javaScriptListener orange = (ShopUserCenterActivity.javaScriptListener) shadowOf(web)
				.getJavascriptInterface("orange");

		// 取消: 服务器上和本地都还是登录状态
		orange.logout();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否注销登录", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("13800138000", server.sessions().get(sid));
		assertEquals("13800138000", SevenOrangeApp.memeberNo);
		assertNull(started(c));

		orange.logout();
		// Waits for a new confirmation, distinct from the one that was cancelled.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming clears the server session, the static login state, the cookie and every
		// preference, then opens the restaurant home and finishes.
		waitFor(c::isFinishing);
		assertNull(server.sessions().get(sid));
		assertNull(SevenOrangeApp.memeberNo);
		assertNull(HttpClientUtil.cookieStr);
		assertNull(SevenOrangeApp.getUserinfo());
		assertTrue(prefs().getAll().isEmpty());
		assertEquals(RepastMainActivity.class.getName(), started(c));
		assertTrue(c.isFinishing());
	}
}
