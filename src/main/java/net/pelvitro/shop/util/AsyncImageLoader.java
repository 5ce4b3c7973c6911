/*
 * Loads network images as Bitmaps with a per-loader cache of soft references keyed by URL.
 * loadDrawable returns a cached bitmap at once; otherwise it starts a download thread and returns
 * null, and the result is cached and handed to the callback on the main thread.
 */
package net.pelvitro.shop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 网络图片异步加载：已缓存的直接返回，否则在后台线程下载，下载完在主线程回调。
 */
public class AsyncImageLoader {
	// 图片缓存（按地址）
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	public Bitmap loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		SoftReference<Bitmap> ref = imageCache.get(imageUrl);
		// Soft references may be cleared when memory runs low, so a cleared entry counts as a miss
		// and is downloaded again.
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		// Each miss starts its own thread, so two calls for the same URL before the first finishes
		// download it twice.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(imageUrl, context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed download (null) is not cached, so the next call retries, but
						// the callback still receives the null.
						if (bitmap != null)
							imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						imageCallback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	// 下载图片，失败返回 null
	public static Bitmap getBitmap(String imageUrl, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			// Any failure, such as a bad URL, a 10-second timeout or an HTTP error status, yields
			// null.
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
