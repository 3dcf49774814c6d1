// STAND-IN: not the app's real server. A small replacement for http://<server>:8088/finance/app/front/...
// on the JDK alone, for runs and tests. Run: java stubs/FinanceServer.java [port] (127.0.0.1:8088 by default).
// Seed data: stubs/seed.properties. What users do is kept in memory while it runs.
package com.alderia.finance;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class FinanceServer {
	private static final String[][] PAGES = { { "url1", "company" }, { "url2", "contact" }, { "url3", "business" } };
	private final HttpServer http;
	private final Properties seed = new Properties();
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<Map<String, Object>> categories = new ArrayList<>(), products = new ArrayList<>(),
			notices = new ArrayList<>(), versions = new ArrayList<>(), users = new ArrayList<>(),
			comments = new ArrayList<>(), orders = new ArrayList<>(), advices = new ArrayList<>();
	private final Random random = new Random();
	private int ads, seq = 100;

	public static void main(String[] args) throws Exception {
		FinanceServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("FinanceServer (stand-in) on " + s.base() + "/finance/");
	}

	/** port 0 takes any free port. */
	public static FinanceServer start(int port) throws IOException {
		return new FinanceServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last code issued for phone (the "text message"), or null. */
	public String lastCode(String phone) {
		return codes.get(phone);
	}

	private FinanceServer(int port) throws IOException {
		File f = new File("stubs/seed.properties");
		if (!f.exists()) {
			f = new File("seed.properties");
		}
		try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
			seed.load(r);
		}
		for (String[] c : list("category")) {
			categories.add(obj("id", Integer.valueOf(c[0]), "name", c[1]));
		}
		for (String[] p : list("product")) {
			int id = products.size() + 1;
			products.add(obj("categoryId", p[0], "id", id, "name", p[1], "pic", "img/p" + id + ".png", "context", p[10],
					"interest_rate", p[4], "max_year_rate", p[5], "min_year_rate", p[6], "total", Double.valueOf(p[2]),
					"financingTotal", Double.valueOf(p[3]), "createDate", date(p[7]), "dateBegin", date(p[8]),
					"dateEnd", date(p[9])));
		}
		for (String[] n : list("notice")) {
			int i = notices.size() + 1;
			notices.add(obj("title", n[1], "titlePic", "img/n" + i + "s.png", "detail", n[2], "pic", "img/n" + i + ".png",
					"createDate", date(n[0])));
		}
		for (String[] v : list("version")) {
			versions.add(obj("typeId", v[0], "passageway", v[1], "versionCode", v[2], "versionIntroduction", v[3],
					"url", "apk/finance-" + v[2] + ".apk"));
			// an empty zip: a placeholder .apk with no signature
			files.put("apk/finance-" + v[2] + ".apk", Arrays.copyOf(new byte[] { 'P', 'K', 5, 6 }, 22));
		}
		for (String[] u : list("user")) {
			addUser(u[0], u[1], md5(u[2]));
		}
		ads = list("ad").size();
		for (String[] pg : PAGES) {
			String[] t = seed.getProperty("page." + pg[1]).split("\\|");
			files.put("page/" + pg[1] + ".html", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t[0]
					+ "</title></head><body><h1>" + t[0] + "</h1><p>" + t[1] + "</p></body></html>")
					.getBytes(StandardCharsets.UTF_8));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/finance/", this::handle);
		http.start();
	}

	private List<String[]> list(String name) {
		List<String[]> l = new ArrayList<>();
		for (int i = 1; seed.getProperty(name + "." + i) != null; i++) {
			l.add(seed.getProperty(name + "." + i).split("\\|", -1));
		}
		return l;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/finance/".length());
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/finance/";
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("app/front/")) {
				Map<String, String> p = form(ex.getRequestURI().getRawQuery());
				Map<String, byte[]> parts = new HashMap<>();
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (type.startsWith("multipart/") && b.find()) {
					parts = multipart(body, b.group(1));
					for (Map.Entry<String, byte[]> e : parts.entrySet()) {
						p.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
					}
				} else {
					p.putAll(form(new String(body, StandardCharsets.UTF_8)));
				}
				Map<String, Object> reply;
				try {
					reply = api(path.substring(10), p, parts, base);
				} catch (Fail e) {
					reply = obj("code", "500", "message", e.getMessage());
				}
				send(ex, 200, "application/json;charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
			} else if (files.containsKey(path)) {
				send(ex, 200, path.endsWith(".html") ? "text/html;charset=UTF-8" : path.endsWith(".apk")
						? "application/vnd.android.package-archive" : "image/png", files.get(path));
			} else if (path.startsWith("img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> api(String op, Map<String, String> p, Map<String, byte[]> parts, String base) {
		String phone = p.get("phone");
		switch (op) {
		case "user/getRandomCode": {
			boolean has = byPhone(phone) != null;
			if ("1".equals(p.get("type")) && has) {
				throw new Fail("该手机号已注册");
			}
			if (!"1".equals(p.get("type")) && !has) {
				throw new Fail("该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("[SMS] " + phone + " 验证码: " + code);
			return ok("验证码已发送", null);
		}
		case "user/register": {
			checkCode(p);
			if (byPhone(phone) != null) {
				throw new Fail("该手机号已注册");
			}
			if (empty(p.get("nickName")) || empty(p.get("password"))) {
				throw new Fail("请填写昵称和密码");
			}
			return ok("注册成功", login(addUser(phone, p.get("nickName"), p.get("password")), base));
		}
		case "user/login": {
			Map<String, Object> u = byPhone(phone);
			if (u == null || !u.get("password").equals(p.get("password"))) {
				throw new Fail("手机号或密码错误");
			}
			return ok("登录成功", login(u, base));
		}
		case "user/resetPassword": {
			Map<String, Object> u = byPhone(phone);
			if (u == null) {
				throw new Fail("该手机号未注册");
			}
			checkCode(p);
			if (empty(p.get("newPassword"))) {
				throw new Fail("请输入新密码");
			}
			u.put("password", p.get("newPassword"));
			return ok("密码重置成功", login(u, base));
		}
		case "user/update": {
			Map<String, Object> u = user(p.get("userId"));
			if (!empty(p.get("nickName"))) {
				u.put("nickName", p.get("nickName"));
			}
			if (p.get("contactPhone") != null) {
				u.put("contactPhone", p.get("contactPhone"));
			}
			return ok("修改成功", login(u, base));
		}
		case "user/updatePassword": {
			Map<String, Object> u = empty(p.get("uid")) ? byPhone(phone) : user(p.get("uid"));
			if (u == null || empty(p.get("newPassword"))) {
				throw new Fail("修改密码失败");
			}
			u.put("password", p.get("newPassword"));
			return ok("密码修改成功", null);
		}
		case "user/logout":
			return ok("已退出登录", null);
		case "user/updateHeadUrl": {
			Map<String, Object> u = user(p.get("uid"));
			byte[] file = parts.get("file");
			if (file == null || file.length == 0) {
				throw new Fail("请选择图片");
			}
			String path = "upload/head" + u.get("userId") + "_" + (++seq) + ".png";
			files.put(path, file);
			u.put("headUrl", path);
			return ok("上传成功", path);
		}
		case "advice/aboutUs": {
			Map<String, Object> r = new LinkedHashMap<>();
			for (String[] pg : PAGES) {
				r.put(pg[0], base + "page/" + pg[1] + ".html");
			}
			return ok("", r);
		}
		case "advice/advice":
			if (empty(p.get("advice"))) {
				throw new Fail("请输入内容");
			}
			advices.add(obj("uid", p.get("uid"), "advice", p.get("advice"), "createDate", System.currentTimeMillis()));
			return ok("感谢您的反馈", null);
		case "advice/advertisementList": {
			List<Object> r = new ArrayList<>();
			for (int i = 1; i <= ads; i++) {
				r.add(obj("img", base + "img/ad" + i + ".png"));
			}
			return ok("", r);
		}
		case "notice/findAll": {
			List<Object> r = new ArrayList<>();
			for (Map<String, Object> n : page(notices, "0", p.get("pageSize"))) {
				Map<String, Object> m = new LinkedHashMap<>(n);
				m.put("titlePic", base + n.get("titlePic"));
				m.put("pic", base + n.get("pic"));
				r.add(m);
			}
			return ok("", r);
		}
		case "productCategory/findAll":
			return ok("", categories);
		case "product/findAll": {
			List<Map<String, Object>> in = new ArrayList<>();
			for (Map<String, Object> g : products) {
				if (g.get("categoryId").equals(p.get("categoryId"))) {
					in.add(g);
				}
			}
			List<Object> r = new ArrayList<>();
			for (Map<String, Object> g : page(in, p.get("page"), p.get("pageSize"))) {
				r.add(product(g, base));
			}
			return ok("", r);
		}
		case "product/findDetail":
			return ok("", product(find(products, "id", p.get("productId"), "没有这个产品"), base));
		case "productEvaluation/findAll": {
			List<Map<String, Object>> in = new ArrayList<>();
			for (int i = comments.size() - 1; i >= 0; i--) {
				Map<String, Object> c = comments.get(i);
				if (String.valueOf(c.get("productId")).equals(p.get("productId")) && (!c.get("showStatus").equals(0)
						|| String.valueOf(c.get("userId")).equals(p.get("userId")))) {
					in.add(c);
				}
			}
			List<Object> r = new ArrayList<>();
			for (Map<String, Object> c : page(in, p.get("page"), p.get("pageSize"))) {
				Map<String, Object> u = user(String.valueOf(c.get("userId")));
				r.add(obj("id", c.get("id"), "detail", c.get("detail"), "createDate", c.get("createDate"), "showStatus",
						c.get("showStatus"), "status", 1, "user", obj("userId", u.get("userId"), "nickName",
								u.get("nickName"), "headUrl", u.get("headUrl"), "phone", u.get("phone"), "createDate",
								u.get("createDate"))));
			}
			return ok("", r);
		}
		case "productEvaluation/evaluation": {
			Map<String, Object> g = find(products, "id", p.get("productId"), "没有这个产品");
			Map<String, Object> u = user(p.get("userId"));
			if (empty(p.get("detail"))) {
				throw new Fail("请输入评论内容");
			}
			comments.add(obj("id", ++seq, "productId", g.get("id"), "userId", u.get("userId"), "detail", p.get("detail"),
					"showStatus", "0".equals(p.get("showStatus")) ? 0 : 1, "createDate", System.currentTimeMillis()));
			return ok("评论成功", null);
		}
		case "productEvaluation/del": {
			Map<String, Object> c = find(comments, "id", p.get("evaluationId"), "评论不存在");
			if (!String.valueOf(c.get("userId")).equals(p.get("userId"))) {
				throw new Fail("只能删除自己的评论");
			}
			comments.remove(c);
			return ok("删除成功", null);
		}
		case "orderItem/buy": {
			Map<String, Object> g = find(products, "id", p.get("productId"), "没有这个产品");
			Map<String, Object> u = user(p.get("userId"));
			String t = String.valueOf(p.get("total"));
			if (!t.matches("\\d+") || t.matches("0+")) {
				throw new Fail("认购金额须为正整数");
			}
			double amount = Double.parseDouble(t), rest = (Double) g.get("total") - (Double) g.get("financingTotal");
			if (amount > rest) {
				throw new Fail("认购金额超过剩余额度" + (long) rest + "元");
			}
			g.put("financingTotal", (Double) g.get("financingTotal") + amount);
			orders.add(obj("id", ++seq, "productId", g.get("id"), "userId", u.get("userId"), "userName",
					p.get("userName"), "total", (long) amount, "createDate", System.currentTimeMillis()));
			return ok("认购成功", null);
		}
		case "order/findMySubscriptionList": {
			List<Object> r = new ArrayList<>();
			for (Map<String, Object> cat : categories) {
				List<Object> items = new ArrayList<>();
				double sum = 0;
				long last = 0;
				for (int i = orders.size() - 1; i >= 0; i--) {
					Map<String, Object> o = orders.get(i);
					Map<String, Object> g = find(products, "id", String.valueOf(o.get("productId")), "");
					if (String.valueOf(o.get("userId")).equals(p.get("userId"))
							&& g.get("categoryId").equals(String.valueOf(cat.get("id")))) {
						items.add(obj("id", o.get("id"), "total", o.get("total"), "subject", g.get("name"), "userName",
								o.get("userName"), "createDate", o.get("createDate"), "product", product(g, base)));
						sum += (Long) o.get("total");
						last = Math.max(last, (Long) o.get("createDate"));
					}
				}
				if (!items.isEmpty()) {
					r.add(obj("id", cat.get("id"), "number", items.size(), "total", sum, "categoryName", cat.get("name"),
							"createDate", last, "ordersItems", items));
				}
			}
			return ok("", r);
		}
		case "version/getVersion": {
			Map<String, Object> best = null;
			for (Map<String, Object> v : versions) {
				if (v.get("typeId").equals(p.get("typeId")) && v.get("passageway").equals(p.get("passageway"))
						&& (best == null || Integer.parseInt((String) v.get("versionCode")) > Integer
								.parseInt((String) best.get("versionCode")))) {
					best = v;
				}
			}
			return best == null ? ok("已经是最新版本", null) : ok("", obj("versionCode", best.get("versionCode"),
					"versionIntroduction", best.get("versionIntroduction"), "url", base + best.get("url")));
		}
		default:
			throw new Fail("未知接口: " + op);
		}
	}

	private Map<String, Object> addUser(String phone, String nickName, String password) {
		Map<String, Object> u = obj("userId", users.size() + 1, "phone", phone, "nickName", nickName, "password",
				password, "headUrl", "img/head.png", "contactPhone", phone, "createDate", System.currentTimeMillis());
		users.add(u);
		return u;
	}

	private static Map<String, Object> login(Map<String, Object> u, String base) {
		return obj("userId", u.get("userId"), "phone", u.get("phone"), "nickName", u.get("nickName"), "headUrl",
				base + u.get("headUrl"), "contactPhone", u.get("contactPhone"));
	}

	private static Map<String, Object> product(Map<String, Object> g, String base) {
		Map<String, Object> m = new LinkedHashMap<>(g);
		m.remove("categoryId");
		m.put("pic", base + g.get("pic"));
		return m;
	}

	private void checkCode(Map<String, String> p) {
		String code = codes.get(String.valueOf(p.get("phone")));
		if (code == null || !code.equals(p.get("randomCode"))) {
			throw new Fail("验证码错误");
		}
	}

	private Map<String, Object> byPhone(String phone) {
		for (Map<String, Object> u : users) {
			if (u.get("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private Map<String, Object> user(String id) {
		return find(users, "userId", id, "用户不存在，请重新登录");
	}

	private static Map<String, Object> find(List<Map<String, Object>> l, String key, String id, String error) {
		for (Map<String, Object> m : l) {
			if (String.valueOf(m.get(key)).equals(id)) {
				return m;
			}
		}
		throw new Fail(error);
	}

	private static <T> List<T> page(List<T> l, String page, String pageSize) {
		int size = empty(pageSize) ? l.size() : Integer.parseInt(pageSize);
		int from = (empty(page) ? 0 : Integer.parseInt(page)) * size;
		return from >= l.size() ? new ArrayList<>() : l.subList(Math.max(from, 0), Math.min(from + size, l.size()));
	}

	private static Map<String, Object> ok(String message, Object response) {
		Map<String, Object> m = obj("code", "200", "message", message);
		if (response != null) {
			m.put("response", response);
		}
		return m;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static long date(String s) {
		return LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String json(Object o) {
		if (o instanceof String) {
			StringBuilder sb = new StringBuilder("\"");
			for (char c : ((String) o).toCharArray()) {
				sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
			}
			return sb.append('"').toString();
		}
		if (o instanceof Map) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() == 0 ? "" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return "{" + sb + "}";
		}
		if (o instanceof Collection) {
			StringBuilder sb = new StringBuilder();
			for (Object e : (Collection<?>) o) {
				sb.append(sb.length() == 0 ? "" : ",").append(json(e));
			}
			return "[" + sb + "]";
		}
		if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
			return ((Double) o).longValue() + ".0";
		}
		return String.valueOf(o);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) {
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static Map<String, byte[]> multipart(byte[] b, String boundary) {
		Map<String, byte[]> m = new HashMap<>();
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		for (int i = indexOf(b, d, 0); i >= 0;) {
			int h = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), i + d.length);
			int next = h < 0 ? -1 : indexOf(b, d, h);
			if (next < 0) {
				break;
			}
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(b, i, h - i, StandardCharsets.UTF_8));
			if (name.find()) {
				m.put(name.group(1), Arrays.copyOfRange(b, h + 4, next - 2));
			}
			i = next;
		}
		return m;
	}

	private static int indexOf(byte[] b, byte[] d, int from) {
		outer: for (int i = from; i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) {
				if (b[i + j] != d[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A solid-colour 120x90 PNG, its colour taken from the name. */
	private static byte[] png(String name) throws IOException {
		int w = 120, h = 90, c = name.hashCode() | 0x404040;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + w * 3);
			raw[i] = x == 0 ? 0 : (byte) (c >> (16 - 8 * ((x - 1) % 3)));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(), z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	private static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}
}
