/*
 * Runs by hand rather than as an assertion test. It starts SplashScreenActivity with the package's
 * launch intent and jumps through the guide pager to its last page, where a left drag makes the
 * splash screen start the home tab. That tab is built with ShopHuodongActivity. Its loaded URL is
 * fetched again through HttpClientUtil and printed, and its decor view is drawn into a PNG.
 */
package net.pelvitro.shop;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import net.pelvitro.shop.httpclient.HttpClientUtil;
import net.pelvitro.shop.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as a phone would (the manifest's launcher activity), swipes through
 * the guide to the home tab, prints what the home tab loaded and saves a screenshot of it under
 * target/. Not part of the test run: `mvn -B test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTestBase {

	@Test
	public void start() throws Exception {
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.pelvitro.shop");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, main).setup().get();
		ViewPager guide = (ViewPager) splash.findViewById(R.id.vpSplash_page);
		// Page 0 is already showing. setCurrentItem with false jumps without animation, and idle()
		// lets page listeners run, ending on the last page.
		for (int page = 1; page < guide.getAdapter().getCount(); page++) {
			guide.setCurrentItem(page, false);
			idle();
		}
		// Pager children are not in page order, so the page on screen is the one whose left edge
		// equals the pager's scroll offset.
		for (int i = 0; i < guide.getChildCount(); i++) {
			View page = guide.getChildAt(i);
			if (page.getLeft() == guide.getScrollX()) {
				long t = SystemClock.uptimeMillis();
				// DOWN at x 300 and MOVE to x 100 is a 200 px leftward drag on the last page,
				// which triggers the start of the next activity; no UP event is sent.
				page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
				page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
			}
		}
		Intent home = shadowOf(splash).getNextStartedActivity();
		// buildActivity uses the given class whatever component the intent names.
		ShopHuodongActivity tab = Robolectric.buildActivity(ShopHuodongActivity.class, home).setup().get();
		String url = shadowOf((WebView) tab.findViewById(R.id.repast_webview)).getLastLoadedUrl();
		System.out.println("home tab: " + tab.getClass().getSimpleName() + " loaded " + url);
		System.out.println(StringUtils.getIOToStr(HttpClientUtil.get(url)));
		View screen = tab.getWindow().getDecorView();
		// NATIVE graphics mode is needed for draw() to produce real pixels; createBitmap rejects a
		// zero width or height.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The relative path resolves against the working directory, which is the module directory
		// under Maven.
		try (FileOutputStream out = new FileOutputStream("target/start-home.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-home.png");
	}
}
