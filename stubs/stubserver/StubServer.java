package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * A replacement for the outside servers this project calls, none of which can be had here: the
 * game platform's API (NetHandler), JoyAd's ad server and the Facebook Graph endpoints JoySdk
 * calls. It listens on 127.0.0.1 at a free port; start points the JVM's standard proxy settings
 * (http.proxyHost, http.proxyPort) at it, so the code's host names stay, and it routes each
 * request by its Host. Every answer is computed from the request and the state that a run builds
 * through this class's own calls.
 */
public class StubServer implements HttpHandler {
	public static final String PLATFORM_HOST = "sdk.zenranex.example";
	public static final String GRAPH_HOST = "graph.facebook.com";
	public static final String AD_HOST_SUFFIX = ".adserver.example";

	private final HttpServer mServer;
	private int mNextId = 1;

	/** Platform: "type:thirdid" to user, device to guest user, user to session, orders by id. */
	private final Map<String, String> mThirdUsers = new HashMap<String, String>();
	private final Map<String, String> mGuests = new HashMap<String, String>();
	private final Map<String, String> mSessions = new HashMap<String, String>();
	private final Map<String, Map<String, String>> mOrders = new HashMap<String, Map<String, String>>();
	private final Set<String> mPaidMyCardAuths = new HashSet<String>();

	/** Ad server: app id to app key, and the ads handed out. */
	private final Map<String, String> mAdApps = new HashMap<String, String>();
	private final Set<String> mAds = new HashSet<String>();

	/** Graph: token to user, user to name, user to friends. */
	private final Map<String, String> mFbTokens = new HashMap<String, String>();
	private final Map<String, String> mFbNames = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> mFbFriends = new HashMap<String, List<String>>();

