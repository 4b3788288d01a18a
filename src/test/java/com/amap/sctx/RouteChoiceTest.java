/*
 * Runs Robolectric tests of route choice between a passenger, through the
 * PassengerSelectRouteManager taken from PassengerRouteManager and drawn on selectMap, and a
 * DriverRouteManager on driverMap. The Choice and Driver callbacks record offered routes, the
 * focused and selected route, and error codes. The driver's route is read as the visible polyline
 * with colour values, and it is matched to a NaviPathInfo when their lengths differ by under 2.
 * Typical flow: driver() and passenger() set up order "o1" from PICKUP to DEST, pickLongest
 * uploads a pre-trip choice, then a fix at PICKUP and state 3 make the driver plan.
 */
package com.amap.sctx;

import static org.junit.Assert.*;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.route.RouteSearch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

/** Route choice: the passenger's PassengerSelectRouteManager and the driver following it. */
@RunWith(RobolectricTestRunner.class)
public class RouteChoiceTest extends SctxTestSupport {
	static final LatLng PICKUP = new LatLng(39.9010, 116.4010), DEST = new LatLng(39.9040, 116.4040);
	final AMap driverMap = new AMap(), selectMap = new AMap();
	/**
	 * One instance each for the whole test, so codes pile up across a driver re-created mid-test
	 * unless cleared.
	 */
	final Driver dcb = new Driver();
	final Choice pcb = new Choice();
	DriverRouteManager driver;
	PassengerRouteManager passenger;
	PassengerSelectRouteManager select;

	@After
	public void destroy() {
		if (driver != null) driver.destroy();
		if (passenger != null) passenger.destroy();
	}

	@Test
	public void preTripChoiceIsDrivenAfterBoarding() throws Exception {
		driver(true, null);
		passenger(1);
		select.startPassengerSelectRoute();
		await("routes", 0, () -> pcb.routes != null);
		Set<Integer> lengths = new HashSet<>();
		for (NaviPathInfo route : pcb.routes) lengths.add(route.getDistance());
		// At least two routes are offered, no two share a distance, and each is drawn as one
		// polyline.
		assertTrue(lengths.size() >= 2 && lengths.size() == pcb.routes.size());
		assertEquals(pcb.routes.size(), selectMap.getPolylines().size());
		select.refreshSelectRoute();
		// Checked with no await: a refresh this soon after the first search is answered with 3011
		// at once.
		assertTrue("refresh within 6 s", pcb.codes.contains(3011));
		// "0" is not one of the offered route ids, so the selection is refused with 3004.
		select.selectRoute("0");
		await("unknown route refused", 0, () -> pcb.codes.contains(3004));
		NaviPathInfo longest = pickLongest();
		fix(PICKUP, 40);
		driver.setOrderState(3);
		await("driver on the chosen route", 100, () -> on(longest));
		// Driver records "routeId/type"; the type is 0 for this pre-trip choice.
		assertEquals(longest.getRouteId() + "/0", dcb.selected);
	}

	@Test
	public void refusedRouteRequestReports3002() throws Exception {
		passenger(1);
		// With no end point the search is refused with 3002, and routes is set to an empty list
		// rather than left null.
		select.setEndPoint(null);
		select.startPassengerSelectRoute();
		await("3002", 0, () -> pcb.codes.contains(3002));
		assertTrue(pcb.routes.isEmpty());
	}

	@Test
	public void unboundDriverAsksAgainOnRecalculation() throws Exception {
		driver(true, null);
		passenger(1);
		fix(PICKUP, 40);
		driver.setOrderState(3);
		await("own route (nothing chosen yet)", 100, () -> routeLine(driverMap) != null);
		NaviPathInfo longest = pickLongest();
		// The driver planned before any choice existed; reCalculateRoute makes it fetch the choice
		// and switch to it.
		assertFalse(on(longest));
		driver.reCalculateRoute();
		await("bound to the choice", 100, () -> on(longest));
	}

