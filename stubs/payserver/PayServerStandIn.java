// Stand-in for the pay SDK's server (the v5 HTTP API that InternetSend posts to) and for the ShenZhouFu card gateway:
// an HTTP server on 127.0.0.1 that checks the token and json_data signs against the secret of each app key it is told,
// makes orders (order ids, an RSA key and partner id, card keys and merchant ids, UnionPay order xml), keeps saves in
// memory by key and version, and pays a card order only when a test sets it to (default: unpaid).
package payserver;

import com.ck.android.app.tools.Base64;
import com.ck.android.app.tools.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayServerStandIn {
	private static class Order {
		String app, money, type, key, merId, state = "new";
	}

	private final HttpServer server;
	private final Map<String, String> secrets = new ConcurrentHashMap<String, String>();
	private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	private final Map<String, LinkedHashMap<String, String>> storage = new HashMap<String, LinkedHashMap<String, String>>();
	private final SecureRandom random = new SecureRandom();
	private final KeyPair rsa;
	private final String partner = "2088" + digits(12), szfMerId = digits(6), unionMerId = "898" + digits(12);
	private int orderSeq;
	private volatile boolean cardGatewayPays;

	private PayServerStandIn(String appKey, String secretKey) throws IOException {
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			rsa = gen.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		secrets.put(appKey, secretKey);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v5/", ex -> {
			String path = ex.getRequestURI().getPath().substring(4);
			Map<String, Object> answer = new HashMap<String, Object>();
			answer.put("status", "ok");
			try {
				answer.put("data", api(path, readForm(ex)));
			} catch (Exception e) {
				answer.put("status", "error");
				answer.put("data", e instanceof IllegalStateException ? e.getMessage() : "bad request: " + e);
			}
			reply(ex, new JSONObject(answer).toString());
		});
		server.createContext("/szf/pay", ex -> reply(ex, cardGateway(readForm(ex).get("requestData"))));
		server.start();
	}

	public static PayServerStandIn start(String appKey, String secretKey) throws IOException {
		return new PayServerStandIn(appKey, secretKey);
	}

	public void addApp(String appKey, String secretKey) {
		secrets.put(appKey, secretKey);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v5/";
	}

	public String cardGatewayUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/szf/pay";
	}

	public void setCardGatewayPays(boolean pays) {
		cardGatewayPays = pays;
	}

	public void stop() {
		server.stop(0);
	}

	private Object api(String path, Map<String, String> form) throws Exception {
		// token = Base64(appKey.md5(ts+appKey+secret)[0,16].ts)
		String[] token = new String(Base64.decode(form.get("token")), StandardCharsets.UTF_8).split("\\.");
		String app = token[0], secret = secrets.get(app);
		check(secret != null, "unknown app key");
		check(Util.getMd5(token[2] + app + secret).substring(0, 16).equals(token[1]), "bad token sign");
		if (path.equals("unit/serverTime")) {
			return System.currentTimeMillis() / 1000;
		}
		if (path.equals("unit/switchConfig")) {
			return new JSONObject().put("general", "1").put("heartbeat", "300").put("storage", "1");
		}
		// json_data = ckEncode(Base64(JSON))，sign = md5(md5(按key排序的其余值) + secret)
		JSONObject in = new JSONObject(new String(Base64.decode(Util.ckDecode(form.get("json_data"))), StandardCharsets.UTF_8));
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = in.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		keys.remove("sign");
		Collections.sort(keys);
		StringBuilder values = new StringBuilder();
		for (String k : keys) {
			values.append(in.isNull(k) ? "null" : in.getString(k));
		}
		check(Util.getMd5(Util.getMd5(values.toString()) + secret).equals(in.optString("sign")), "bad sign");

		if (path.equals("Order/getOrderId")) {
			return newOrder(app, in);
		}
		if (path.equals("Order/cancelOrder")) {
			order(app, in.getString("order_id")).state = "cancelled";
			return "cancelled";
		}
		if (path.equals("Order/record")) {
			return new JSONObject().put("url", baseUrl() + "Order/recordPage?app=" + app);
		}
		if (path.equals("user/logout")) {
			return "logged out";
		}
		if (path.startsWith("storage/")) {
			return storage(path.substring(8), app + "/" + in.getString("key"), in);
		}
		throw new IllegalStateException("unknown api " + path);
	}

	private synchronized Object newOrder(String app, JSONObject in) throws Exception {
		Order o = new Order();
		o.app = app;
		o.money = in.getString("money");
		o.type = in.getString("order_type");
		String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", ++orderSeq);
		JSONObject data = new JSONObject().put("order_id", id);
		if (o.type.equals("10")) {
			data.put("expand01", encoded(Base64.encode(rsa.getPrivate().getEncoded())));
			data.put("expand02", encoded(partner));
		} else if (o.type.equals("96")) {
			o.key = digits(16);
			o.merId = szfMerId;
			data.put("expand01", encoded(o.key));
			data.put("expand02", encoded(o.merId));
		} else if (o.type.equals("50")) {
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\" version=\"1.0.0\">"
					+ "<merchantId>" + unionMerId + "</merchantId><merchantOrderId>" + id + "</merchantOrderId>"
					+ "<merchantOrderTime>" + id.substring(0, 14) + "</merchantOrderTime>"
					+ "<merchantOrderAmt>" + new BigDecimal(o.money).movePointRight(2).intValueExact() + "</merchantOrderAmt>"
					+ "<merchantOrderDesc>" + in.getString("product_name") + "</merchantOrderDesc></upomp>";
			data.put("order_expand", Base64.encode(xml.getBytes(StandardCharsets.UTF_8)));
		} else {
			throw new IllegalStateException("unknown order_type " + o.type);
		}
		orders.put(id, o);
		return data;
	}

	private synchronized Object storage(String action, String key, JSONObject in) throws Exception {
		LinkedHashMap<String, String> versions = storage.get(key);
		if (action.equals("archive") || action.equals("save")) {
			if (versions == null) {
				storage.put(key, versions = new LinkedHashMap<String, String>());
			}
			String version = in.getString("version");
			versions.remove(version);
			versions.put(version, in.getString("data"));
			return version;
		}
		check(versions != null && !versions.isEmpty(), "unknown key");
		if (action.equals("getList")) {
			return new JSONArray(versions.keySet());
		}
		if (action.equals("getLastestData")) {
			String last = new ArrayList<String>(versions.keySet()).get(versions.size() - 1);
			return new JSONObject().put("version", last).put("data", versions.get(last));
		}
		String version = in.getString("version");
		check(versions.containsKey(version), "unknown version");
		if (action.equals("getdata")) {
			return versions.get(version);
		}
		if (action.equals("delete")) {
			versions.remove(version);
			return version;
		}
		throw new IllegalStateException("unknown api storage/" + action);
	}

	private String cardGateway(String requestData) {
		JSONObject answer = new JSONObject();
		try {
			JSONObject in = new JSONObject(requestData);
			Order o = orders.get(in.getString("orderId"));
			String reason = null;
			if (o == null || o.key == null) {
				reason = "unknown order";
			} else if (!o.merId.equals(in.getString("merId")) || !Util.getMd5(o.merId + in.getString("orderId")
					+ in.getString("payMoney") + in.getString("cardNum") + in.getString("cardPwd") + o.key)
					.equals(in.getString("md5String"))) {
				reason = "bad sign";
			} else if (!cardGatewayPays) {
				reason = "unpaid";
			}
			if (reason == null) {
				o.state = "paid";
			}
			answer.put("status", reason == null ? "ok" : "fail").put("data", reason == null ? "paid" : reason);
		} catch (Exception e) {
			return "{\"status\":\"fail\",\"data\":\"bad request\"}";
		}
		return answer.toString();
	}

	private Order order(String app, String id) {
		Order o = orders.get(id);
		check(o != null && o.app.equals(app), "unknown order");
		return o;
	}

	private static void check(boolean ok, String reason) {
		if (!ok) {
			throw new IllegalStateException(reason);
		}
	}

	private static String encoded(String s) {
		return Base64.encode(Util.ckEncode(s).getBytes(StandardCharsets.UTF_8));
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange ex, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
