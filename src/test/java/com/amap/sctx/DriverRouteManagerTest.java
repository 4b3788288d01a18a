/*
 * Robolectric tests that drive a DriverRouteManager through one order at a time and check what it
 * draws, uploads and reports. A test sets an order with pickup P and destination E, moves the
 * driver through order states and device fixes, then waits until the map's route line, the car
 * marker's info window, the server's record of the order or the callbacks show the expected
 * result. The class is its own DriverRouteCallback: it appends the "pickup" and "end" arrivals and
 * error codes to heard, and remaining distances to left. order creates m only when a test has not
 * built it already, and destroyManager destroys it after every test.
 */
package com.amap.sctx;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.*;
import com.amap.api.navi.*;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/** Driver, ordinary order. */
@RunWith(RobolectricTestRunner.class)
public class DriverRouteManagerTest extends SctxTestSupport implements DriverRouteManager.DriverRouteCallback {
	/**
	 * All points share longitude 116.4 and differ only in latitude: D (39.9) lies south of P
	 * (39.901), and A, B and C lie between P and E (39.904) in that order, 0.0005 degrees apart.
	 */
	static final LatLng D = new LatLng(39.9, 116.4), P = new LatLng(39.901, 116.4), E = new LatLng(39.904, 116.4),
			A = new LatLng(39.9015, 116.4), B = new LatLng(39.902, 116.4), C = new LatLng(39.9025, 116.4);
	final AMap map = new AMap();
	/**
	 * Copy-on-write lists, so the tests can read and index them while callbacks keep appending.
	 */
	final List<Object> heard = new CopyOnWriteArrayList<>();
	/**
	 * Gets one remaining distance per onRouteStatusChange call, so the last element is the latest
	 * figure.
	 */
	final List<Float> left = new CopyOnWriteArrayList<>();
	DriverRouteManager m;

	@After
	public void destroyManager() {
		if (m != null) {
			// destroy also resets getInstance, as destroyClearsMapAndSingleton checks, so a test
			// that used the shared instance does not hand it to the next test.
			m.destroy();
		}
	}

	/**
	 * Reuses an existing m, so a test can configure the manager before the order is set. A null
	 * driver leaves the position to device fixes, as in the emulator test.
	 */
	void order(String id, LatLng driver) throws Exception {
		if (m == null) {
			m = new DriverRouteManager(context, map, null);
		}
		m.setDriverRouteCallback(this);
		m.setOrderProperty(new OrderProperty(0, id), P, E);
		m.setDriverPosition(driver);
	}

	/**
	 * Callbacks the tests do not check are left empty, and onSelectRoute answers false.
	 */
	public void onCalculateRouteSuccess(int[] ids) {}
	public void onArriveDestination() { heard.add("end"); }
	public void onCalculateRouteFailure() {}
	public void onRouteStatusChange(float a, long b, float remaining, long c) { left.add(remaining); }
	public void onArriveWayPoint(WayPointInfo point) {}
	public void onError(int code, String detail) { heard.add(code); }
	public void onArrivePickUpPosition() { heard.add("pickup"); }
	public boolean onSelectRoute(List<NaviPathInfo> paths) { return false; }

	/**
	 * Order with the driver at D, then state 1, waiting for the route from D to the pickup P.
	 */
	void pickup(String id) throws Exception {
		order(id, D);
		state(1, D, P);
	}

	/**
	 * Returns only when the drawn route starts at from and ends at to, and the car marker exists
	 * with its info window shown.
	 */
	void state(int state, LatLng from, LatLng to) throws Exception {
		m.setOrderState(state);
		await("route to " + to, 200, () -> {
			Polyline line = route(map);
			List<LatLng> p = line == null ? null : line.getPoints();
			Marker car = car();
			// A missing line or marker makes the condition false, so await tries again instead of
			// failing at once.
			return p != null && p.get(0).equals(from) && p.get(p.size() - 1).equals(to) && car != null && car.isInfoWindowShown();
		});
	}