	private StubServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** Starts a server with no state and points the JVM's HTTP proxy at it. */
	public static StubServer start() throws IOException {
		StubServer server = new StubServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.mServer.getAddress().getPort()));
		return server;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** MyCard's side: the user has paid the trade of this auth code. */
	public synchronized void markMyCardPaid(String mycardauth) {
		mPaidMyCardAuths.add(mycardauth);
	}

	/** Every session ends, as when the server expires them. */
	public synchronized void endSessions() {
		mSessions.clear();
	}

	public synchronized void addAdApp(String appId, String appKey) {
		mAdApps.put(appId, appKey);
	}

	public synchronized void addFacebookUser(String userId, String name, String token) {
		mFbNames.put(userId, name);
		if (token != null) {
			mFbTokens.put(token, userId);
		}
	}

	public synchronized void addFacebookFriend(String userId, String friendId) {
		if (!mFbFriends.containsKey(userId)) {
			mFbFriends.put(userId, new ArrayList<String>());
		}
		mFbFriends.get(userId).add(friendId);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		URI uri = exchange.getRequestURI();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		Map<String, String> raw = form(uri.getRawQuery());
		raw.putAll(form(body));
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : raw.entrySet()) {
			params.put(entry.getKey(), URLDecoder.decode(entry.getValue(), "UTF-8"));
		}
		try {
			if (PLATFORM_HOST.equals(host) && uri.getPath().startsWith("/api/")) {
				sendJson(exchange, 200, platform(uri.getPath().substring("/api/".length()), params));
			} else if (GRAPH_HOST.equals(host)) {
				graph(exchange, host, uri.getPath(), params);
			} else if (host.endsWith(AD_HOST_SUFFIX)) {
				ad(exchange, host, uri.getPath(), params, raw.get("data"));
			} else {
				send(exchange, 404, "text/plain", ("No such host: " + host).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			sendJson(exchange, 400, json("code", 0, "message", String.valueOf(e)));
		}
	}

	private JSONObject platform(String action, Map<String, String> p) {
		if ("init".equals(action)) {
			if (empty(p.get("gameid")) || empty(p.get("channel"))) {
				return json("code", 0, "message", "gameid and channel are required");
			}
			return json("code", 1, "gameid", p.get("gameid"), "channel", p.get("channel"));
		}
		if ("login".equals(action)) {
			if (empty(p.get("thirdid"))) {
				return json("code", 0, "message", "thirdid is required");
			}
			String key = p.get("type") + ":" + p.get("thirdid");
			if (!mThirdUsers.containsKey(key)) {
				mThirdUsers.put(key, newId("U"));
			}
			String user = mThirdUsers.get(key);
			String session = newId("S");
			mSessions.put(user, session);
			return json("code", 1, "userid", user, "session", session, "channel", p.get("channel"), "accountid", user);
		}
		String user = sessionUser(p);
		if (user == null) {
			return json("code", 0, "message", "invalid session");
		}
		if ("bind".equals(action)) {
			String key = p.get("type") + ":" + p.get("thirdid");
			if (mThirdUsers.containsKey(key) && !user.equals(mThirdUsers.get(key))) {
				return json("code", 9, "message", "this account is bound to another user");
			}
			for (Map.Entry<String, String> entry : mThirdUsers.entrySet()) {
				if (entry.getKey().startsWith(p.get("type") + ":") && entry.getValue().equals(user)) {
					return json("code", 10, "message", "this user has an account of this type already");
				}
			}
			mThirdUsers.put(key, user);
			return json("code", 1, "userid", user, "isbind", 1);
		}
		if ("middleorder".equals(action)) {
			if (empty(p.get("sku")) || empty(p.get("price"))) {
				return json("code", 2, "message", "sku and price are required");
			}
			return json("code", 1, "order", newOrder(user, "middle", p.get("sku")));
		}
		if ("googleorder".equals(action) || "mycardorder".equals(action)) {
			Map<String, String> middle = mOrders.get(p.get("middleorder"));
			if (middle == null || !user.equals(middle.get("user")) || !"middle".equals(middle.get("kind"))) {
				return json("code", 2, "message", "unknown middle order");
			}
			if ("googleorder".equals(action)) {
				return json("code", 1, "order", newOrder(user, "google", middle.get("sku")));
			}
			String order = newOrder(user, "mycard", middle.get("sku"));
			mOrders.get(order).put("mycardauth", newId("AUTH"));
			mOrders.get(order).put("mycardtradeseq", newId("T"));
			return json("code", 1, "message", "order created", "order", order, "mycardauth",
					mOrders.get(order).get("mycardauth"), "mycardtradeseq", mOrders.get(order).get("mycardtradeseq"));
		}
		Map<String, String> order = mOrders.get(p.get("order"));
		if (order == null || !user.equals(order.get("user")) || order.containsKey("verified")) {
			return json("code", 2, "message", "no such order waiting for this user");
		}
		if ("verifygoogle".equals(action) && "google".equals(order.get("kind"))) {
			JSONObject purchase;
			try {
				purchase = new JSONObject(p.get("purchasedata"));
			} catch (Exception e) {
				return json("code", 2, "message", "purchase data is not JSON");
			}
			if (!order.get("sku").equals(purchase.optString("productId"))
					|| !p.get("order").equals(purchase.optString("developerPayload"))) {
				return json("code", 3, "message", "the purchase is not this order's");
			}
		} else if (!("verifymycard".equals(action) && "mycard".equals(order.get("kind"))
				&& order.get("mycardauth").equals(p.get("mycardauth")) && mPaidMyCardAuths.contains(p.get("mycardauth")))) {
			return json("code", 3, "message", "the order is not paid");
		}
		order.put("verified", "1");
		return json("code", 1, "order", p.get("order"), "sku", order.get("sku"));
	}

	/** The session's user; without a user id, the device's guest user; null for a bad session. */
	private String sessionUser(Map<String, String> p) {
		String user = p.get("userid");
		if (empty(user)) {
			if (empty(p.get("deviceid"))) {
				return null;
			}
			if (!mGuests.containsKey(p.get("deviceid"))) {
				mGuests.put(p.get("deviceid"), newId("U"));
			}
			return mGuests.get(p.get("deviceid"));
		}
		return p.get("session") != null && p.get("session").equals(mSessions.get(user)) ? user : null;
	}

	private String newOrder(String user, String kind, String sku) {
		String id = newId(kind.substring(0, 1).toUpperCase());
		Map<String, String> order = new HashMap<String, String>();
		order.put("user", user);
		order.put("kind", kind);
		order.put("sku", sku);
		mOrders.put(id, order);
		return id;
	}

	private void graph(HttpExchange exchange, String host, String path, Map<String, String> p) throws Exception {
		// Reads the token only from the access_token parameter, where Graph also takes it from an
		// Authorization header.
		String user = mFbTokens.get(p.get("access_token"));
		if (user == null) {
			sendJson(exchange, 400, graphError(190, "OAuthException", "Invalid OAuth access token."));
		} else if ("/me".equals(path)) {
			sendJson(exchange, 200, json("id", user, "name", mFbNames.get(user)));
		} else if ("/me/friends".equals(path)) {
			List<String> friends = mFbFriends.containsKey(user) ? mFbFriends.get(user) : new ArrayList<String>();
			int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : 25;
			int offset = p.containsKey("offset") ? Integer.parseInt(p.get("offset")) : 0;
			List<JSONObject> data = new ArrayList<JSONObject>();
			for (int i = offset; i < Math.min(friends.size(), offset + limit); i++) {
				data.add(json("id", friends.get(i), "name", mFbNames.get(friends.get(i))));
			}
			// Paging links use http, where Graph links only over https.
			String link = "http://" + host + "/me/friends?access_token=" + URLEncoder.encode(p.get("access_token"), "UTF-8")
					+ "&limit=" + limit + "&offset=";
			JSONObject paging = json();
			if (offset + limit < friends.size()) {
				paging.putOpt("next", link + (offset + limit));
			}
			if (offset > 0) {
				paging.putOpt("previous", link + Math.max(0, offset - limit));
			}
			sendJson(exchange, 200, json("data", data, "paging", paging, "summary", json("total_count", friends.size())));
		} else if ("/me/feed".equals(path) || "/me/photos".equals(path)) {
			String field = "/me/feed".equals(path) ? "link" : "url";
			if (empty(p.get(field))) {
				sendJson(exchange, 400, graphError(100, "OAuthException", "(#100) The parameter " + field + " is required"));
				return;
			}
			String postId = user + "_" + newId("");
			sendJson(exchange, 200, "/me/feed".equals(path) ? json("id", postId) : json("id", newId(""), "post_id", postId));
		} else {
			sendJson(exchange, 400, graphError(2500, "OAuthException", "Unknown path components: " + path));
		}
	}

	private static JSONObject graphError(int code, String type, String message) {
		return json("error", json("message", message, "type", type, "code", code));
	}

	private void ad(HttpExchange exchange, String host, String path, Map<String, String> p, String rawData)
			throws Exception {
		if (path.startsWith("/ad/")) {
			BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < image.getWidth(); x++) {
				for (int y = 0; y < image.getHeight(); y++) {
					image.setRGB(x, y, new Color(30, 110, 200).getRGB());
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(exchange, 200, "image/png", png.toByteArray());
			return;
		}
		if (path.startsWith("/apk/")) {
			send(exchange, 200, "application/vnd.android.package-archive", ("apk of " + path).getBytes("UTF-8"));
			return;
		}
		String appKey = mAdApps.get(p.get("appid"));
		if (appKey == null || !md5(appKey + p.get("appid") + rawData).equals(p.get("sign"))) {
			sendJson(exchange, 200, json("code", 0, "message", "sign error"));
			return;
		}
		JSONObject data = new JSONObject(p.get("data"));
		String method = data.getString("method");
		if (path.endsWith("/Initialize.ashx") && "1".equals(method)) {
			sendJson(exchange, 200, json("code", 1));
		} else if (path.endsWith("/GetAdShow.ashx") && "2".equals(method)) {
			String adId = newId("AD");
			mAds.add(adId);
			sendJson(exchange, 200, json("code", 1, "adid", adId, "duration", "5", "link",
					base64("http://" + host + "/ad/" + adId + ".png")));
		} else if (path.endsWith("/GetAdDown.ashx") && "3".equals(method) && mAds.contains(data.optString("adid"))) {
			sendJson(exchange, 200, json("code", 1, "link", base64("http://" + host + "/apk/" + data.getString("adid") + ".apk")));
		} else {
			sendJson(exchange, 200, json("code", 0, "message", "bad request"));
		}
	}

	private String newId(String prefix) {
		return prefix + (mNextId++);
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	private static JSONObject json(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(map);
	}

	private static String base64(String text) throws IOException {
		return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	private static Map<String, String> form(String text) {
		Map<String, String> form = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				form.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** As the real servers answer, every character outside ASCII goes out escaped as \\uXXXX. */
	private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
		StringBuilder ascii = new StringBuilder();
		for (char c : json.toString().toCharArray()) {
			ascii.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		send(exchange, status, "application/json; charset=utf-8", ascii.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
