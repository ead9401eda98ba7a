// Working replacement for the app's backend: the /lua/voip_blabla/... API (base of ModumClient),
// /create_tdm (base of RegiusClient), the subscriptions API of DetailsTarifaActivity, the
// announcements file of AnnounceDAO and the connectivity check of Utils. A plain JDK HTTP server on
// 127.0.0.1, any free port, state in memory; the rate table and the per-MCC status come from
// backend-data.json and the announcements from announces.xml, both beside this file.
// Start from the project root (it reads stubs/server/), org.json coming from the android-all jar:
//   java -cp target/classes:<android-all jar> server.BackendServer
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class BackendServer {

	private static final String LUA = "/lua/voip_blabla/";
	private static final String ANNOUNCES = "/mdbfs/voip_blabla/pub/announces.xml";
	private static final String SUBSCRIPTIONS = "/subscriptions/voip_blabla/usr/";
	private static final String DATA_DIR = "stubs/server/";

	/**
	 * A registered user. Tests may read and change the fields; history is kept newest first.
	 */
	public static class User {
		public String username, pin, currency, sipUser, sipPass, url, did, srl, msrl = "", iso;
		public double balance;
		public final List<JSONObject> history = new ArrayList<>();
		public JSONObject win;
		public final JSONArray subscriptions = new JSONArray();
	}

	private interface Route {
		Object run(JSONObject q, HttpExchange ex) throws Exception;
	}

	private HttpServer http;
	private final JSONObject data;
	private final String announces;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, JSONObject> devices = new HashMap<>();
	private final Map<String, String> bridges = new HashMap<>();
	private final List<JSONObject> ratings = new ArrayList<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final List<JSONObject> purchases = new ArrayList<>();
	private final Random random = new Random();

	private BackendServer() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_DIR + "backend-data.json")), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		announces = new String(Files.readAllBytes(Paths.get(DATA_DIR + "announces.xml")), StandardCharsets.UTF_8);

		routes.put(LUA + "user/login2", this::login);
		routes.put(LUA + "get_status", (q, ex) -> status(q.optInt("mcc")));
		routes.put(LUA + "user/create_unamed_user2", this::createUnnamedUser);
		routes.put(LUA + "user/send_pin", this::sendPin);
		routes.put(LUA + "user/get_user_balances", this::balances);
		routes.put(LUA + "rates/rate_for_dst_num", this::rateForNumber);
		routes.put(LUA + "user/country_rates", this::countryRates);
		routes.put(LUA + "user/call_historys", this::callHistory);
		routes.put("/create_tdm", this::createTdm);
		routes.put(LUA + "user/rate_call", this::rateCall);
		routes.put(LUA + "user/win_info", this::winInfo);
		routes.put(LUA + "user/getMembershipInfo", this::membership);
		routes.put(LUA + "params/get_url2share", this::shareUrl);
		routes.put(LUA + "user/change_password", this::changePassword);
		routes.put(LUA + "user/delete_user", this::deleteUser);
		routes.put(LUA + "user/add_adr_token", this::addToken);
		routes.put(LUA + "user/get_user", this::getUser);
		routes.put(LUA + "purchases/purchase", this::purchase);
	}

	// ---------------------------------------------------------------- start, stop, test API

	/**
	 * Starts a server on 127.0.0.1 and a free port, with the data files read from stubs/server/
	 * (relative to the working directory, the project root).
	 */
	public static BackendServer start() throws IOException {
		BackendServer s = new BackendServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.http.createContext("/", ex -> {
			try {
				s.handle(ex);
			} finally {
				ex.close();
			}
		});
		s.http.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * Points the app at this server: sets every blablablapp.*.url property of the backend hosts.
	 */
	public void setAppProperties() {
		for (String name : new String[]{"modum", "regius", "announces", "subscriptions", "check"})
			System.setProperty("blablablapp." + name + ".url", url());
	}

	public synchronized User addUser(String username, String pin, double balance) {
		User u = newUser(username, pin);
		u.balance = balance;
		return u;
	}

	public synchronized User user(String username) {
		return users.get(username);
	}

	/**
	 * The PIN that send_pin made (or kept) for the number, null when it has none.
	 */
	public synchronized String pinFor(String number) {
		User u = users.get(number);
		return u == null ? null : u.pin;
	}

	/**
	 * The anonymous user that create_unamed_user2 made for the device id, or null.
	 */
	public synchronized JSONObject deviceUser(String did) {
		return devices.get(did);
	}

	/**
	 * The live get_status reply for the MCC (a copy of the "0" entry the first time an MCC is
	 * asked for). Tests may change or remove its keys.
	 */
	public synchronized JSONObject status(int mcc) {
		JSONObject all = data.optJSONObject("status");
		if (!all.has("" + mcc))
			put(all, "" + mcc, copy(all.optJSONObject("0")));
		return all.optJSONObject("" + mcc);
	}

	/**
	 * Records a finished call: it is priced by the rate table (set-up fee plus whole minutes), the
	 * cost is taken from the balance, and the entry goes into the user's history.
	 */
	public synchronized JSONObject addCall(String username, String destination, int seconds, long startMillis) {
		User u = users.get(username);
		JSONObject[] r = longest(destination);
		double cost = r == null || seconds <= 0 ? 0 : r[1].optDouble("fee") + r[1].optDouble("rate") * ((seconds + 59) / 60);
		u.balance -= cost;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject call = json("starttime", f.format(new Date(startMillis)), "destination", destination,
				"sessionbill", String.format(Locale.US, "%.4f", cost), "sessiontime", "" + seconds, "t", startMillis);
		int i = 0;
		while (i < u.history.size() && u.history.get(i).optLong("t") > startMillis) i++;
		u.history.add(i, call);
		return call;
	}

	/**
	 * The number that create_tdm armed for the caller, or null.
	 */
	public synchronized String bridgeFor(String caller) {
		return bridges.get(caller);
	}

	/**
	 * rate_call requests received, oldest first: {"uid", "msisdn", "rate"}.
	 */
	public synchronized List<JSONObject> ratings() {
		return new ArrayList<>(ratings);
	}

	/**
	 * The push token that add_adr_token stored for the device id, or null.
	 */
	public synchronized String tokenFor(String did) {
		return tokens.get(did);
	}

	/**
	 * purchases/purchase requests received, oldest first: {"username", "receipt", "method"}.
	 */
	public synchronized List<JSONObject> purchases() {
		return new ArrayList<>(purchases);
	}

	/**
	 * Adds a subscription ("activated", "renewed", "cancelled", ...) for the user; cc may be null.
	 */
	public synchronized void addSubscription(String username, String cc, String st) {
		JSONObject xd = cc == null ? new JSONObject() : json("cc", cc);
		users.get(username).subscriptions.put(json("st", st, "prd", json("xd", xd)));
	}

	/**
	 * Makes a route under /lua/voip_blabla/ (e.g. "user/create_unamed_user2") refuse every request
	 * from now on with a bare {"res":"KO"}.
	 */
	public synchronized void refuse(String route) {
		routes.put(LUA + route, (q, ex) -> json("res", "KO"));
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start();
		System.out.println("Backend stand-in at " + s.url() + "  (app: -Dblablablapp.{modum,regius,announces,subscriptions,check}.url=" + s.url() + ")");
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		String type = "application/json; charset=utf-8";
		Object reply;
		try {
			Route route = routes.get(path);
			if (path.equals("/")) {
				reply = "OK";
				type = "text/plain; charset=utf-8";
			} else if (path.equals(ANNOUNCES)) {
				reply = announces;
				type = "text/xml; charset=utf-8";
			} else if (path.startsWith(SUBSCRIPTIONS) && !basicAuth(ex, "API_USER:API_PASSWORD")) {
				code = 401;
				reply = json("res", "KO", "message", "unauthorized");
			} else if (path.startsWith(SUBSCRIPTIONS)) {
				reply = subscriptions(ex, path.substring(SUBSCRIPTIONS.length()));
			} else if (route != null && ex.getRequestMethod().equals("POST")) {
				reply = route.run(new JSONObject(body(ex.getRequestBody())), ex);
			} else {
				code = 404;
				reply = json("res", "KO", "message", "unknown path");
			}
		} catch (Exception e) {
			code = 400;
			reply = json("res", "KO", "message", "bad request");
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
	}

	/**
	 * The client sends UTF-8 or Latin-1 (and a Content-Encoding header that is not a real coding).
	 */
	private static String body(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b.toByteArray())).toString();
		} catch (CharacterCodingException e) {
			return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
		}
	}

	private static boolean basicAuth(HttpExchange ex, String userPass) {
		return ("Basic " + Base64.getEncoder().encodeToString(userPass.getBytes(StandardCharsets.UTF_8)))
				.equals(ex.getRequestHeaders().getFirst("Authorization"));
	}

	// ---------------------------------------------------------------- routes

	private Object login(JSONObject q, HttpExchange ex) {
		User u = auth(q, "phone_num", "passwd");
		if (u == null)
			return ko(q, "Número o PIN incorrecto", "Wrong number or PIN", "Numéro ou PIN incorrect");
		JSONObject id = q.optJSONObject("id");
		if (id != null)
			bind(u, id.optString("did"));
		String recommender = q.optString("recommender");
		User r = bySrl(recommender);
		if (u.msrl.isEmpty() && r != null && r != u) {
			u.msrl = r.srl;
			add(r.win, "num_rec", 1);
			add(r.win, "win_rec", r.win.optDouble("install_prize"));
			r.balance += r.win.optDouble("install_prize");
		}
		return json("res", "OK", "user_info", json("user", u.username, "url", u.url, "sip_user", u.sipUser,
				"sip_pass", u.sipPass, "balance", money(u.balance), "currency", u.currency));
	}

	private Object createUnnamedUser(JSONObject q, HttpExchange ex) {
		String did = q.optString("did");
		if (did.isEmpty())
			return ko(q, "Falta el dispositivo", "Missing device", "Appareil manquant");
		JSONObject d = devices.get(did);
		boolean existing = d != null;
		if (!existing) {
			d = json("user", "anon" + (devices.size() + 1), "passwd", digits(8), "tags", q.optJSONObject("tags"));
			devices.put(did, d);
		}
		return json("res", "OK", "user_info", json("user", d.optString("user"), "passwd", d.optString("passwd"), "existing_user", existing));
	}

	/**
	 * Registration: {"phone_num": country code + digits, "lang"}. Makes a user with a new 4-digit
	 * PIN, or keeps the PIN of an existing one (recovery). No message is sent; see pinFor.
	 */
	private Object sendPin(JSONObject q, HttpExchange ex) {
		String number = q.optString("phone_num");
		if (!number.matches("\\d{6,15}") || country(number) == null)
			return ko(q, "Número no válido", "Invalid number", "Numéro non valide");
		if (!users.containsKey(number))
			newUser(number, digits(4));
		return json("res", "OK");
	}

	private Object balances(JSONObject q, HttpExchange ex) {
		User u = auth(q, "phone_num", "passwd");
		if (u == null)
			return ko(q, "Número o PIN incorrecto", "Wrong number or PIN", "Numéro ou PIN incorrect");
		return json("res", "OK", "balance", money(u.balance), "currency", u.currency, "country", u.iso);
	}

	private Object rateForNumber(JSONObject q, HttpExchange ex) {
		JSONObject[] r = longest(q.optString("dst_number"));
		if (r == null)
			return ko(q, "No hay tarifa para este número", "No rate for this number", "Pas de tarif pour ce numéro");
		String cur = q.optString("currency", "EUR");
		return json("res", "OK", "rates", new JSONArray().put(json("rate", r[1].optDouble("rate"), "rate_u", cur + "/min",
				"set_up_fee", r[1].optDouble("fee"), "initblock", "60", "billingblock", "60",
				"dst", r[1].optString("op"), "prefix", r[1].optString("prefix"))));
	}

	/**
	 * The rates of the country whose cc is the prefix, and its voucher with the labels of the
	 * language asked for.
	 */
	private Object countryRates(JSONObject q, HttpExchange ex) {
		JSONObject c = null;
		JSONArray countries = data.optJSONArray("countries");
		for (int i = 0; i < countries.length(); i++)
			if (countries.optJSONObject(i).optString("cc").equals(q.optString("prefix"))) c = countries.optJSONObject(i);
		if (c == null)
			return ko(q, "País sin tarifas", "No rates for this country", "Pays sans tarifs");
		JSONObject voucher = c.has("voucher") ? copy(c.optJSONObject("voucher")) : null;
		JSONArray labels = voucher == null ? null : voucher.optJSONArray("langs"), own = new JSONArray();
		for (int i = 0; labels != null && i < labels.length(); i++)
			if (labels.optJSONObject(i).optString("lang").equals(q.optString("lang"))) own.put(labels.optJSONObject(i));
		if (voucher != null)
			put(voucher, "langs", own);
		String cur = q.optString("currency", "EUR");
		JSONObject list = new JSONObject();
		JSONArray rates = c.optJSONArray("rates");
		for (int i = 0; i < rates.length(); i++) {
			JSONObject r = rates.optJSONObject(i);
			put(list, "" + i, json("country_op", r.optString("op"), "billingblock", "60", "initblock", "60",
					"fixmob", r.optString("form").toLowerCase(Locale.US), "form", r.optString("form"),
					"rate_i", r.optDouble("rate"), "rate", r.optDouble("rate"), "rate_u", cur + "/min",
					"set_up_fee", r.optDouble("fee"), "set_up_fee_u", cur, "dst", r.optString("op")));
		}
		return json("res", "OK", "country_rates", list, "voucher", voucher);
	}

	private Object callHistory(JSONObject q, HttpExchange ex) {
		User u = users.get(q.optString("msisdn"));
		if (u == null || (q.has("passwd") && !u.pin.equals(q.optString("passwd"))))
			return ko(q, "Número o PIN incorrecto", "Wrong number or PIN", "Numéro ou PIN incorrect");
		String lang = q.optString("lang").matches("en|fr") ? q.optString("lang") : "es";
		JSONArray list = new JSONArray();
		for (JSONObject call : u.history) {
			JSONObject c = country(call.optString("destination"));
			list.put(json("starttime", call.optString("starttime"), "destination", call.optString("destination"),
					"sessionbill", call.optString("sessionbill"), "sessiontime", call.optString("sessiontime"),
					"cou", c == null ? "" : c.optString(lang), "cou_en", c == null ? "" : c.optString("en")));
		}
		return json("res", "OK", "call_history", list);
	}

	/**
	 * RegiusDAO counts any reply containing "ok" as done, so a failure is a bare {"res":"KO"}.
	 */
	private Object createTdm(JSONObject q, HttpExchange ex) {
		User u = auth(q, "caller", "pass");
		String called = q.optString("called");
		if (u == null || !called.matches("\\d+") || !basicAuth(ex, "INTERNAL_USER:INTERNAL_PASSWORD"))
			return json("res", "KO");
		bridges.put(u.username, called);
		return json("res", "OK");
	}

	private Object rateCall(JSONObject q, HttpExchange ex) {
		ratings.add(json("uid", q.optString("uid"), "msisdn", q.optString("msisdn"), "rate", q.optInt("rate")));
		return json("res", "OK");
	}

	private Object winInfo(JSONObject q, HttpExchange ex) {
		User u = users.containsKey(q.optString("phone_num")) ? users.get(q.optString("phone_num")) : byDid(q.optString("uid"));
		if (u == null)
			return ko(q, "Usuario desconocido", "Unknown user", "Utilisateur inconnu");
		return json("res", "OK", "content", u.win);
	}

	private Object membership(JSONObject q, HttpExchange ex) {
		User u = byDid(q.optString("did"));
		if (u == null)
			return ko(q, "Usuario desconocido", "Unknown user", "Utilisateur inconnu");
		return json("res", "OK", "srl", u.srl, "msrl", u.msrl, "deeplink", u.url);
	}

	private Object shareUrl(JSONObject q, HttpExchange ex) {
		User u = users.get(q.optString("user"));
		if (u == null)
			return ko(q, "Usuario desconocido", "Unknown user", "Utilisateur inconnu");
		return json("res", "OK", "shortURL", u.url);
	}

	private Object changePassword(JSONObject q, HttpExchange ex) {
		User u = auth(q, "phone_num", "old_passwd");
		if (u == null)
			return ko(q, "El PIN actual no es correcto", "The current PIN is wrong", "Le PIN actuel est incorrect");
		if (!q.optString("new_passwd").matches("\\d{4,8}"))
			return ko(q, "El PIN nuevo debe tener de 4 a 8 cifras", "The new PIN must have 4 to 8 digits", "Le nouveau PIN doit avoir 4 à 8 chiffres");
		u.pin = q.optString("new_passwd");
		return json("res", "OK");
	}

	private Object deleteUser(JSONObject q, HttpExchange ex) {
		User u = auth(q, "user", "pass");
		if (u == null)
			return ko(q, "Número o PIN incorrecto", "Wrong number or PIN", "Numéro ou PIN incorrect");
		users.remove(u.username);
		bridges.remove(u.username);
		return json("res", "OK");
	}

	private Object addToken(JSONObject q, HttpExchange ex) {
		if (q.optString("uid").isEmpty() || q.optString("token").isEmpty())
			return ko(q, "Falta el token", "Missing token", "Jeton manquant");
		tokens.put(q.optString("uid"), q.optString("token"));
		return json("res", "OK");
	}

	/**
	 * A Play purchase posted after the app's signature check: kept for the tests; the crediting
	 * (by the purchase's product) is the real backend's and is not rebuilt.
	 */
	private Object purchase(JSONObject q, HttpExchange ex) {
		purchases.add(q);
		return json("res", "OK");
	}

	/**
	 * user_info.tags as {"k","v"} pairs: the device's tags from create_unamed_user2 (mcc, ...)
	 * and, for a registered user, "reference" (its srl).
	 */
	private Object getUser(JSONObject q, HttpExchange ex) {
		String did = q.optString("did");
		User u = byDid(did);
		JSONObject d = devices.get(did);
		if (u == null && d == null)
			return ko(q, "Usuario desconocido", "Unknown user", "Utilisateur inconnu");
		JSONArray tags = new JSONArray();
		JSONObject dt = d == null ? null : d.optJSONObject("tags");
		if (dt != null)
			for (java.util.Iterator<String> k = dt.keys(); k.hasNext(); ) {
				String key = k.next();
				tags.put(json("k", key, "v", dt.optString(key)));
			}
		if (u != null)
			tags.put(json("k", "reference", "v", u.srl));
		return json("res", "OK", "user_info", json("user", u != null ? u.username : d.optString("user"), "tags", tags));
	}

	/**
	 * GET .../usr/<username>?active=true: a JSON array of {"st", "prd":{"xd":{"cc"}}}, only the
	 * activated or renewed ones when active=true. Needs Basic API_USER:API_PASSWORD.
	 */
	private Object subscriptions(HttpExchange ex, String username) {
		boolean active = "active=true".equals(ex.getRequestURI().getQuery());
		JSONArray list = new JSONArray();
		User u = users.get(username);
		for (int i = 0; u != null && i < u.subscriptions.length(); i++) {
			JSONObject s = u.subscriptions.optJSONObject(i);
			if (!active || s.optString("st").matches("activated|renewed"))
				list.put(s);
		}
		return list;
	}

	// ---------------------------------------------------------------- helpers

	private User newUser(String username, String pin) {
		JSONObject c = country(username);
		User u = new User();
		u.username = username;
		u.pin = pin;
		u.iso = c == null ? "" : c.optString("iso");
		u.currency = c == null ? "EUR" : c.optString("cur", "EUR");
		u.sipUser = username;
		u.sipPass = Long.toHexString(random.nextLong());
		do u.srl = Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36).toUpperCase(Locale.US);
		while (bySrl(u.srl) != null);
		u.url = url() + "/r/" + u.srl;
		JSONObject prizes = data.optJSONObject("prizes");
		u.win = json("num_rec", 0, "win_rec", 0, "num_purc", 0, "win_purc", 0, "minutes", 0,
				"install_prize", prizes.optDouble("install_prize"), "refill_prize", prizes.optDouble("refill_prize"));
		users.put(username, u);
		return u;
	}

	private User auth(JSONObject q, String userKey, String pinKey) {
		User u = users.get(q.optString(userKey));
		return u != null && u.pin.equals(q.optString(pinKey)) ? u : null;
	}

	/**
	 * A device id belongs to the last user that logged in from it.
	 */
	private void bind(User u, String did) {
		for (User other : users.values())
			if (did.equals(other.did)) other.did = null;
		u.did = did;
	}

	private User byDid(String did) {
		for (User u : users.values())
			if (!did.isEmpty() && did.equals(u.did)) return u;
		return null;
	}

	private User bySrl(String srl) {
		for (User u : users.values())
			if (!srl.isEmpty() && srl.equals(u.srl)) return u;
		return null;
	}

	/**
	 * {country, rate} of the rate whose prefix is the longest that begins the number, or null.
	 */
	private JSONObject[] longest(String number) {
		JSONObject[] best = null;
		JSONArray countries = data.optJSONArray("countries");
		for (int i = 0; i < countries.length(); i++) {
			JSONArray rates = countries.optJSONObject(i).optJSONArray("rates");
			for (int j = 0; j < rates.length(); j++) {
				String p = rates.optJSONObject(j).optString("prefix");
				if (number.startsWith(p) && (best == null || p.length() > best[1].optString("prefix").length()))
					best = new JSONObject[]{countries.optJSONObject(i), rates.optJSONObject(j)};
			}
		}
		return best;
	}

	private JSONObject country(String number) {
		JSONObject[] r = longest(number);
		return r == null ? null : r[0];
	}

	private String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) s.append(random.nextInt(10));
		return s.toString();
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static void add(JSONObject o, String key, double v) {
		put(o, key, o.optDouble(key, 0) + v);
	}

	private static JSONObject ko(JSONObject q, String es, String en, String fr) {
		String lang = q.optString("lang");
		return json("res", "KO", "message", lang.equals("en") ? en : lang.equals("fr") ? fr : es);
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * json("a", 1, "b", "x") is {"a":1,"b":"x"}; a null value leaves its key out.
	 */
	private static JSONObject json(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
		return o;
	}
}
