package com.amap.sctx;

import static org.junit.Assert.*;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Driver following device fixes and passenger of one order: the engine's traffic and weak-GPS events, the figures of an upload. */
@RunWith(RobolectricTestRunner.class)
public class NaviEventsTest extends SctxTestSupport {
	/**
	 * The points are 0.001 degree apart, about 111 m each.
	 */
	static final LatLng D = at(39.9), P = at(39.901), E = at(39.902);
	static final int SMOOTH = 0xFF1AB45A, SLOW = 0xFFFFBA00, JAM = 0xFFF23030;
	final AMap driverMap = new AMap(), map = new AMap();
	final List<String> log = new CopyOnWriteArrayList<>();
	DriverRouteManager driver;
	PassengerRouteManager pm;

	static LatLng at(double lat) {
		return new LatLng(lat, 116.4);
	}

	@After
	public void destroy() {
		if (driver != null) {
			driver.destroy();
		}
		if (pm != null) {
			pm.destroy();
		}
	}

	/** Driver at D and passenger of order "o", pickup P, destination E. */
	void order(int uploadInterval) throws Exception {
		// The fix comes first, so the driver, which is given no position, starts from D.
		fix(D, 0);
		driver = new DriverRouteManager(context, driverMap, new RouteOverlayOptions().intervalUploadDriverPosition(uploadInterval));
		driver.setOrderProperty(new OrderProperty(0, "o"), P, E);
		pm = new PassengerRouteManager(context, map, null);
		pm.setPassengerOverlayRouteCallback(new PassengerRouteManager.PassengerRouteCallback() {
			public void onError(int code, String message) { log.add("E" + code); }

			public void onRouteStatusChange(int state, float passed, long passedTime, float left, long time) {
				log.add("S" + state + "," + left);
			}

			public void onDriverPositionChange(LatLng position) { log.add("P" + position); }
		});
		pm.setOrderProperty(new OrderProperty(0, "o"), P, E);
	}

	/** Both sides take the state; waits for the passenger's route line to the stop. */
	void state(int state, LatLng stop) throws Exception {
		driver.setOrderState(state);
		pm.setOrderState(state);
		await("route to " + stop, 200, () -> {
			Polyline l = line(map, true);
			return l != null && stop.equals(l.getPoints().get(l.getPoints().size() - 1));
		});
	}

	/** Both maps' route lines are all in the colour. */
	void coloured(int colour) throws Exception {
		// Both maps must match: the driver draws its own line, and the passenger draws its copy
		// from the server.
		await("colour " + Integer.toHexString(colour), 500, () -> {
			for (AMap m : new AMap[] {driverMap, map}) {
				Polyline l = line(m, true);
				if (l == null || !l.getColorValues().stream().allMatch(c -> c == colour)) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void speedBetweenFixesRecoloursBothRoutes() throws Exception {
		order(3000);
		state(1, P);
		coloured(SMOOTH);
		long t = System.currentTimeMillis();// fixes 11 m apart
		fix(at(39.9001), 0, 5, t);
		// 11 m in 5 s is about 2.2 m/s, read as a jam. In 2 s it is about 5.6 m/s, slow, and in 1
		// s about 11 m/s, smooth.
		fix(at(39.9002), 0, 5, t + 5000);
		coloured(JAM);
		fix(at(39.9003), 0, 5, t + 7000);
		coloured(SLOW);
		fix(at(39.9004), 0, 5, t + 8000);
		coloured(SMOOTH);
	}

	@Test
	public void poorAccuracyReachesThePassengerAs4001OncePerTurn() throws Exception {
		order(10000);
		state(1, P);
		long t = System.currentTimeMillis();
		// Accuracy 80 is weak and 5 is good. Each weak run gives one 4001, and a good fix starts a
		// new run.
		fix(at(39.9001), 0, 80, t);
		fix(at(39.9002), 0, 80, t + 1000);// still weak
		await("4001", 200, () -> log.contains("E4001"));
		fix(at(39.9003), 0, 5, t + 2000);// good again
		fix(at(39.9004), 0, 80, t + 3000);
		await("second 4001", 200, () -> Collections.frequency(log, "E4001") >= 2);
		Thread.sleep(300);
		assertEquals(2, Collections.frequency(log, "E4001"));
	}

	@Test
	public void passengersFiguresReadZeroAtPickupAndDestination() throws Exception {
		order(10000);
		state(1, P);
		// 39.9005 is about 55 m before P, and 39.9015 about 55 m before E.
		arrive(at(39.9005), P, 1);
		driver.setOrderState(2);
		pm.setOrderState(2);
		state(3, E);
		arrive(at(39.9015), E, 3);
	}

	/** A fix on the way, then the fix at the stop: the upload of the stop carries 0 m. */
	void arrive(LatLng way, LatLng stop, int state) throws Exception {
		fix(way, 0);
		Thread.sleep(3100);// the driver uploads a new position at most every 3 s (real)
		fix(stop, 0);
		await("car at " + stop, 200, () -> log.contains("P" + stop));
		// The status entry comes right before the position entry of the same upload.
		assertEquals("S" + state + ",0.0", log.get(log.indexOf("P" + stop) - 1));
	}
}
