package net.pelvitro.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.database.DBHelper;
import net.pelvitro.shop.httpclient.HttpClientUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shopserver.ShopServer;

/**
 * Shared set-up: the shop server stand-in on a free port, reached through the proxy settings as
 * the app's URLs name www.shop.example; the app's static state cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceCookieManager.class)
public abstract class ShopTestBase {

	protected static ShopServer server;

	@BeforeClass
	public static void startServer() {
		server = ShopServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetApp() throws Exception {
		HttpClientUtil.cookieStr = null;
		SevenOrangeApp.setUserinfo(null);
		SevenOrangeApp.setWxUserinfo(null);
		SevenOrangeApp.memeberNo = null;
		SevenOrangeApp.wxState = 0;
		SevenOrangeApp.detailType = 0;
		SevenOrangeApp.type = "";
		SevenOrangeApp.firstApp = false;
		SevenOrangeApp.restUrl = null;
		SevenOrangeApp.cityname = null;
		SevenOrangeApp.cityThreeSign = null;
		SevenOrangeApp.currentCityname = null;
		SevenOrangeApp.currentCityThreeSign = null;
		WXAPIFactory.setWXAppInstalled(false);
		WXAPIFactory.lastReq = null;
		System.clearProperty("baidu.location.city");
		Field db = DBHelper.class.getDeclaredField("mInstance");
		db.setAccessible(true);
		db.set(null, null);
	}

	/** Runs the main looper until the condition holds (work on other threads included). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Creates, starts and resumes the activity with the intent. */
	protected static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The activity the given one started next, which must be of class c. */
	protected static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Runs a call as a page's script does: on the bridge's own thread, not the main one. */
	protected static void fromPage(Runnable call) {
		Throwable[] thrown = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				call.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		t.start();
		try {
			t.join(10000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (thrown[0] != null)
			throw new AssertionError(thrown[0]);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