	/**
	 * line(map, true) picks the route line; line(map, false) picks the passed trace, as the
	 * transport test reads it.
	 */
	static Polyline route(AMap map) {
		return line(map, true);
	}

	Marker car() {
		return (Marker) m.getCarMarker();
	}

	/** The server's answer to the passenger. */
	JSONObject seen(String id) throws Exception {
		// The answer's "pos", "route" and "status" fields are what pos(), the pickup test and the
		// state tests read.
		return post("/route", new JSONObject().put("order", id));
	}

	/**
	 * Reads the latitude and longitude pair that starts at index i of a flat array, e.g. index 2
	 * of [39.9,116.4,39.901,116.4] gives (39.901,116.4). A null array gives null, so pos() is null
	 * until the server holds a position.
	 */
	static LatLng at(JSONArray a, int i) throws Exception {
		return a == null ? null : new LatLng(a.getDouble(i), a.getDouble(i + 1));
	}

	LatLng pos(String id) throws Exception {
		return at(seen(id).optJSONArray("pos"), 0);
	}

	/**
	 * Start and end marker positions in that order, compared with (pickup, destination).
	 */
	List<LatLng> ends() {
		return Arrays.asList(m.getStartPointMarker().getPosition(), m.getEndPointMarker().getPosition());
	}

	static void fails(ThrowingRunnable call) {
		assertThrows(AMapException.class, call);
	}

	@Test
	public void createdOnMapAndEachOrderFormDrawsItsPoints() throws Exception {
		// A second getInstance call with another map returns the same object.
		m = DriverRouteManager.getInstance(context, map, null);
		assertSame(m, DriverRouteManager.getInstance(context, new AMap(), null));
		OrderProperty o = new OrderProperty(0, "o1");
		m.setOrderProperty(o, A, B);
		assertEquals(Arrays.asList(A, B), ends());
		// The way-point list does not change the two markers.
		m.setOrderProperty(o, P, E, Arrays.asList(C));
		assertEquals(Arrays.asList(P, E), ends());
		m.setOrderProperty(o, new Poi(null, B, null), new Poi(null, C, null), null);
		assertEquals(Arrays.asList(B, C), ends());
		// The id-string form takes the id, a null second argument, the pickup and the destination.
		// The single-argument call that follows keeps A and E.
		m.setOrderProperty("o1", null, A, E);
		m.setOrderProperty(o);
		assertEquals(Arrays.asList(A, E), ends());
	}

	@Test
	public void orderFormsRejectEmptyIdOrNoPickup() throws Exception {
		m = new DriverRouteManager(context, map, null);
		OrderProperty empty = new OrderProperty(0, ""), o = new OrderProperty(0, "o2");
		fails(() -> m.setOrderProperty(empty));
		fails(() -> m.setOrderProperty("", null, P, E));
		// A Poi with only its first argument has no position and is refused as pickup.
		fails(() -> m.setOrderProperty(o, new Poi("x", null, null), null, null));
		fails(() -> m.setOrderProperty(o, (LatLng) null, E, null));
		fails(() -> m.setOrderProperty(o, (LatLng) null, E));
		fails(() -> m.setOrderProperty("o2", null, null, E));
		// A Poi with its third argument set is accepted here even though it has no position.
		m.setOrderProperty(o, new Poi(null, null, "poi"), null, null);
	}

	@Test
	public void pickupRouteIsDrawnNavigatedUploadedAndShownInInfoWindow() throws Exception {
		pickup("o1");
		assertEquals(D, car().getPosition());
		// During pickup only the start marker is visible.
		assertTrue(m.getStartPointMarker().isVisible() && !m.getEndPointMarker().isVisible());
		await("car", 200, () -> D.equals(pos("o1")));
		JSONArray r = seen("o1").getJSONArray("route");
		// r.length() - 2 is where the last pair starts, so the uploaded route runs from D to P.
		assertEquals(Arrays.asList(D, P), Arrays.asList(at(r, 0), at(r, r.length() - 2)));
		m.updateInfoWindow(1500, 5, 0);
		// 1500 m is shown as 1.5 km and 5 is shown as minutes.
		assertEquals("剩余1.5公里 5分钟", ((TextView) car().getInfoWindow()).getText().toString());
		fix(new LatLng(39.9005, 116.4), 0);
		// The fix at 39.9005 lies 0.0005 degrees, about 55.6 m, south of P, so navigation writes a
		// value in the fifties of metres and 0 minutes.
		await("navigation", 0, () -> ((TextView) car().getInfoWindow()).getText().toString().matches("剩余5\\d米 0分钟"));
	}

