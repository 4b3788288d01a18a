/*
 * Runs Robolectric tests that drive a DriverRouteManager and a PassengerRouteManager for the same
 * order "o1" on two separate AMap instances. The tests check start, end and way point changes, and
 * the passenger's uploaded position. Each test builds its managers through startDriver,
 * startPassenger or startOrder, acts on one side, then polls with await until the driver's map or
 * the collected codes show the outcome. The route is read as the longest visible polyline, and the
 * passenger marker by its "passenger" lookup. destroyManagers tears down whichever manager a test
 * left set.
 */
package com.amap.sctx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.amap.api.col._3nst.up;
import com.amap.api.col._3nst.wp;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Start, end and way point changes asked by the passenger and applied by the driver; the passenger's position. */
@RunWith(RobolectricTestRunner.class)
public class PointChangeTest extends SctxTestSupport {
	/**
	 * S and E lie 0.002° apart northward from D; S2 and E2 are the same points moved 0.002° east,
	 * and W sits halfway between S and E2 (39.9030, 116.4010).
	 */
	static final LatLng D = new LatLng(39.9000, 116.4000), S = new LatLng(39.9020, 116.4000),
			S2 = new LatLng(39.9020, 116.4020), E = new LatLng(39.9040, 116.4000),
			E2 = new LatLng(39.9040, 116.4020), W = new LatLng(39.9030, 116.4010);
	/**
	 * Used both as the way points a side sends and as the list getRemainingWayPoint is expected to
	 * return.
	 */
	static final List<LatLng> WAYS = Collections.singletonList(W);
	final AMap driverMap = new AMap(), passengerMap = new AMap();
	/** The driver's change codes (1011 start, 1005 end, 1004 way points) and every passenger code. */
	final List<Integer> driverCodes = new CopyOnWriteArrayList<>(), passengerCodes = new CopyOnWriteArrayList<>();
	/**
	 * Each stays null when a test never creates that side, which destroyManagers checks before
	 * calling destroy.
	 */
	DriverRouteManager driver;
	PassengerRouteManager passenger;

	@After
	public void destroyManagers() {
		if (driver != null) {
			driver.destroy();
		}
		if (passenger != null) {
			passenger.destroy();
		}
	}

	/** The driver of order "o1" at D with S, E and the way points, in the given state. */
	void startDriver(int state, List<LatLng> wayPoints) throws Exception {
		driver = new DriverRouteManager(context, driverMap, null);
		driver.setDriverRouteCallback(new DriverRouteManager.DriverRouteCallback() {
			public void onCalculateRouteSuccess(int[] wayPointIndexes) {}
			public void onArriveDestination() {}
			public void onCalculateRouteFailure() {}
			public void onRouteStatusChange(float a, long b, float c, long d) {}
			public void onArriveWayPoint(WayPointInfo point) {}
			public void onError(int code, String detail) {
				// Other driver codes are dropped so that a test can compare the whole list
				// exactly, as driverIgnoresOlderPushesAndStartOutsidePickup does with [1005] and
				// then [1005, 1004].
				if (code == 1011 || code == 1005 || code == 1004) {
					driverCodes.add(code);
				}
			}
			public void onArrivePickUpPosition() {}
			public boolean onSelectRoute(List<NaviPathInfo> paths) { return false; }
		});
		driver.setOrderProperty(new OrderProperty(0, "o1"), S, E, wayPoints);
		// The driver's position at D is fed after the order points and before the state is set.
		fix(D, 0);
		driver.setOrderState(state);
	}

	/** The passenger of order "o1" with the given start and end, in the given state. */
	void startPassenger(int state, LatLng start, LatLng end) throws Exception {
		passenger = new PassengerRouteManager(context, passengerMap, null);
		passenger.setPassengerOverlayRouteCallback(new PassengerRouteManager.PassengerRouteCallback() {
			// Unlike the driver callback, this one keeps every code, so tests can assert that a
			// code never appeared.
			public void onError(int code, String message) { passengerCodes.add(code); }
			public void onRouteStatusChange(int s, float a, long b, float c, long d) {}
			public void onDriverPositionChange(LatLng position) {}
		});
		passenger.setOrderProperty(new OrderProperty(0, "o1"), start, end);
		passenger.setOrderState(state);
	}

