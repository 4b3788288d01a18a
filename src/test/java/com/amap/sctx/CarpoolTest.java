/*
 * Robolectric tests that run a DriverRouteManager and a PassengerRouteManager against AMap
 * instances built in the test. They use a carpool order whose users A, B and later C have pickups
 * and drop-offs laid out as short zig-zag legs. Manager callbacks feed thread-safe counters and
 * lists, and the tests poll these, together with the maps' polylines and markers, through await
 * until the expected state appears. Each test calls startDriver or builds its own driver, and
 * tearDown destroys whichever managers the fields hold.
 */
package com.amap.sctx;

import static org.junit.Assert.*;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Carpool: users A and B on one driver's route (A's pickup, B's pickup, A's drop-off, B's drop-off). */
@RunWith(RobolectricTestRunner.class)
public class CarpoolTest extends SctxTestSupport {
	// zig-zag legs of about 170 m, so that a point left out is off the route
	static final LatLng PA = new LatLng(39.9000, 116.4000), PB = new LatLng(39.9010, 116.4015),
			DA = new LatLng(39.9020, 116.4000), DB = new LatLng(39.9030, 116.4015);

	final AMap map = new AMap();
	DriverRouteManager driver;
	PassengerRouteManager passenger;
	/**
	 * Counts successful route calculations; tests wait for exact values such as 2 or 3 to tell
	 * each recalculation apart from the first.
	 */
	final AtomicInteger routes = new AtomicInteger();
	/**
	 * Synchronized lists and the volatile flag let the polling test thread see values that the
	 * callbacks write.
	 */
	final List<WayPointInfo> arrivals = Collections.synchronizedList(new ArrayList<WayPointInfo>());
	/**
	 * Holds the third onRouteStatusChange argument, which the emulator test bounds by the length
	 * of one leg.
	 */
	final List<Float> remaining = Collections.synchronizedList(new ArrayList<Float>());
	final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * Set by either the destination callback or the pickup-position callback.
	 */
	volatile boolean atEnd;

	@After
	public void tearDown() {
		// passenger is set only by tests that call passenger(); the driver check covers a test
		// that stops before its driver is built.
		if (driver != null) {
			driver.destroy();
		}
		if (passenger != null) {
			passenger.destroy();
		}
	}

	/** The driver, at A's pickup, takes the carpool order in state 1 and has drawn its route. */
	void startDriver() throws Exception {
		// PA is both the driver's place and A's pickup; the route is expected to start there and
		// end at B's drop-off, DB.
		startDriver(PA, 2, new WayPointInfo(0, "A", PA), new WayPointInfo(0, "B", PB),
				new WayPointInfo(1, "A", DA), new WayPointInfo(1, "B", DB));
	}

	/** The driver, at the given place, takes the carpool order in state 1 and has drawn its route. */
	void startDriver(LatLng at, int naviType, WayPointInfo... wayPoints) throws Exception {
		fix(at, 0);
		driver = new DriverRouteManager(context, map, null);
		driver.setNaviType(naviType);
		driver.setDriverRouteCallback(new DriverRouteManager.DriverRouteCallback() {
			public void onCalculateRouteSuccess(int[] indexes) { routes.incrementAndGet(); }
			public void onArriveDestination() { atEnd = true; }
			public void onCalculateRouteFailure() {}
			public void onRouteStatusChange(float left, long gone, float total, long time) { remaining.add(total); }
			public void onArriveWayPoint(WayPointInfo point) { arrivals.add(point); }
			public void onError(int code, String detail) {}
			public void onArrivePickUpPosition() { atEnd = true; }
			public boolean onSelectRoute(List<NaviPathInfo> infos) { return false; }
		});
		// The order must be type 1 before setWayPoints is called, because way points are ignored
		// for an ordinary order, as setWayPointsIsIgnoredForAnOrdinaryOrder checks.
		driver.setOrderProperty(new OrderProperty(1, "pool-1"));
		driver.setWayPoints(Arrays.asList(wayPoints));
		driver.setOrderState(1);
		awaitRoutes(1);
	}

	void awaitRoutes(final int count) throws Exception {
		// Both conditions are needed, so a counted calculation whose line is not yet visible does
		// not pass.
		await("route " + count, 100, () -> routes.get() >= count && route(map) != null);
	}

	/** The longest visible line of a map. */
	static List<LatLng> route(AMap map) {
		List<LatLng> longest = null;
		for (Polyline line : map.getPolylines()) {
			// Taking the longest visible line picks the route over shorter lines; the result is
			// null when no line is visible.
			if (line.isVisible() && (longest == null || line.getPoints().size() > longest.size())) {
				longest = line.getPoints();
			}
		}
		return longest;
	}