	@Test
	public void waitingKeepsShowsOrClearsRouteByMode() throws Exception {
		m = new DriverRouteManager(context, map, null);
		m.showRouteWhileWaitingPassenger(true);
		// After the boolean call with false, the assertion labelled mode 0 expects the pickup
		// route to be kept.
		m.showRouteWhileWaitingPassenger(false);
		pickup("o3");
		m.setOrderState(2);
		await("waiting", 200, () -> seen("o3").optInt("status") == 2);
		// Moves the clock 2 s so that any delayed clearing of the route has happened before it is
		// read.
		advance(2000);
		List<LatLng> kept = route(map).getPoints();
		assertEquals("mode 0", P, kept.get(kept.size() - 1));
		m.showRouteWhileWaitingPassenger(1);
		m.setDriverPosition(P);
		// In mode 1 the driver at P in state 2 gets a route on to E.
		state(2, P, E);
		m.showRouteWhileWaitingPassenger(2);
		m.setOrderState(2);
		advance(2000);
		// In mode 2 the route is gone 2 s after state 2.
		assertNull("mode 2", route(map));
	}

	@Test
	public void waitingWithRouteToDestinationShowsItsEnd() throws Exception {
		m = new DriverRouteManager(context, map, null);
		m.showRouteWhileWaitingPassenger(1);
		pickup("o10");
		// While picking up, the destination marker stays hidden until state 2 draws the route to
		// E.
		assertFalse(m.getEndPointMarker().isVisible());
		m.setDriverPosition(P);
		state(2, P, E);
		assertTrue(m.getEndPointMarker().isVisible());
	}

	@Test
	public void transportRouteKeepsStartTimeAndDrawsPassedTrace() throws Exception {
		order("o4", P);
		// Enabled before state 3, so the trace starts at the first transport position P.
		m.setDrawPassedTrace(true);
		state(3, P, E);
		await("P uploaded", 200, () -> P.equals(pos("o4")));
		fix(A, 0);
		m.setDriverPosition(B);
		// Sending state 3 again from B must not restart the trace.
		state(3, B, E);
		await("B uploaded", 200, () -> B.equals(pos("o4")));
		fix(C, 0);
		LatLng x = new LatLng(39.9028, 116.4);
		m.setDriverPosition(x);
		m.setOrderState(3);// its snapshot brings C, the last fix, into the history the trace is read from
		await("C in the history", 0, () -> {
			// Asks for the whole time range. Each history entry takes three numbers with latitude
			// and longitude first, so the last entry starts at length - 3; e.g. with two entries,
			// length 6 gives index 3.
			JSONArray h = post("/history", new JSONObject().put("order", "o4").put("from", 0).put("to", Long.MAX_VALUE)).getJSONArray("points");
			return h.length() > 0 && C.equals(at(h, h.length() - 3));
		});
		state(3, x, E);
		List<LatLng> trace = line(map, false).getPoints();
		// The trace runs from P to C, the last device fix, and not to x, which was only set as the
		// driver position.
		assertEquals(Arrays.asList(P, C), Arrays.asList(trace.get(0), trace.get(trace.size() - 1)));
	}

	@Test
	public void finishedOrderStopsRouteAndNavigation() throws Exception {
		pickup("o6");
		m.setOrderState(4);
		await("finished", 200, () -> seen("o6").optInt("status") == 4);
		// State 4 removes the route, hides the info window and shows only the end marker.
		assertNull(route(map));
		assertFalse(car().isInfoWindowShown());
		assertTrue(!m.getStartPointMarker().isVisible() && m.getEndPointMarker().isVisible());
		// the next order hears the device again
		m.setOrderProperty(new OrderProperty(0, "o6b"), P, E);
		m.setOrderState(2);
		// The fix is sent again on every try until the upload spacing lets it through.
		await("fix uploaded", 200, () -> {
			fix(A, 0);// uploads are 3 s apart at the soonest (real time)
			return A.equals(pos("o6b"));
		});
	}

