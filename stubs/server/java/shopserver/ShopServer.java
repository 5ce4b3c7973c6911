/*
 * Stand-in for the app's shop server (www.shop.example), not the real server.
 * A small HTTP/1.1 server (JDK sockets only) that answers the URLs of assets/serviceURL.properties
 * (and the post upload of FriendsActivity) with the data of stubs/server/data. The app reaches it
 * through the http.proxyHost/http.proxyPort settings, so request lines carry absolute
 * http://www.shop.example/ URLs. It is not com.sun.net.httpserver because the JVM's HttpURLConnection
 * sends non-ASCII query text (keywords, WeChat nicknames) as raw UTF-8 bytes, which that server
 * refuses with 400; here such bytes are read as UTF-8. One request per connection (Connection: close).
 * State (members, codes, sessions, posts) lives in memory per instance, seeded from the data files.
 */
package shopserver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

	static final String HOST = "http://www.shop.example";

	private final ServerSocket socket;
	private volatile boolean stopped;
	private final File dataDir = new File(System.getProperty("shopserver.data", "stubs/server/data"));
	private final Random random = new Random();

	// 会员: 手机号 -> 字段(password 为 md5 摘要的 1..17 位)
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> invites = new LinkedHashMap<String, Map<String, String>>();
	// 最近一次发给手机号的验证码
	private final Map<String, String> codes = new HashMap<String, String>();
	// JSESSIONID -> 会员号
	private final Map<String, String> sessions = new LinkedHashMap<String, String>();
	// 微信 openId -> 会员字段
	private final Map<String, Map<String, String>> wxMembers = new LinkedHashMap<String, Map<String, String>>();
	private final List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> shops, products, activities, signs;
	private final Map<String, Map<String, String>> shopById = new HashMap<String, Map<String, String>>();

	private ShopServer(int port) throws IOException {
		for (Map<String, String> u : load("users.tsv"))
			users.put(u.get("mobile"), u);
		for (Map<String, String> i : load("invites.tsv"))
			invites.put(i.get("code"), i);
		shops = load("shops.tsv");
		products = load("products.tsv");
		activities = load("activities.tsv");
		signs = load("signs.tsv");
		for (Map<String, String> s : shops)
			shopById.put(s.get("shopId"), s);
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept).start();
	}

	/** 启动服务器, port 为 0 时取空闲端口 */
	public static ShopServer start(int port) {
		try {
			return new ShopServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.port());
		// 接收线程是守护线程, 主线程一直等着
		Thread.currentThread().join();
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		stopped = true;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	// ---- 给测试读的状态 ----

	public synchronized List<Map<String, String>> posts() {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : posts)
			l.add(new LinkedHashMap<String, String>(p));
		return l;
	}

	/** 最近一次发给该手机号、还没用掉的验证码, 没有为 null */
	public synchronized String codeFor(String mobile) {
		return codes.get(mobile);
	}

	public synchronized Map<String, String> user(String mobile) {
		Map<String, String> u = users.get(mobile);
		return u == null ? null : new LinkedHashMap<String, String>(u);
	}

	public synchronized Map<String, String> invite(String code) {
		Map<String, String> i = invites.get(code);
		return i == null ? null : new LinkedHashMap<String, String>(i);
	}

	/** 当前会话: JSESSIONID -> 会员号 */
	public synchronized Map<String, String> sessions() {
		return new LinkedHashMap<String, String>(sessions);
	}

	public synchronized Map<String, String> wxMember(String openId) {
		Map<String, String> m = wxMembers.get(openId);
		return m == null ? null : new LinkedHashMap<String, String>(m);
	}

	// ---- HTTP ----

	/** 一次请求和它的应答 */
	static class Exchange {
		String method, path, rawQuery;
		final Map<String, String> headers = new HashMap<String, String>();// 名字小写
		byte[] body = new byte[0];
		int code = 200;
		final List<String> respHeaders = new ArrayList<String>();
		byte[] respBody = new byte[0];
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "shopserver");
		t.setDaemon(true);
		return t;
	}

	private void accept() {
		while (!stopped) {
			try {
				final Socket c = socket.accept();
				daemon(() -> serve(c)).start();
			} catch (IOException e) {
				if (!stopped)
					e.printStackTrace();
			}
		}
	}

	private void serve(Socket c) {
		try (Socket s = c) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			Exchange ex = read(in);
			if (ex == null)
				return;
			handle(ex);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.code + " " + reason(ex.code) + "\r\n");
			for (String h : ex.respHeaders)
				head.append(h).append("\r\n");
			head.append("Content-Length: ").append(ex.respBody.length).append("\r\nConnection: close\r\n\r\n");
			OutputStream out = s.getOutputStream();
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(ex.respBody);
			out.flush();
		} catch (IOException | RuntimeException e) {
			if (!stopped)
				e.printStackTrace();
		}
	}

	/** 读请求行、头和体(Content-Length 或 chunked); 请求行里的原样字节按 UTF-8 解 */
	private static Exchange read(InputStream in) throws IOException {
		String line = readLine(in);
		if (line == null || line.isEmpty())
			return null;
		Exchange ex = new Exchange();
		int sp1 = line.indexOf(' '), sp2 = line.lastIndexOf(' ');
		ex.method = line.substring(0, sp1);
		String target = sp2 > sp1 ? line.substring(sp1 + 1, sp2) : line.substring(sp1 + 1);
		// 代理式请求带完整地址, 去掉协议和主机
		if (target.startsWith("http://") || target.startsWith("https://")) {
			int slash = target.indexOf('/', target.indexOf("//") + 2);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int qm = target.indexOf('?');
		ex.path = decode(qm < 0 ? target : target.substring(0, qm));
		ex.rawQuery = qm < 0 ? null : target.substring(qm + 1);
		for (String h; (h = readLine(in)) != null && !h.isEmpty();) {
			int colon = h.indexOf(':');
			if (colon > 0)
				ex.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
		}
		String len = ex.headers.get("content-length");
		if (len != null) {
			ex.body = in.readNBytes(Integer.parseInt(len));
		} else if ("chunked".equalsIgnoreCase(ex.headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0;) {
				b.write(in.readNBytes(n));
				readLine(in);
			}
			for (String t; (t = readLine(in)) != null && !t.isEmpty();)
				;
			ex.body = b.toByteArray();
		}
		return ex;
	}

	/** 一行, 字节按 ISO-8859-1 变成字符, 末尾 CRLF 去掉; 流结束为 null */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			sb.append((char) c);
		if (c == -1 && sb.length() == 0)
			return null;
		int n = sb.length();
		return n > 0 && sb.charAt(n - 1) == '\r' ? sb.substring(0, n - 1) : sb.toString();
	}

	private static String reason(int code) {
		return code == 200 ? "OK" : code == 400 ? "Bad Request" : code == 404 ? "Not Found" : "Internal Server Error";
	}

	// ---- 请求分发 ----

	synchronized void handle(Exchange ex) {
		try {
			String path = ex.path;
			Map<String, String> q = query(ex.rawQuery);
			switch (path) {
			case "/cgi-bin/org/login": login(ex, q); break;
			case "/cgi-bin/org/logout": logout(ex); break;
			case "/cgi-bin/org/verifyCode": verifyCode(ex, q); break;
			case "/cgi-bin/org/exists":
				send(ex, 200, "text/plain; charset=UTF-8", users.containsKey(q.get("email")) ? "true" : "false");
				break;
			case "/cgi-bin/org/invit": xml(ex, "root", "" + invitState(q.get("invitNo"))); break;
			case "/cgi-bin/org/register": register(ex, q); break;
			case "/cgi-bin/org/resetPassword": resetPassword(ex, q); break;
			case "/youfan/member/wxLogin": wxLogin(ex, q); break;
			case "/youfan/api/hot": hot(ex, q); break;
			case "/youfan/api/shopList": shopList(ex, q, false); break;
			case "/youfan/api/shopNearby": shopList(ex, q, true); break;
			case "/youfan/api/productList": productList(ex, q); break;
			case "/youfan/api/activityList": activityList(ex, q); break;
			case "/youfan/api/postActivityList": postActivityList(ex, q); break;
			case "/hs/service/SocialService": sendPost(ex, q); break;
			default:
				if (path.startsWith("/youfan/page/")) {
					page(ex, path.substring("/youfan/page/".length()), q);
				} else if (path.startsWith("/img/")) {
					image(ex, path.substring(1));
				} else {
					send(ex, 404, "text/plain; charset=UTF-8", "not found");
				}
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			ex.respHeaders.clear();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
		}
	}

	// ---- 会员 ----

	private void login(Exchange ex, Map<String, String> q) {
		Map<String, String> u = users.get(q.get("ipt_DUserAccount"));
		String pwd = q.get("ipt_DUserPasswd");
		if (u == null || pwd == null || !u.get("password").equalsIgnoreCase(pwd)) {
			xml(ex, "user", "<retcode>1</retcode>");
			return;
		}
		String mobile = u.get("mobile");
		String sid = String.format("%016X", random.nextLong());
		sessions.put(sid, mobile);
		// 顺序要紧: app 取第二对的值作为会话 id
		ex.respHeaders.add("Set-Cookie: memberNo=" + mobile);
		ex.respHeaders.add("Set-Cookie: JSESSIONID=" + sid);
		xml(ex, "user", "<retcode>0</retcode>" + tag("userPhone", mobile) + tag("mobile", mobile)
				+ tag("nickname", u.get("nickname")) + tag("name", u.get("name")) + tag("sex", u.get("sex"))
				+ "<birthday/><mail/><address/><zip_cod/>");
	}

	private void logout(Exchange ex) {
		String cookie = ex.headers.get("cookie");
		if (cookie != null) {
			for (String pair : cookie.split(";")) {
				String[] kv = pair.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID"))
					sessions.remove(kv[1]);
			}
		}
		xml(ex, "root", "1");
	}

	private void verifyCode(Exchange ex, Map<String, String> q) {
		String mobile = q.get("mobile");
		if (mobile == null || !mobile.matches("\\d{11}")) {
			xml(ex, "r", "手机号码格式不正确");
			return;
		}
		if ("resetPassword".equals(q.get("buss")) && !users.containsKey(mobile)) {
			xml(ex, "r", "该手机号未注册");
			return;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		// 短信的替身
		System.out.println("shopserver sms " + mobile + " " + code);
		xml(ex, "r", "1");
	}

	/** 0 有效, 10001 不存在, 10002 过期, 10003 已用完, 1 格式不对 */
	private int invitState(String no) {
		if (no == null || !no.matches("\\d+"))
			return 1;
		Map<String, String> i = invites.get(no);
		if (i == null)
			return 10001;
		if (i.get("expires").compareTo(LocalDate.now().toString()) < 0)
			return 10002;
		if (Integer.parseInt(i.get("left")) <= 0)
			return 10003;
		return 0;
	}

	private void register(Exchange ex, Map<String, String> q) {
		String mobile = q.get("mobile");
		String pwd = q.get("password");
		String invit = q.get("invitNo") == null ? "" : q.get("invitNo");
		if (mobile == null || users.containsKey(mobile) || pwd == null || pwd.isEmpty()
				|| !codeMatches(mobile, q.get("verifyNo")) || (!invit.isEmpty() && invitState(invit) != 0)) {
			xml(ex, "root", "0");
			return;
		}
		Map<String, String> u = new LinkedHashMap<String, String>();
		u.put("mobile", mobile);
		u.put("password", pwd);
		u.put("nickname", "");
		u.put("name", "");
		u.put("sex", "");
		u.put("headImg", "");
		u.put("invitNo", invit);
		users.put(mobile, u);
		codes.remove(mobile);
		if (!invit.isEmpty()) {
			Map<String, String> i = invites.get(invit);
			i.put("left", "" + (Integer.parseInt(i.get("left")) - 1));
		}
		xml(ex, "root", "1");
	}

	private void resetPassword(Exchange ex, Map<String, String> q) {
		String mobile = q.get("mobile");
		String pwd = q.get("password");
		Map<String, String> u = users.get(mobile);
		if (u == null || pwd == null || pwd.isEmpty() || !codeMatches(mobile, q.get("verifyNo"))) {
			xml(ex, "root", "0");
			return;
		}
		u.put("password", pwd);
		codes.remove(mobile);
		xml(ex, "root", "1");
	}

	private boolean codeMatches(String mobile, String code) {
		return code != null && code.equals(codes.get(mobile));
	}

	/** 微信登录: 按 openId 找会员, 没有就建一个 */
	private void wxLogin(Exchange ex, Map<String, String> q) {
		String openId = q.get("openId");
		if (openId == null || openId.isEmpty() || openId.equals("null")) {
			json(ex, "{}");
			return;
		}
		Map<String, String> m = wxMembers.get(openId);
		if (m == null) {
			m = new LinkedHashMap<String, String>(q);
			m.remove("src");
			m.put("memberNo", "wx" + (100001 + wxMembers.size()));
			wxMembers.put(openId, m);
		}
		json(ex, obj("memberNo", m.get("memberNo")));
	}

	// ---- 商家、美食、活动 ----

	private List<Map<String, String>> inCity(List<Map<String, String>> rows, String city) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows)
			if (r.get("city").equals(city))
				l.add(r);
		return l;
	}

	/** 名称或介绍含关键字的行 (没有关键字时全部) */
	private List<Map<String, String>> withKeyWord(List<Map<String, String>> rows, Map<String, String> q) {
		String kw = q.get("keyWord");
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows)
			if (kw == null || kw.isEmpty() || kw.equals("null") || r.get("name").contains(kw) || r.get("desc").contains(kw))
				l.add(r);
		return l;
	}

	/** 赞最多的一条 */
	private Map<String, String> top(List<Map<String, String>> rows) {
		Map<String, String> best = null;
		for (Map<String, String> r : rows)
			if (best == null || Integer.parseInt(r.get("praise")) > Integer.parseInt(best.get("praise")))
				best = r;
		return best;
	}

	/** 热门项的最后一次签到/点赞, 拼成 lastSign_* 与 actionType */
	private String[] lastSign(String kind, String id) {
		Map<String, String> last = null;
		for (Map<String, String> s : signs)
			if (s.get("kind").equals(kind) && s.get("id").equals(id)
					&& (last == null || s.get("time").compareTo(last.get("time")) > 0))
				last = s;
		if (last == null)
			return new String[] { "lastSign_headImg", "", "lastSign_nickName", "", "lastSign_time", "",
					"lastSign_memberNo", "", "actionType", "" };
		Map<String, String> u = users.get(last.get("memberNo"));
		return new String[] { "lastSign_headImg", u == null ? "" : pic(u.get("headImg")),
				"lastSign_nickName", u == null ? "" : u.get("nickname"), "lastSign_time", last.get("time"),
				"lastSign_memberNo", last.get("memberNo"), "actionType", last.get("actionType") };
	}

	private void hot(Exchange ex, Map<String, String> q) {
		String city = q.get("cityCode");
		List<String> parts = new ArrayList<String>();
		Map<String, String> s = top(inCity(shops, city));
		if (s != null)
			parts.add("\"hotShop\":" + obj(concat(new String[] { "shopId", s.get("shopId"), "shopName", s.get("name"),
					"shopPic", pic(s.get("pic")) }, lastSign("shop", s.get("shopId")))));
		Map<String, String> p = top(inCity(products, city));
		if (p != null)
			parts.add("\"hotProduct\":" + obj(concat(new String[] { "productId", p.get("productId"),
					"productName", p.get("name"), "productPic", pic(p.get("pic")) }, lastSign("product", p.get("productId")))));
		Map<String, String> a = top(inCity(activities, city));
		if (a != null)
			parts.add("\"hotActivity\":" + obj(concat(new String[] { "activityId", a.get("activityId"),
					"activityName", a.get("name"), "activityPic", pic(a.get("pic")) }, lastSign("activity", a.get("activityId")))));
		json(ex, "{" + String.join(",", parts) + "}");
	}

	private void shopList(Exchange ex, Map<String, String> q, boolean nearby) {
		String kw = q.get("keyWord");
		boolean all = kw == null || kw.isEmpty() || kw.equals("null");
		final double[] at = position(q);
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : inCity(shops, q.get("cityCode")))
			if (all || s.get("name").contains(kw) || s.get("type").contains(kw) || s.get("address").contains(kw))
				l.add(s);
		// 附近: 按离当前位置的距离排
		if (nearby && at != null)
			l.sort(Comparator.comparingDouble(s -> distance(at, s)));
		List<String> items = new ArrayList<String>();
		for (Map<String, String> s : page(l, q))
			items.add(obj("shopId", s.get("shopId"), "shopName", s.get("name"), "shopPic", pic(s.get("pic")),
					"clientCode", s.get("did"), "score", s.get("score"), "praiseAmount", s.get("praise"),
					"signInAmount", s.get("signIn"), "distance", at == null ? "" : distanceText(distance(at, s)),
					"shopType", s.get("type"), "por", s.get("address"), "avgPrice", s.get("avgPrice"),
					"waitSeat", s.get("waitSeat")));
		json(ex, "{\"retcode\":\"0\",\"shopList\":[" + String.join(",", items) + "]}");
	}

	private void productList(Exchange ex, Map<String, String> q) {
		List<String> items = new ArrayList<String>();
		for (Map<String, String> p : page(withKeyWord(inCity(products, q.get("cityCode")), q), q)) {
			Map<String, String> s = shopById.get(p.get("shopId"));
			items.add(obj("productId", p.get("productId"), "name", p.get("name"), "desc", p.get("desc"),
					"price", p.get("price"), "praiseAmount", p.get("praise"), "productPic", pic(p.get("pic")),
					"shopId", s.get("shopId"), "shopName", s.get("name"), "clientCode", s.get("did")));
		}
		json(ex, "{\"productList\":[" + String.join(",", items) + "]}");
	}

	private void activityList(Exchange ex, Map<String, String> q) {
		List<String> items = new ArrayList<String>();
		for (Map<String, String> a : page(withKeyWord(inCity(activities, q.get("cityCode")), q), q)) {
			Map<String, String> s = shopById.get(a.get("shopId"));
			items.add(obj("activityId", a.get("activityId"), "name", a.get("name"), "desc", a.get("desc"),
					"activityPic", pic(a.get("pic")), "praiseAmount", a.get("praise"),
					"shopId", s.get("shopId"), "shopName", s.get("name"), "clientCode", s.get("did")));
		}
		json(ex, "{\"shopList\":[" + String.join(",", items) + "]}");
	}

	/** 可以发帖的活动; group_id 为商家 id, product_id 为该商家的菜品, 空则不限 */
	private void postActivityList(Exchange ex, Map<String, String> q) {
		String gid = q.get("group_id") == null ? "" : q.get("group_id");
		String pid = q.get("product_id") == null ? "" : q.get("product_id");
		String pidShop = null;
		for (Map<String, String> p : products)
			if (p.get("productId").equals(pid))
				pidShop = p.get("shopId");
		List<String> items = new ArrayList<String>();
		for (Map<String, String> a : activities) {
			String shopId = a.get("shopId");
			if ((!gid.isEmpty() && !gid.equals(shopId)) || (!pid.isEmpty() && !shopId.equals(pidShop)))
				continue;
			int count = 0;
			for (Map<String, String> p : posts)
				if (a.get("activityId").equals(p.get("activityId")))
					count++;
			items.add(obj("activity_id", a.get("activityId"), "name", a.get("name"),
					"user", q.get("user") == null ? "" : q.get("user"), "content", a.get("desc"),
					"headimgurl", pic(a.get("pic")), "address", shopById.get(shopId).get("address"),
					"type", "1", "count", "" + count, "createDate", a.get("date"), "group_id", shopId,
					"state", "1"));
		}
		json(ex, "{\"objectList\":[" + String.join(",", items) + "]}");
	}

	/** startIndex 是行偏移(app 传已加载的条数), pageSize 是条数 */
	private List<Map<String, String>> page(List<Map<String, String>> l, Map<String, String> q) {
		int from = Math.max(0, Math.min(toInt(q.get("startIndex"), 0), l.size()));
		int size = Math.max(0, toInt(q.get("pageSize"), 10));
		return l.subList(from, Math.min(l.size(), from + size));
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static double[] position(Map<String, String> q) {
		try {
			return new double[] { Double.parseDouble(q.get("lat_init")), Double.parseDouble(q.get("lng_init")) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 球面距离(米) */
	private static double distance(double[] at, Map<String, String> s) {
		double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(Double.parseDouble(s.get("lat")));
		double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(s.get("lng")) - at[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static String distanceText(double m) {
		return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}

	// ---- 发帖(multipart) ----

	private void sendPost(Exchange ex, Map<String, String> q) {
		Map<String, String> post = new LinkedHashMap<String, String>(q);
		post.remove("method");
		int picture = 0;
		byte[] body = ex.body;
		String ct = ex.headers.get("content-type");
		Matcher bm = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (bm != null && ct.toLowerCase().startsWith("multipart/form-data") && bm.find()) {
			byte[] dash = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, dash, 0);
			while (pos >= 0) {
				int start = pos + dash.length;
				// "--" 结尾表示最后一段
				if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
					break;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
				if (end < 0)
					break;
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				String name = attr(head, "name");
				String file = attr(head, "filename");
				int len = end - headEnd - 4;
				if (file != null) {
					picture += len;
					post.put("fileKey", name);
					post.put("fileName", file);
				} else if (name != null) {
					post.put(name, new String(body, headEnd + 4, len, StandardCharsets.UTF_8));
				}
				pos = end + 2;
			}
		}
		String content = post.get("content");
		// 空帖不收: 400, app 只把 200 当作发送成功
		if ((content == null || content.trim().isEmpty()) && picture == 0) {
			send(ex, 400, "application/json; charset=UTF-8", obj("result", "0"));
			return;
		}
		post.put("picture", "" + picture);
		post.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		posts.add(post);
		json(ex, obj("result", "1"));
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- 网页与图片 ----

	private void page(Exchange ex, String name, Map<String, String> q) {
		Map<String, String> titles = new HashMap<String, String>();
		titles.put("activity", "活动");
		titles.put("friends", "好友动态");
		titles.put("tally", "记账");
		titles.put("center", "个人中心");
		titles.put("shopDetail", "商家详情");
		titles.put("playDetail", "活动详情");
		String title = titles.get(name);
		if (title == null) {
			send(ex, 404, "text/plain; charset=UTF-8", "not found");
			return;
		}
		String member = q.get("memberNo") == null ? "" : q.get("memberNo");
		send(ex, 200, "text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1><p id=\"memberNo\">" + esc(member)
				+ "</p></body></html>");
	}

	private void image(Exchange ex, String name) throws IOException {
		InputStream in = open(name);
		if (in == null) {
			send(ex, 404, "text/plain; charset=UTF-8", "not found");
			return;
		}
		try (InputStream i = in) {
			send(ex, 200, "image/png", i.readAllBytes());
		}
	}

	// ---- 工具 ----

	/** 数据文件: 先找 data 目录, 再找类路径根 */
	private InputStream open(String name) throws IOException {
		File f = new File(dataDir, name);
		if (f.isFile())
			return new FileInputStream(f);
		return ShopServer.class.getResourceAsStream("/" + name);
	}

	/** TSV: # 开头为注释, 第一行非注释为列名 */
	private List<Map<String, String>> load(String name) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		InputStream in = open(name);
		if (in == null)
			throw new IOException("shop server data not found: " + name + " (shopserver.data=" + dataDir + ")");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String[] cols = null;
			for (String line; (line = r.readLine()) != null;) {
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\t", -1);
				if (cols == null) {
					cols = f;
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < cols.length; i++)
					row.put(cols[i], i < f.length ? f[i] : "");
				rows.add(row);
			}
		}
		return rows;
	}

	/** 查询串: %XX 与原样字节都按 UTF-8 解 */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				out.write(' ');
			} else if (c < 256) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private static String pic(String path) {
		return path == null || path.isEmpty() ? "" : HOST + path;
	}

	private static String[] concat(String[] a, String[] b) {
		String[] c = new String[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** JSON 对象, 值都是字符串 */
	static String obj(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0)
				sb.append(',');
			sb.append(str(kv[i])).append(':').append(str(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	/** XML 文本转义 */
	static String esc(String s) {
		return (s == null ? "" : s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	private void xml(Exchange ex, String root, String inner) {
		String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		body += "<" + root + ">" + inner + "</" + root + ">";
		send(ex, 200, "text/xml; charset=UTF-8", body);
	}

	private void json(Exchange ex, String body) {
		send(ex, 200, "application/json; charset=UTF-8", body);
	}

	private void send(Exchange ex, int code, String type, String body) {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private void send(Exchange ex, int code, String type, byte[] body) {
		ex.code = code;
		ex.respHeaders.add("Content-Type: " + type);
		ex.respBody = body;
	}
}