	/** Index of the first route point within 5 m of the point, -1 when none. */
	static int indexOf(List<LatLng> route, LatLng point) {
		for (int i = 0; i < route.size(); i++) {
			// Returns the earliest match, so if a route passes a point twice, the first pass
			// counts.
			if (AMapUtils.calculateLineDistance(route.get(i), point) < 5) {
				return i;
			}
		}
		return -1;
	}

	/** Whether a route is drawn (read once: a redraw takes it off for a moment) and passes none of the points. */
	boolean leavesOut(LatLng... points) {
		List<LatLng> route = route(map);
		for (LatLng point : points) {
			// No route means an immediate false, so a missing line never counts as leaving the
			// points out.
			if (route == null || indexOf(route, point) != -1) {
				return false;
			}
		}
		// With no points given, this only reports whether a route is drawn.
		return route != null;
	}

	static Marker visibleMarker(AMap map, String title) {
		for (Marker marker : map.getMarkers()) {
			// A hidden marker with the same title is skipped, so null can also mean the marker is
			// hidden.
			if (title.equals(marker.getTitle()) && marker.isVisible()) {
				return marker;
			}
		}
		return null;
	}

	PassengerRouteManager passenger(AMap passengerMap) {
		// Overwrites the field that tearDown destroys, so a caller that makes several managers
		// must destroy the earlier ones, as carpoolPassengerNeedsUserIdAndStart does.
		passenger = new PassengerRouteManager(context, passengerMap, null);
		passenger.setPassengerOverlayRouteCallback(new PassengerRouteManager.PassengerRouteCallback() {
			public void onError(int code, String message) { codes.add(code); }
			public void onRouteStatusChange(int state, float passed, long passedTime, float remain, long time) {}
			public void onDriverPositionChange(LatLng position) {}
		});
		return passenger;
	}

	static OrderProperty userOrder(String userId, LatLng start, LatLng end) {
		UserInfo user = new UserInfo();
		user.setUserId(userId);
		user.setStartPoint(start);
		user.setEndPoint(end);
		// Always a carpool order carrying the driver's order ID, pool-1.
		OrderProperty property = new OrderProperty(1, "pool-1");
		property.setUserInfo(user);
		return property;
	}

	@Test
	public void wayPointsMakeStartDestinationAndARoutePassingAllFourInOrder() throws Exception {
		startDriver();
		List<LatLng> route = route(map);
		int b = indexOf(route, PB), c = indexOf(route, DA);
		assertTrue(route.toString(), indexOf(route, PA) == 0 && 0 < b && b < c && c < indexOf(route, DB)
				&& indexOf(route, DB) == route.size() - 1);
		assertEquals(PA, driver.getStartPointMarker().getPosition());
		assertEquals(DB, driver.getEndPointMarker().getPosition());
		// DB is absent because it is the end point, which the end marker shows instead.
		assertEquals(Arrays.asList(PA, PB, DA), driver.getRemainingWayPoint());
		// Way points other than the start and the end get titled markers.
		assertNotNull(visibleMarker(map, "pickup B"));
		assertNotNull(visibleMarker(map, "drop-off A"));
	}

	@Test
	public void emulatorReportsEachArrivalAndRemainingFollowsTheNextWayPoint() throws Exception {
		startDriver();
		// 1000 m is well above the roughly 170 m legs.
		driver.setDistanceForArrivedWayPoint(1000);
		// Status 0 drops the user's pickup from the remaining way points. A's pickup, where the
		// driver stands, goes, leaving B's pickup and A's drop-off before the destination.
		driver.changeUserStatus("A", 0);
		awaitRoutes(2);
		// Cleared after the second route, so only values reported while driving are checked.
		remaining.clear();
		await("the destination", 1000, () -> atEnd);
		// Two arrivals, B's pickup and then A's drop-off; B's drop-off is the destination and is
		// not counted as an arrival.
		assertEquals(2, arrivals.size());
		assertEquals("B", arrivals.get(0).getUserId());
		assertEquals(0, arrivals.get(0).getType());
		assertEquals("A", arrivals.get(1).getUserId());
		assertEquals(1, arrivals.get(1).getType());
		// never the whole path (about 510 m): each leg is about 170 m
		assertTrue(remaining.toString(), !remaining.isEmpty() && Collections.max(remaining) <= 175);
	}

