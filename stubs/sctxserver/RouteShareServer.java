// Stand-in for the route-sharing server: a small working HTTP server on 127.0.0.1 that keeps
// orders in memory, stores what the driver uploads, answers the passenger, plans pre-trip route
// choices and relays messages and push events between the two roles of an order.
// Wire format: every request is a POST of a small JSON object, every answer a JSON object with
// "code" (0 = success) and "msg".
package sctxserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.RouteSearch;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RouteShareServer {
	static final int OK = 0;
	static final int NO_DATA = 2001;        // nothing stored yet for the order
	static final int NOT_FOUND = 2002;      // no such route choice
	static final int BAD_REQUEST = 4000;
	static final int PASSENGER = 0, DRIVER = 1;
	private static final long POLL_WAIT = 1500;     // a poll is held this long when no event waits

	private final HttpServer http;
	private final ExecutorService workers = Executors.newCachedThreadPool();
	private final Map<String, Order> orders = new HashMap<>();
	private int nextRouteId = 1;

	private RouteShareServer(HttpServer http) {
		this.http = http;
	}

	public static RouteShareServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final RouteShareServer server = new RouteShareServer(http);
		http.createContext("/", server::handle);
		http.setExecutor(server.workers);
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		workers.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject reply;
		try {
			JSONObject body = new JSONObject(read(exchange.getRequestBody()));
			reply = answer(exchange.getRequestURI().getPath(), body);
		} catch (Exception e) {
			reply = result(BAD_REQUEST, String.valueOf(e));
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject answer(String path, JSONObject body) throws JSONException, InterruptedException {
		Order order = order(body.getString("order"));
		switch (path) {
			case "/snapshot":
				return order.snapshot(body);
			case "/track":
				return order.track(body);
			case "/location":
				return order.location(body);
			case "/passenger":
				return order.passengerPosition();
			case "/route":
				return order.routeResult(body.optString("routeTs"), body.optString("trafficTs"),
						body.optBoolean("trace") && body.optInt("state") == 3, body.optLong("serviceTime"));
			case "/change":
				return order.change(body);
			case "/plan":
				return order.plan(point(body.getJSONArray("start")), point(body.getJSONArray("end")));
			case "/choose":
				return order.choose(body.getString("routeId"));
			case "/bind":
				return order.bind();
			case "/message":
				return order.message(body);
			case "/history":
				return order.history(body.getLong("from"), body.getLong("to"));
			case "/poll":
				return order.poll(body.getInt("role"));
			default:
				return result(BAD_REQUEST, "unknown path " + path);
		}
	}

	private synchronized Order order(String orderId) {
		if (orderId.isEmpty()) {
			throw new IllegalArgumentException("no order id");
		}
		Order order = orders.get(orderId);
		if (order == null) {
			order = new Order();
			orders.put(orderId, order);
		}
		return order;
	}

	private synchronized String newRouteId() {
		return String.valueOf(nextRouteId++);
	}

	/** One order: what the driver uploaded, the passenger's position and choice, pending pushes. */
	private class Order {
		int state;
		JSONArray position;             // driver's latest position [lat, lng]
		double bearing;
		int distance, time, toll, lights;
		String driverStamp;             // time of the latest driver position
		JSONArray route;                // route points, flat [lat, lng, lat, lng, ...]
		String routeId;
		JSONArray routes;               // route list as uploaded
		String routeStamp;
		String traffic, trafficStamp;
		String wayPoints;               // way points / users text as uploaded
		final List<double[]> history = new ArrayList<>();     // {lat, lng, time}
		JSONArray passenger;            // passenger's latest position
		final Map<String, JSONObject> choices = new LinkedHashMap<>();
		String chosenRouteId;
		@SuppressWarnings("unchecked")
		final List<JSONObject>[] events = new List[] {new ArrayList<JSONObject>(), new ArrayList<JSONObject>()};
		long lastStamp;

		synchronized JSONObject snapshot(JSONObject body) throws JSONException {
			state = body.optInt("state");
			if (body.has("pos")) {
				addHistory(body.getJSONArray("pos"));
			}
			return result(OK, "ok");
		}

		synchronized JSONObject track(JSONObject body) throws JSONException {
			long now = System.currentTimeMillis();
			state = body.optInt("state");
			boolean newRoute = false;
			if (body.has("route")) {
				JSONArray points = body.getJSONArray("route");
				String id = body.optString("routeId", null);
				JSONArray list = body.optJSONArray("routes");
				if (route == null || !same(route, points) || !Objects.equals(routeId, id) || !same(routes, list)) {
					route = points;
					routeId = id;
					routes = list;
					routeStamp = stamp(now);
					newRoute = true;
				}
			}
			if (body.has("traffic") && (newRoute || !body.getString("traffic").equals(traffic))) {
				traffic = body.getString("traffic");
				trafficStamp = stamp(now);
			}
			if (body.has("ways")) {
				wayPoints = body.getString("ways");
			}
			distance = body.optInt("dist");
			time = body.optInt("time");
			toll = body.optInt("toll");
			lights = body.optInt("lights");
			if (body.has("pos")) {
				position = body.getJSONArray("pos");
				bearing = body.optDouble("bearing", 0);
				driverStamp = format(now);
				addHistory(position);
			}
			if (newRoute) {
				push(PASSENGER, new JSONObject().put("e", "0_2"));
			} else if (position != null) {
				// position only: the passenger gets the result without route and traffic
				JSONObject result = routeResult(routeStamp, trafficStamp, false, 0);
				push(PASSENGER, new JSONObject().put("e", "0_1").put("t", 20001).put("r", result));
			}
			return result(OK, "ok");
		}

		synchronized JSONObject location(JSONObject body) throws JSONException {
			JSONArray point = body.getJSONArray("pos");
			if (body.getInt("role") == DRIVER) {
				addHistory(point);
			} else {
				passenger = point;
				push(DRIVER, new JSONObject().put("e", "0_3").put("t", 20019).put("r", new JSONObject().put("pos", point)));
			}
			return result(OK, "ok");
		}

		synchronized JSONObject passengerPosition() throws JSONException {
			if (passenger == null) {
				return result(NO_DATA, "no passenger position");
			}
			return result(OK, "ok").put("pos", passenger);
		}

		/** The passenger's route result; route, route list and passed trace only when newer than routeTs. */
		synchronized JSONObject routeResult(String routeTs, String trafficTs, boolean withTrace, long serviceTime)
				throws JSONException {
			if (position == null) {
				return result(NO_DATA, "no data for the order");
			}
			JSONObject result = result(OK, "ok");
			result.put("status", state).put("pos", position).put("bearing", bearing)
					.put("dist", distance).put("time", time).put("driverTs", driverStamp).putOpt("ways", wayPoints);
			if (route != null && newer(routeStamp, routeTs)) {
				result.put("route", route).put("routeTs", routeStamp).put("requestTs", routeTs)
						.putOpt("routes", routes).put("toll", toll).put("lights", lights);
				if (withTrace) {
					JSONArray trace = new JSONArray();
					for (double[] point : history) {
						if (point[2] >= serviceTime) {
							trace.put(point[0]).put(point[1]);
						}
					}
					result.put("trace", trace);
				}
			}
			if (traffic != null && newer(trafficStamp, trafficTs)) {
				result.put("traffic", traffic).put("trafficTs", trafficStamp);
			}
			return result;
		}

		synchronized JSONObject change(JSONObject body) throws JSONException {
			String now = String.valueOf(System.currentTimeMillis());
			JSONObject change = new JSONObject();
			if (body.has("ways")) {
				change.put("ways", body.getJSONArray("ways")).put("waysTime", now);
			}
			if (body.has("points")) {
				change.put("points", body.getJSONArray("points")).put("pointsTime", now);
			}
			if (change.length() > 0) {
				push(DRIVER, new JSONObject().put("t", 20004).put("r", change));
			}
			return result(OK, "ok");
		}

		/** Pre-trip choices: the straight route and two detours, the first one selected. */
		synchronized JSONObject plan(LatLng from, LatLng to) throws JSONException {
			List<List<LatLng>> lines = Arrays.asList(RouteSearch.straightLine(Arrays.asList(from, to)),
					RouteSearch.detourLine(from, to, 1), RouteSearch.detourLine(from, to, 2));
			String[] labels = {"推荐", "备选一", "备选二"};
			choices.clear();
			chosenRouteId = null;
			JSONArray answer = new JSONArray();
			for (int i = 0; i < lines.size(); i++) {
				List<LatLng> line = lines.get(i);
				float length = RouteSearch.length(line);
				JSONArray points = new JSONArray();
				for (LatLng point : line) {
					points.put(point.latitude).put(point.longitude);
				}
				String id = newRouteId();
				// 绑路时交给司机的路线数据：导航能加载的字节，以 Base64 传输
				choices.put(id, new JSONObject().put("data", Base64.getEncoder().encodeToString(RouteSearch.encode(line)))
						.put("end", point(to)));
				answer.put(new JSONObject().put("id", id).put("distance", (int) length)
						.put("time", (int) (length / RouteSearch.DRIVE_SPEED)).put("toll", 0).put("lights", 0)
						.put("label", labels[i]).put("points", points).put("traffic", new JSONArray())
						.put("selected", i == 0));
			}
			return result(OK, "ok").put("routes", answer);
		}

		synchronized JSONObject choose(String id) throws JSONException {
			if (!choices.containsKey(id)) {
				return result(NOT_FOUND, "unknown route " + id);
			}
			chosenRouteId = id;
			return result(OK, "ok");
		}

		synchronized JSONObject bind() throws JSONException {
			if (chosenRouteId == null) {
				return result(NOT_FOUND, "no route chosen");
			}
			JSONObject choice = choices.get(chosenRouteId);
			return result(OK, "ok").put("routeId", chosenRouteId).put("mode", 2)
					.put("data", choice.get("data")).put("end", choice.get("end"));
		}

		synchronized JSONObject message(JSONObject body) throws JSONException {
			push(body.getInt("to"), new JSONObject().put("t", body.getInt("type")).put("m", body.getString("text")));
			return result(OK, "ok");
		}

		synchronized JSONObject history(long from, long to) throws JSONException {
			JSONArray points = new JSONArray();
			for (double[] point : history) {
				if (point[2] >= from && point[2] <= to) {
					points.put(point[0]).put(point[1]).put((long) point[2]);
				}
			}
			return result(OK, "ok").put("points", points);
		}

		/** Long poll: waits up to POLL_WAIT for events of the role, then hands over all of them. */
		synchronized JSONObject poll(int role) throws JSONException, InterruptedException {
			List<JSONObject> queue = events[role];
			long deadline = System.currentTimeMillis() + POLL_WAIT;
			long left;
			while (queue.isEmpty() && (left = deadline - System.currentTimeMillis()) > 0) {
				wait(left);
			}
			JSONArray answer = new JSONArray(queue);
			queue.clear();
			return result(OK, "ok").put("events", answer);
		}

		/** Queues an event; an older event of the same name ("0_1" ...) is replaced by the new one. */
		private void push(int role, JSONObject event) {
			String name = event.optString("e", null);
			if (name != null) {
				for (Iterator<JSONObject> it = events[role].iterator(); it.hasNext(); ) {
					if (name.equals(it.next().optString("e", null))) {
						it.remove();
					}
				}
			}
			events[role].add(event);
			notifyAll();
		}

		private void addHistory(JSONArray point) throws JSONException {
			history.add(new double[] {point.getDouble(0), point.getDouble(1), System.currentTimeMillis()});
		}

		/** A new time stamp, one second after the last one at least, so that each change has its own. */
		private String stamp(long now) {
			lastStamp = Math.max(now / 1000 * 1000, lastStamp + 1000);
			return format(lastStamp);
		}
	}

	private static boolean newer(String stamp, String than) {
		try {
			return than == null || than.isEmpty() || Long.parseLong(stamp) > Long.parseLong(than);
		} catch (NumberFormatException e) {
			return true;
		}
	}

	private static boolean same(JSONArray a, JSONArray b) {
		return a == null ? b == null : b != null && a.toString().equals(b.toString());
	}

	/** "yyyyMMddHHmmss" in UTC, as the client parses it */
	private static String format(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	private static LatLng point(JSONArray point) throws JSONException {
		return new LatLng(point.getDouble(0), point.getDouble(1));
	}

	private static JSONArray point(LatLng point) throws JSONException {
		return new JSONArray().put(point.latitude).put(point.longitude);
	}

	private static JSONObject result(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("msg", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