	/** Both sides of an ordinary order without way points, both having the route on their map. */
	void startOrder(int state) throws Exception {
		startDriver(state, null);
		startPassenger(state, S, E);
		await("route on both maps", 1000, () -> route(driverMap) != null && route(passengerMap) != null);
	}

	/** Points of the longest visible polyline on the map (the route), null when there is none. */
	static List<LatLng> route(AMap map) {
		List<LatLng> longest = null;
		for (Polyline line : map.getPolylines()) {
			// A line needs at least two points to count, and it must be strictly longer to replace
			// the current pick. Lines of 1, 5 and 5 points therefore yield the first 5-point line.
			if (line.isVisible() && line.getPoints().size() > (longest == null ? 1 : longest.size())) {
				longest = line.getPoints();
			}
		}
		return longest;
	}

	static boolean routeEndsAt(AMap map, LatLng end) {
		List<LatLng> r = route(map);
		// LatLng equality is exact, so the route's last vertex must be exactly the given point,
		// not just near it.
		return r != null && end.equals(r.get(r.size() - 1));
	}

	static boolean routeHas(AMap map, LatLng point) {
		List<LatLng> r = route(map);
		// True only when the point is itself a vertex of the route.
		return r != null && r.contains(point);
	}

	void awaitMarkerAt(LatLng position) throws Exception {
		awaitMarkerAt(position, 500);
	}

	void awaitMarkerAt(LatLng position, long step) throws Exception {
		await("passenger marker at " + position, step, () -> {
			Marker marker = marker(driverMap, "passenger");
			// The marker must be exactly at the position; a missing marker keeps the await
			// polling.
			return marker != null && position.equals(marker.getPosition());
		});
	}

	/** A device fix with its own accuracy and time (ms). */
	void fixAt(LatLng position, float accuracy, long time) {
		// The test clock moves 3000 ms before each fix, while the fix carries its own time. This
		// lets tests give fix times that differ from the clock, such as t + 2999 below.
		advance(3000);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(position.latitude);
		location.setLongitude(position.longitude);
		location.setAccuracy(accuracy);
		location.setTime(time);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Robolectric's shadow LocationManager hands the simulated fix to whatever listeners the
		// passenger manager registered.
		Shadows.shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
				.simulateLocation(location);
		advance(0);
	}

	@Test
	public void destinationChangeInTransportBecomesDriversNewEnd() throws Exception {
		// State 3, in transport: an end change reaches the driver as 1005 and comes back to the
		// passenger as 1006. 1007, the code the 120-second test shows on failure, must not appear.
		startOrder(3);
		passenger.setEndPosition(E2);
		await("driver's route to the new end", 1000, () -> routeEndsAt(driverMap, E2));
		assertTrue(driverCodes.contains(1005));
		await("passenger sees the change done", 1000, () -> passengerCodes.contains(1006));
		assertFalse(passengerCodes.contains(1007));
	}

	@Test
	public void pickupChangeWhilePickingUpBecomesDriversNewStart() throws Exception {
		// State 1: a pickup change reaches the driver as 1011, the driver's route is replanned to
		// end at S2, and the passenger gets 1012.
		startOrder(1);
		passenger.setStartPosition(S2);
		await("driver's route to the new pickup", 1000, () -> routeEndsAt(driverMap, S2));
		assertTrue(driverCodes.contains(1011));
		await("passenger sees the change done", 1000, () -> passengerCodes.contains(1012));
	}

	@Test
	public void wayPointChangeInTransportIsDrivenThrough() throws Exception {
		startOrder(3);
		passenger.setWayPoints(WAYS);
		await("driver's route through the way point", 1000, () -> routeHas(driverMap, W));
		// The driver reports 1004 and holds exactly the sent way point as remaining.
		assertTrue(driverCodes.contains(1004));
		assertEquals(WAYS, driver.getRemainingWayPoint());
		await("passenger sees the change done", 1000, () -> passengerCodes.contains(1008));
	}

