/*
 * Tests the QR scanning path. A scan button starts MipcaActivityCapture; capture() builds that
 * screen and fires surfaceCreated so it opens the camera. frame() builds NV21 preview frames, with
 * or without a QR code, that ShadowCamera delivers to the preview callback. A decoded URL releases
 * the camera, finishes the capture screen and opens a tab screen, which loads the URL with the
 * member number appended.
 */
package net.pelvitro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.pelvitro.shop.appcontext.SevenOrangeApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

public class ScanTest extends ShopTestBase {

	static final String URL = "http://www.shop.example/youfan/page/shopDetail?shopId=3";

	/** The capture screen as the scan button starts it, with its preview surface created. */
	static ActivityController<MipcaActivityCapture> capture(Intent fromButton) {
		// setup() creates, starts and resumes the screen. Robolectric never creates a real
		// surface, so each registered callback is told by hand that the surface exists.
		ActivityController<MipcaActivityCapture> c = Robolectric.buildActivity(MipcaActivityCapture.class, fromButton)
				.setup();
		SurfaceView preview = (SurfaceView) c.get().findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		return c;
	}

	/**
	 * camera is a private field, so reflection reads it. Callers read it again after a resume,
	 * because resuming opens a new camera.
	 */
	static Camera camera(MipcaActivityCapture a) throws Exception {
		Field f = MipcaActivityCapture.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (Camera) f.get(a);
	}

	/** An NV21 preview frame: white, with the QR code of text drawn in the middle (none if null). */
	static byte[] frame(Camera.Size size, String text) throws Exception {
		// NV21 is a full-size Y plane followed by interleaved V/U at quarter resolution, so the
		// size is w*h*3/2. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Y 255 is white, and 128 in both chroma bytes means no color, so only luminance carries
		// the code.
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		if (text != null) {
			// The 300x300 code is centred by offsetting (w-300)/2 and (h-300)/2. This assumes the
			// preview is at least 300 pixels each way. Dark modules set Y to 0.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			int x0 = (size.width - 300) / 2, y0 = (size.height - 300) / 2;
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (qr.get(x, y))
						nv21[(y0 + y) * size.width + x0 + x] = 0;
		}
		return nv21;
	}

	@Test
	public void scanningAQrCodeOpensTheScannedPageWithTheMember() throws Exception {
		SevenOrangeApp.memeberNo = "13800138000";
		SevenOrangeApp.cityThreeSign = "SZX";
		RepastMainActivity home = TabsTest.open(RepastMainActivity.class, null);
		home.findViewById(R.id.main_look).performClick();
		Intent toScan = shadowOf(home).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), toScan.getComponent().getClassName());

		MipcaActivityCapture scan = capture(toScan).get();
		Camera camera = camera(scan);
		ShadowCamera cam = shadowOf(camera);
		assertTrue(cam.isPreviewing());
		// The camera's preview display must be the preview view's own holder, which shows that the
		// surface was wired to the camera.
		assertSame(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder(), cam.getPreviewDisplay());
		Camera.Size size = camera.getParameters().getPreviewSize();

		// 没有二维码的画面: 继续扫
		cam.invokePreviewCallback(frame(size, null));
		// A frame with no code starts nothing and keeps the preview running.
		assertNull(shadowOf(scan).getNextStartedActivity());
		assertFalse(scan.isFinishing());
		assertTrue(cam.isPreviewing());

		// A decoded frame releases the camera, finishes the capture screen and opens
		// ShopHuodongActivity.
		cam.invokePreviewCallback(frame(size, URL));
		assertTrue(cam.isReleased());
		assertTrue(scan.isFinishing());
		Intent page = shadowOf(scan).getNextStartedActivity();
		assertEquals(ShopHuodongActivity.class.getName(), page.getComponent().getClassName());
		ShopHuodongActivity tab = TabsTest.open(ShopHuodongActivity.class, page);
		// The scanned URL already has a query, so the member number is joined with "&".
		assertEquals(URL + "&memberNo=13800138000", TabsTest.loaded(tab));
	}

	@Test
	public void listScreensScanButtonsAndTheFriendsTabsRule() throws Exception {
		SevenOrangeApp.cityThreeSign = "SZX";
		Activity[] lists = { TabsTest.open(FindRepastActivity.class, new Intent().putExtra("type", "normal")),
				TabsTest.open(FindMenuActivity.class, null), TabsTest.open(FindsActivity.class, null) };
		Intent toScan = null;
		for (Activity list : lists) {
			list.findViewById(R.id.find_shop).performClick();
			toScan = shadowOf(list).getNextStartedActivity();
			assertEquals(MipcaActivityCapture.class.getName(), toScan.getComponent().getClassName());
		}
		// 去过好友页后扫到的地址在好友页打开; 未登录时会员号为空
		TabsTest.open(ShopGoodFriendsActivity.class, null);
		ActivityController<MipcaActivityCapture> c = capture(toScan);
		MipcaActivityCapture scan = c.get();
		ShadowCamera cam = shadowOf(camera(scan));
		// 离开时关相机, 回来重新打开
		c.pause();
		assertTrue(cam.isReleased());
		c.resume();
		cam = shadowOf(camera(scan));
		assertTrue(cam.isPreviewing());
		String url = "http://www.shop.example/youfan/page/playDetail";
		cam.invokePreviewCallback(frame(camera(scan).getParameters().getPreviewSize(), url));
		Intent page = shadowOf(scan).getNextStartedActivity();
		assertEquals(ShopGoodFriendsActivity.class.getName(), page.getComponent().getClassName());
		// This URL has no query, so "?" is used, and the member number is empty because nobody is
		// logged in.
		assertEquals(url + "?memberNo=", TabsTest.loaded(TabsTest.open(ShopGoodFriendsActivity.class, page)));
	}
}