	@Test
	public void notAllowedDriverPlansItsOwnRoute() throws Exception {
		driver(false, null);
		passenger(1);
		pickLongest();
		fix(PICKUP, 40);
		driver.setOrderState(3);
		Polyline[] line = {null};
		await("own straight route", 100, () -> (line[0] = routeLine(driverMap)) != null);
		// The driver's line matches a straight PICKUP–DEST line to within 2, and no route id was
		// passed to the listener.
		assertEquals(length(RouteSearch.straightLine(Arrays.asList(PICKUP, DEST))), length(line[0].getPoints()), 2);
		assertNull(dcb.selected);
	}

	@Test
	public void bindingRefusedForOtherDestinationOrWayPoints() throws Exception {
		driver(true, null);
		passenger(1);
		// The passenger's end differs from the driver's DEST, so binding gives 3012 and the driver
		// keeps its own end. A driver way point gives 3010 instead.
		select.setEndPoint(new LatLng(39.9050, 116.4020));
		pickLongest();
		fix(PICKUP, 40);
		driver.setOrderState(3);
		await("3012, own route to the driver's end", 100, () -> dcb.codes.contains(3012) && routeHas(DEST));
		driver.destroy();
		LatLng way = new LatLng(39.9030, 116.4010);
		driver(true, way);
		driver.setOrderState(3);
		await("3010, own route through the way point", 100, () -> dcb.codes.contains(3010) && routeHas(way));
		driver.destroy();
		dcb.codes.clear();
		// Built by hand so the driver has a null end and no route listener.
		driver = new DriverRouteManager(context, driverMap, null);
		driver.setDriverRouteCallback(dcb);
		driver.setAllowingClientChooseRouteEnable(true);
		driver.setOrderProperty(new OrderProperty(0, "o1"), PICKUP, null);
		driver.setOrderState(3);
		await("3012 when the driver has no end", 100, () -> dcb.codes.contains(3012));
	}

	@Test
	public void focusByIdAndByTap() throws Exception {
		passenger(1);
		select.startPassengerSelectRoute();
		await("routes", 0, () -> pcb.routes != null);
		// Indexes 1 and 2 need at least three offered routes.
		NaviPathInfo second = pcb.routes.get(1), third = pcb.routes.get(2);
		select.setRouteFocus(second.getRouteId());
		// The focused route is expected last in getPolylines, which top() reads as the topmost
		// line.
		assertEquals(second.getDistance(), length(top(selectMap)), 2);
		for (Polyline line : selectMap.getPolylines()) {
			// The tapped line is picked by length matching the third route to within 2.
			if (Math.abs(length(line.getPoints()) - third.getDistance()) < 2) selectMap.clickPolyline(line);
		}
		assertEquals(third.getRouteId(), pcb.focused.getRouteId());
		assertEquals(third.getDistance(), length(top(selectMap)), 2);
	}

	@Test
	public void marginsZoomStartEndRemoveAndStop() throws Exception {
		passenger(1);
		LatLng start = new LatLng(39.9000, 116.4000), end = new LatLng(39.9050, 116.4020);
		select.setNavigationLineMargin(11, 22, 33, 44);
		select.setStartPoint(start);
		select.startPassengerSelectRoute();
		await("routes", 0, () -> pcb.routes != null);
		// The end moves after the routes arrive, yet every line must begin at the start set before
		// the search.
		select.setEndPoint(end);
		assertEquals(end, marker(selectMap, "end").getPosition());
		select.zoomToSpan();
		assertArrayEquals(new int[] {11, 22, 33, 44}, selectMap.getCameraPadding());
		LatLngBounds box = selectMap.getCameraBounds();
		for (Polyline line : selectMap.getPolylines()) {
			assertEquals("planned from the new start", start, line.getPoints().get(0));
			for (LatLng p : line.getPoints()) {
				assertTrue(p.latitude >= box.southwest.latitude && p.latitude <= box.northeast.latitude
						&& p.longitude >= box.southwest.longitude && p.longitude <= box.northeast.longitude);
			}
		}
		select.removeFromMap();
		assertTrue(selectMap.getPolylines().isEmpty() && selectMap.getMarkers().isEmpty());
		select.stopPassengerSelectRoute();
		// Cleared so the await waits for the new session's callback and not the old list.
		pcb.routes = null;
		select.startPassengerSelectRoute();
		await("a new session draws again", 0, () -> pcb.routes != null && selectMap.getPolylines().size() == 3);
		select.stopPassengerSelectRoute();
		assertTrue(selectMap.getPolylines().isEmpty());
	}