	@Test
	public void driverRemovesWayPointOfOrdinaryOrder() throws Exception {
		// No passenger here; the driver's own way point list is edited, and after removal the
		// route again ends at E.
		startDriver(3, WAYS);
		await("route through the way point", 1000, () -> routeHas(driverMap, W));
		assertEquals(WAYS, driver.getRemainingWayPoint());
		driver.removeWayPoint(W);
		await("route without the way point", 1000, () -> !routeHas(driverMap, W) && routeEndsAt(driverMap, E));
		assertTrue(driver.getRemainingWayPoint().isEmpty());
	}

	@Test
	public void pointsTheDriverHasOtherwiseAreChangesFromElsewhere() throws Exception {
		// The driver holds S, E and W while the passenger asks for S2 and E2 without way points.
		// The passenger is told 1014, 1015 and 1016 instead of any done code, and adopts the
		// driver's S and E.
		startDriver(1, WAYS);
		startPassenger(1, S2, E2);
		await("start, end and way points from elsewhere", 1000,
				() -> passengerCodes.containsAll(Arrays.asList(1014, 1015, 1016)));
		assertFalse(passengerCodes.contains(1012) || passengerCodes.contains(1006) || passengerCodes.contains(1008));
		assertEquals(S, passenger.getStartPoint());
		assertEquals(E, passenger.getEndPoint());
	}

	@Test
	public void changesOutsideTheirStatesAreRefused() throws Exception {
		// In state 1 only the pickup change is asked (1011), while end and way point changes give
		// neither 1005 nor 1004.
		startPassenger(1, S, E);
		passenger.setEndPosition(E2);
		passenger.setWayPoints(WAYS);
		passenger.setStartPosition(S2);
		await("pickup change asked", 100, () -> passengerCodes.contains(1011));
		assertFalse(passengerCodes.contains(1005) || passengerCodes.contains(1004));
		// The first passenger is destroyed by hand and its codes cleared before the field is
		// replaced, so the state 3 checks see only the second passenger's codes.
		passenger.destroy();
		passengerCodes.clear();
		startPassenger(3, S, E);
		passenger.setStartPosition(S2);
		passenger.setEndPosition(E2);
		// In state 3 the reverse holds: the end change is asked (1005) and the start change gives
		// no 1011.
		await("destination change asked", 100, () -> passengerCodes.contains(1005));
		assertFalse(passengerCodes.contains(1011));
	}

	@Test
	public void driverIgnoresOlderPushesAndStartOutsidePickup() throws Exception {
		startDriver(3, null);
		// Pushes are fed straight to the driver through the object installed as driverMap's info
		// window adapter, with 20004 as change() describes.
		up.a pushes = (up.a) driverMap.getInfoWindowAdapter();
		// Of these four, only the first yields a code (1005, new end E2). The second has the same
		// time 1000 and the third an older one, 999. The fourth is newer but differs from the
		// current points only in its start, S2, which the driver does not take in state 3.
		pushes.a(change(null, Arrays.asList(S, E2), 1000), 20004, 0, "push");
		pushes.a(change(null, Arrays.asList(S, E), 1000), 20004, 0, "push");
		pushes.a(change(null, Arrays.asList(S, E), 999), 20004, 0, "push");
		pushes.a(change(null, Arrays.asList(S2, E2), 1001), 20004, 0, "push");
		assertEquals(Collections.singletonList(1005), driverCodes);
		// way points have their own time
		pushes.a(change(WAYS, null, 1000), 20004, 0, "push");
		pushes.a(change(Collections.singletonList(S2), null, 1000), 20004, 0, "push");
		assertEquals(Arrays.asList(1005, 1004), driverCodes);
		assertEquals(WAYS, driver.getRemainingWayPoint());
		await("route through W to the new end", 1000,
				() -> routeHas(driverMap, W) && routeEndsAt(driverMap, E2));
	}

	/** A change push as the driver's client hands it on (20004), with the given request time. */
	static wp change(List<LatLng> ways, List<LatLng> points, long time) throws Exception {
		wp push = new wp();
		// The way points go in b and the points in c, and the time string is put in both d and e.
		push.b = ways;
		push.c = points;
		push.d = push.e = String.valueOf(time);
		// Only the private text field that matches the list given is set non-null.
		Field text = wp.class.getDeclaredField(ways != null ? "wayPointsText" : "endpointsText");
		text.setAccessible(true);
		text.set(push, "sent");
		return push;
	}

