/*
 * Scans QR codes from the live camera preview and opens a page with the decoded text. initCamera
 * runs from surfaceCreated on first start, and from onResume when the surface survived a pause. It
 * opens the camera once and feeds every preview frame to onPreviewFrame. The first frame the ZXing
 * QR reader decodes goes to handleDecode, which closes the camera, forwards the text as the
 * scanResult extra and finishes.
 */
package net.pelvitro.shop;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import net.pelvitro.shop.appcontext.SevenOrangeApp;

/**
 * 扫一扫：相机预览，逐帧识别二维码，识别后打开对应页面
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView surfaceView;
	private Camera camera;
	private Camera.Size previewSize;
	// 预览画面是否已创建
	private boolean hasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			initCamera(surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		closeCamera();
		super.onDestroy();
	}

	/**
	 * 打开相机并开始预览
	 */
	private void initCamera(SurfaceHolder holder) {
		// Guard against opening twice, for example when onResume and surfaceCreated both reach
		// here while the camera is already open.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			// 支持连续对焦时打开
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			previewSize = camera.getParameters().getPreviewSize();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Registered last, so frames arrive only after preview is running and previewSize is
			// set.
			camera.setPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
		}
	}

	/**
	 * 关闭相机
	 */
	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches
			// onPreviewFrame for a released camera. Nulling camera makes the second call from
			// onPause then onDestroy a no-op and lets initCamera reopen later.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 每一帧预览数据（NV21）都尝试识别
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Covers the whole frame. With NV21 the first width*height bytes are the luminance plane,
		// which is all the reader uses; a 1280x720 preview gives 921600 such bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
				0, 0, previewSize.width, previewSize.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = new QRCodeReader().decode(bitmap);
			handleDecode(result.getText());
		} catch (ReaderException e) {
			// 没有识别到二维码，继续扫描
		}
	}

	/**
	 * 识别成功，打开扫描到的地址
	 */
	public void handleDecode(String resultString) {
		// Closed first so no later frame triggers a second decode and a second launch.
		closeCamera();
		Intent it;
		// A detailType of 1 opens ShopGoodFriendsActivity; any other value opens
		// ShopHuodongActivity.
		if (SevenOrangeApp.detailType == 1) {
			it = new Intent(MipcaActivityCapture.this, ShopGoodFriendsActivity.class);
		} else {
			it = new Intent(MipcaActivityCapture.this, ShopHuodongActivity.class);
		}
		Bundle b = new Bundle();
		b.putString("scanResult", resultString);
		it.putExtras(b);
		startActivity(it);
		finish();
	}

}