	@Test
	public void changeUserStatusBoardsOrDropsAUserAndRecalculatesInTransport() throws Exception {
		startDriver();
		driver.setOrderState(3);
		// Status 0 removes only B's pickup; B's drop-off is the end point and stays.
		driver.changeUserStatus("B", 0);
		assertEquals(Arrays.asList(PA, DA), driver.getRemainingWayPoint());
		// Exactly 2 routes: one recalculation for one change.
		await("route without B's pickup", 100, () -> routes.get() == 2 && visibleMarker(map, "pickup B") == null);
		// Status 1 removes the user's drop-off, so only A's pickup is left.
		driver.changeUserStatus("A", 1);
		assertEquals(Arrays.asList(PA), driver.getRemainingWayPoint());
		// The third route must leave out both removed points, not just the newest one.
		await("route without A's drop-off nor B's pickup", 100, () -> routes.get() == 3 && leavesOut(DA, PB));
	}

	@Test
	public void drivingAwayFromAReachedWayPointStillPendingRecalculatesThroughIt() throws Exception {
		startDriver();
		driver.changeUserStatus("A", 0);
		awaitRoutes(2);
		// Arriving at B's pickup does not remove it; the remaining list below still starts with
		// PB, and driving on past it leads to a third route through it.
		await("arrival at B's pickup", 1000, () -> arrivals.size() == 1);
		await("recalculation", 1000, () -> routes.get() == 3);
		assertEquals(Arrays.asList(PB, DA), driver.getRemainingWayPoint());
	}

	@Test
	public void removeWayPointRecalculatesWithoutIt() throws Exception {
		startDriver();
		// Removing by position takes out A's drop-off alone.
		driver.removeWayPoint(DA);
		assertEquals(Arrays.asList(PA, PB), driver.getRemainingWayPoint());
		await("route without A's drop-off", 100, () -> routes.get() == 2 && leavesOut(DA));
		// This point lies several kilometres from every way point and matches none, so nothing is
		// removed or recalculated.
		driver.removeWayPoint(new LatLng(39.95, 116.45));
		// Gives any recalculation time to be counted before the count is checked.
		advance(500);
		Thread.sleep(500);
		advance(500);
		assertEquals(2, routes.get());
		assertEquals(Arrays.asList(PA, PB), driver.getRemainingWayPoint());
	}

	@Test
	public void setWayPointsIsIgnoredForAnOrdinaryOrder() throws Exception {
		driver = new DriverRouteManager(context, map, null);
		// Type 0 with an explicit start and end; the later way points must neither enter the
		// remaining list nor move the end marker.
		driver.setOrderProperty(new OrderProperty(0, "plain-1"), PA, DB);
		driver.setWayPoints(Arrays.asList(new WayPointInfo(0, "B", PB), new WayPointInfo(1, "B", DA)));
		assertTrue(driver.getRemainingWayPoint().isEmpty());
		assertEquals(DB, driver.getEndPointMarker().getPosition());
	}

	@Test
	public void passengerASeesItsPartAndBsPickupAndItsOwnStatus() throws Exception {
		startDriver();
		driver.changeUserStatus("A", 0);
		awaitRoutes(2);
		final AMap passengerMap = new AMap();
		// Same user and points as the driver's A, under the driver's order ID.
		passenger(passengerMap).setOrderProperty(userOrder("A", PA, DA));
		passenger.setOrderState(3);
		// shown only while the server's status for A (on board) matches state 3
		// the route drawn before the recalculation (from A's pickup, not yet left out) may be seen first
		await("A's part of the driver's route", 500, () -> {
			List<LatLng> driverRoute = route(map), seen = route(passengerMap);// read once each
			// A's part is the driver's route from its start up to and including A's drop-off.
			return driverRoute != null && indexOf(driverRoute, DA) > 0
					&& driverRoute.subList(0, indexOf(driverRoute, DA) + 1).equals(seen);
		});
		// B's pickup lies before A's drop-off on the route, so A sees it; B's drop-off lies after
		// it, so that marker is hidden.
		assertEquals(PB, visibleMarker(passengerMap, "pickup B").getPosition());
		assertNull(visibleMarker(passengerMap, "drop-off B"));
		// the server says A is on board: a passenger still waiting is told so and sees no route
		passenger.setOrderState(1);
		// Both must hold: receiving the code is not enough, the line must also disappear.
		await("2003", 500, () -> codes.contains(2003) && route(passengerMap) == null);
	}