	@Test
	public void emulatorReachesPickupFromDeviceFixAndDestination() throws Exception {
		// Without a driver position, the device fix D becomes the start of the route to P.
		order("o7", null);
		fix(D, 0);
		// With navigation type 2 the car reaches P without any more fixes.
		m.setNaviType(2);
		state(1, D, P);
		await("pickup", 1000, () -> heard.contains("pickup"));
		// The last remaining distance reported before the pickup is heard is 0.
		assertEquals(0, left.get(left.size() - 1), 0);
		m.setDriverPosition(P);
		state(3, P, E);
		await("destination", 1000, () -> heard.contains("end"));
	}

	@Test
	public void tenFailedUploadsReport1000AndSlowUploadsTo60s() throws Exception {
		order("o5", D);
		m.setDriverPositionUploadInterval(3000);
		m.setOrderState(2);
		await("snapshots", 0, () -> heard.size() >= 2);
		// The sleep passes the real-time spacing of uploads, so the next fix can be uploaded.
		Thread.sleep(3100);
		fix(A, 0);
		advance(1000);
		fix(B, 0);
		// B arrives 1 s after A, inside the 3000 ms interval, so the car stays at A.
		assertEquals("interval", A, car().getPosition());
		await("A uploaded", 0, () -> A.equals(pos("o5")) && heard.size() >= 3);
		String address = System.getProperty("sctx.server");
		// Without the server property, uploads fail until the address is restored after the loop.
		System.clearProperty("sctx.server");
		for (int i = 1; i <= 10; i++) {
			// Each relay call causes one more upload attempt, and one more callback entry is
			// awaited per attempt.
			m.setRelayOrderInfo(new SCTXRelayOrderInfo("r", E));
			final int count = 3 + i;
			await("failure " + i, 0, () -> heard.size() >= count);
		}
		// heard held at least three entries before the loop and gains one per awaited failure, so
		// indices 10 to 12 belong to the last failures.
		assertEquals(Arrays.asList(-1, -1, 1000), heard.subList(10, 13));
		System.setProperty("sctx.server", address);
		Thread.sleep(3100);
		advance(1000);
		fix(C, 0);
		// After 3.1 s of real time and 1 s on the clock, C is still not shown, because the
		// interval is now longer.
		assertEquals("60 s", A, car().getPosition());
	}