	@Test
	public void unansweredChangesFailAfter120Seconds() throws Exception {
		startOrder(3);
		// With the driver gone nothing answers, and nulling it keeps destroyManagers from
		// destroying it twice.
		driver.destroy();
		driver = null;
		passenger.setEndPosition(E2);
		passenger.setWayPoints(WAYS);
		await("changes asked", 100, () -> passengerCodes.containsAll(Arrays.asList(1005, 1004)));
		// Backdating 115 s plus 12 s of clock advances and a short real sleep leaves both changes
		// still pending. Backdating a further 5 s, 120 s in all, brings 1007 for the end and 1009
		// for the way points, with no done codes.
		backdate(115000);
		advance(9000);
		Thread.sleep(300);
		advance(3000);
		assertFalse(passengerCodes.contains(1007) || passengerCodes.contains(1009));
		backdate(5000);
		await("changes failed", 1000, () -> passengerCodes.containsAll(Arrays.asList(1007, 1009)));
		assertFalse(passengerCodes.contains(1006) || passengerCodes.contains(1008));
	}

	/** Moves the passenger's pending change times back, as if that much time had gone by. */
	void backdate(long millis) throws Exception {
		// Only the end and way point times are moved. For example, backdate(115000) turns a stored
		// time T into T - 115000.
		for (String name : new String[] {"endChangeTime", "wayPointChangeTime"}) {
			Field f = PassengerRouteManager.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setLong(passenger, f.getLong(passenger) - millis);
		}
	}

	@Test
	public void passengerFixIsShownOnDriversMap() throws Exception {
		startDriver(1, null);
		// The driver has to show the user location and the passenger has to enable upload before a
		// fix reaches the driver's map.
		driver.setUserLocationVisible(true);
		startPassenger(1, S, E);
		passenger.setUserLocationUploadEnable(true);
		fixAt(W, 5, System.currentTimeMillis());
		awaitMarkerAt(W);
	}

	@Test
	public void passengerFixesAreUploadedInStates1And2WhenAccurateAndSpaced() throws Exception {
		startDriver(1, null);
		driver.setUserLocationVisible(true);
		startPassenger(1, S, E);
		passenger.setUserLocationUploadEnable(true);
		long t = System.currentTimeMillis();
		// At W, accurate: shown. At t + 2999, under 3000 ms after it: not uploaded. At accuracy
		// 250: refused. At accuracy 200, t + 5000: shown, so the accuracy cut falls between 200
		// and 250. After state 3: no upload.
		fixAt(W, 5, t);
		awaitMarkerAt(W);
		fixAt(S, 5, t + 2999);
		assertMarkerStaysAt(W);
		fixAt(S2, 250, t + 4000);
		assertMarkerStaysAt(W);
		fixAt(E, 200, t + 5000);
		awaitMarkerAt(E);
		passenger.setOrderState(3);
		fixAt(E2, 5, t + 9000);
		assertMarkerStaysAt(E);
	}

	void assertMarkerStaysAt(LatLng position) throws Exception {
		// Waits 700 ms of real time, then reads the marker once; a null position means no marker.
		Thread.sleep(700);
		Marker marker = marker(driverMap, "passenger");
		assertEquals(position, marker == null ? null : marker.getPosition());
	}

	@Test
	public void driverQueriesPassengerPositionOnlyBeforeTransport() throws Exception {
		// In state 2 the fix is uploaded but stays off the driver's map until
		// setUserLocationVisible.
		startDriver(2, null);
		startPassenger(2, S, E);
		passenger.setUserLocationUploadEnable(true);
		fixAt(W, 5, System.currentTimeMillis());
		assertMarkerStaysAt(null);
		driver.setUserLocationVisible(true);
		awaitMarkerAt(W, 0);// the clock kept still: no later query is under way when the state changes
		driver.setOrderState(3);
		// Checked without await: moving to state 3 removes the marker during setOrderState itself.
		assertEquals(null, marker(driverMap, "passenger"));
		fixAt(S, 5, System.currentTimeMillis() + 10000);
		assertMarkerStaysAt(null);
	}
}
