// ApiServer: a stand-in for the app's API server, used to run and test the app on this
// machine. It is NOT the real server. It answers the same calls the app's client code makes,
// computes every answer from the request, the data file (apidata.txt) and what it has kept in
// memory (sessions, swiped cards, sales), and serves a few plain HTML pages and placeholder PNGs.
//
// Run from the project root:  java stubs/apiserver/ApiServer.java [port] [datafile]
// Defaults: port 18080, data file stubs/apiserver/apidata.txt. Listens on loopback only.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ApiServer {

	public static final int DEFAULT_PORT = 18080;
	public static final String DEFAULT_DATA = "stubs/apiserver/apidata.txt";

	private static final Set<String> CALLS = new HashSet<String>(Arrays.asList(
			"login", "logout", "getCountryInfo", "getGoodsInfo", "getCardTypeAndSettleSeg",
			"deccard", "setSalesInfoWithPayment", "setSalesInfoWithSelectGoods", "getRankList",
			"getInvoicePlaceTypeList", "getAccountItemList", "addCustomerInfo", "updateSalesRank",
			"updateSalesInfo"));

	private static final Pattern TRACK1 = Pattern.compile("%B(\\d{12,19})\\^([^^]*)\\^(\\d{2})(\\d{2})");
	private static final DateTimeFormatter EXPIRE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final SecureRandom RANDOM = new SecureRandom();

	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** One line of the data file: its type and its keys in file order. */
	private static class Rec {
		String type;
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	}

	private HttpServer http;
	private final List<Rec> data = new ArrayList<Rec>();
	private final Map<String, String> settings = new HashMap<String, String>();

	// distributor id -> current token
	private final Map<String, String> sessions = new HashMap<String, String>();
	// token -> card kept by deccard for the next sale
	private final Map<String, Map<String, String>> cards = new HashMap<String, Map<String, String>>();
	// kind -> (sale number -> params)
	private final Map<String, Map<Integer, Map<String, String>>> store = new HashMap<String, Map<Integer, Map<String, String>>>();
	private int nextSaleId = 1;

	/** Thrown inside a call to answer NG. */
	private static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;
		final String msg;

		Refusal(int code, String msg) {
			super(msg);
			this.code = code;
			this.msg = msg;
		}
	}

	// ------------------------------------------------------------------ start / stop

	public static ApiServer start(int port) throws IOException {
		return start(port, DEFAULT_DATA);
	}

	public static ApiServer start(int port, String dataFile) throws IOException {
		ApiServer s = new ApiServer();
		s.load(dataFile);
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				s.handle(ex);
			}
		});
		s.http.start();
		return s;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** What was stored for a sale: kind "sale", "customer", "rank" or "registration". */
	public synchronized Map<String, String> stored(String kind, int saleId) {
		Map<Integer, Map<String, String>> m = store.get(kind);
		if (m == null || m.get(saleId) == null) return null;
		return new LinkedHashMap<String, String>(m.get(saleId));
	}

	public static void main(String[] args) {
		int port = DEFAULT_PORT;
		String file = DEFAULT_DATA;
		if (args.length > 0) port = Integer.parseInt(args[0]);
		if (args.length > 1) file = args[1];
		try {
			start(port, file);
			System.out.println("ApiServer (local stand-in) on http://localhost:" + port + "/ with " + file);
		} catch (IOException e) {
			System.err.println("ApiServer could not start: " + e);
			System.exit(1);
		}
	}

	// ------------------------------------------------------------------ data file

	private void load(String file) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
		for (String line : lines) {
			line = line.replace("\r", "");
			if (line.trim().length() == 0 || line.trim().startsWith("#")) continue;
			String[] parts = line.split("\t");
			Rec r = new Rec();
			r.type = parts[0].trim();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				if (eq < 0) continue;
				r.values.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
			}
			if (r.type.equals("setting")) settings.putAll(r.values);
			data.add(r);
		}
	}

	private List<Map<String, String>> records(String type, String key, String value) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Rec r : data) {
			if (!r.type.equals(type)) continue;
			if (key != null && !String.valueOf(value).equals(r.values.get(key))) continue;
			list.add(r.values);
		}
		return list;
	}

	private String setting(String key, String def) {
		String v = settings.get(key);
		return v == null ? def : v;
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path;
			while (name.startsWith("/")) name = name.substring(1);
			while (name.endsWith("/")) name = name.substring(0, name.length() - 1);

			if (CALLS.contains(name)) {
				byte[] body = ex.getRequestBody().readAllBytes();
				Map<String, String> params = parseBody(new String(body, StandardCharsets.UTF_8));
				Map<String, Object> result = answer(name, params);
				String line = name + " " + result.get("mode");
				if ("NG".equals(result.get("mode"))) line += " " + result.get("return_code");
				System.out.println(line);
				Map<String, Object> top = new LinkedHashMap<String, Object>();
				top.put("result", result);
				StringBuilder sb = new StringBuilder();
				json(sb, top);
				send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}

			String line = ex.getRequestMethod() + " " + path;
			if (ex.getRequestMethod().equals("GET")) {
				Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
				byte[] page = null;
				if (path.equals("/startmenu.html")) page = startMenuPage();
				else if (path.equals("/shoplist.html")) page = shopListPage();
				else if (path.equals("/download.html")) page = downloadPage(query.get("myver"));
				if (page != null) {
					System.out.println(line);
					send(ex, 200, "text/html; charset=utf-8", page);
					return;
				}
				if (path.matches("/img/[A-Za-z0-9_.-]+\\.png")) {
					System.out.println(line);
					send(ex, 200, "image/png", placeholderPng(path.substring(5, path.length() - 4)));
					return;
				}
			}
			System.out.println(line + " 404");
			ex.sendResponseHeaders(404, -1);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
				// headers already sent
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** Raw key=value&key=value, not URL-encoded; "null" means no params. */
	static Map<String, String> parseBody(String body) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		body = body.trim();
		if (body.length() == 0 || body.equals("null")) return params;
		for (String pair : body.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			if (eq < 0) params.put(pair, "");
			else params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return params;
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				q.put(k, v);
			}
		}
		return q;
	}

	// ------------------------------------------------------------------ calls

	private synchronized Map<String, Object> answer(String name, Map<String, String> p) {
		Map<String, Object> ok = new LinkedHashMap<String, Object>();
		ok.put("mode", "OK");
		ok.put("api_func", name.equals("deccard") ? "decCard" : name);
		try {
			// login and logout are never refused for a token
			if (!name.equals("login") && !name.equals("logout")) checkToken(p);

			if (name.equals("login")) {
				login(p, ok);
			} else if (name.equals("logout")) {
				sessions.remove(p.get("mdistributorid"));
			} else if (name.equals("getCountryInfo")) {
				ok.put("list", records("country", null, null));
			} else if (name.equals("getGoodsInfo")) {
				ok.put("list", records("goods", "CountryId", p.get("countryid")));
			} else if (name.equals("getCardTypeAndSettleSeg")) {
				ok.put("CardTypeList", records("cardtype", null, null));
				ok.put("SettleSegList", records("settleseg", null, null));
			} else if (name.equals("deccard")) {
				decCard(p, ok);
			} else if (name.startsWith("setSalesInfoWith")) {
				setSale(name, p, ok);
			} else if (name.equals("getRankList")) {
				ok.put("list", records("rank", null, null));
			} else if (name.equals("getInvoicePlaceTypeList")) {
				ok.put("list", records("placetype", null, null));
			} else if (name.equals("getAccountItemList")) {
				ok.put("list", records("accountitem", null, null));
			} else if (name.equals("addCustomerInfo")) {
				keepForSale("customer", p);
			} else if (name.equals("updateSalesRank")) {
				keepForSale("rank", p);
			} else if (name.equals("updateSalesInfo")) {
				keepForSale("registration", p);
			}
			return ok;
		} catch (Refusal r) {
			Map<String, Object> ng = new LinkedHashMap<String, Object>();
			ng.put("mode", "NG");
			ng.put("return_code", r.code);
			ng.put("msg", r.msg);
			return ng;
		}
	}

	private void checkToken(Map<String, String> p) throws Refusal {
		String token = p.get("token");
		if (token == null) token = p.get("Token");
		if (token == null) return;
		String id = p.get("Salerid");
		if (id == null) id = p.get("SalerId");
		if (id == null) id = p.get("updistributorid");
		String current = id == null ? null : sessions.get(id);
		if (current == null || !current.equals(token)) throw new Refusal(-3, "API_ERROR_SALE_CERTIFICATION");
	}

	private void login(Map<String, String> p, Map<String, Object> ok) throws Refusal {
		String ver = p.get("ver") == null ? "" : p.get("ver");
		ver = ver.substring(ver.lastIndexOf('-') + 1);
		if (compareVersions(ver, setting("MinVersion", "1.0")) < 0) throw new Refusal(-4, "API_ERROR_VERSION");

		Map<String, String> found = null;
		for (Map<String, String> d : records("distributor", null, null)) {
			String id = d.get("MDistributorId");
			String phone = d.get("CellPhoneNo");
			if (id != null && id.equals(p.get("mdistributorid")) && phone != null && phone.equals(p.get("cellphoneno"))) found = d;
		}
		if (found == null) throw new Refusal(-1, "API_ERROR_LOGIN");
		String id = found.get("MDistributorId");
		if (sessions.containsKey(id)) throw new Refusal(-2, "API_ERROR_LOGGED_IN");

		byte[] raw = new byte[16];
		RANDOM.nextBytes(raw);
		StringBuilder token = new StringBuilder();
		for (byte b : raw) token.append(String.format("%02x", b & 0xff));
		sessions.put(id, token.toString());

		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("MDistributorId", id);
		info.put("MDistributorName", found.get("MDistributorName"));
		info.put("ContryId", found.get("ContryId"));
		info.put("LangEName", found.get("LangEName"));
		info.put("Token", token.toString());
		info.put("Expire", LocalDateTime.now().plusHours(12).format(EXPIRE_FORMAT));
		ok.put("m_distributorInfo", info);
	}

	/** Compares dot-separated versions part by part as numbers ("1.10" > "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? leadingNumber(x[i]) : 0;
			int n = i < y.length ? leadingNumber(y[i]) : 0;
			if (m != n) return m < n ? -1 : 1;
		}
		return 0;
	}

	private static int leadingNumber(String s) {
		int i = 0;
		while (i < s.length() && i < 9 && Character.isDigit(s.charAt(i))) i++;
		return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
	}

	private void decCard(Map<String, String> p, Map<String, Object> ok) throws Refusal {
		String text = hexToText(p.get("cdh"));
		Matcher m = text == null ? null : TRACK1.matcher(text);
		if (m == null || !m.find()) throw new Refusal(-5, "API_ERROR_CARD_DATA");
		String number = m.group(1);
		String holder = m.group(2).trim();
		String type = cardType(number);

		Map<String, String> card = new LinkedHashMap<String, String>();
		card.put("cardno", number);
		card.put("ex_year", String.valueOf(2000 + Integer.parseInt(m.group(3))));
		card.put("ex_month", String.valueOf(Integer.parseInt(m.group(4))));
		card.put("cardname", holder);
		card.put("cardtype", type);
		card.put("btmag", p.get("btmag") == null ? "" : p.get("btmag"));
		String token = p.get("Token") != null ? p.get("Token") : p.get("token");
		cards.put(String.valueOf(token), card);

		ok.put("HolderName", holder);
		ok.put("ExistedHolderName", holder.length() == 0 ? "0" : "1");
		ok.put("CardTypeValue", type);
	}

	private static String hexToText(String hex) {
		if (hex == null) return null;
		hex = hex.trim();
		if (hex.length() == 0 || hex.length() % 2 != 0) return null;
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) return null;
			bytes[i] = (byte) (hi * 16 + lo);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** 1 VISA, 2 Master, 3 AMEX, 4 JCB, "" otherwise. */
	static String cardType(String n) {
		if (n.startsWith("4")) return "1";
		int two = n.length() >= 2 ? Integer.parseInt(n.substring(0, 2)) : 0;
		int four = n.length() >= 4 ? Integer.parseInt(n.substring(0, 4)) : 0;
		if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "2";
		if (two == 34 || two == 37) return "3";
		if (two == 35) return "4";
		return "";
	}

	static boolean luhn(String number) {
		if (number == null) return false;
		String n = number.replace(" ", "").replace("-", "");
		if (!n.matches("\\d{12,19}")) return false;
		int sum = 0;
		boolean twice = false;
		for (int i = n.length() - 1; i >= 0; i--) {
			int d = n.charAt(i) - '0';
			if (twice) {
				d *= 2;
				if (d > 9) d -= 9;
			}
			sum += d;
			twice = !twice;
		}
		return sum % 10 == 0;
	}

	/** True when year (4 digits) and month (1-12) are this month or later. */
	static boolean notExpired(String year, String month) {
		if (year == null || month == null || !year.trim().matches("\\d{4}") || !month.trim().matches("\\d{1,2}")) return false;
		int y = Integer.parseInt(year.trim());
		int m = Integer.parseInt(month.trim());
		if (m < 1 || m > 12) return false;
		return !YearMonth.of(y, m).isBefore(YearMonth.now());
	}

	private void setSale(String name, Map<String, String> p, Map<String, Object> ok) throws Refusal {
		String seg = p.get("settleseg") == null ? "" : p.get("settleseg").trim();
		String token = p.get("token") != null ? p.get("token") : p.get("Token");
		Map<String, String> card = null;
		if (seg.equals("513")) {
			if (!luhn(p.get("cardno"))) throw new Refusal(1, "API_ERROR_CARD");
			if (!notExpired(p.get("ex_year"), p.get("ex_month"))) throw new Refusal(2, "API_ERROR_CARD");
		} else if (seg.equals("514")) {
			card = cards.get(String.valueOf(token));
			if (card == null) throw new Refusal(3, "API_ERROR_CARD");
			if (!luhn(card.get("cardno"))) throw new Refusal(1, "API_ERROR_CARD");
			if (!notExpired(card.get("ex_year"), card.get("ex_month"))) throw new Refusal(2, "API_ERROR_CARD");
		}

		Map<String, String> sale = new LinkedHashMap<String, String>(p);
		sale.put("api", name);
		if (card != null) {
			for (Map.Entry<String, String> e : card.entrySet()) sale.put("card_" + e.getKey(), e.getValue());
			cards.remove(String.valueOf(token));
		}
		int id = nextSaleId++;
		kind("sale").put(id, sale);
		ok.put("insert_id", id);
	}

	private void keepForSale(String kind, Map<String, String> p) throws Refusal {
		int id;
		try {
			id = Integer.parseInt(String.valueOf(p.get("SalesAutokey")).trim());
		} catch (NumberFormatException e) {
			id = -1;
		}
		if (!kind("sale").containsKey(id)) throw new Refusal(-6, "API_ERROR_SALE_NOT_FOUND");
		kind(kind).put(id, new LinkedHashMap<String, String>(p));
	}

	private Map<Integer, Map<String, String>> kind(String kind) {
		Map<Integer, Map<String, String>> m = store.get(kind);
		if (m == null) {
			m = new HashMap<Integer, Map<String, String>>();
			store.put(kind, m);
		}
		return m;
	}

	// ------------------------------------------------------------------ JSON

	@SuppressWarnings("unchecked")
	static void json(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Number) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				quote(sb, e.getKey());
				sb.append(':');
				json(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<Object>) v) {
				if (!first) sb.append(',');
				first = false;
				json(sb, o);
			}
			sb.append(']');
		} else {
			quote(sb, v.toString());
		}
	}

	static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') sb.append("\\\"");
			else if (c == '\\') sb.append("\\\\");
			else if (c == '\n') sb.append("\\n");
			else if (c == '\r') sb.append("\\r");
			else if (c == '\t') sb.append("\\t");
			else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		sb.append('"');
	}

	// ------------------------------------------------------------------ pages and images

	private static String html(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] page(String title, String body) {
		String s = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + html(title) + "</title></head>\n"
				+ "<body>\n<h1>" + html(title) + "</h1>\n" + body + "</body></html>\n";
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private byte[] startMenuPage() {
		String scheme = html(setting("Scheme", "drps"));
		return page("Start", "<p><a href=\"" + scheme + "://shopping\">Shopping</a></p>\n"
				+ "<p><a href=\"" + scheme + "://list\">Shop list</a></p>\n");
	}

	private byte[] shopListPage() {
		StringBuilder sb = new StringBuilder("<ul>\n");
		for (Map<String, String> shop : records("shop", null, null)) {
			sb.append("<li><b>").append(html(shop.get("Name"))).append("</b><br>")
					.append(html(shop.get("Address"))).append("</li>\n");
		}
		sb.append("</ul>\n");
		return page("Shop list", sb.toString());
	}

	private byte[] downloadPage(String myver) {
		return page("Update", "<p>A newer version is available.</p>\n"
				+ "<p>Your version: " + html(myver == null ? "(unknown)" : myver) + "</p>\n"
				+ "<p>Lowest supported version: " + html(setting("MinVersion", "1.0")) + "</p>\n");
	}

	/** A solid 64x40 PNG whose colour comes from the name's hash. */
	static byte[] placeholderPng(String name) throws IOException {
		int h = name.hashCode();
		Color color = new Color(64 + ((h >> 16) & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + (h & 0x7f));
		BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
