/*
 * Client for the route-sharing server: each request builds a JSON body and posts it over HTTP to
 * the URL in system property sctx.server on one daemon worker thread, then passes result, type,
 * code and message to the listener. Code -1 means a network, HTTP or parse failure. One long-poll
 * thread per role fetches pushed events and connection changes, which are also delivered on the
 * worker. A HandlerThread drives an optional fallback that periodically plans a local drive route.
 * e() stops polling, fallback and the worker, after which new requests are silently dropped.
 */
package com.amap.api.col._3nst;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.PassengerRouteManager;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.trace.SCTXTrace;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.trace.SCTXTraceResult;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

/**
 * 与路线共享服务器通信：请求以 JSON 经 HTTP 发往系统属性 sctx.server 指定的服务器（工作线程上），
 * 结果交给监听 a(result, type, code, message)，code 0 为成功；push 事件通过长轮询获取。
 */
public class up {
	/**
	 * Role values index the two-slot pollers array and are sent as the role field.
	 */
	private static final int PASSENGER = 0;
	private static final int DRIVER = 1;
	/** 连不上服务器（或未设置 sctx.server）时的错误码 */
	static final int NETWORK_ERROR = -1;
	/** 本地算路失败 */
	private static final int NO_ROUTE = 1001;
	/** 降级时本地算路的间隔，与乘客端默认刷新间隔相同 */
	private static final long FALLBACK_INTERVAL = 10000;
	private static final long POLL_RETRY_DELAY = 1000;

	private Context context;
	private PassengerRouteManager passengerManager;
	/**
	 * Volatile because the worker, poll and caller threads all read it.
	 */
	private volatile a listener;
	private volatile String orderId;
	/**
	 * A single thread runs requests one at a time in submission order; the daemon flag keeps it
	 * from holding the process open.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable task) {
			Thread thread = new Thread(task, "sctx-worker");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Poller[] pollers = new Poller[2];
	private HandlerThread fallbackThread;
	private Handler fallbackHandler;
	private volatile boolean fallbackOn;

	public up(Context context) {
		this.context = context;
	}

	/**
	 * A null context keeps the previous one; the manager is always replaced.
	 */
	public void a(Context context, PassengerRouteManager manager) {
		if (context != null) {
			this.context = context;
		}
		passengerManager = manager;
	}

	public void a(up.a listener) {
		this.listener = listener;
	}

	public void a(OrderProperty property) {
		if (property != null) {
			orderId = property.getOrderId();
		}
	}

	/** 注册订单并开始接收该角色（1 司机，0 乘客）的推送 */
	public synchronized void a(String orderId, int role) {
		// role must be 0 or 1; any running poller for that role is stopped first. The stored
		// orderId is also used by later relays and driver uploads.
		this.orderId = orderId;
		stopPolling(role);
		pollers[role] = new Poller(orderId, role);
		pollers[role].start();
	}

	/** 结束乘客的订单 */
	public void a() {
		// Stops the passenger poller and the fallback, leaving the driver poller running.
		stopPolling(PASSENGER);
		b();
	}

	/** 关闭降级 */
	public synchronized void b() {
		fallbackOn = false;
		if (fallbackHandler != null) {
			// Drops the queued periodic tick; a tick already running sees the cleared flag and
			// does not repost.
			fallbackHandler.removeCallbacksAndMessages(null);
		}
	}

	/** 是否已开启降级 */
	public boolean c() {
		return fallbackOn;
	}

