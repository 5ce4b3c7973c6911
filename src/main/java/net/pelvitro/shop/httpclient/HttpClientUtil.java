/*
 * Sends HTTP GET and form POST requests and hands back the raw response stream, keeping the site's
 * session cookies in one static string shared by every thread. get and post send cookieStr and
 * merge the Set-Cookie headers of a successful response back into it; doHttpsGet neither sends nor
 * saves it. Each request records its connection in a per-thread slot, so a caller reads the
 * returned stream and then calls closePost on the same thread to disconnect it.
 */
package net.pelvitro.shop.httpclient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 网络请求工具：发送请求，返回响应内容的数据流，并保存服务器设置的cookie
 */
public class HttpClientUtil {

	/**
	 * 服务器返回的cookie，格式 name=value;name=value，未登录时为null或""
	 */
	public static String cookieStr = null;

	private static final int TIME_OUT = 15000;// 超时(毫秒)

	// 各线程当前的连接，由closePost结束
	private static final ThreadLocal<HttpURLConnection> current = new ThreadLocal<HttpURLConnection>();

	/**
	 * GET请求，带上cookie
	 */
	public static InputStream get(String url) throws Exception {
		HttpURLConnection conn = open(url, true);
		return response(conn, true);
	}

	/**
	 * POST请求，参数以表单方式提交，带上cookie
	 */
	public static InputStream post(String url, List<NameValuePair> params)
			throws Exception {
		HttpURLConnection conn = open(url, true);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		// Builds name=value pairs joined by '&', each side URL-encoded as UTF-8; pairs (q, "a b")
		// and (n, "1") give q=a+b&n=1, and null params send an empty body.
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(p.getName(), "UTF-8"));
				body.append('=');
				body.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		}
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return response(conn, true);
	}

	/**
	 * 请求第三方(微信)接口：不带也不保存本站cookie
	 */
	public static InputStream doHttpsGet(String url) throws Exception {
		HttpURLConnection conn = open(url, false);
		return response(conn, false);
	}

	/**
	 * 结束当前请求，cookie保留
	 */
	public static void closePost() {
		// Only the connection most recently opened on this thread is closed; a second request
		// started before closing overwrites the slot.
		HttpURLConnection conn = current.get();
		if (conn != null) {
			conn.disconnect();
			current.remove();
		}
	}

	private static HttpURLConnection open(String url, boolean withCookie)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(url))
				.openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		// The shared field is read once so the check and the header use the same value even if
		// another thread rewrites it meanwhile.
		String cookie = cookieStr;
		if (withCookie && cookie != null && cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		current.set(conn);
		return conn;
	}

	// 连接失败或服务器出错时抛出异常
	private static InputStream response(HttpURLConnection conn,
			boolean keepCookie) throws Exception {
		// getInputStream throws for a failed connection or an error status such as 404 or 500, so
		// cookies are saved only from successful responses.
		InputStream is = conn.getInputStream();
		if (keepCookie) {
			saveCookies(conn);
		}
		return is;
	}

	// 中文、空格等字符按UTF-8转成%XX
	private static String escape(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each UTF-8 byte at or above 0x80 (negative as a Java byte) and each space becomes %XX,
		// while other ASCII is kept as is; "a b" becomes a%20b.
		for (byte b : url.getBytes("UTF-8")) {
			if (b < 0 || b == ' ') {
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	/**
	 * 把响应中的Set-Cookie合并到cookieStr：同名的替换旧值，顺序按第一次出现
	 */
	private static synchronized void saveCookies(HttpURLConnection conn) {
		// LinkedHashMap keeps first-insertion order and put on an existing name replaces its value
		// in place; cookieStr "a=1;b=2" plus Set-Cookie "b=3; Path=/" and "c=4" yields
		// "a=1;b=3;c=4".
		Map<String, String> cookies = new LinkedHashMap<String, String>();
		if (cookieStr != null) {
			for (String pair : cookieStr.split(";")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					cookies.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
				}
			}
		}
		boolean changed = false;
		// 按响应中的先后顺序逐个读取头
		String value;
		// Headers are read by index until getHeaderField returns null; index 0 is the status line,
		// whose key is null, so the name check skips it.
		for (int n = 0; (value = conn.getHeaderField(n)) != null; n++) {
			if (!"Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(n))) {
				continue;
			}
			// Only the part before the first ';' is kept, dropping attributes such as Path or
			// Expires; pairs with no '=' or an empty name are ignored.
			String pair = value.split(";", 2)[0];
			int i = pair.indexOf('=');
			if (i > 0) {
				cookies.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
				changed = true;
			}
		}
		// With no usable Set-Cookie the stored string is left exactly as it was.
		if (!changed) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> c : cookies.entrySet()) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(c.getKey()).append('=').append(c.getValue());
		}
		cookieStr = sb.toString();
	}
}