	@Test
	public void relayOrderIsCheckedAndUploadedWithTheTrack() throws Exception {
		List<String> tracks = new CopyOnWriteArrayList<>();
		// A local recorder on a free port keeps every /track body, read whole with the \A
		// delimiter.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		recorder.createContext("/track", x -> {
			tracks.add(new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			// 10 is the byte length of {"code":0}.
			x.sendResponseHeaders(200, 10);
			x.getResponseBody().write("{\"code\":0}".getBytes());
			x.close();
		});
		recorder.start();
		// Points the manager at the recorder, so the relay upload can be read back.
		System.setProperty("sctx.server", "http://127.0.0.1:" + recorder.getAddress().getPort());
		pickup("o8");
		// An empty relay id or a null start point is refused.
		fails(() -> m.setRelayOrderInfo(new SCTXRelayOrderInfo("", E)));
		fails(() -> m.setRelayOrderInfo(new SCTXRelayOrderInfo("r1", null)));
		m.setRelayOrderInfo(new SCTXRelayOrderInfo("r1", E));
		await("relay uploaded", 0, () -> !tracks.isEmpty() && tracks.get(tracks.size() - 1).contains("relay"));
		recorder.stop(0);
		JSONObject track = new JSONObject(tracks.get(tracks.size() - 1)), relay = track.getJSONObject("relay");
		assertEquals("r1", relay.getString("order"));
		// The relay carries E as its start, and the same track carries the driver's position D.
		assertEquals(Arrays.asList(E, D), Arrays.asList(at(relay.getJSONArray("start"), 0), at(track.getJSONArray("pos"), 0)));
	}

	@Test
	public void startNaviHandsEndWayPointsAndOptionsOrToasts() throws Exception {
		m = new DriverRouteManager(context, map, null);
		AmapNaviPage page = AmapNaviPage.getInstance();
		AmapNaviParams before = page.getParams();
		// With no order there is no destination: a toast is shown and the navigation page keeps
		// its old parameters.
		m.startNavi(context, null, null);
		assertEquals("终点为空，无法调起导航！", ShadowToast.getTextOfLatestToast());
		assertSame(before, page.getParams());
		m.setOrderProperty(new OrderProperty(0, "o9"), P, E, Arrays.asList(C));
		m.setOrderState(1);
		DriverRouteManager.NaviParams params = new DriverRouteManager.NaviParams();
		params.setTrafficEnable(true);
		m.startNavi(context, null, params);
		AmapNaviParams p = page.getParams();
		// In state 1 navigation goes to the pickup P with no way points.
		assertEquals(Arrays.asList(P, null), Arrays.asList(p.getEnd().getCoordinate(), p.getWayPoints()));
		assertTrue(p.isTrafficEnabled() && !p.isShowRouteStrategyPreferenceView());
		m.setOrderState(3);
		m.setPathPlanningStrategy(5);
		m.setOnlineCarHailingPlanRouteEnable(false);
		m.startNavi(context, null, params);
		p = page.getParams();
		// In state 3 the destination E is the end and the way point C is passed on.
		assertEquals(Arrays.asList(E, C), Arrays.asList(p.getEnd().getCoordinate(), p.getWayPoints().get(0).getCoordinate()));
		// Strategy 5 is passed on, and the strategy preference view is shown.
		assertTrue(p.isShowRouteStrategyPreferenceView() && p.getRouteStrategy() == 5);
	}

	@Test
	public void mapControlsMoveOverlayAndCamera() throws Exception {
		pickup("o11");
		m.setNavigationLineMargin(10, 20, 30, 40);
		m.zoomToSpan();
		// Margins 10, 20, 30, 40 reach the camera as 10, 30, 20, 40: the second and third values
		// change places.
		assertArrayEquals(new int[] {10, 30, 20, 40}, map.getCameraPadding());
		m.setAutoZoomToSpanEnable(false);
		map.moveCamera(E, 15);
		Polyline old = route(map);
		m.reCalculateRoute();
		await("new route", 200, () -> {
			Polyline now = route(map);
			return now != old && now != null;
		});
		// With auto-zoom off, a recalculated route leaves the camera without bounds.
		assertNull("no auto-zoom", map.getCameraBounds());
		m.setAutoZoomToSpanEnable(true);
		// Interval 0 lets the next recalculated route zoom at once.
		m.setAutoZoomToSpanInterval(0);
		Polyline second = route(map);
		m.reCalculateRoute();
		await("auto-zoom", 200, () -> {
			Polyline now = route(map);
			return now != second && now != null && map.getCameraBounds() != null;
		});
		AMap other = new AMap();
		m.setMap(other);
		// setMap takes every overlay off the old map and redraws it on the new one, route from D
		// and start marker at P.
		assertTrue(map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
		assertEquals(Arrays.asList(P, D), Arrays.asList(m.getStartPointMarker().getPosition(), route(other).getPoints().get(0)));
	}

	@Test
	public void destroyClearsMapAndSingleton() throws Exception {
		// pickup reuses this shared instance, because m is already set.
		DriverRouteManager first = m = DriverRouteManager.getInstance(context, map, null);
		pickup("o12");
		m.destroy();
		assertTrue(map.getMarkers().isEmpty() && map.getPolylines().isEmpty());
		// After destroy, getInstance builds a new manager.
		assertNotSame(first, m = DriverRouteManager.getInstance(context, map, null));
	}
}
