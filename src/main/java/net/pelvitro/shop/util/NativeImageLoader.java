/*
 * Decodes local image files into Bitmaps scaled toward a target size, off the main thread, and
 * keeps results in an LRU memory cache keyed by path. loadNativeImage returns a cached bitmap at
 * once, or queues a decode on a single worker thread and returns null; after decoding it caches a
 * non-null result and calls back on the main thread. The one shared instance is created when the
 * class loads, and compressImage turns a bitmap into JPEG bytes for upload.
 */
package net.pelvitro.shop.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：按给定大小缩放解码，后台线程解码，主线程回调，结果放入内存缓存。
 */
public class NativeImageLoader {
	private static NativeImageLoader mInstance = new NativeImageLoader();
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * A single worker thread, so decodes run one after another in the order requested.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// 使用最大可用内存的 1/8 作为缓存
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Pixel bytes in KB; a 1000x1000 ARGB_8888 bitmap has 4000 bytes per row, giving
				// 3906.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * 加载本地图片，已缓存则直接返回，否则返回 null，解码完成后回调
	 *
	 * @param mPoint
	 *            目标宽高，0 表示不缩放
	 */
	public Bitmap loadNativeImage(final String path, final Point mPoint,
			final NativeImageCallBack mCallBack) {
		Bitmap bitmap = mMemoryCache.get(path);
		// A path requested again before its first decode finishes is queued and decoded a second
		// time.
		if (bitmap == null) {
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap mBitmap = decodeThumbBitmapForFile(path,
							mPoint == null ? 0 : mPoint.x,
							mPoint == null ? 0 : mPoint.y);
					if (mBitmap != null)
						mMemoryCache.put(path, mBitmap);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The callback also runs when decoding failed, receiving null.
							mCallBack.onImageLoader(mBitmap, path);
						}
					});
				}
			});
		}
		return bitmap;
	}

	// 按目标宽高计算采样率后解码
	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth,
			int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only width and height into options without allocating pixels; the
		// second pass decodes with the chosen sample size.
		options.inJustDecodeBounds = true;
		decodeFile(path, options);
		options.inSampleSize = computeScale(options, viewWidth, viewHeight);
		options.inJustDecodeBounds = false;
		return decodeFile(path, options);
	}

	private Bitmap decodeFile(String path, BitmapFactory.Options options) {
		try {
			InputStream is = new FileInputStream(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	private int computeScale(BitmapFactory.Options options, int viewWidth,
			int viewHeight) {
		int inSampleSize = 1;
		// A target of 0 in either dimension, as with a null point, keeps full size.
		if (viewWidth <= 0 || viewHeight <= 0)
			return inSampleSize;
		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;
		if (bitmapWidth > viewWidth || bitmapHeight > viewHeight) {
			// The smaller rounded ratio is used; 2000x1000 into 500x500 gives 4 and 2, so
			// inSampleSize 2 and a result of about 1000x500.
			int widthScale = Math.round((float) bitmapWidth / viewWidth);
			int heightScale = Math.round((float) bitmapHeight / viewHeight);
			inSampleSize = Math.max(1, Math.min(widthScale, heightScale));
		}
		return inSampleSize;
	}

	// 压缩成 JPEG 字节流，供上传
	public InputStream compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 80 of 100; the whole compressed image is held in memory, and the returned
		// stream's available() equals its full length.
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}
}