	@Test
	public void driverChoosesAmongItsOwnRoutes() throws Exception {
		// hold makes onSelectRoute return true, which holds navigation until driver.selectRoute is
		// called.
		dcb.hold = true;
		driver(false, null);
		driver.setMultipleRouteNaviMode(true);
		fix(PICKUP, 40);
		driver.setOrderState(3);
		await("routes offered to the driver", 0, () -> dcb.routes != null);
		assertEquals(3, dcb.routes.size());
		advance(1000);
		Thread.sleep(200);
		// Even after 1 s of clock and 200 ms of real time, no route line is drawn.
		assertNull("navigation waits for the choice", routeLine(driverMap));
		NaviPathInfo pick = dcb.routes.get(2);
		assertTrue(driver.selectRoute(pick.getRouteId()));
		await("the chosen route is driven", 100, () -> on(pick));
	}

	@Test
	public void inTripBackupChoiceBecomesDriversMainPath() throws Exception {
		inTrip();
		String backup = pcb.routes.get(1).getRouteId();
		select.selectRoute(backup);
		await("3007 on both sides", 100, () -> pcb.codes.contains(3007) && dcb.codes.contains(3007));
		// The navigator's current path id is now the backup's id, and the passenger's list is
		// reordered with it first.
		assertEquals(backup, String.valueOf(AMapNavi.getInstance(context).getNaviPath().getPathid()));
		await("the passenger's list follows", 200, () -> backup.equals(pcb.routes.get(0).getRouteId()));
		int answers = count(3007);
		select.selectRoute(backup);
		// Re-selecting the route already driven adds exactly one 3007, synchronously.
		assertEquals("the selected route: 3007 at once", answers + 1, count(3007));
		// In state 4 the driver cannot switch routes, so both sides get 3008.
		driver.setOrderState(4);
		select.selectRoute(pcb.routes.get(2).getRouteId());
		await("3008 when the driver cannot select", 100, () -> pcb.codes.contains(3008) && dcb.codes.contains(3008));
	}

	@Test
	public void inTripRoutesTheCarLeftAreDropped() throws Exception {
		inTrip();
		String main = pcb.routes.get(0).getRouteId(), detour = pcb.routes.get(1).getRouteId();
		// The midpoint of PICKUP and DEST: (39.9025, 116.4025).
		LatLng middle = new LatLng((PICKUP.latitude + DEST.latitude) / 2, (PICKUP.longitude + DEST.longitude) / 2);
		// the driver uploads a position 3 s (real time) after the last one at the soonest
		await("detours dropped", 500, () -> {
			fix(middle, 40);
			return pcb.routes.size() == 1;
		});
		assertEquals(main, pcb.routes.get(0).getRouteId());
		int answers = count(3007);
		select.selectRoute(detour);
		// With a single route left, any selection is answered with one 3007 at once.
		assertEquals("only one route: 3007 at once", answers + 1, count(3007));
	}

	// ---- set-up and reading the maps ----

	void driver(boolean allowChoice, LatLng wayPoint) throws Exception {
		driver = new DriverRouteManager(context, driverMap, null);
		driver.setDriverRouteCallback(dcb);
		driver.setOnSelectRouteListener(dcb);
		driver.setAllowingClientChooseRouteEnable(allowChoice);
		OrderProperty order = new OrderProperty(0, "o1");
		if (wayPoint == null) driver.setOrderProperty(order, PICKUP, DEST);
		else driver.setOrderProperty(order, PICKUP, DEST, Collections.singletonList(wayPoint));
	}

