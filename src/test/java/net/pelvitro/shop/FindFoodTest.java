/*
 * Robolectric tests for finding food. They cover the home screen's located city and hot cards, the
 * city picker with its letter index and suggestions, and the shop, dish and activity lists. They
 * also cover the detail page's URL and its hand-off to login. Helpers open screens with the intent
 * extras the app reads, read list rows past the pull-to-refresh header, read the footer's two
 * switchers, and replay drags as touch events, so paging and refreshing go through the real list.
 * Failures come from pointing http.proxyPort at an unused local port or clearing the active
 * network, each undone afterwards. City and login state live in static fields, so tests set them
 * before opening a screen.
 */
package net.pelvitro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import net.pelvitro.shop.androidservice.DataService;
import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.FirstMenu;
import net.pelvitro.shop.entity.Menu;
import net.pelvitro.shop.entity.Repast;
import net.pelvitro.shop.entity.SecondMenu;
import net.pelvitro.shop.util.htInitResourcesUtil;
import net.pelvitro.shop.widget.ExpandTabViewCatalog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Locating the city, the restaurant home, the city picker, the shop, dish and activity lists
 * (paging, empty and failed answers, refresh, rows) and the detail page with its login.
 */
public class FindFoodTest extends ShopTestBase {

	/**
	 * Setting any city after each test lets that loop end, even when the test left the city
	 * unknown.
	 */
	@After
	public void releaseHotThread() {
		// RepastMainActivity.initHot spins until a city is known
		if (SevenOrangeApp.cityThreeSign == null)
			SevenOrangeApp.cityThreeSign = "SZX";
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Joins the texts of the views with |, so several fields are compared at once; an empty text
	 * leaves two bars side by side.
	 */
	private static String text(Activity a, int... ids) {
		String[] t = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			t[i] = ((TextView) a.findViewById(ids[i])).getText().toString();
		return String.join("|", t);
	}

	/** The next screen started: its class name and its "type" extra. */
	private static String next(Activity a) {
		// Removes the next started screen. All dots are stripped from its short class name, and a
		// missing type extra prints as null.
		Intent it = shadowOf(a).getNextStartedActivity();
		return it.getComponent().getShortClassName().replace(".", "") + " " + it.getStringExtra("type");
	}

	/**
	 * Runs the main looper after the broadcast so receivers have updated the screen before the
	 * test reads it.
	 */
	private static void connectivityChange() {
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/** The resource each picture came from (-1 for a loaded one), or with shown the visibility of each view. */
	private static String pics(Activity a, boolean shown, int... ids) {
		String[] t = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			View v = a.findViewById(ids[i]);
			// Visibility 0 is VISIBLE and 8 is GONE; getCreatedFromResId gives -1 for a drawable
			// that was not made from a resource.
			t[i] = "" + (shown ? v.getVisibility() : shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
		}
		return String.join("|", t);
	}

	/**
	 * Resets the static city data so that a following load starts empty and isCity signals fresh
	 * rows.
	 */
	private static void clearCities() {
		htInitResourcesUtil.cityDatas = null;
		htInitResourcesUtil.cityDatasStot = new ArrayList<String[]>();
		htInitResourcesUtil.isCity = false;
	}

	/** Runs the service the splash starts and waits for the city rows. */
	private static void loadCities() {
		clearCities();
		// Creates the data service and delivers a single start command.
		Robolectric.buildService(DataService.class).create().startCommand(0, 0);
		waitFor(() -> htInitResourcesUtil.isCity);
	}

	private static CityCheckActivity picker(Intent it) {
		return Robolectric.buildActivity(CityCheckActivity.class, it).setup().get();
	}

	private static String city(ListView lv, int pos) {
		return ((String[]) lv.getAdapter().getItem(pos))[0];
	}

	/** Clicks the list's row at pos and returns the screen it started, if any. */
	private static Intent clickRow(Activity a, ListView lv, int pos) {
		// Scrolls the row into view first. getChildAt counts from the first visible row, so pos
		// minus the first visible position picks the row's view. Returns null when the click
		// started nothing.
		lv.setSelection(pos);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void connectivityChangeLocatesTheCityAndTheHomeLoadsItsHotItems() {
		RepastMainActivity home = Robolectric.buildActivity(RepastMainActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the broadcast leaves the city header empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		connectivityChange();
		assertEquals("", text(home, R.id.header_area));

		shadowOf(cm).setActiveNetworkInfo(net);
		// These properties supply the located city and coordinates picked up on the next
		// broadcast.
		System.setProperty("baidu.location.city", "上海市");
		System.setProperty("baidu.location.latitude", "31.23");
		System.setProperty("baidu.location.longitude", "121.47");
		connectivityChange();
		// 上海市 is shown as 上海, and the three-letter code SHA becomes both the chosen and the
		// current city and is saved in preferences.
		assertEquals("上海", text(home, R.id.header_area));
		assertEquals("SHA SHA 上海 31.23 121.47", SevenOrangeApp.cityThreeSign + " " + SevenOrangeApp.currentCityThreeSign
				+ " " + SevenOrangeApp.currentCityname + " " + SevenOrangeApp.lat + " " + SevenOrangeApp.lgt);
		assertEquals("SHA", app().getSharedPreferences("userInfo.ini", 0).getString("CitySignThreeCode", null));
		// 等城市的线程此时去取热门
		waitFor(() -> "弄堂生煎包".equals(text(home, R.id.hot_name)));
		// 没人签到过: 只显示动作
		assertEquals("签到", text(home, R.id.tv_hot_singinTime));

		// Without a located city name, the header shows 深圳.
		System.clearProperty("baidu.location.city");
		connectivityChange();
		assertEquals("深圳", text(home, R.id.header_area));
	}

	@Test
	public void homeShowsTheHotItemsAndAPickedCityWithoutAnswerClearsThem() {
		SevenOrangeApp.cityThreeSign = "SZX";
		ActivityController<RepastMainActivity> c = Robolectric.buildActivity(RepastMainActivity.class).setup();
		RepastMainActivity home = c.get();
		int[] heads = { R.id.img_hot_head, R.id.img_menu_head, R.id.img_ac_head };
		int[] pics = { R.id.hot_shop, R.id.hot_menu, R.id.hot_ac };
		int[] texts = { R.id.hot_name, R.id.tv_hot_nickname, R.id.tv_hot_singinTime, R.id.tv_menu_name,
				R.id.tv_menu_nickname, R.id.tv_menu_singinTime, R.id.tv_ac_name, R.id.tv_ac_nickname, R.id.tv_ac_singinTime };
		// The head images turn visible (0) once the hot items have arrived.
		waitFor(() -> pics(home, true, heads).equals("0|0|0"));
		assertEquals("阿婆糖水铺|阿芳|点赞06.12 19:32|杨枝甘露|小明|签到06.12 15:20|糖水第二份半价|吃货老张|点赞06.11 20:05",
				text(home, texts));
		// -1 for each picture means loaded images rather than resource defaults.
		assertEquals("-1|-1|-1", pics(home, false, pics));

		// 标题上的城市打开城市选择, 选北京(没有商家)回来后重新加载
		loadCities();
		home.findViewById(R.id.header_area).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		// Pausing and stopping the home as it would be when covered; the restart and resume below
		// make it reload.
		c.pause().stop();
		CityCheckActivity p = picker(pick);
		// Row 0 of the city list is 北京, and the click sets the static city before the result is
		// delivered.
		clickRow(p, (ListView) p.findViewById(R.id.lvHotCityList), 0);
		assertEquals("PEK 北京", SevenOrangeApp.cityThreeSign + " " + SevenOrangeApp.cityname);
		// Hands the picker's result back to the home by hand, as the framework would.
		shadowOf(home).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("北京", text(home, R.id.header_area));
		c.restart().resume();
		// 北京 has no hot items: all nine texts are empty (eight bars), the pictures return to their
		// default resources, and the heads are GONE (8).
		waitFor(() -> text(home, texts).equals("||||||||"));
		assertEquals(R.drawable.hot_one + "|" + R.drawable.hot_two + "|" + R.drawable.hot_three, pics(home, false, pics));
		assertEquals("8|8|8", pics(home, true, heads));
	}

	@Test
	public void searchNearbyAndTheCardsOpenTheListsAndBackAsksToQuit() {
		SevenOrangeApp.cityThreeSign = "SZX";
		RepastMainActivity home = Robolectric.buildActivity(RepastMainActivity.class).setup().get();
		EditText box = (EditText) home.findViewById(R.id.search_edit);
		box.setText("火锅");
		// Enter on the search box opens the shop list with the typed word as its type.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("FindRepastActivity 火锅", next(home));
		home.findViewById(R.id.near_food).performClick();
		assertEquals("FindRepastActivity nearby", next(home));
		home.findViewById(R.id.hot_layout).performClick();
		assertEquals("FindRepastActivity normal", next(home));
		home.findViewById(R.id.menu_layout).performClick();
		// The dish and activity cards send no type extra, which prints as null.
		assertEquals("FindMenuActivity null", next(home));
		home.findViewById(R.id.ac_layout).performClick();
		assertEquals("FindsActivity null", next(home));

		// Both the down and the up of Back are sent, as a real key press would send them.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出友饭", shadowOf(quit).getMessage().toString());
		// Cancelling the quit question keeps the home open.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(!quit.isShowing() && !home.isFinishing());
	}

	@Test
	public void pickerListsHotCitiesThenLetterGroupsAndTheIndexJumps() {
		loadCities();
		SevenOrangeApp.cityThreeSign = "SZX";
		FindRepastActivity list = open(FindRepastActivity.class, "normal", null);
		list.findViewById(R.id.tv_cityname).performClick();
		Intent pick = shadowOf(list).getNextStartedActivity();
		CityCheckActivity p = picker(pick);
		ListView cities = (ListView) p.findViewById(R.id.lvHotCityList);
		// Rows 0 to 18 are the 19 hot cities, ending with 宁波, and row 19 is the heading of letter
		// group A.
		assertEquals("北京 宁波 A", city(cities, 0) + " " + city(cities, 18) + " " + city(cities, 19));

		ListView index = (ListView) p.findViewById(R.id.lvHotCityList_splt);
		// Index entry 17 is S. The jump places S's heading just above the first visible row, which
		// is 上海.
		index.performItemClick(index.getChildAt(17), 17, 17);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The floating label names the letter group in view.
		assertEquals("S", text(p, R.id.tvcurrentCityType));
		int first = cities.getFirstVisiblePosition();
		assertEquals("S 上海", city(cities, first - 1) + " " + city(cities, first));

		// 选上海, 列表按新城市重新加载
		clickRow(p, cities, first);
		// The picker finishes with result code 2 for a request from the list screen.
		assertEquals(2, shadowOf(p).getResultCode());
		shadowOf(list).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("上海", text(list, R.id.tv_cityname));
		// The list reloads for the new city with four shops.
		waitFor(() -> rows(list) == 4);
		assertEquals("本帮红烧肉馆", ((Repast) row(list, 0)).getRpastName());
	}

	@Test
	public void typingFiltersCitiesByInitialsPinyinOrNameAndASuggestionIsPicked() {
		// 城市数据还没载入时打开: 载入后才有列表
		clearCities();
		// requestcode 3 comes back as the result code once a suggestion is picked.
		CityCheckActivity p = picker(new Intent(app(), CityCheckActivity.class).putExtra("requestcode", 3));
		waitFor(() -> ((ListView) p.findViewById(R.id.lvHotCityList)).getAdapter() != null);
		AutoCompleteTextView auto = (AutoCompleteTextView) p.findViewById(R.id.autoSelectCitytext);
		View clear = p.findViewById(R.id.imgSelectCitytext_null);
		// 下拉列表 (像 ListView 一样登记在适配器上) 每次都得知新结果
		int[] told = { 0 };
		// Counts every change notification the suggestion adapter sends.
		auto.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0]++;
			}
		});
		// sz matches two cities by initials and guang one by pinyin. Each query must notify again
		// and show the clear icon.
		for (String[] q : new String[][] { { "sz", "深圳 苏州" }, { "guang", "广州" } }) {
			int before = told[0];
			auto.setText(q[0]);
			waitFor(() -> q[1].equals(suggestions(auto)));
			assertEquals(View.VISIBLE, clear.getVisibility());
			assertTrue(told[0] > before);
		}
		// The clear icon empties the box, hides itself, and leaves no suggestions.
		clear.performClick();
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals("", suggestions(auto));

		auto.setText("深");
		waitFor(() -> "深圳".equals(suggestions(auto)));
		// 过滤完成时设备上下拉框按结果重新显示; Robolectric 报窗口不可见, 跳过了这一步
		auto.showDropDown();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		((ListPopupWindow) ReflectionHelpers.getField(auto, "mPopup")).performItemClick(0);
		assertEquals("SZX 深圳", SevenOrangeApp.cityThreeSign + " " + SevenOrangeApp.cityname);
		assertEquals(3, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());
	}

