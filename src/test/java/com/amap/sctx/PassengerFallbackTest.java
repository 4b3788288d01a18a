/*
 * Tests of PassengerRouteManager when the server has no route for order "fallback-1". After the
 * number of no-data answers allowed by the try limit, the manager plans a local route from the
 * position its driver-position callback returns: to PICKUP in state 1, to END in state 3. A server
 * route ends this fallback. State 5 shows the callback's position without asking the server, and
 * the walk line runs from the device fix to the pickup. The callback set in setUp records error
 * codes and the latest remaining distance and time, and lines() finds polylines by their ends.
 */
package com.amap.sctx;

import static org.junit.Assert.*;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The passenger's fallbacks: local routes when the server has none, and the walk line to the pickup. */
@RunWith(RobolectricTestRunner.class)
public class PassengerFallbackTest extends SctxTestSupport {
	/**
	 * CAR lies 0.003 degrees, about 334 m, south of PICKUP. END lies east of PICKUP, and WALKER
	 * lies between them on the same latitude.
	 */
	static final LatLng CAR = new LatLng(39.9000, 116.4000), PICKUP = new LatLng(39.9030, 116.4000),
			END = new LatLng(39.9030, 116.4040), WALKER = new LatLng(39.9030, 116.4010);

	final AMap map = new AMap();
	PassengerRouteManager passenger;
	DriverRouteManager driver;
	/**
	 * Volatile, because the manager's callback reads it while a test changes it; null makes the
	 * callback give no position.
	 */
	volatile LatLng driverAt = CAR;
	final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
	volatile float remain;
	volatile long remainTime;

	@Before
	public void setUp() {
		passenger = new PassengerRouteManager(context, map, null);
		passenger.setPassengerOverlayRouteCallback(new PassengerRouteManager.PassengerRouteCallback() {
			public void onError(int code, String message) { codes.add(code); }
			public void onRouteStatusChange(int state, float passed, long passedTime, float remainLength, long time) {
				remain = remainLength;
				remainTime = time;
			}
			public void onDriverPositionChange(LatLng position) {}
		});
	}

	@After
	public void tearDown() {
		passenger.destroy();
		if (driver != null) {
			driver.destroy();
		}
	}

	void order(int state) throws Exception {
		passenger.setOrderProperty(new OrderProperty(0, "fallback-1"), PICKUP, END);
		passenger.setOrderState(state);
	}

	/** The map's lines that run from first to last. */
	List<Polyline> lines(LatLng first, LatLng last) {
		List<Polyline> found = new ArrayList<>();
		for (Polyline line : map.getPolylines()) {
			List<LatLng> points = line.getPoints();
			// Ends count as matching within 1 m, not by exact equality.
			if (near(points.get(0), first) && near(points.get(points.size() - 1), last)) {
				found.add(line);
			}
		}
		return found;
	}

	static boolean near(LatLng a, LatLng b) {
		return AMapUtils.calculateLineDistance(a, b) < 1;
	}

	LatLng car() {
		Marker car = (Marker) passenger.getCarMarker();
		return car == null ? null : car.getPosition();
	}

	/** Lets polls and answers pass: the clock moves on by seconds, in steps. */
	void settle(int seconds) throws Exception {
		// Each step sleeps 30 ms of real time, then moves the clock 1 s; settle(12) is twelve such
		// steps.
		for (int i = 0; i < seconds; i++) {
			Thread.sleep(30);
			advance(1000);
		}
		Thread.sleep(200);
		advance(0);
	}

	@Test
	public void afterTenNoDataAnswersTheCallbacksPositionIsRoutedToThePickup() throws Exception {
		passenger.setDriverPositionCallback(() -> driverAt);
		order(1);
		await("fallback", 1000, () -> codes.contains(1002) && lines(CAR, PICKUP).size() == 1);
		// All ten entries before 1002 are 2001, one for each no-data answer within the default
		// limit.
		assertEquals(Collections.nCopies(10, 2001), codes.subList(0, codes.indexOf(1002)));
		float length = AMapUtils.calculateLineDistance(CAR, PICKUP);
		assertEquals(length, remain, 2);
		// About 334 m gives a time near 33, i.e. the remaining time equals the length divided by
		// 10.
		assertEquals(length / 10, remainTime, 1);
		assertEquals(CAR, car());
		// planned again from where the callback puts the driver now
		driverAt = new LatLng(39.9010, 116.4000);
		// The next plan starts at the callback's new position, and the route from CAR is removed.
		await("new local route", 1000, () -> lines(driverAt, PICKUP).size() == 1 && lines(CAR, PICKUP).isEmpty());
	}

