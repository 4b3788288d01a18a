/*
 * Runs one ordinary order end to end under Robolectric. It starts a local route-sharing server and
 * points the SDK at it through the sctx.server system property. It then builds a driver manager
 * and a passenger manager, each on its own map, for the same order id. The loop steps both apps
 * through order states 1 to 4: in states 1 and 3 simulated GPS fixes move the car, and otherwise
 * the fake clock only advances. After every state it prints what reached the test, which is the
 * passenger callback fields and the markers and polylines left on each map.
 */
package com.amap.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.PassengerRouteManager;
import com.amap.sctx.WayPointInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import sctxserver.RouteShareServer;

/**
 * The apps' part of route sharing for one ordinary order: the driver's app and the passenger's app,
 * each with its own map, talking only through the route-sharing server (its stand-in here).
 * Run: mvn -B -q test -Dtest=RouteShareExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RouteShareExample {
	/**
	 * Application context, set at the start of run(); deviceFix needs it to reach the shadowed
	 * LocationManager.
	 */
	private Context app;
	/**
	 * The last figures from the passenger's route status callback; both stay 0 until the first
	 * call.
	 */
	private float remainingDistance;
	private long remainingTime;
	/**
	 * The last driver position reported to the passenger; while it is null the printout shows "-".
	 */
	private LatLng driverSeen;

	@Test
	public void run() throws Exception {
		RouteShareServer server = RouteShareServer.start(0);
		// The URL is built from the port the server reports, so both apps reach this server over
		// loopback.
		System.setProperty("sctx.server", "http://127.0.0.1:" + server.getPort());
		app = RuntimeEnvironment.getApplication();
		LatLng car = new LatLng(39.9000, 116.4000);
		LatLng pickup = new LatLng(39.9040, 116.4030);
		LatLng destination = new LatLng(39.9100, 116.4100);

		// the driver's app
		AMap driverMap = new AMap();
		// The car's starting point is simulated on the device before the driver manager is built.
		deviceFix(car);
		DriverRouteManager driver = new DriverRouteManager(app, driverMap, null);
		driver.setDriverRouteCallback(new DriverRouteManager.DriverRouteCallback() {
			public void onCalculateRouteSuccess(int[] wayPointIndexes) {}
			public void onCalculateRouteFailure() { System.out.println("driver: route calculation failed"); }
			public void onArriveDestination() { System.out.println("driver: arrived at the destination"); }
			public void onArrivePickUpPosition() { System.out.println("driver: arrived at the pickup"); }
			public void onRouteStatusChange(float remain, long gone, float total, long time) {}
			public void onArriveWayPoint(WayPointInfo point) {}
			public void onError(int code, String detail) {}
			public boolean onSelectRoute(List<NaviPathInfo> routes) { return false; }
		});
		// Pickup and destination are given here, while the car's position comes only from device
		// fixes.
		driver.setOrderProperty(new OrderProperty(0, "order-1"), pickup, destination);

		// the passenger's app
		AMap passengerMap = new AMap();
		PassengerRouteManager passenger = new PassengerRouteManager(app, passengerMap, null);
		passenger.setPassengerOverlayRouteCallback(new PassengerRouteManager.PassengerRouteCallback() {
			public void onError(int code, String message) {}
			public void onRouteStatusChange(int state, float passed, long passedTime, float remain, long time) {
				remainingDistance = remain;
				remainingTime = time;
			}
			public void onDriverPositionChange(LatLng position) { driverSeen = position; }
		});
		// Uses the same order type and the same id, order-1, as the driver's side.
		passenger.setOrderProperty(new OrderProperty(0, "order-1"), pickup, destination);

		// Both apps get the new state before anything moves. State 1 drives from the car to the
		// pickup and state 3 from the pickup to the destination. States 2 and 4 only let 12 s pass
		// so that pending work can finish.
		for (int state = 1; state <= 4; state++) {
			driver.setOrderState(state);
			passenger.setOrderState(state);
			if (state == 1) {
				drive(car, pickup);
			} else if (state == 3) {
				drive(pickup, destination);
			} else {
				settle(12);
			}
			// Summarises each map as its visible marker titles plus its total polyline points,
			// followed by the passenger's last seen driver position and remaining figures.
			System.out.println("state " + state + ": " + show(driverMap, "driver's map") + "; " + show(passengerMap, "passenger's map")
					+ String.format("; passenger sees the driver at %s, %.0f m and %d s to go",
					driverSeen == null ? "-" : String.format("%.5f,%.5f", driverSeen.latitude, driverSeen.longitude),
					remainingDistance, remainingTime));
		}
		// Both managers are destroyed before the server stops.
		driver.destroy();
		passenger.destroy();
		server.stop();
	}

	/** The driver's device moves from one point to the next, a fix every 50 m, 5 s apart. */
	private void drive(LatLng from, LatLng to) throws Exception {
		// Lets 3 s pass first, so the state change just set can settle before the car moves.
		settle(3);
		// One fix per 50 m, rounded up. For example, car to pickup is about 513 m, giving 10.26
		// and so 11 fixes. If from equals to, steps is 0: no fix is sent and only the settle calls
		// run.
		int steps = (int) Math.ceil(com.amap.api.maps.AMapUtils.calculateLineDistance(from, to) / 50);
		for (int i = 1; i <= steps; i++) {
			// f runs from 1/steps up to exactly 1, so the last fix lands on the target point
			// itself.
			double f = (double) i / steps;
			// Only the final fix waits real time, so the arrival position is not held back by the
			// upload interval.
			if (i == steps) {
				// the driver's app uploads a new position at most every 3 s (wall clock)
				Thread.sleep(3100);
			}
			deviceFix(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
					from.longitude + (to.longitude - from.longitude) * f));
			// Each fix is followed by 5 s of fake time, the spacing named in the method comment.
			settle(5);
		}
		// 12 s after the last fix lets later callbacks and network replies land before the caller
		// prints the maps.
		settle(12);
	}

	/**
	 * Pushes one GPS fix with 5 m accuracy through the shadowed LocationManager, then runs the
	 * main looper so listeners on it receive the fix at once.
	 */
	private void deviceFix(LatLng position) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(position.latitude);
		location.setLongitude(position.longitude);
		location.setAccuracy(5);
		// Both wall time and elapsed realtime are set, since Android treats a Location without
		// elapsed realtime as incomplete.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	/** Lets the given number of seconds pass (fake clock), giving the network real time to answer. */
	private void settle(int seconds) throws InterruptedException {
		// Each fake second is preceded by a 40 ms real sleep so network threads can reply before
		// the looper runs its due tasks. For example, settle(12) costs 480 ms plus 150 ms of real
		// time.
		for (int i = 0; i < seconds; i++) {
			Thread.sleep(40);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		// A final real pause, then an idle run without advancing the clock, handles tasks posted
		// by replies that came in during the loop.
		Thread.sleep(150);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Hidden markers are left out and visible titles are joined with spaces. Polylines are counted
	 * by points, so lines of 10 and 5 points read "15 route points".
	 */
	private static String show(AMap map, String name) {
		StringBuilder text = new StringBuilder(name).append(" [");
		for (Marker marker : map.getMarkers()) {
			if (marker.isVisible()) {
				text.append(marker.getTitle()).append(' ');
			}
		}
		int points = 0;
		for (Polyline line : map.getPolylines()) {
			points += line.getPoints().size();
		}
		return text.append("markers, ").append(points).append(" route points]").toString();
	}
}