	@Test
	public void carpoolPassengerNeedsUserIdAndStart() throws Exception {
		// Refused in turn: no user info at all, a null user ID, and a null start point.
		OrderProperty[] refused = {new OrderProperty(1, "pool-1"), userOrder(null, PA, DA), userOrder("A", null, DA)};
		for (OrderProperty property : refused) {
			AMap passengerMap = new AMap();
			assertThrows(AMapException.class, () -> passenger(passengerMap).setOrderProperty(property, PB, DB));
			// A refused order draws nothing.
			assertTrue(passengerMap.getMarkers().isEmpty());
			// Each refused manager is destroyed here, since the next passenger() call replaces the
			// field.
			passenger.destroy();
		}
		AMap passengerMap = new AMap();
		passenger(passengerMap).setOrderProperty(userOrder("A", PA, DA), PB, DB);
		// The start and end markers come from the user's own points, not from the PB and DB
		// arguments.
		assertEquals(PA, passenger.getStartPointMarker().getPosition());
		assertEquals(DA, passenger.getEndPointMarker().getPosition());
	}

	// a third user C, and a car away from A's pickup (GPS navigation: the car stays put)
	static final LatLng PC = new LatLng(39.9015, 116.4030), DC = new LatLng(39.9040, 116.4000),
			CAR = new LatLng(39.8990, 116.4015);

	void startDriverForThreeUsers() throws Exception {
		// Three users, navigation type 1, starting from CAR, which is away from A's pickup, so the
		// first route has to reach A's pickup before anything else.
		startDriver(CAR, 1, new WayPointInfo(0, "A", PA), new WayPointInfo(0, "B", PB), new WayPointInfo(0, "C", PC),
				new WayPointInfo(1, "A", DA), new WayPointInfo(1, "B", DB), new WayPointInfo(1, "C", DC));
	}

	@Test
	public void theFirstPickupIsOnTheRouteAndItsPassengerSeesTheWayThere() throws Exception {
		startDriverForThreeUsers();
		List<LatLng> route = route(map);
		// Starting at 0 forces PA's index above 0, since the route begins at the car rather than
		// at A's pickup.
		int previous = 0;
		for (LatLng point : Arrays.asList(PA, PB, PC, DA, DB, DC)) {
			int index = indexOf(route, point);
			assertTrue(point + " on " + route, index > previous);
			previous = index;
		}
		// C's drop-off, DC, must be the route's last point.
		assertEquals(route.size() - 1, previous);
		// The start marker is A's pickup even though the car is elsewhere.
		assertEquals(PA, driver.getStartPointMarker().getPosition());
		assertEquals(Arrays.asList(PA, PB, PC, DA, DB), driver.getRemainingWayPoint());
		final AMap passengerMap = new AMap();
		passenger(passengerMap).setOrderProperty(userOrder("A", PA, DA));
		passenger.setOrderState(1);
		Object[] seen = {null};// read once: a redraw takes the line off for a moment
		await("A's route", 500, () -> (seen[0] = route(passengerMap)) != null);
		// Passenger A, in state 1, sees the route from the car up to and including its own pickup.
		assertEquals(route.subList(0, indexOf(route, PA) + 1), seen[0]);
		// The route's first point lies within 5 m of the car.
		assertTrue(AMapUtils.calculateLineDistance(CAR, route.get(0)) < 5);
	}

	@Test
	public void aRemovedPickupLeavesThePassengersMaps() throws Exception {
		startDriverForThreeUsers();
		final AMap mapA = new AMap(), mapC = new AMap();
		passenger(mapA).setOrderProperty(userOrder("A", PA, DA));
		passenger.setOrderState(1);
		// Kept local rather than in the field, so the finally block destroys it.
		PassengerRouteManager passengerC = new PassengerRouteManager(context, mapC, null);
		try {
			passengerC.setOrderProperty(userOrder("C", PC, DC));
			passengerC.setOrderState(1);
			// C, picked up after B, sees B's pickup on its part of the route
			await("B's pickup on C's map", 500, () -> visibleMarker(mapC, "pickup B") != null);
			driver.removeWayPoint(PB);
			// Exactly one recalculation, and the new route no longer passes PB.
			await("route without B's pickup", 100, () -> routes.get() == 2 && leavesOut(PB));
			final List<LatLng> route = route(map);
			// C's part runs up to and including its own pickup; since it is read after the await,
			// this is the route without B's pickup.
			final List<LatLng> partC = route.subList(0, indexOf(route, PC) + 1);
			await("C's new route", 500, () -> partC.equals(route(mapC)));
			// Gives the passenger maps time to drop the removed pickup's marker before the checks.
			advance(3000);
			Thread.sleep(500);
			advance(3000);
			assertNull(visibleMarker(mapC, "pickup B"));
			assertNull(visibleMarker(mapA, "pickup B"));
		} finally {
			passengerC.destroy();
		}
	}
}
