/*
 * Uploads one post as a multipart/form-data POST on a new background thread, sending the site
 * cookie held by HttpClientUtil. With an image stream the body holds one file part and then the
 * closing boundary; without one it holds only the closing boundary. Progress and the result go to
 * the one listener of the shared instance and are called on the upload thread, not the main
 * thread, and the elapsed seconds of the last finished upload are kept for getRequestTime.
 */
package net.pelvitro.shop.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import net.pelvitro.shop.httpclient.HttpClientUtil;

/**
 * 上传帖子：文字参数已拼在 url 上，图片（可为空）以 multipart/form-data 方式 POST，后台线程执行，
 * 结果通过 OnUploadProcessListener 通知。
 */
public class UploadUtil {
	private static UploadUtil uploadUtil;

	/**
	 * One random boundary per process run, which makes a match inside the image bytes very
	 * unlikely.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString();
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	private static final String CONTENT_TYPE = "multipart/form-data";

	// 上传成功
	public static final int UPLOAD_SUCCESS_CODE = 1;
	// 服务器出错或连接失败
	public static final int UPLOAD_SERVER_ERROR_CODE = 3;

	// 请求耗时（秒）
	private static int requestTime = 0;

	/**
	 * Must be set before toUploadTexts, since each path of the upload calls it without a null
	 * check.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(
			OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上传
	 *
	 * @param is
	 *            图片内容，null 表示不带图片
	 * @param path
	 *            图片路径，用作文件名
	 */
	public void toUploadTexts(final InputStream is, final String RequestURL,
			final String fileKey, final String path) {
		// The method returns at once; the outcome arrives only through the listener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(is, RequestURL, fileKey, path);
			}
		}).start();
	}

	private void toUploadFile(InputStream is, String RequestURL,
			String fileKey, String path) {
		long requestStart = System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(RequestURL).openConnection();
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
					+ BOUNDARY);
			// The session cookie is sent only when one is stored, and cookies in this response are
			// not saved back.
			if (HttpClientUtil.cookieStr != null
					&& !"".equals(HttpClientUtil.cookieStr)) {
				conn.setRequestProperty("Cookie", HttpClientUtil.cookieStr);
			}

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			if (is != null) {
				// 图片部分
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
				// The filename is the last segment of path, so /x/y/photo.jpg gives photo.jpg; the
				// part is always labeled image/jpeg.
				sb.append("Content-Disposition: form-data; name=\"" + fileKey
						+ "\"; filename=\"" + new File(path).getName() + "\""
						+ LINE_END);
				sb.append("Content-Type: image/jpeg" + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes("UTF-8"));

				// available() is taken as the size; for a ByteArrayInputStream such as
				// compressImage returns, it is the full length.
				onUploadProcessListener.initUpload(is.available());
				byte[] bytes = new byte[1024];
				int len;
				int curLen = 0;
				// Progress reports the running total, so a 2500-byte image gives 1024, 2048, 2500.
				while ((len = is.read(bytes)) != -1) {
					curLen += len;
					dos.write(bytes, 0, len);
					onUploadProcessListener.onUploadProcess(curLen);
				}
				is.close();
				// This CRLF ends the file part before the closing boundary "--" + BOUNDARY + "--".
				dos.write(LINE_END.getBytes());
			}
			dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
			dos.flush();

			// Reading the status completes the request; only 200 counts as success, and any other
			// status gives code 3 with that status in the message.
			int res = conn.getResponseCode();
			// Integer division truncates, so 2.9 seconds is stored as 2; the field is shared, so
			// the most recently finished upload wins.
			requestTime = (int) ((System.currentTimeMillis() - requestStart) / 1000);
			if (res == 200) {
				String result = StringUtils.getIOToStr(conn.getInputStream());
				onUploadProcessListener.onUploadDone(UPLOAD_SUCCESS_CODE,
						"上传结果：" + result);
			} else {
				onUploadProcessListener.onUploadDone(UPLOAD_SERVER_ERROR_CODE,
						"上传失败：code=" + res);
			}
		} catch (Exception e) {
			requestTime = (int) ((System.currentTimeMillis() - requestStart) / 1000);
			// Connection, write and read failures are reported with code 3 and the exception
			// message.
			onUploadProcessListener.onUploadDone(UPLOAD_SERVER_ERROR_CODE,
					"上传失败：error=" + e.getMessage());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	// 最近一次请求的耗时（秒）
	public static int getRequestTime() {
		return requestTime;
	}

	public interface OnUploadProcessListener {
		// 上传完成，responseCode 为 1 表示成功
		void onUploadDone(int responseCode, String message);

		// 上传中，已上传的字节数
		void onUploadProcess(int uploadSize);

		// 开始上传，文件大小
		void initUpload(int fileSize);
	}
}