	/**
	 * Joins field 0 of each current suggestion with spaces, or returns an empty string when there
	 * are none.
	 */
	private static String suggestions(AutoCompleteTextView auto) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < auto.getAdapter().getCount(); i++)
			sb.append(sb.length() > 0 ? " " : "").append(((String[]) auto.getAdapter().getItem(i))[0]);
		return sb.toString();
	}

	private static WebView detail(Intent it) {
		ShopDetailActivity d = Robolectric.buildActivity(ShopDetailActivity.class, it).setup().get();
		return (WebView) d.findViewById(R.id.repast_webview);
	}

	/**
	 * Sets the static type, reads the extras as key and value pairs, opens the detail screen and
	 * returns the URL its web view loaded.
	 */
	private static String detailUrl(String type, String... extras) {
		SevenOrangeApp.type = type;
		Intent it = new Intent(app(), ShopDetailActivity.class);
		for (int i = 0; i < extras.length; i += 2)
			it.putExtra(extras[i], extras[i + 1]);
		return shadowOf(detail(it)).getLastLoadedUrl();
	}

	@Test
	public void detailPageBuildsItsUrlFromTheExtras() {
		String page = "http://www.shop.example/youfan/page/";
		// canting builds shopDetail, with did from clientCode and shopId from businessId.
		assertEquals(page + "shopDetail?did=d1001&shopId=s1001",
				detailUrl("canting", "businessId", "s1001", "clientCode", "d1001"));
		// play builds playDetail with activityId; with no clientCode, did stays empty.
		assertEquals(page + "playDetail?did=&activityId=a4001&shopId=s1001",
				detailUrl("play", "businessId", "s1001", "activityId", "a4001"));
		// Once a member number is set, the URL ends with memberNo.
		SevenOrangeApp.memeberNo = "13800138000";
		assertEquals(page + "shopDetail?did=d1001&productId=p2001&shopId=s1001&memberNo=13800138000",
				detailUrl("product", "businessId", "s1001", "clientCode", "d1001", "productId", "p2001"));
		// 没有附带数据时也打开详情页
		assertTrue(detailUrl("canting").startsWith(page + "shopDetail?did="));
	}

	@Test
	public void theDetailPageAsksForLoginAndReopensWithItsUrlAfterIt() throws Exception {
		SevenOrangeApp.type = "canting";
		WebView web = detail(new Intent(app(), ShopDetailActivity.class).putExtra("businessId", "s1002")
				.putExtra("clientCode", "d1002"));
		String url = shadowOf(web).getLastLoadedUrl();
		Object orange = shadowOf(web).getJavascriptInterface("orange");
		// Calls the bridge method by reflection as the page's script would, passing the page's own
		// URL.
		orange.getClass().getMethod("clickOnAndroidAlert", String.class).invoke(orange, url);
		Intent login = shadowOf((Activity) web.getContext()).getNextStartedActivity();
		assertEquals(ShopLoginActivity.class.getName(), login.getComponent().getClassName());
		// Login is told to return to detail with this URL, and the same URL is kept in
		// SevenOrangeApp.restUrl.
		assertEquals("detail " + url, login.getStringExtra("jumpeType") + " " + login.getStringExtra("scucssurl"));
		assertEquals(url, SevenOrangeApp.restUrl);

		ShopLoginActivity l = Robolectric.buildActivity(ShopLoginActivity.class, login).setup().get();
		((EditText) l.findViewById(R.id.auto_loing_name)).setText("13800138000");
		((EditText) l.findViewById(R.id.etlogin_pwd)).setText("123456");
		l.findViewById(R.id.tvlogin_schedul).performClick();
		// Peeks so the screen stays queued; the next line removes it.
		waitFor(() -> shadowOf(l).peekNextStartedActivity() != null);
		Intent again = shadowOf(l).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), again.getComponent().getClassName());
		// The reopened detail loads the saved URL with the member number added.
		assertEquals(url + "&memberNo=13800138000", shadowOf(detail(again)).getLastLoadedUrl());
	}

	// ---- 商家、美食、活动列表 ----
	static <T extends Activity> T open(Class<T> c, String type, String category) {
		// Extras are added only when type is given; category may still be null then.
		Intent it = new Intent(app(), c);
		if (type != null)
			it.putExtra("type", type).putExtra("category", category);
		return Robolectric.buildActivity(c, it).setup().get();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_shoplist);
	}

	/** Rows between the pull-to-refresh header and the footer. */
	static int rows(Activity a) {
		// Minus 2 for the header at position 0 and the footer at the end, so an empty list gives
		// 0.
		return list(a).getAdapter().getCount() - 2;
	}

	static Object row(Activity a, int i) {
		// i + 1 skips the header, so row 0 is the first item.
		return list(a).getAdapter().getItem(i + 1);
	}

	static View footer(Activity a) {
		ListView lv = list(a);
		// The adapter's last position is the footer, so its state can be read even while it is off
		// screen.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	static TextView footerText(Activity a) {
		return (TextView) footer(a).findViewById(R.id.listview_foot_more);
	}

	/** Footer switcher child (0 more/loading, 1 mishap) and mishap child (0 failed, 1 empty). */
	static String footerState(Activity a) {
		// For example, 1,1 is the empty view and 1,0 the failure view.
		View f = footer(a);
		return ((ViewSwitcher) f.findViewById(R.id.alllistfootswitcher)).getDisplayedChild() + ","
				+ ((ViewSwitcher) f.findViewById(R.id.alllistloaddishapswitcher)).getDisplayedChild();
	}

	/**
	 * Replays a press, 20 evenly spaced moves 50 ms apart, and a release, then idles. From 590 to
	 * 10, move i is at 590 - 29i. Dragging up scrolls toward the end, and dragging down toward the
	 * top.
	 */
	static void drag(ListView lv, int from, int to) {
		long t = SystemClock.uptimeMillis();
		int x = lv.getWidth() / 2;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 20; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x,
					from + (to - from) * i / 20, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, to, 0));
		idle();
	}

	/** Drags the list up until its footer shows (or a page came in), as a user scrolls to the end. */
	static void scrollToFooter(Activity a) {
		// Stops once the count changes because a page was added, or once the last visible position
		// reaches n - 1, the footer.
		ListView lv = list(a);
		int n = lv.getCount();
		do
			drag(lv, lv.getHeight() - 10, 10);
		while (lv.getCount() == n && lv.getLastVisiblePosition() < n - 1);
	}

	/** Drags back to the top, then down past the header: the pull-to-refresh gesture. */
	static void pullToRefresh(Activity a) {
		ListView lv = list(a);
		// Drags down until the header or the first row is at the top; the last drag then pulls the
		// header down.
		while (lv.getFirstVisiblePosition() > 1)
			drag(lv, 10, lv.getHeight() - 10);
		drag(lv, 10, lv.getHeight() - 10);
	}

	@Test
	public void cityShopsComeTenAPageAndPullToRefreshReloadsFromTheTop() {
		SevenOrangeApp.cityThreeSign = "SZX";
		FindRepastActivity a = open(FindRepastActivity.class, "normal", null);
		waitFor(() -> rows(a) == 10);
		assertEquals("粤香楼茶餐厅", ((Repast) row(a, 0)).getRpastName());
		assertEquals("加载更多", footerText(a).getText().toString());
		// 赞数和签到数各在各的位置
		View first = list(a).getChildAt(1 - list(a).getFirstVisiblePosition());
		assertEquals("128", ((TextView) first.findViewById(R.id.repast_prise)).getText().toString());
		assertEquals("342", ((TextView) first.findViewById(R.id.repast_good)).getText().toString());

		scrollToFooter(a);
		waitFor(() -> rows(a) == 20);
		// The second page starts at s1011, right after the first ten.
		assertEquals("s1011", ((Repast) row(a, 10)).getRpastId());
		pullToRefresh(a);
		waitFor(() -> rows(a) == 10);

		// Position 2 is the second shop.
		Intent detail = clickRow(a, list(a), 2);
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("s1002 d1002 潮汕牛肉火锅(车公庙店)", detail.getStringExtra("businessId") + " "
				+ detail.getStringExtra("clientCode") + " " + detail.getStringExtra("shopanme"));
		assertEquals("canting", SevenOrangeApp.type);
	}

	@Test
	public void nearbyShopsComeByDistanceFromThePosition() {
		SevenOrangeApp.cityThreeSign = "SHA";
		SevenOrangeApp.lat = "22.5380";
		SevenOrangeApp.lgt = "114.0680";
		FindRepastActivity a = open(FindRepastActivity.class, "nearby", null);
		// 附近按存下的定位城市(默认深圳)查, 不按所选城市
		assertEquals("深圳", ((TextView) a.findViewById(R.id.tv_cityname)).getText().toString());
		waitFor(() -> rows(a) == 10);
		// The nearest shop comes first, at 0m.
		assertEquals("阿婆糖水铺 0m", ((Repast) row(a, 0)).getRpastName() + " " + ((Repast) row(a, 0)).getDistance());
	}

	@Test
	public void keywordShopsEndTheListOnAShortPageAndTheSearchBoxSearchesAgain() {
		SevenOrangeApp.cityThreeSign = "SZX";
		FindRepastActivity a = open(FindRepastActivity.class, "火锅", null);
		waitFor(() -> rows(a) == 1);
		assertEquals("s1002", ((Repast) row(a, 0)).getRpastId());
		// A page shorter than ten ends the list: the footer text is hidden, and the list's tag
		// becomes 3.
		assertEquals(View.GONE, footerText(a).getVisibility());
		assertEquals(3, list(a).getTag());

		EditText box = (EditText) a.findViewById(R.id.search_edit_find);
		box.setText("面");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(a) == 2);
		assertEquals("s1023", ((Repast) row(a, 1)).getRpastId());
	}

	@Test
	public void emptyAnswerShowsNoShopAndAFailedRequestShowsTheFailureView() {
		SevenOrangeApp.cityThreeSign = "PEK";
		for (Class<? extends Activity> c : List.of(FindRepastActivity.class, FindMenuActivity.class, FindsActivity.class)) {
			Activity a = open(c, "normal", null);
			// 1,1 is the empty view; PEK has no items in any of the three lists.
			waitFor(() -> "1,1".equals(footerState(a)));
			assertEquals(0, rows(a));
			assertEquals("附近暂时没有找到商家",
					((TextView) footer(a).findViewById(R.id.loademptyviewtxt)).getText().toString());

			String port = System.getProperty("http.proxyPort");
			// The socket closes at the end of the try, so the port has no listener and the refresh
			// fails into the failure view.
			try (ServerSocket s = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			try {
				pullToRefresh(a);
				waitFor(() -> "1,0".equals(footerState(a)));
			} finally {
				// Restored for every list, even after a failed wait.
				System.setProperty("http.proxyPort", port);
			}
		}
	}

	static void search(Activity a, String keyword) {
		EditText box = (EditText) a.findViewById(R.id.search_edit_find);
		box.setText(keyword);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void aLoadMoreStillRunningOrWithoutNetworkNeitherRepeatsNorBlocksTheNext() throws Exception {
		SevenOrangeApp.cityThreeSign = "SZX";
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		String port = System.getProperty("http.proxyPort");
		for (Class<? extends Activity> c : List.of(FindRepastActivity.class, FindMenuActivity.class, FindsActivity.class)) {
			Activity a = open(c, "normal", null);
			waitFor(() -> rows(a) == 10);
			View progress = footer(a).findViewById(R.id.listview_foot_progress);
			// 服务器还没答: 离开底部再回来不会再要同一页
			try (ServerSocket slow = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
				scrollToFooter(a);
				assertEquals(View.VISIBLE, progress.getVisibility());
				drag(list(a), 300, 600);
				// The progress is still showing, so the second visit neither ended the pending
				// load nor started a new one.
				assertEquals(c.getSimpleName(), View.VISIBLE, progress.getVisibility());
			} finally {
				System.setProperty("http.proxyPort", port);
			}
			// Once the slow socket closes, the pending load ends and the progress hides.
			waitFor(() -> progress.getVisibility() == View.GONE);
			// 没有网络: 这次加载结束, 不挡住下一次
			shadowOf(cm).setActiveNetworkInfo(null);
			scrollToFooter(a);
			waitFor(() -> progress.getVisibility() == View.GONE);
			shadowOf(cm).setActiveNetworkInfo(net);
			// Moves away from the bottom so the next scroll reaches the footer again and loads
			// page two.
			drag(list(a), 300, 600);
			scrollToFooter(a);
			waitFor(() -> rows(a) > 10);
		}
	}

	@Test
	public void aCategoryWithoutSubcategoriesStillBuildsTheCatalog() {
		FirstMenu snacks = new FirstMenu();
		snacks.setId("c9");
		snacks.setName("小吃");
		snacks.setChildCategory(new ArrayList<SecondMenu>());
		// Building the catalog must not throw for a category whose child list is empty.
		new ExpandTabViewCatalog(app(), List.of(snacks));
	}

	@Test
	public void postAMessageModeReturnsTheChosenShop() {
		SevenOrangeApp.cityThreeSign = "SZX";
		// Category postamessage hides the find-shop view and turns a row click into a result.
		FindRepastActivity a = open(FindRepastActivity.class, "normal", "postamessage");
		assertEquals(View.GONE, a.findViewById(R.id.find_shop).getVisibility());
		waitFor(() -> rows(a) == 10);
		clickRow(a, list(a), 3);
		assertTrue(a.isFinishing());
		// Result code 201, carrying the chosen shop's ids and name.
		assertEquals(201, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("s1003 d1003 蜀味小馆", r.getStringExtra("businessId") + " " + r.getStringExtra("clientCode") + " "
				+ r.getStringExtra("shopanme"));
	}

	@Test
	public void dishesAndActivitiesPageLikeShopsAndOpenAsProductsOrActivities() {
		SevenOrangeApp.cityThreeSign = "SZX";
		// Without a type extra, the list opens in its default mode.
		FindMenuActivity m = open(FindMenuActivity.class, null, null);
		waitFor(() -> rows(m) == 10);
		scrollToFooter(m);
		// The second page holds only 3 dishes, so there are 13 rows and the end tag is 3.
		waitFor(() -> rows(m) == 13);
		assertEquals(3, list(m).getTag());
		// 已到末页, 再滑到底部不再加载
		drag(list(m), list(m).getHeight() - 10, 10);
		assertEquals("加载完毕", footerText(m).getText().toString());
		assertEquals(13, rows(m));
		// Position 13 is the last dish; opening it sets the static type to product.
		Intent detail = clickRow(m, list(m), 13);
		assertEquals(".ShopDetailActivity p2013 s1021 d1021 product", detail.getComponent().getShortClassName() + " "
				+ detail.getStringExtra("productId") + " "
				+ detail.getStringExtra("businessId") + " " + detail.getStringExtra("clientCode") + " " + SevenOrangeApp.type);
		// 搜索框按关键字查
		search(m, "鱼");
		waitFor(() -> rows(m) == 4);
		assertEquals("水煮鱼", ((Menu) row(m, 0)).getName());

		FindsActivity f = open(FindsActivity.class, null, null);
		waitFor(() -> rows(f) == 10);
		scrollToFooter(f);
		waitFor(() -> rows(f) == 12);
		assertEquals(3, list(f).getTag());
		detail = clickRow(f, list(f), 1);
		assertEquals(".ShopDetailActivity a4001 s1001 d1001 play", detail.getComponent().getShortClassName() + " "
				+ detail.getStringExtra("activityId") + " "
				+ detail.getStringExtra("businessId") + " " + detail.getStringExtra("clientCode") + " " + SevenOrangeApp.type);
		search(f, "课");
		waitFor(() -> rows(f) == 2);
	}
}
