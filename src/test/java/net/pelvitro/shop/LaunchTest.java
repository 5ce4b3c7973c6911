/*
 * Launches SplashScreenActivity with the package's launcher intent and checks what it shows and
 * starts. A first launch shows the guide pages, a launch after getFirst("0.9") shows two, and a
 * later launch shows the splash. Each launch builds and sets up a fresh activity. The later-launch
 * test relies on an earlier launch in the same test to get the splash, and reads started services
 * and activities from the activity's shadow.
 */
package net.pelvitro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.RuntimeEnvironment;

import net.pelvitro.shop.androidservice.DataService;
import net.pelvitro.shop.database.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class LaunchTest extends ShopTestBase {

	private SplashScreenActivity launch() {
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.pelvitro.shop");
		ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class, main);
		// setup takes the activity through create, start and resume until it is visible.
		return c.setup().get();
	}

	private static void swipeLeft(View page) {
		// A press at x 300 moved to x 100 is a 200-pixel leftward drag. No up event is sent.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
	}

	@Test
	public void firstLaunchShowsFiveGuidePagesAndTheLastOpensTheHomeTab() {
		SplashScreenActivity splash = launch();
		assertEquals(DataService.class.getName(),
				shadowOf(splash).getNextStartedService().getComponent().getClassName());
		assertEquals(0, ((ViewSwitcher) splash.findViewById(R.id.vsSplash)).getDisplayedChild());
		ViewPager pager = (ViewPager) splash.findViewById(R.id.vpSplash_page);
		assertEquals(5, pager.getAdapter().getCount());

		// 非末页的滑动只在引导页间翻页
		swipeLeft(pager.getChildAt(0));
		// Swiping a page other than the last starts nothing.
		assertNull(shadowOf(splash).getNextStartedActivity());
		pager.setCurrentItem(4, false);
		idle();
		// The page on screen is the child whose left edge equals the pager's scroll offset.
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				last = pager.getChildAt(i);
		swipeLeft(last);
		// Swiped twice, yet exactly one start is expected below.
		swipeLeft(last);
		assertEquals(ShopHuodongActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// 只打开一次, 引导页随之关闭
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstLaunchAfterAnUpdateShowsTwoGuidePages() {
		// Called before launching; the test then expects two guide pages instead of five.
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).getFirst("0.9");
		SplashScreenActivity splash = launch();
		assertEquals(2, ((ViewPager) splash.findViewById(R.id.vpSplash_page)).getAdapter().getCount());
	}

	@Test
	public void laterLaunchShowsTheSplashWhoseTapOpensTheHomeTab() throws Exception {
		launch();
		SplashScreenActivity splash = launch();
		ViewSwitcher vs = (ViewSwitcher) splash.findViewById(R.id.vsSplash);
		assertEquals(1, vs.getDisplayedChild());
		splash.findViewById(R.id.llsplashscreen).performClick();
		// The tap's start arrives after a delay, so the test waits for it.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(ShopHuodongActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// 等待中按了返回: 不再打开首页
		SplashScreenActivity left = launch();
		// Finishing before the tap, then joining the splashTread thread (for at most 5 seconds),
		// checks that the delayed start is skipped once the splash has been left.
		left.finish();
		Thread timer = ReflectionHelpers.getField(left, "splashTread");
		left.findViewById(R.id.llsplashscreen).performClick();
		timer.join(5000);
		idle();
		assertNull(shadowOf(left).getNextStartedActivity());
	}
}