	/** 开启降级：按间隔在本地规划司机位置到上车点（状态1、2）或目的地（状态3）的路线，结果为 20009 */
	public synchronized void d() {
		// Repeated calls while on do nothing.
		if (fallbackOn) {
			return;
		}
		fallbackOn = true;
		// The thread is created once and reused when fallback is switched on again.
		if (fallbackHandler == null) {
			fallbackThread = new HandlerThread("sctx-fallback");
			fallbackThread.start();
			fallbackHandler = new Handler(fallbackThread.getLooper());
		}
		final Handler handler = fallbackHandler;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (fallbackOn) {
					// The handler thread only schedules; the slow route planning runs on the
					// worker. The tick reposts itself every FALLBACK_INTERVAL while the flag stays
					// on.
					execute(new Runnable() {
						@Override
						public void run() {
							planFallbackRoute();
						}
					});
					handler.postDelayed(this, FALLBACK_INTERVAL);
				}
			}
		});
	}

	/** 停止一切：推送、降级、工作线程 */
	public synchronized void e() {
		stopPolling(PASSENGER);
		stopPolling(DRIVER);
		b();
		if (fallbackThread != null) {
			// Handler fields are cleared so a later d() builds a new thread.
			fallbackThread.quit();
			fallbackThread = null;
			fallbackHandler = null;
		}
		listener = null;
		// The worker cannot be restarted; execute ignores every later task.
		worker.shutdownNow();
	}

	/** 步行路线（不经服务器），结果为 20010，规划不出时结果为 null；第三个参数未用 */
	public void a(final LatLng from, final LatLng to, boolean flag) {
		execute(new Runnable() {
			@Override
			public void run() {
				WalkRouteResult result = null;
				if (from != null && to != null) {
					// Runs the search synchronously on the worker; a null endpoint skips it.
					result = new RouteSearch(context).calculateWalkRoute(toPoint(from), toPoint(to));
				}
				// A null result is reported with NO_ROUTE instead of 0.
				deliver(result, 20010, result != null ? 0 : NO_ROUTE, null);
			}
		});
	}

	public void a(final vs request) {
		send("/route", 20001, new Body() {
			@Override
			public JSONObject build() throws JSONException {
				// putOpt leaves out the user field when userId is null.
				return new JSONObject().put("order", request.orderId).put("type", request.orderType)
						.put("routeTs", request.routeTimeStamp).put("trafficTs", request.trafficTimeStamp)
						.put("serviceTime", request.serviceTime).put("trace", request.drawPassedTrace)
						.put("state", request.orderState).putOpt("user", request.userId);
			}
		}, new Reply() {
			@Override
			public Object parse(JSONObject answer) throws JSONException {
				return routeResult(answer);
			}
		});
	}

	/** 上传乘客位置 */
	public void a(String orderId, Inner_3dMap_location location) {
		uploadLocation(orderId, PASSENGER, location);
	}

	/** 乘客变更途经点/起终点 */
	public void a(final wq task) {
		// Type 0 sends without any listener callback.
		send("/change", 0, new Body() {
			@Override
			public JSONObject build() throws JSONException {
				ws change = task.change;
				// putOpt leaves out ways or points when that list is null.
				return new JSONObject().put("order", change.a).putOpt("ways", toJson(change.b))
						.putOpt("points", toJson(change.c));
			}
		}, null);
	}

	/** 乘客行前选中的路线 */
	public void a(final vq orderSelectInfo) {
		send("/choose", 20015, new Body() {
			@Override
			public JSONObject build() throws JSONException {
				return new JSONObject().put("order", orderSelectInfo.orderId)
						.put("routeId", orderSelectInfo.routeId).put("state", orderSelectInfo.orderState);
			}
		}, null);
	}

	/** 行前可选路线；失败时也交出结果（空路线列表）与错误码 */
	public void a(final vl selectRoute) {
		send("/plan", 20011, new Body() {
			@Override
			public JSONObject build() throws JSONException {
				return new JSONObject().put("order", selectRoute.orderId)
						.put("start", toJson(selectRoute.start)).put("end", toJson(selectRoute.end));
			}
		}, new Reply() {
			@Override
			public Object parse(JSONObject answer) throws JSONException {
				vo result = new vo();
				// send parses this reply even on failure, so a null answer or one without routes
				// gives an empty list.
				result.a = answer == null || !answer.has("routes") ? new ArrayList<tn>() : toRoutes(answer.getJSONArray("routes"));
				return result;
			}
		});
	}

	/** 司机上传订单快照 */
	public void a(final uq request) {
		send("/snapshot", 20007, new Body() {
			@Override
			public JSONObject build() throws JSONException {
				us snapshot = request.snapshot;
				JSONObject body = new JSONObject().put("order", snapshot.a).put("type", snapshot.b)
						.put("state", snapshot.c).putOpt("pos", toJson(snapshot.d)).put("time", snapshot.e);
				// Start and end are sent only when set.
				if (snapshot.g != null) {
					body.putOpt("start", toJson(snapshot.g.getCoordinate()));
				}
				if (snapshot.h != null) {
					body.putOpt("end", toJson(snapshot.h.getCoordinate()));
				}
				if (snapshot.i != null) {
					// Way points are reduced to their positions and flattened like any point list.
					List<LatLng> wayPoints = new ArrayList<>();
					for (tr wayPoint : snapshot.i) {
						wayPoints.add(wayPoint.getPosition());
					}
					body.put("ways", toJson(wayPoints));
				}
				return body;
			}
		}, null);
	}

	/** 司机查询乘客位置 */
	public void a(final wd request) {
		send("/passenger", 20019, new Body() {
			@Override
			public JSONObject build() throws JSONException {
				return new JSONObject().put("order", request.orderId);
			}
		}, new Reply() {
			@Override
			public Object parse(JSONObject answer) throws JSONException {
				return passengerPosition(answer);
			}
		});
	}

	/** 司机绑路：取乘客行前选中的路线；路线数据由服务器给出（Base64），原样交给导航 */
	public void a(final vh version) {
		send("/bind", 20013, new Body() {
			@Override
			public JSONObject build() throws JSONException {
				return new JSONObject().put("order", version.orderId).putOpt("sdk", version.routeSdkVersion)
						.putOpt("version", version.routeVersion);
			}
		}, new Reply() {
			@Override
			public Object parse(JSONObject answer) throws JSONException {
				vk result = new vk();
				// A missing field throws JSONException, which send reports as -1 with a null
				// result.
				result.a = answer.getString("routeId");
				result.c = answer.getInt("mode");
				result.e = Base64.decode(answer.getString("data"), Base64.DEFAULT);
				result.g = toPoint(answer.getJSONArray("end"));
				return result;
			}
		});
	}

	/** 司机服务中上传原始位置 */
	public void a(Inner_3dMap_location location) {
		uploadLocation(orderId, DRIVER, location);
	}

	/** 上传司机轨迹（同步），结果也以 20002 交给监听；发送成功返回 true */
	public boolean a(vw packageData) {
		// Posts on the caller's thread; only the listener callback goes to the worker.
		int code;
		String message;
		try {
			JSONObject answer = post("/track", toJson(packageData.track));
			code = answer.getInt("code");
			message = answer.optString("msg");
		} catch (Exception e) {
			code = NETWORK_ERROR;
			message = String.valueOf(e);
		}
		final int resultCode = code;
		final String resultMessage = message;
		execute(new Runnable() {
			@Override
			public void run() {
				deliver(null, 20002, resultCode, resultMessage);
			}
		});
		// True only when the server answered with code 0.
		return code == 0;
	}

	/** 给对方角色发通知，对方收到 20016 */
	public void b(String message, int type) {
		// Sender type 0, so the sender gets no callback.
		relay(message, type, 20016, 0);
	}

	/** 给对方角色发选路消息，对方收到 20008，发送方收到 20014 */
	public void c(String message, int type) {
		relay(message, type, 20008, 20014);
	}

	/** 历史轨迹查询（同步）；本服务器每单只有一条轨迹，不区分 serviceId */
	public static wc b(String orderId, long startTime, long endTime) {
		try {
			JSONObject answer = post("/history",
					new JSONObject().put("order", orderId).put("from", startTime).put("to", endTime));
			if (answer.getInt("code") != 0) {
				return null;
			}
			JSONArray flat = answer.getJSONArray("points");
			List<SCTXTraceLocation> points = new ArrayList<>();
			// Points come in groups of three numbers, of which the first two are used; a trailing
			// incomplete group is ignored. Example: 7 values give 2 points.
			for (int i = 0; i + 2 < flat.length(); i += 3) {
				points.add(new SCTXTraceLocation(flat.getDouble(i), flat.getDouble(i + 1)));
			}
			SCTXTraceResult trace = new SCTXTraceResult();
			trace.tracks = new ArrayList<>();
			trace.tracks.add(new SCTXTrace(points));
			wc result = new wc();
			result.f = trace;
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Listener: a(result, ...) for request and push results, a(String) for push event strings, f()
	 * when the push link comes up, g() when it drops.
	 */
	public interface a {
		void a(Object result, int requestType, int errorCode, String info);

		void a(String event);

		void f();

		void g();
	}

	/* ---------------------------------- 发送与回调 ---------------------------------- */

	private interface Body {
		JSONObject build() throws JSONException;
	}

	private interface Reply {
		Object parse(JSONObject answer) throws JSONException;
	}

	/** 在工作线程上发请求；type 不为 0 时把结果交给监听（失败时结果为 null，选路 20011 除外） */
	private void send(final String path, final int type, final Body body, final Reply reply) {
		execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				int code;
				String message;
				JSONObject answer = null;
				try {
					// An unset server, a non-200 status or an unparsable body all land in the
					// catch with code -1.
					answer = post(path, body.build());
					code = answer.getInt("code");
					message = answer.optString("msg");
				} catch (Exception e) {
					code = NETWORK_ERROR;
					message = String.valueOf(e);
				}
				try {
					// Parsing runs only on success, except for 20011, where answer may even be
					// null.
					if (reply != null && (code == 0 || type == 20011)) {
						result = reply.parse(answer);
					}
				} catch (JSONException e) {
					code = NETWORK_ERROR;
					message = String.valueOf(e);
				}
				// Type 0 requests are fire-and-forget.
				if (type != 0) {
					deliver(result, type, code, message);
				}
			}
		});
	}

	private void relay(final String message, final int toRole, final int type, int senderType) {
		// The order id is captured at call time, not when the worker sends.
		final String order = orderId;
		send("/message", senderType, new Body() {
			@Override
			public JSONObject build() throws JSONException {
				return new JSONObject().put("order", order).put("to", toRole).put("type", type).put("text", message);
			}
		}, null);
	}

	private void uploadLocation(final String order, final int role, final Inner_3dMap_location location) {
		// A null location is dropped without sending.
		if (location == null) {
			return;
		}
		send("/location", 0, new Body() {
			@Override
			public JSONObject build() throws JSONException {
				return new JSONObject().put("order", order).put("role", role)
						.put("pos", new JSONArray().put(location.getLatitude()).put(location.getLongitude()));
			}
		}, null);
	}

	private void execute(Runnable task) {
		try {
			// Thrown only after e() has shut the worker down.
			worker.execute(task);
		} catch (RejectedExecutionException e) {
			// 已调用 e()，不再发送
		}
	}

	private void deliver(Object result, int type, int code, String message) {
		// The volatile field is read once so a concurrent e() cannot null it between the check and
		// the call.
		a target = listener;
		if (target != null) {
			target.a(result, type, code, message);
		}
	}

	private void planFallbackRoute() {
		PassengerRouteManager manager = passengerManager;
		// Quits when fallback is off, no manager is set or it has no driver position callback.
		if (!fallbackOn || manager == null || manager.getDriverPositionCallback() == null) {
			return;
		}
		LatLng driver = manager.getDriverPositionCallback().getDriverPosition();
		int state = manager.getOrderState();
		// State 3 plans to the end point, 1 and 2 to the start point, any other state plans
		// nothing.
		LatLng target = state == 3 ? manager.getEndPoint() : (state == 1 || state == 2) ? manager.getStartPoint() : null;
		if (driver == null || target == null) {
			return;
		}
		DriveRouteResult result = new RouteSearch(context).calculateDriveRoute(toPoint(driver), toPoint(target));
		// The flag is checked again after the slow search, so a result finished after b() is
		// dropped.
		if (result != null && fallbackOn) {
			deliver(result, 20009, 0, null);
		}
	}

	/* ---------------------------------- 推送（长轮询） ---------------------------------- */

	private synchronized void stopPolling(int role) {
		// Synchronized so a() and e() never race over the same slot.
		if (pollers[role] != null) {
			pollers[role].quit();
			pollers[role] = null;
		}
	}

	/** 长轮询线程：服务器有事件时立即回答，否则约 1.5 s 后回答空列表 */
	private class Poller extends Thread {
		private final String order;
		private final int role;
		private volatile boolean running = true;
		/**
		 * Volatile so quit() on another thread can disconnect a request that is blocking.
		 */
		private volatile HttpURLConnection connection;
		/**
		 * Touched only on the poll thread.
		 */
		private boolean connected;

		Poller(String order, int role) {
			super("sctx-push-" + role);
			setDaemon(true);
			this.order = order;
			this.role = role;
		}

		@Override
		public void run() {
			while (running) {
				try {
					HttpURLConnection request = open("/poll");
					// Published before running is checked, so quit() either sees this connection
					// or the loop sees running false.
					connection = request;
					if (!running) {
						break;
					}
					JSONObject answer = exchange(request, new JSONObject().put("order", order).put("role", role));
					// A non-zero code takes the same retry path as a network error.
					if (answer.getInt("code") != 0) {
						throw new IOException(answer.optString("msg"));
					}
					if (!running) {
						break;
					}
					// The first successful poll, and the first after a failure, reports connected
					// through onPush(null).
					if (!connected) {
						connected = true;
						onPush(null);
					}
					JSONArray events = answer.getJSONArray("events");
					for (int i = 0; i < events.length(); i++) {
						onPush(events.getJSONObject(i));
					}
				} catch (Exception e) {
					// Errors caused by quit() disconnecting or interrupting end the loop without a
					// report.
					if (!running) {
						break;
					}
					// A lost link is reported once per transition; then the loop waits
					// POLL_RETRY_DELAY and polls again.
					if (connected) {
						connected = false;
						onPush(null);
					}
					try {
						Thread.sleep(POLL_RETRY_DELAY);
					} catch (InterruptedException stop) {
						break;
					}
				}
			}
		}

		/** 在工作线程上交给监听：event 为 null 时报告连接状态 */
		private void onPush(final JSONObject event) {
			// Captured when queued, so the callback reports the state at that moment, not at run
			// time.
			final boolean nowConnected = connected;
			execute(new Runnable() {
				@Override
				public void run() {
					a target = listener;
					// Events still queued when the poller quits are discarded.
					if (!running || target == null) {
						return;
					}
					if (event == null) {
						if (nowConnected) {
							target.f();
						} else {
							target.g();
						}
						return;
					}
					try {
						// A missing or zero t gives no result callback; an e string is passed on
						// separately, and one event can carry both.
						int type = event.optInt("t");
						if (type != 0) {
							target.a(pushResult(type, event), type, 0, "push");
						}
						if (event.has("e")) {
							target.a(event.getString("e"));
						}
					} catch (JSONException e) {
						// Logged only while the tz switch is on.
						tz.c("sctx", "up", "onPush", "无法解析推送: " + event);
					}
				}
			});
		}

		/**
		 * Clears the flag, interrupts a retry sleep and disconnects a blocking request, in that
		 * order.
		 */
		void quit() {
			running = false;
			interrupt();
			HttpURLConnection request = connection;
			if (request != null) {
				request.disconnect();
			}
		}
	}

	/**
	 * Unknown types give a null result, which onPush still delivers with the type.
	 */
	private static Object pushResult(int type, JSONObject event) throws JSONException {
		switch (type) {
			case 20001:
				return routeResult(event.getJSONObject("r"));
			case 20019:
				return passengerPosition(event.getJSONObject("r"));
			case 20004: {
				JSONObject change = event.getJSONObject("r");
				wp result = new wp();
				if (change.has("ways")) {
					// Raw JSON text is kept next to the parsed points, with each list's time
					// string.
					result.wayPointsText = change.getJSONArray("ways").toString();
					result.b = toPoints(change.getJSONArray("ways"));
					result.d = change.getString("waysTime");
				}
				if (change.has("points")) {
					result.endpointsText = change.getJSONArray("points").toString();
					result.c = toPoints(change.getJSONArray("points"));
					result.e = change.getString("pointsTime");
				}
				return result;
			}
			case 20008: {
				// Field m holds a JSON object encoded as a string, so it is parsed a second time.
				JSONObject message = new JSONObject(event.getString("m"));
				return new vf(message.optString("routeId", null), message.optString("messageId", null),
						message.optInt("code"), message.optString("detail", null));
			}
			case 20016: {
				JSONObject message = new JSONObject(event.getString("m"));
				return new uz(message.optInt("code"), message.optString("detail", null));
			}
			default:
				return null;
		}
	}

	/* ---------------------------------- 结果解析 ---------------------------------- */

	private static vv routeResult(JSONObject answer) throws JSONException {
		vv result = new vv();
		// o is set to 20001 whether the answer came from a request or a push.
		result.o = 20001;
		// status is required; every other field is optional and defaults to 0 or null.
		result.status = answer.getInt("status");
		result.a = toPoint(answer.optJSONArray("pos"));
		result.b = (float) answer.optDouble("bearing", 0);
		result.g = answer.optInt("dist");
		result.h = answer.optInt("time");
		result.m = answer.optString("driverTs", null);
		result.c = toPoints(answer.optJSONArray("route"));
		result.i = answer.optString("routeTs", null);
		result.n = answer.optString("requestTs", null);
		result.d = toPoints(answer.optJSONArray("trace"));
		if (answer.has("routes")) {
			result.r = toRoutes(answer.getJSONArray("routes"));
			// s copies the route timestamp only when a route list is present.
			result.s = result.i;
		}
		result.t = answer.optInt("toll");
		result.u = answer.optInt("lights");
		result.k = answer.optString("traffic", null);
		result.l = answer.optString("trafficTs", null);
		// 拼车单上传的是乘客列表（JSON 数组），普通单是途经点与起终点（JSON 对象）
		String wayPoints = answer.optString("ways", null);
		// The two forms are told apart by a leading '['; any other text goes to ww.h.
		if (wayPoints != null && wayPoints.startsWith("[")) {
			result.e = ww.i(wayPoints);
		} else if (wayPoints != null) {
			result.f = ww.h(wayPoints);
		}
		return result;
	}

	private static wg passengerPosition(JSONObject answer) throws JSONException {
		wg result = new wg();
		result.a = toPoint(answer.getJSONArray("pos"));
		return result;
	}

	/** 路线列表：[{"id","distance","time","toll","lights","label","points":[lat,lng,...],"traffic","selected"}] */
	private static List<tn> toRoutes(JSONArray routes) throws JSONException {
		List<tn> result = new ArrayList<>();
		for (int i = 0; i < routes.length(); i++) {
			JSONObject json = routes.getJSONObject(i);
			tn route = new tn();
			route.setRouteId(json.optString("id", null));
			route.setDistance(json.optInt("distance"));
			route.setEstimatedTime(json.optInt("time"));
			route.setTollCost(json.optInt("toll"));
			route.setTrafficLightCount(json.optInt("lights"));
			route.setLabel(json.optString("label", null));
			route.a(toPoints(json.optJSONArray("points")));
			JSONArray traffic = json.optJSONArray("traffic");
			// Traffic is handed to ww.g as JSON text; a missing array becomes an empty list.
			route.b(traffic == null ? new ArrayList<tp>() : ww.g(traffic.toString()));
			route.a(json.optBoolean("selected"));
			result.add(route);
		}
		return result;
	}

	/* ---------------------------------- JSON 组装 ---------------------------------- */

	private static JSONObject toJson(vy track) throws JSONException {
		JSONObject body = new JSONObject().put("order", track.a).put("state", track.m)
				.putOpt("pos", toJson(track.c)).put("bearing", track.d).put("dist", track.f).put("time", track.g)
				.put("toll", track.o).put("lights", track.p).putOpt("route", toJson(track.b))
				.putOpt("routeId", track.q).putOpt("traffic", track.k).putOpt("ways", track.l);
		// Candidate routes are sent only together with a main route.
		if (track.b != null && track.n != null) {
			JSONArray routes = new JSONArray();
			for (tn route : track.n) {
				routes.put(new JSONObject().putOpt("id", route.getRouteId()).put("distance", route.getDistance())
						.put("time", route.getEstimatedTime()).put("toll", route.getTollCost())
						.put("lights", route.getTrafficLightCount()).putOpt("label", route.getLabel())
						.putOpt("points", toJson(route.a()))
						.putOpt("traffic", route.b() == null || route.b().isEmpty() ? null : new JSONArray(ww.b(route.b())))
						.put("selected", route.c()));
			}
			body.put("routes", routes);
		}
		SCTXRelayOrderInfo relay = track.r;
		if (relay != null) {
			body.put("relay", new JSONObject().put("order", relay.getOrderId())
					.putOpt("start", toJson(relay.getStartPosition())).put("pending", track.s));
		}
		return body;
	}

	private static JSONArray toJson(LatLng point) throws JSONException {
		// Null yields null so putOpt leaves the field out.
		return point == null ? null : new JSONArray().put(point.latitude).put(point.longitude);
	}

	/** 点串：[lat, lng, lat, lng, ...] */
	private static JSONArray toJson(List<LatLng> points) throws JSONException {
		if (points == null) {
			return null;
		}
		JSONArray json = new JSONArray();
		for (LatLng point : points) {
			// Example: two points give four numbers [lat1, lng1, lat2, lng2].
			json.put(point.latitude).put(point.longitude);
		}
		return json;
	}

	private static LatLng toPoint(JSONArray json) throws JSONException {
		// Needs at least two elements, otherwise JSONException.
		return json == null ? null : new LatLng(json.getDouble(0), json.getDouble(1));
	}

	private static List<LatLng> toPoints(JSONArray json) throws JSONException {
		if (json == null) {
			return null;
		}
		List<LatLng> points = new ArrayList<>();
		// An odd trailing value is ignored. Example: [1, 2, 3] gives one point.
		for (int i = 0; i + 1 < json.length(); i += 2) {
			points.add(new LatLng(json.getDouble(i), json.getDouble(i + 1)));
		}
		return points;
	}

	private static LatLonPoint toPoint(LatLng point) {
		return new LatLonPoint(point.latitude, point.longitude);
	}

	/* ---------------------------------- HTTP ---------------------------------- */

	private static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
		return exchange(open(path), body);
	}

	private static HttpURLConnection open(String path) throws IOException {
		String server = System.getProperty("sctx.server");
		// A missing property fails as IOException, which callers report as -1.
		if (server == null || server.isEmpty()) {
			throw new IOException("sctx.server is not set");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
		// Connect timeout 3 s, read timeout 5 s; a long poll answers within the read timeout.
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(5000);
		// Output is enabled so the JSON body can be written as the request body.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		return connection;
	}

	private static JSONObject exchange(HttpURLConnection connection, JSONObject body) throws IOException, JSONException {
		try {
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200 fails before the body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
				// The \A delimiter reads the whole stream as one token; an empty body throws,
				// which every caller catches as a general Exception.
				return new JSONObject(in.useDelimiter("\\A").next());
			}
		} finally {
			// The connection is always closed, on success or failure.
			connection.disconnect();
		}
	}
}