	void passenger(int state) throws Exception {
		passenger = new PassengerRouteManager(context, new AMap(), null);
		passenger.setOrderProperty(new OrderProperty(0, "o1"), PICKUP, DEST);
		passenger.setOrderState(state);
		select = passenger.getPassengerSelectRouteManager();
		select.setPassengerSelectRouteCallback(pcb);
		select.initMap(selectMap);
	}

	void inTrip() throws Exception {
		driver(true, null);
		driver.setMultipleRouteNaviMode(true);
		fix(PICKUP, 40);
		driver.setOrderState(3);
		passenger(3);
		select.startPassengerSelectRoute();
		await("in-trip routes", 200, () -> pcb.routes != null && pcb.routes.size() == 3);
	}

	/** The passenger picks the longest pre-trip route: uploaded, 3003. */
	NaviPathInfo pickLongest() throws Exception {
		select.startPassengerSelectRoute();
		await("routes", 0, () -> pcb.routes != null);
		// Compares int distances by subtraction; ties keep whichever max meets first.
		NaviPathInfo longest = Collections.max(pcb.routes, (a, b) -> a.getDistance() - b.getDistance());
		select.selectRoute(longest.getRouteId());
		await("3003", 0, () -> pcb.codes.contains(3003));
		return longest;
	}

	boolean on(NaviPathInfo route) {
		Polyline line = routeLine(driverMap);
		return line != null && Math.abs(length(line.getPoints()) - route.getDistance()) < 2;
	}

	boolean routeHas(LatLng point) {
		Polyline line = routeLine(driverMap);
		return line != null && line.getPoints().contains(point);
	}

	int count(int code) {
		return Collections.frequency(pcb.codes, code);
	}

	static float length(List<LatLng> points) {
		return RouteSearch.length(points);
	}

	static List<LatLng> top(AMap map) {
		List<Polyline> lines = map.getPolylines();
		return lines.get(lines.size() - 1).getPoints();
	}

	/** The driver's route: the traffic-coloured line. */
	static Polyline routeLine(AMap map) {
		Polyline found = null;
		for (Polyline line : map.getPolylines()) {
			// Keeps the last visible line with colour values, or null if none has them.
			if (line.isVisible() && line.getColorValues() != null) found = line;
		}
		return found;
	}

	static class Choice implements PassengerSelectRouteManager.PassengerRouteSelectCallback {
		volatile List<NaviPathInfo> routes;
		volatile NaviPathInfo focused;
		/**
		 * Callbacks may add codes off the test thread while the test reads the list.
		 */
		final List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<>();

		public boolean onSelectRoute(List<NaviPathInfo> routeInfos) {
			routes = routeInfos;
			// Returning false lets the manager go on without waiting.
			return false;
		}

		public void onError(int errorCode, String errorDetail) {
			codes.add(errorCode);
		}

		public void onFocusRoute(NaviPathInfo routeInfo) {
			focused = routeInfo;
		}
	}

	static class Driver implements DriverRouteManager.DriverRouteCallback, DriverRouteManager.OnSelectRouteListener {
		volatile boolean hold;
		volatile List<NaviPathInfo> routes;
		volatile String selected;
		final List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<>();

		public void onSelectRouteId(String routeId, int type) {
			selected = routeId + "/" + type;
		}

		public boolean onSelectRoute(List<NaviPathInfo> naviPathInfos) {
			routes = naviPathInfos;
			// Returns hold so a test can make the driver wait for selectRoute.
			return hold;
		}

		public void onError(int errorCode, String errorDetail) {
			codes.add(errorCode);
		}

		public void onCalculateRouteSuccess(int[] wayPointIndexes) {}
		public void onArriveDestination() {}
		public void onCalculateRouteFailure() {}
		public void onRouteStatusChange(float remain, long gone, float total, long time) {}
		public void onArriveWayPoint(WayPointInfo point) {}
		public void onArrivePickUpPosition() {}
	}
}