	@Test
	public void aServerRouteEndsTheFallback() throws Exception {
		passenger.setDriverPositionCallback(() -> driverAt);
		// A limit of 2 brings the fallback after two no-data answers.
		passenger.setDownmodeTryLimit(2);
		order(1);
		await("fallback", 1000, () -> lines(CAR, PICKUP).size() == 1);
		LatLng driverFix = new LatLng(39.9000, 116.4010);
		fix(driverFix, 0);
		driver = new DriverRouteManager(context, new AMap(), null);
		driver.setOrderProperty(new OrderProperty(0, "fallback-1"), PICKUP, END);
		driver.setOrderState(1);
		// Once a real driver uploads, 1003 is reported and the server's route from the driver's
		// fix replaces the local one.
		await("server route", 200, () -> codes.contains(1003) && lines(driverFix, PICKUP).size() == 1);
		assertTrue(lines(CAR, PICKUP).isEmpty());
		// Twelve more seconds do not bring the local route back.
		settle(12);
		assertTrue(lines(CAR, PICKUP).isEmpty());
	}

	@Test
	public void inTransportTheLocalRouteGoesToTheDestination() throws Exception {
		passenger.setDriverPositionCallback(() -> driverAt);
		passenger.setDownmodeTryLimit(1);
		order(3);
		await("fallback", 1000, () -> lines(CAR, END).size() == 1);
		assertTrue(lines(CAR, PICKUP).isEmpty());
	}

	@Test
	public void emptyRoutesFromTheServerCountTowardsTheLimit() throws Exception {
		passenger.setDriverPositionCallback(() -> driverAt);
		passenger.setDownmodeTryLimit(1);
		// a driver position without a route
		HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("sctx.server") + "/track").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// The posted driver position carries no route, so the server holds an order with a
			// position but no route.
			out.write("{\"order\":\"fallback-1\",\"state\":1,\"pos\":[39.9,116.401]}".getBytes("UTF-8"));
		}
		assertEquals(200, post.getResponseCode());
		order(1);
		await("fallback", 1000, () -> codes.contains(1002) && lines(CAR, PICKUP).size() == 1);
		// The empty route still counts towards the limit of 1, and no 2001 is reported.
		assertFalse(codes.contains(2001));
	}

	@Test
	public void noFallbackWhenTheLimitIsZeroOrWithoutCallback() throws Exception {
		passenger.setDownmodeTryLimit(2);
		order(1);
		// Without a callback there is nothing to plan from, so no line is drawn even after more
		// answers than the limit.
		await("no data", 1000, () -> Collections.frequency(codes, 2001) >= 3);
		settle(3);
		assertTrue(map.getPolylines().isEmpty());
		passenger.setDriverPositionCallback(() -> driverAt);
		passenger.setDownmodeTryLimit(0);
		codes.clear();
		order(1);
		// A limit of 0 turns the fallback off: eleven no-data answers and still no line and no
		// car.
		await("no data", 1000, () -> Collections.frequency(codes, 2001) >= 11);
		assertTrue(map.getPolylines().isEmpty());
		assertNull(car());
	}

	@Test
	public void stateFiveShowsTheCallbacksPositionWithoutAskingTheServer() throws Exception {
		passenger.setDriverPositionCallback(() -> driverAt);
		order(5);
		await("car", 200, () -> CAR.equals(car()));
		driverAt = WALKER;
		await("car moved", 1000, () -> WALKER.equals(car()));
		// In state 5 the server is not asked while the callback gives a position.
		assertTrue(codes.isEmpty());
		driverAt = null;
		// A null position makes the manager ask the server, which answers with 2001.
		await("server asked", 1000, () -> codes.contains(2001));
	}

	@Test
	public void walkLineFromTheFixToThePickupAtMostOnceAMinuteUntilDisabled() throws Exception {
		order(1);
		passenger.setWalkRouteLineEnable(true);
		fix(WALKER, 0);
		await("walk line", 100, () -> lines(WALKER, PICKUP).size() == 1);
		Polyline walk = lines(WALKER, PICKUP).get(0);
		fix(new LatLng(39.9030, 116.4020), 0);
		// A second fix within two seconds does not draw a new walk line; the old one is the map's
		// only polyline.
		settle(2);
		assertEquals(Collections.singletonList(walk), map.getPolylines());
		passenger.setWalkRouteLineEnable(false);
		// Turning the walk line off removes it from the map.
		assertTrue(walk.isRemoved());
	}

	@Test
	public void boardingClearsTheWalkLine() throws Exception {
		order(2);
		passenger.setWalkRouteLineEnable(true);
		fix(WALKER, 0);
		await("walk line", 100, () -> lines(WALKER, PICKUP).size() == 1);
		passenger.setOrderState(3);
		// State 3 removes the walk line.
		assertTrue(map.getPolylines().isEmpty());
	}
}
