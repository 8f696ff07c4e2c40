// 替身：代替应用的服务器——两个 API 主机（api.feedservice.example、api.tvportal.example 的 /kapi/api/…，共用一份状态）、
// 图片服务器（img1.kyimg.com/imgp/imgp?…&u=…，img.feedservice.example/img/…）、第三方登录页（api.example/kapi/login*）
// 和频道链接页（tvtest.example/tv_api/note/*.htm）。新闻数据在 stubs/data/*.json，图片在 stubs/img/*.png。
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 测试用的静态方法。状态只用 JDK 类型，放在 System.getProperties() 的 "stubserver.state" 里，Robolectric 各个类加载器里的副本共用：
 * start()：启动（幂等），监听 127.0.0.1:80 和 127.0.0.1:443（TLS）；
 * lastMessage(to)：发往某手机号或邮箱的最新一条短信/邮件正文，没有则 null；
 * user(account)：按 user_id、邮箱、手机号（或游客的 IMEI）找用户，返回资料副本：password、nick_name 等资料字段、
 *   各 *weibo_token(_secret)、is_selected_channel、is_read_new_required、channels（订阅的频道 id）、follows（关注过的 weibo_type），
 *   以及 record(user_id) 的各项；
 * record(who)：who 为 user_id 或 IMEI，返回 favorites（feed_id，新的在前）、settings（act→status，只含改过的）、
 *   subs（channel_id→userAuthorList/userSourceList/userTagList）、signflag（收到的日志行）；
 * feed(feedId)：likes（who→1/0/-1）、comments（新的在前）、favorited_by（who 列表）；advice()：全部意见反馈 {who, content, time}；
 * setVersion(latest, minimum)：改最新版本和最低支持版本（默认都是 "1.0"，应用即为最新）。
 */
public class StubServer implements HttpHandler {

	static final String SIGN_KEY = "YOUR_SIGN_KEY";
	static final char[] KEYSTORE_PASSWORD = "stubserver".toCharArray();
	static final int PAGE = 5;
	static final String IMG = "http://img.feedservice.example/img/";
	static final File DIR = new File(System.getProperty("stubserver.dir", "stubs"));
	static final String[] WEIBO = { "", "sweibo", "qweibo", "rweibo", "qzweibo" };
	static final String[] WEIBO_NAME = { "", "新浪用户", "腾讯用户", "人人用户", "QQ用户" };
	static final Map<String, String> LOGIN_PAGES = Map.of("Sina", "1", "Tencent", "2", "RenRen", "3", "QQ", "4");
	static final String[] PROFILE = { "nick_name", "company", "school", "birthday", "city", "autograph", "province", "remark", "sex" };
	static final String[] INFO = { "nick_name", "autograph", "province", "email", "mobile", "company", "school", "sex", "birthday", "city", "avatar" };
	static final String[] KINDS = { "userAuthorList", "userSourceList", "userTagList" };

	// 只读数据，每个类加载器各读一份
	static Map<String, JSONObject> feeds;
	static Map<String, List<String>> byChannel;
	static Map<String, JSONObject> channels;
	static JSONArray classify, top;
	static JSONObject sources, app;

