/*
 * Tests of PassengerRouteManager against the shared server. track posts the driver's uploads
 * directly and silently changes only the server's state. The tests then set the passenger's order
 * state and check the route line, the car marker, its info window, the poll delays read through
 * dueIn, and the callback log. The log's entries are "E" plus an error code, "S" plus state,
 * remaining metres and seconds, and "P" plus a car position. One test runs a real
 * DriverRouteManager beside the passenger to compare both maps.
 */
package com.amap.sctx;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.sctx.DriverRouteManager.DriverRouteCallback;

import org.json.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import sctxserver.RouteShareServer;

@RunWith(RobolectricTestRunner.class)
public class PassengerRouteManagerTest extends SctxTestSupport {
	/**
	 * D, M and P are 0.001 degrees apart going north, and E lies 0.003 degrees north of P.
	 */
	static final LatLng D = at(39.898), M = at(39.899), P = at(39.9), E = at(39.903);
	final List<String> log = new CopyOnWriteArrayList<>();
	final AMap map = new AMap();
	PassengerRouteManager pm;

	@After
	public void destroy() {
		if (pm != null) {
			pm.destroy();
		}
	}

	static LatLng at(double lat) {
		return new LatLng(lat, 116.4);
	}

	/**
	 * count points 0.0005 degrees apart northwards; e.g. line(39.898, 5) ends at 39.9, which is P.
	 */
	static List<LatLng> line(double lat, int count) {
		List<LatLng> points = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			points.add(at(lat + i * 0.0005));
		}
		return points;
	}

	void passenger() throws Exception {
		pm = new PassengerRouteManager(context, map, null);
		pm.setPassengerOverlayRouteCallback(new PassengerRouteManager.PassengerRouteCallback() {
			public void onError(int code, String message) { log.add("E" + code); }

			public void onRouteStatusChange(int state, float passed, long passedTime, float left, long time) {
				log.add("S" + state + "," + left + "," + time);
			}

			public void onDriverPositionChange(LatLng position) { log.add("P" + position); }
		});
		pm.setOrderProperty(new OrderProperty(0, "o"), P, E);
	}

	/**
	 * Uploads state 1 at D with 150 s remaining, then waits for the car with its info window and a
	 * route line.
	 */
	void start(List<LatLng> route, String traffic) throws Exception {
		passenger();
		track(1, D, 150, route, traffic);
		pm.setOrderState(1);
		await("route", 100, () -> {
			Marker car = marker(map, "car");
			return car != null && car.isInfoWindowShown() && line(map, true) != null;
		});
	}

	/** the driver's upload, remaining 10 m a second */
	void track(int state, LatLng pos, int time, List<LatLng> route, String traffic) throws Exception {
		// dist is time × 10, so 150 s gives 1500 m. putOpt leaves traffic out when it is null, and
		// only an upload that carries a route sends it.
		JSONObject body = new JSONObject().put("order", "o").put("state", state).put("bearing", 30)
				.put("pos", new JSONArray().put(pos.latitude).put(pos.longitude)).put("dist", time * 10).put("time", time);
		if (route != null) {
			JSONArray flat = new JSONArray();
			for (LatLng point : route) {
				flat.put(point.latitude).put(point.longitude);
			}
			body.put("route", flat).putOpt("traffic", traffic);
		}
		post("/track", body);
	}

	void silently(int state) throws Exception {
		// Changes only the server's state, with no position or route, so the passenger learns of
		// it only by polling.
		post("/snapshot", new JSONObject().put("order", "o").put("state", state));
	}

	void waitFor(String entry, int times) throws Exception {
		await(entry, 0, () -> Collections.frequency(log, entry) >= times);
		// The sleep and the exact count make one entry too many fail, and times 0 asserts that
		// there is none.
		Thread.sleep(300);
		assertEquals(entry, times, Collections.frequency(log, entry));
	}

	static String points(AMap map) {
		Polyline route = line(map, true);
		return route == null ? null : route.getPoints().toString();
	}

	static LatLng carAt(AMap map) {
		Marker car = marker(map, "car");
		return car == null ? null : car.getPosition();
	}

	@Test
	public void passengerSeesDriversRouteCarAndRemainingAfterEachState() throws Exception {
		AMap driverMap = new AMap();
		String[] left = {null};
		DriverRouteManager driver = new DriverRouteManager(context, driverMap, null);
		try {
			// The proxy keeps the driver's remaining distance and time (arguments 2 and 3) to
			// compare with the passenger's status entry.
			driver.setDriverRouteCallback((DriverRouteCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] {DriverRouteCallback.class}, (o, method, a) -> {
						if (method.getName().equals("onRouteStatusChange")) {
							left[0] = a[2] + "," + a[3];
						}
						return null;
					}));
			// Mode 2 draws no route while waiting, matching routed being false in state 2.
			driver.showRouteWhileWaitingPassenger(2);
			fix(D, 0);
			driver.setOrderProperty(new OrderProperty(0, "o"), P, E);
			passenger();
			LatLng[] moves = {M, P, at(39.901)};
			for (int state = 1; state <= 3; state++) {
				LatLng at = moves[state - 1];
				boolean routed = state != 2;
				driver.setOrderState(state);
				pm.setOrderState(state);
				// the driver uploads at most every 3 s (real): keep the fix coming
				await("state " + state, 1000, () -> {
					// The fix is sent again on every try, because the driver uploads at most every
					// 3 s.
					fix(at, 0);
					return at.equals(carAt(driverMap)) && at.equals(carAt(map)) && routed == (points(map) != null)
							&& Objects.equals(points(driverMap), points(map));
				});
				if (routed) {
					// The status entry logged just before the car's latest position carries the
					// driver's own figures.
					assertEquals("S" + state + "," + left[0], log.get(log.lastIndexOf("P" + at) - 1));
				}
			}
		} finally {
			driver.destroy();
		}
	}

	@Test
	public void orderPropertyFormsAndRefusals() throws Exception {
		pm = new PassengerRouteManager(context, map, null);
		assertThrows(AMapException.class, () -> pm.setOrderProperty(new OrderProperty(0, ""), P, E));
		assertThrows(AMapException.class, () -> pm.setOrderProperty("", null, P, E));
		// no pickup: refused, nothing drawn
		assertThrows(AMapException.class, () -> pm.setOrderProperty(new OrderProperty(0, "o")));
		assertThrows(AMapException.class, () -> pm.setOrderProperty(new OrderProperty(0, "o"), null, E));
		// A refused order draws no markers.
		assertTrue(map.getMarkers().isEmpty());
		pm.setOrderProperty("o", null, P, E);
		assertEquals(P, pm.getStartPointMarker().getPosition());
		assertEquals(E, pm.getEndPointMarker().getPosition());
	}

	@Test
	public void statesDrawRouteCarTraceAndInfoWindow() throws Exception {
		List<LatLng> r1 = line(39.898, 5), r3 = line(39.9, 7);
		start(r1, null);
		assertEquals(r1.toString(), points(map));
		assertTrue(log.containsAll(Arrays.asList("S1,1500.0,150", "P" + D)) && D.equals(carAt(map)));
		// The uploaded bearing of 30 becomes the car's rotation.
		assertEquals(30, marker(map, "car").getRotateAngle(), 0);
		// 1500 m shows as 1.5 km, and 150 s as 2 minutes.
		assertEquals("剩余1.5公里 2分钟", ((TextView) marker(map, "car").getInfoWindow()).getText().toString());
		// waiting: no line, the car goes on
		track(2, P, 0, null, null);
		pm.setOrderState(2);
		await("state 2", 100, () -> P.equals(carAt(map)));
		assertNull(line(map, true));
		// on board: the passed trace since the service start
		Thread.sleep(5);
		pm.setServiceStartTime(System.currentTimeMillis());
		pm.setDrawPassedTrace(true);
		pm.setOrderState(3);// first: a late state-2 push would clear the route
		track(3, r3.get(0), 60, r3, null);
		track(3, r3.get(1), 55, r3, null);
		// The third upload brings a new route. The trace is the first three points of r3, the
		// positions uploaded since the service start.
		track(3, r3.get(2), 50, line(39.901, 6), null);
		await("state 3", 100, () -> {// the last route and trace: a poll may come between the uploads
			Polyline trace = line(map, false);
			return trace != null && r3.subList(0, 3).equals(trace.getPoints()) && line(39.901, 6).toString().equals(points(map));
		});
		// The route and the trace.
		assertEquals(2, map.getPolylines().size());
		pm.setDrawPassedTrace(false);
		assertNull(line(map, false));
		// finished: no line; state 5 follows the server's car
		track(4, E, 0, null, null);
		pm.setOrderState(4);
		await("state 4", 100, () -> E.equals(carAt(map)));
		assertNull(line(map, true));
		track(5, P, 0, null, null);
		pm.setOrderState(5);
		await("state 5", 100, () -> P.equals(carAt(map)));
	}

	@Test
	public void otherServerStateClearsRouteWith2003() throws Exception {
		start(line(39.898, 5), null);
		track(3, M, 50, null, null);
		// A server state of 3 while the passenger is in state 1 gives 2003: the route is removed,
		// but the car still moves to M.
		await("2003", 0, () -> log.contains("E2003"));
		assertNull(line(map, true));
		assertEquals(M, carAt(map));
		assertEquals("P" + M, log.get(log.size() - 1));
	}

	@Test
	public void unknownOrder2001ThenPollsOnceAMinuteUntilAnswered() throws Exception {
		passenger();
		pm.setOrderState(1);
		for (int i = 1; i <= 10; i++) {
			waitFor("E2001", i);
			// the 11th poll is set when the 10th is sent: in 3 s, or in a minute if the answer came first
			long next = dueIn(pm, "refreshHandler");
			assertTrue(next == 3000 || i == 10 && next == 60000);
			advance(next);
		}
		waitFor("E2001", 11);
		// From then on the passenger polls once a minute: nothing at 59 s, the 12th poll at 60 s.
		advance(59000);
		waitFor("E2001", 11);
		advance(1000);
		waitFor("E2001", 12);
		track(1, D, 50, line(39.898, 5), null);
		advance(60000);
		// The upload is read at the next minute's poll.
		await("answer", 0, () -> line(map, true) != null);
		// answered: after the minute already set, every 10 s
		silently(2);
		advance(60000);
		waitFor("E2003", 1);
		advance(10000);
		waitFor("E2003", 2);
	}

	@Test
	public void pushesPollAtOnceCarryPositionsAndDelayPolling() throws Exception {
		start(line(39.898, 5), null);
		// 0_2: fetched at once
		long t0 = SystemClock.uptimeMillis();
		track(1, D, 50, line(39.8985, 5), null);
		await("0_2", 10, () -> line(39.8985, 5).toString().equals(points(map)));
		// The pushed route is fetched within 5 s without waiting for the 3 s poll cycle.
		assertTrue(SystemClock.uptimeMillis() - t0 < 5000);
		// 0_1: position in the push, next poll in 30 s
		track(1, M, 40, null, null);
		// The push carries the position with 400 m and 40 s, and moves the next poll to 30 s.
		await("0_1", 0, () -> M.equals(carAt(map)) && log.contains("S1,400.0,40") && dueIn(pm, "refreshHandler") == 30000);
		silently(2);
		advance(29000);
		// One second before the 30 s, the state change has not been seen yet.
		waitFor("E2003", 0);
		advance(1000);
		waitFor("E2003", 1);
	}

	@Test
	public void pushConnectionLossAndReturnPollAtOnce() throws Exception {
		passenger();
		pm.setOrderState(1);
		waitFor("E2001", 1);
		track(1, D, 50, null, null);
		await("push", 0, () -> D.equals(carAt(map)));// push connected
		int port = server.getPort();
		server.stop();
		// When the server stops, the lost push connection is reported as -1.
		await("poll on loss", 0, () -> log.contains("E-1"));
		server = RouteShareServer.start(port);
		// Restarted on the same port, the server is polled again and answers 2001.
		waitFor("E2001", 2);
	}

	@Test
	public void trafficChangeRecoloursTheLine() throws Exception {
		List<LatLng> r = line(39.898, 6);
		start(r, "[{\"s\":0,\"e\":2,\"st\":3}]");
		List<Integer> before = line(map, true).getColorValues();
		// The segment from 0 to 2 has traffic state 3, so the first colour differs from the one at
		// index 2.
		Integer jam = before.get(0), free = before.get(2);
		assertNotEquals(jam, free);
		track(1, D, 150, r, "[{\"s\":2,\"e\":5,\"st\":3}]");
		Polyline[] now = {null};// read once: a redraw takes the line off for a moment
		await("recolour", 1000, () -> (now[0] = line(map, true)) != null && !before.equals(now[0].getColorValues()));
		// Five colours for six points, one per segment, after the traffic moves to segments 2 to
		// 5.
		assertEquals(Arrays.asList(free, free, jam, jam, jam), now[0].getColorValues());
		assertEquals(r.toString(), now[0].getPoints().toString());
	}

	@Test
	public void mapControls() throws Exception {
		start(line(39.898, 5), null);
		pm.setNavigationLineMargin(1, 2, 3, 4);
		map.moveCamera(E, 5);
		pm.zoomToSpan();
		assertNotNull(map.getCameraBounds());
		// The passenger keeps the margins in the order given, unlike the driver's padding.
		assertArrayEquals(new int[] {1, 2, 3, 4}, map.getCameraPadding());
		pm.setViewMode(1);
		// View mode 1 centres the camera on the car at D.
		assertEquals(D, map.getCameraTarget());
		// setMap moves everything
		AMap other = new AMap();
		pm.setMap(other);
		assertTrue(map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
		assertEquals(line(39.898, 5).toString(), points(other));
		// The same car marker moves to the new map with its info window still shown.
		assertTrue(marker(other, "car") == pm.getCarMarker() && marker(other, "car").isInfoWindowShown()
				&& other.getMarkers().containsAll(Arrays.asList(pm.getStartPointMarker(), pm.getEndPointMarker())));
		// auto zoom: after the operate time-out / interval, unless off
		pm.setOperateMapTimeOut(60000);
		// With a 60 s operate time-out, 10 s on the clock is too soon to zoom back.
		assertFalse(zoomsBack(other, 39.8991));
		pm.setAutoZoomToSpanInterval(5000);
		assertTrue(zoomsBack(other, 39.8992));
		pm.setAutoZoomToSpanEnable(false);
		assertFalse(zoomsBack(other, 39.8993));
	}

	@Test
	public void setMapKeepsRemainingInCarInfoWindow() throws Exception {
		start(line(39.898, 5), null);
		AMap other = new AMap();
		pm.setMap(other);
		assertEquals("剩余1.5公里 2分钟", ((TextView) marker(other, "car").getInfoWindow()).getText().toString());
	}

	/**
	 * Moves the camera away, moves the clock 10 s, then uploads a new position. Each call uses its
	 * own latitude so that its log entry is new. Returns whether the camera was zoomed back to
	 * bounds.
	 */
	boolean zoomsBack(AMap map, double lat) throws Exception {
		map.moveCamera(E, 5);
		advance(10000);
		track(1, at(lat), 50, null, null);
		await("car", 0, () -> log.contains("P" + at(lat)));
		return map.getCameraBounds() != null;
	}

	@Test
	public void refreshIntervalHasA3000Floor() throws Exception {
		passenger();
		pm.setRefreshTrackInterval(1000);
		pm.setOrderState(2);
		waitFor("E2001", 1);
		// A 1000 ms interval is raised to 3000: no poll at 2999 ms, a poll at 3000 ms.
		advance(2999);
		waitFor("E2001", 1);
		advance(1);
		waitFor("E2001", 2);
	}

	@Test
	public void createOnceAndDestroy() throws Exception {
		start(line(39.898, 5), null);
		pm.destroy();
		// destroy removes every overlay from the map.
		assertTrue(map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
		PassengerRouteManager first = PassengerRouteManager.getInstance(context, map, null);
		assertSame(first, PassengerRouteManager.getInstance(context, new AMap(), null));
		first.destroy();
		// Destroying the shared instance lets getInstance build a new one.
		assertNotSame(first, pm = PassengerRouteManager.getInstance(context, map, null));
	}
}