	// ---------------------------------------------------------------- 测试用
	public static void start() {
		Map<String, Object> s = state();
		synchronized (s) {
			if (s.containsKey("server")) {
				return;
			}
			try {
				JSONObject v = load("app.json").getJSONObject("version");
				Map<String, Object> ver = map(s, "version");
				for (String k : new String[] { "latest", "minimum", "message", "url" }) {
					ver.put(k, v.getString(k));
				}
				HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
				// 同一个处理器也在 443 上讲 TLS：证书在 stubs/stubserver.p12（测试 JVM 经 pom.xml 的 argLine 信任它）
				HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(new File(DIR, "stubserver.p12"))) {
					ks.load(in, KEYSTORE_PASSWORD);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, KEYSTORE_PASSWORD);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
				StubServer handler = new StubServer();
				for (HttpServer server : new HttpServer[] { hs, tls }) {
					server.createContext("/", handler);
					server.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "stubserver");
						t.setDaemon(true);
						return t;
					}));
					server.start();
				}
				s.put("server", hs);
				System.out.println("stubserver: listening on 127.0.0.1:80 and 127.0.0.1:443 (TLS)");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (JSONException | GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static String lastMessage(String to) {
		synchronized (state()) {
			List<Map<String, String>> ob = list(state(), "outbox");
			for (int i = ob.size() - 1; i >= 0; i--) {
				if (ob.get(i).get("to").equals(to)) {
					return ob.get(i).get("text");
				}
			}
			return null;
		}
	}

	public static Map<String, Object> user(String account) {
		synchronized (state()) {
			Map<String, Object> u = null;
			for (Map<String, Object> x : users().values()) {
				if (account.equals(x.get("user_id")) || account.equals(x.get("email")) || account.equals(x.get("mobile")) || account.equals(x.get("imei"))) {
					u = x;
				}
			}
			if (u == null) {
				return null;
			}
			Map<String, Object> r = copy(u);
			r.putAll(copy(rec((String) u.get("user_id"))));
			return r;
		}
	}

	public static Map<String, Object> record(String who) {
		synchronized (state()) {
			return copy(rec(who));
		}
	}

	public static Map<String, Object> feed(String feedId) {
		synchronized (state()) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("likes", copy(map(map(state(), "likes"), feedId)));
			r.put("comments", copy(comments(feedId)));
			List<String> by = new ArrayList<String>();
			for (Map.Entry<String, Map<String, Object>> e : StubServer.<Map<String, Object>>map(state(), "who").entrySet()) {
				if (list(e.getValue(), "favorites").contains(feedId)) {
					by.add(e.getKey());
				}
			}
			r.put("favorited_by", by);
			return r;
		}
	}

	public static List<Map<String, String>> advice() {
		synchronized (state()) {
			return copy(list(state(), "advice"));
		}
	}

	public static void setVersion(String latest, String minimum) {
		synchronized (state()) {
			map(state(), "version").put("latest", latest);
			map(state(), "version").put("minimum", minimum);
		}
	}

	// ---------------------------------------------------------------- 共享状态
	@SuppressWarnings("unchecked")
	static Map<String, Object> state() {
		return (Map<String, Object>) System.getProperties().computeIfAbsent("stubserver.state", k -> new ConcurrentHashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	static <V> Map<String, V> map(Map<String, ?> m, String k) {
		return (Map<String, V>) ((Map<String, Object>) m).computeIfAbsent(k, x -> new LinkedHashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> list(Map<String, ?> m, String k) {
		return (List<T>) ((Map<String, Object>) m).computeIfAbsent(k, x -> new ArrayList<Object>());
	}

	@SuppressWarnings("unchecked")
	static <T> T copy(Object o) {
		if (o instanceof Map) {
			Map<Object, Object> m = new LinkedHashMap<Object, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				m.put(e.getKey(), copy(e.getValue()));
			}
			return (T) m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object e : (List<?>) o) {
				l.add(copy(e));
			}
			return (T) l;
		}
		return (T) o;
	}

	static Map<String, Map<String, Object>> users() {
		return map(state(), "users");
	}

	/** 每个身份（user_id 或 IMEI）的收藏、设置、标签/作者/来源订阅、日志行 */
	static Map<String, Object> rec(String who) {
		Map<String, Object> r = map(map(state(), "who"), who);
		list(r, "favorites");
		map(r, "settings");
		map(r, "subs");
		list(r, "signflag");
		return r;
	}

	static List<Map<String, String>> comments(String feedId) {
		return list(map(state(), "comments"), feedId);
	}

	static String seq(String name) {
		return String.valueOf((Integer) state().merge(name, 1, (a, b) -> (Integer) a + (Integer) b));
	}

	static Map<String, Object> newUser() {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		String id = String.valueOf(10000 + Integer.parseInt(seq("userSeq")));
		u.put("user_id", id);
		for (String k : new String[] { "email", "mobile", "password", "nick_name", "autograph", "province", "city", "company", "school", "sex",
				"birthday", "avatar", "remark", "imei" }) {
			u.put(k, "");
		}
		for (int t = 1; t < WEIBO.length; t++) {
			u.put(WEIBO[t] + "_token", "");
			u.put(WEIBO[t] + "_token_secret", "");
		}
		u.put("is_selected_channel", "0");
		u.put("is_read_new_required", "0");
		u.put("channels", new ArrayList<String>());
		u.put("follows", new ArrayList<String>());
		users().put(id, u);
		return u;
	}

	/** 按邮箱或手机号找用户 */
	static Map<String, Object> find(String account) {
		for (Map<String, Object> u : users().values()) {
			if (!account.isEmpty() && (account.equals(u.get("email")) || account.equals(u.get("mobile")))) {
				return u;
			}
		}
		return null;
	}

	static void send(String to, String text) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("to", to);
		m.put("text", text);
		list(state(), "outbox").add(m);
		System.out.println("stubserver outbox: to " + to + ": " + text);
	}

	static String random(int n, String chars) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
		}
		return sb.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// ---------------------------------------------------------------- 数据
	static JSONObject load(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(DIR, "data/" + name).toPath()), UTF_8));
	}

	static synchronized void data() throws IOException, JSONException {
		if (feeds != null) {
			return;
		}
		JSONObject c = load("channels.json"), a = load("articles.json");
		Map<String, JSONObject> chs = new LinkedHashMap<String, JSONObject>();
		JSONArray l = c.getJSONArray("channels");
		for (int i = 0; i < l.length(); i++) {
			chs.put(l.getJSONObject(i).getString("id"), l.getJSONObject(i));
		}
		Map<String, JSONObject> fs = new LinkedHashMap<String, JSONObject>();
		byChannel = new HashMap<String, List<String>>();
		JSONObject per = a.getJSONObject("channels");
		for (String ch : chs.keySet()) {
			List<String> ids = new ArrayList<String>();
			JSONArray arts = per.optJSONArray(ch);
			for (int i = 0; arts != null && i < arts.length(); i++) {
				JSONObject art = arts.getJSONObject(i).put("channel_id", ch);
				fs.put(art.getString("id"), art);
				ids.add(art.getString("id"));
			}
			byChannel.put(ch, ids);
		}
		channels = chs;
		classify = c.getJSONArray("classify");
		sources = a.getJSONObject("sources");
		top = load("topstories.json").getJSONArray("feed_list");
		app = load("app.json");
		feeds = fs;
	}

	static JSONObject chan(String id) throws JSONException {
		JSONObject c = channels.get(id);
		return new JSONObject().put("channel_type", c.getString("type")).put("channel_id", id).put("channel_title", c.getString("title"))
				.put("channel_image_id", IMG + c.getString("image")).put("channel_default_image_id", IMG + c.getString("image"));
	}

	static String likes(String feedId) {
		int n = 0;
		for (Object v : map(map(state(), "likes"), feedId).values()) {
			n += "1".equals(v) ? 1 : 0;
		}
		return String.valueOf(n);
	}

	static JSONObject item(String id) throws JSONException {
		JSONObject a = feeds.get(id);
		JSONArray names = a.getJSONArray("images"), imgs = new JSONArray();
		for (int i = 0; i < names.length(); i++) {
			imgs.put(new JSONObject().put("image_id", IMG + names.getString(i) + ".png").put("length", "80"));
		}
		String ch = a.getString("channel_id");
		return new JSONObject().put("feed_id", id).put("channel_id", ch).put("feed_type", channels.get(ch).getString("type"))
				.put("title", a.getString("title")).put("time", a.getString("time")).put("source_image_id", IMG + "logo.png")
				.put("source_id", a.getString("src")).put("source_name", sources.getString(a.getString("src"))).put("author_name", a.getString("author"))
				.put("like_number", likes(id)).put("comment_number", String.valueOf(comments(id).size())).put("content", a.getString("content"))
				.put("source_url", "http://www.reader.example/news/" + id + ".html")
				.put("cover", names.length() > 0 ? IMG + names.getString(0) + ".png" : "").put("feed_images", imgs).put("tags", a.getJSONArray("tags"));
	}

	// ---------------------------------------------------------------- HTTP
	@Override
	public void handle(HttpExchange x) throws IOException {
		String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		String path = x.getRequestURI().getPath(), q = x.getRequestURI().getRawQuery();
		String type = "text/html; charset=UTF-8", html = null;
		byte[] out = null;
		try {
			data();
			if (path.startsWith("/kapi/api/") && (host.equals("api.feedservice.example") || host.equals("api.tvportal.example"))) {
				Map<String, String> f = new HashMap<String, String>();
				form(q, f);
				form(new String(x.getRequestBody().readAllBytes(), UTF_8), f);
				String seg = path.substring(10).replace("/", "");
				JSONObject r;
				synchronized (state()) {
					r = api(seg, f);
				}
				System.out.println("stubserver: " + (x instanceof HttpsExchange ? "https " : "") + host + " " + seg + "/" + f.get("Action") + (f.containsKey("cmd") ? " cmd=" + f.get("cmd") : "")
						+ " -> " + r.opt("result-code"));
				type = "application/json; charset=UTF-8";
				out = new JSONObject().put("Response", r).toString().getBytes(UTF_8);
			} else if ((host.equals("img1.kyimg.com") && path.equals("/imgp/imgp")) || (host.equals("img.feedservice.example") && path.startsWith("/img/"))) {
				String u = path;
				if (path.equals("/imgp/imgp")) {
					String raw = "&" + q;
					int i = raw.indexOf("&u=");
					u = i < 0 ? "" : URLDecoder.decode(raw.substring(i + 3).replaceAll("&+$", ""), UTF_8);
				}
				File img = new File(DIR, "img/" + u.substring(u.lastIndexOf('/') + 1));
				if (img.isFile()) {
					type = "image/png";
					out = Files.readAllBytes(img.toPath());
				}
			} else if (host.equals("api.example") && path.startsWith("/kapi/login") && LOGIN_PAGES.containsKey(path.substring(11))) {
				String token = random(16, "0123456789abcdef"), secret = random(16, "0123456789abcdef");
				synchronized (state()) {
					map(state(), "tokens").put(token, LOGIN_PAGES.get(path.substring(11)) + " " + secret);
				}
				html = "<h3>第三方帐号登录</h3><p><a href=\"ralrebex://weibo?resultcode=0&weibo_token=" + token + "&weibo_tokenSecret=" + secret
						+ "\">授权并登录</a></p>";
			} else if (host.equals("tvtest.example") && (path.equals("/tv_api/note/ireadt.htm") || path.equals("/tv_api/note/ireadwo.htm"))) {
				html = path.endsWith("ireadt.htm") ? "<h3>阅读频道</h3><p>每日好书推荐，敬请期待。</p>" : "<h3>阅读专区</h3><p>更多精彩内容，敬请期待。</p>";
			}
			if (html != null) {
				System.out.println("stubserver: " + (x instanceof HttpsExchange ? "https " : "") + host + path);
				out = ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>" + html + "</body></html>").getBytes(UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = null;
		}
		x.getResponseHeaders().set("Content-Type", out == null ? "text/plain; charset=UTF-8" : type);
		if (out == null) {
			out = ("no " + host + path).getBytes(UTF_8);
			x.sendResponseHeaders(404, out.length);
		} else {
			x.sendResponseHeaders(200, out.length);
		}
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	static void form(String s, Map<String, String> f) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String p : s.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) {
				f.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
			}
		}
	}

	/** JsonUtils.checkSign 的算法；URL 里的 Action 已并入 f（channel/clientVerify 的请求体里没有 Action） */
	static boolean signOk(Map<String, String> f) throws Exception {
		List<String> keys = new ArrayList<String>(f.keySet());
		keys.remove("Sign");
		keys.sort((a, b) -> a.toLowerCase().compareTo(b.toLowerCase()));
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(URLEncoder.encode(f.get(k), "UTF-8"));
		}
		byte[] d = MessageDigest.getInstance("SHA-1").digest((sb + SIGN_KEY).replace("+", "%20").getBytes(UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : d) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString().equalsIgnoreCase(f.get("Sign"));
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("result-code", "0");
	}

	static JSONObject err(String code) throws JSONException {
		return new JSONObject().put("result-code", code);
	}

	static String v(Map<String, String> f, String k) {
		String s = f.get(k);
		return s == null ? "" : s;
	}

	// ---------------------------------------------------------------- API
	static JSONObject api(String seg, Map<String, String> f) throws Exception {
		if (!signOk(f)) {
			return err("1001");
		}
		String uid = v(f, "user_id"), who = uid.isEmpty() ? v(f, "IMEI") : uid, cmd = v(f, "cmd"), feedId = v(f, "feed_id");
		for (String line : v(f, "signflag").split("\n")) {
			if (!line.trim().isEmpty()) {
				list(rec(who), "signflag").add(line);
			}
		}
		Map<String, Object> me = users().get(uid);
		List<String> favs = list(rec(who), "favorites");
		JSONArray a = new JSONArray();
		switch (seg + "/" + v(f, "Action")) {
		case "user/user":
			return user(cmd, f, me);
		case "user/userWeibo": {
			if (me == null) {
				return err("3101");
			}
			if ("weibo_check".equals(cmd)) {
				if (!issued(f)) {
					return err("2033");
				}
				bind(me, f);
			} else if ("following".equals(cmd)) {
				List<String> fl = list(me, "follows");
				fl.remove(v(f, "weibo_type"));
				fl.add(v(f, "weibo_type"));
			} else {
				return err("1002");
			}
			return ok();
		}
		case "user/userFavorite": {
			String res = v(f, "res_id");
			if ("add".equals(cmd)) {
				favs.remove(res);
				favs.add(0, res);
			} else if ("del".equals(cmd)) {
				favs.removeAll(Arrays.asList(v(f, "res_ids").split(",")));
			} else if ("get".equals(cmd)) {
				int i = favs.indexOf(res);
				for (i = "-1".equals(res) ? 0 : i < 0 ? favs.size() : i + 1; i < favs.size() && a.length() < PAGE; i++) {
					if (feeds.containsKey(favs.get(i))) {
						a.put(item(favs.get(i)));
					}
				}
				return ok().put("feed_list", a);
			} else {
				return err("1002");
			}
			return ok();
		}
		case "user/userAuthor":
			return follow(who, f, "userAuthorList", v(f, "author"));
		case "user/userSource":
			return follow(who, f, "userSourceList", v(f, "source_id"));
		case "user/userTag":
			return follow(who, f, "userTagList", v(f, "tag"));
		case "user/userChannelSync":
			for (Map.Entry<String, Map<String, Object>> e : StubServer.<Map<String, Object>>map(rec(who), "subs").entrySet()) {
				JSONObject o = new JSONObject().put("channel_id", e.getKey());
				for (String k : KINDS) {
					o.put(k, new JSONArray(list(e.getValue(), k)));
				}
				a.put(o);
			}
			return ok().put("channel_list", a);
		case "user/userLike":
			map(map(state(), "likes"), feedId).put(who, v(f, "liked"));
			return ok();
		case "user/userAdvice": {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("who", who);
			m.put("content", v(f, "content"));
			m.put("time", now());
			list(state(), "advice").add(m);
			return ok();
		}
		case "user/userSetting": {
			Map<String, Object> st = map(rec(who), "settings");
			if ("update".equals(cmd)) {
				String[] kv = v(f, "setting").split("_", 2);
				st.put(kv[0], kv.length > 1 ? kv[1] : "");
				return ok();
			}
			JSONObject d = app.getJSONObject("settings");
			Map<String, Object> all = new LinkedHashMap<String, Object>();
			for (java.util.Iterator<String> it = d.keys(); it.hasNext();) {
				String k = it.next();
				all.put(k, d.getString(k));
			}
			all.putAll(st);
			for (Map.Entry<String, Object> e : all.entrySet()) {
				a.put(new JSONObject().put("act", e.getKey()).put("status", e.getValue()));
			}
			return ok().put("setting_list", a);
		}
		case "user/userChannel": {
			if (me == null && uid.isEmpty() && "batch_deal".equals(cmd)) {
				me = newUser(); // 游客
				me.put("imei", v(f, "IMEI"));
			}
			if (me == null) {
				return err("3101");
			}
			List<String> chs = list(me, "channels");
			String ids = v(f, "channel_id");
			if ("batch_deal".equals(cmd)) {
				chs.clear();
				for (String id : ids.split(",")) {
					if (!id.isEmpty()) {
						chs.add(id);
					}
				}
				me.put("is_selected_channel", "1");
			} else if ("add".equals(cmd) && !chs.contains(ids)) {
				chs.add(ids);
			} else if ("del".equals(cmd)) {
				chs.remove(ids);
			}
			return ok().put("user_id", me.get("user_id"));
		}
		case "user/syschannel":
		case "channel/syschannel": {
			List<String> mine = me == null ? new ArrayList<String>() : list(me, "channels");
			for (int i = 0; i < classify.length(); i++) {
				JSONObject c = classify.getJSONObject(i), o = chan(c.getString("main")).put("classify_name", c.getString("name"));
				JSONArray subs = new JSONArray(), ids = c.getJSONArray("subs");
				for (int j = 0; j < ids.length(); j++) {
					subs.put(chan(ids.getString(j)).put("type", mine.contains(ids.getString(j)) ? 1 : 0));
				}
				a.put(o.put("subscribe_list", subs));
			}
			return ok().put("channel_list", a);
		}
		case "channel/channel": {
			if (me == null) {
				return err("3101");
			}
			for (String id : StubServer.<String>list(me, "channels")) {
				if (channels.containsKey(id)) {
					a.put(chan(id));
				}
			}
			return ok().put("channel_list", a);
		}
		case "user/seachChannel": {
			String k = v(f, "keyword").trim().toLowerCase(Locale.ROOT);
			for (String id : channels.keySet()) {
				if (channels.get(id).getString("title").toLowerCase(Locale.ROOT).contains(k)) {
					a.put(chan(id));
				}
			}
			return ok().put("channel_list", a);
		}
		case "user/clientVerify":
			return ok().put("hot_words", app.getString("hot_words"));
		case "channel/clientVerify": {
			Map<String, Object> ver = map(state(), "version");
			String[] agent = v(f, "Client-Agent").split("/");
			String mine = agent.length > 4 ? agent[4] : "", latest = (String) ver.get("latest");
			if (compare(latest, mine) <= 0) {
				return ok().put("newVersion", "0");
			}
			return ok().put("newVersion", "1").put("mustUpdate", compare(mine, (String) ver.get("minimum")) < 0 ? "1" : "0")
					.put("updateMessage", ver.get("message")).put("updateURL", ver.get("url")).put("updateVersion", latest);
		}
		case "channel/resourcelist": {
			String ch = v(f, "channel_id");
			List<String> ids = byChannel.containsKey(ch) ? byChannel.get(ch) : new ArrayList<String>();
			for (int i = (page(f) - 1) * PAGE; i < Math.min(page(f) * PAGE, ids.size()); i++) {
				a.put(item(ids.get(i)));
			}
			return ok().put("channel_id", ch).put("feed_list", a).put("TimeStamp", stamp(f));
		}
		case "channel/topstory":
			for (int i = (page(f) - 1) * PAGE; i < Math.min(page(f) * PAGE, top.length()); i++) {
				JSONArray block = top.optJSONArray(i);
				if (block == null) {
					a.put(item(top.getString(i)));
					continue;
				}
				JSONArray b = new JSONArray();
				for (int j = 0; j < block.length(); j++) {
					JSONObject it = item(block.getString(j));
					b.put(it.put("image_id", it.getString("cover")));
				}
				a.put(b);
			}
			return ok().put("feed_list", a).put("TimeStamp", stamp(f));
		case "channel/resourceAbout": {
			List<Map<String, String>> cs = comments(feedId);
			for (int i = 0; i < Math.min(3, cs.size()); i++) {
				Map<String, String> c = cs.get(i);
				a.put(new JSONObject().put("comment_id", c.get("comment_id")).put("content", c.get("content")).put("user_name", c.get("user_name"))
						.put("time", c.get("time")));
			}
			String liked = (String) map(map(state(), "likes"), feedId).get(who);
			JSONObject info = new JSONObject().put("like_number", likes(feedId)).put("liked", liked == null ? 0 : Integer.parseInt(liked))
					.put("favorite", favs.contains(feedId) ? 1 : 0).put("comment_number", String.valueOf(cs.size()))
					.put("relative_number", String.valueOf(related(feedId))).put("comment_list", a);
			return ok().put("feed_info", info);
		}
		case "channel/resourceComment":
			for (Map<String, String> c : comments(feedId)) {
				a.put(new JSONObject(c));
			}
			return ok().put("comment_list", a);
		case "channel/userComment": {
			Map<String, String> c = new LinkedHashMap<String, String>();
			c.put("comment_id", seq("commentSeq"));
			c.put("user_id", who);
			c.put("user_name", me != null && !"".equals(me.get("nick_name")) ? (String) me.get("nick_name") : who);
			c.put("user_head_id", me != null ? (String) me.get("avatar") : "");
			c.put("content", v(f, "content"));
			c.put("time", now());
			comments(feedId).add(0, c);
			return ok();
		}
		case "channel/partnerApp":
			return ok().put("app_list", app.getJSONArray("apps"));
		}
		return err("1002");
	}

	static JSONObject user(String cmd, Map<String, String> f, Map<String, Object> me) throws JSONException {
		Map<String, String> codes = map(state(), "codes"), bakCodes = map(state(), "bakCodes");
		switch (cmd) {
		case "register": {
			boolean mail = "email".equals(v(f, "register_type"));
			String acc = v(f, mail ? "email" : "phone");
			if (find(acc) != null) {
				return err(mail ? "2026" : "2036");
			}
			if (!mail && !v(f, "verify_code").equals(codes.get(acc))) {
				return err("2032");
			}
			codes.remove(acc);
			// 游客或第三方帐号注册时把帐号加在原用户上
			Map<String, Object> u = me != null && "".equals(me.get("email")) && "".equals(me.get("mobile")) ? me : newUser();
			u.put(mail ? "email" : "mobile", acc);
			u.put("password", v(f, "password"));
			return ok().put("user_id", u.get("user_id"));
		}
		case "verify_code":
		case "get_bak_password_code": {
			String phone = v(f, "verify_code".equals(cmd) ? "phone" : "mobile");
			if ("get_bak_password_code".equals(cmd) && find(phone) == null) {
				return err("2030");
			}
			String code = random(6, "0123456789");
			("verify_code".equals(cmd) ? codes : bakCodes).put(phone, code);
			send(phone, "您的验证码是" + code);
			return ok();
		}
		case "get_bak_password": {
			String acc = v(f, "account");
			Map<String, Object> u = find(acc);
			if (u == null) {
				return err("2030");
			}
			if ("1".equals(v(f, "sent_type"))) {
				if (!v(f, "verify_code").equals(bakCodes.get(acc))) {
					return err("2032");
				}
				bakCodes.remove(acc);
				u.put("password", v(f, "password"));
			} else {
				String pw = random(8, "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789");
				u.put("password", pw);
				send(acc, "您的新密码是" + pw);
			}
			return ok();
		}
		case "login": {
			Map<String, Object> u = find(v(f, "account"));
			if (u == null) {
				return err("2030");
			}
			return u.get("password").equals(v(f, "password")) ? login(u) : err("2031");
		}
		case "login_weibo": {
			if (!issued(f)) {
				return err("2033");
			}
			String t = v(f, "weibo_type");
			Map<String, Object> u = null;
			for (Map<String, Object> x : users().values()) {
				if (v(f, "weibo_token").equals(x.get(WEIBO[Integer.parseInt(t)] + "_token"))) {
					u = x;
				}
			}
			boolean created = u == null && me == null;
			if (u == null) {
				u = created ? newUser() : me;
				bind(u, f);
			}
			if ("".equals(u.get("nick_name"))) {
				u.put("nick_name", WEIBO_NAME[Integer.parseInt(t)] + u.get("user_id"));
			}
			return login(u).put("first_register", created ? "1" : "0");
		}
		}
		if (me == null) {
			return err("3101");
		}
		switch (cmd) {
		case "upd":
			for (String k : PROFILE) {
				if (f.containsKey(k)) {
					me.put(k, f.get(k));
				}
			}
			return ok();
		case "get": {
			Map<String, Object> u = users().get(v(f, "target_user_id"));
			if (u == null) {
				return err("3101");
			}
			JSONObject info = new JSONObject().put("target_user_id", u.get("user_id"));
			for (String k : INFO) {
				info.put(k, u.get(k));
			}
			return ok().put("info", info);
		}
		case "read_new_required":
			me.put("is_read_new_required", "1");
			return ok();
		case "mobile_check":
		case "email_check": {
			boolean mail = "email_check".equals(cmd);
			String acc = v(f, mail ? "email" : "mobile");
			Map<String, Object> o = find(acc);
			if (o != null && o != me) {
				return err(mail ? "2026" : "2036");
			}
			if (!mail && !v(f, "verify_code").equals(codes.get(acc))) {
				return err("2032");
			}
			codes.remove(acc);
			me.put(mail ? "email" : "mobile", acc);
			return ok();
		}
		case "change_pwd":
			if (!me.get("password").equals(v(f, "password"))) {
				return err("2031");
			}
			me.put("password", v(f, "new_password"));
			return ok();
		}
		return err("1002");
	}

	/** 登录回复（§3.8 的全部键） */
	static JSONObject login(Map<String, Object> u) throws JSONException {
		JSONObject r = ok().put("is_selected_channel", Integer.parseInt((String) u.get("is_selected_channel")))
				.put("is_read_new_required", Integer.parseInt((String) u.get("is_read_new_required"))).put("user_id", u.get("user_id"))
				.put("nick_name", u.get("nick_name"));
		for (int t = 1; t < WEIBO.length; t++) {
			String p = WEIBO[t];
			r.put(p + "_token", u.get(p + "_token")).put(p + "_token_secret", u.get(p + "_token_secret")).put("is_" + p + "_check",
					"".equals(u.get(p + "_token")) ? 0 : 1);
		}
		return r;
	}

	/** 令牌须是登录页发出的，且类型和密钥相符 */
	static boolean issued(Map<String, String> f) {
		Object t = map(state(), "tokens").get(v(f, "weibo_token"));
		return t != null && t.equals(v(f, "weibo_type") + " " + v(f, "weibo_tokenSecret"));
	}

	static void bind(Map<String, Object> u, Map<String, String> f) {
		String p = WEIBO[Integer.parseInt(v(f, "weibo_type"))];
		u.put(p + "_token", v(f, "weibo_token"));
		u.put(p + "_token_secret", v(f, "weibo_tokenSecret"));
	}

	static JSONObject follow(String who, Map<String, String> f, String kind, String value) throws JSONException {
		Map<String, Object> ch = map(map(rec(who), "subs"), v(f, "channel_id"));
		List<String> l = list(ch, kind);
		l.remove(value);
		if ("add".equals(v(f, "cmd"))) {
			l.add(value);
		}
		return ok();
	}

	/** 与该文章有相同标签的其他文章数 */
	static int related(String feedId) throws JSONException {
		if (!feeds.containsKey(feedId)) {
			return 0;
		}
		JSONArray mine = feeds.get(feedId).getJSONArray("tags");
		int n = 0;
		for (Map.Entry<String, JSONObject> e : feeds.entrySet()) {
			String other = e.getValue().getJSONArray("tags").toString();
			for (int i = 0; i < mine.length() && !e.getKey().equals(feedId); i++) {
				if (other.contains(JSONObject.quote(mine.getString(i)))) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	static int page(Map<String, String> f) {
		try {
			return Math.max(1, Integer.parseInt(v(f, "page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** 第 1 页给出新的时间戳，后面的页沿用客户端送回的 last_time */
	static String stamp(Map<String, String> f) {
		return page(f) > 1 && !v(f, "last_time").isEmpty() ? v(f, "last_time") : String.valueOf(new Date().getTime());
	}

	static int compare(String x, String y) {
		String[] a = x.split("\\."), b = y.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int d = Integer.compare(num(a, i), num(b, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	static int num(String[] a, int i) {
		try {
			return Integer.parseInt(a[i].trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
