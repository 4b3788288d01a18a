package com.amap.sctx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import sctxserver.RouteShareServer;

/**
 * Shared set-up of the route-sharing tests: the server stand-in on a free 127.0.0.1 port (found by
 * the client through the system property sctx.server), the app context, the device's GPS fixes
 * and the fake clock.
 */
public abstract class SctxTestSupport {
	protected RouteShareServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so runs never contend for a fixed one. getPort
		// reads back the port it chose.
		server = RouteShareServer.start(0);
		// The client looks the server up through this property, so it is set before the test body
		// runs.
		System.setProperty("sctx.server", "http://127.0.0.1:" + server.getPort());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		System.clearProperty("sctx.server");
		// JUnit still runs this after a failed startServer, and then server is still null.
		if (server != null) {
			server.stop();
		}
	}

	/** Posts the JSON body to the server stand-in and returns its answer. */
	protected JSONObject post(String path, Object body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
		// With output enabled and no method set, HttpURLConnection sends a POST. A status of 400
		// or more makes getInputStream throw.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// "\\A" matches only at the start of input, so next() returns the whole answer. An empty
		// answer throws NoSuchElementException.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** The device reports a GPS fix at the given position. */
	protected void fix(LatLng position, float bearing) {
		// 5 m is under the navigation stub's 50 m limit for weak GPS. The time is wall-clock, so
		// two quick fixes can share a time and then yield no speed.
		fix(position, bearing, 5, System.currentTimeMillis());
	}

	/** The device reports a GPS fix with the given accuracy (m) and time (ms). */
	protected void fix(LatLng position, float bearing, float accuracy, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(position.latitude);
		location.setLongitude(position.longitude);
		location.setBearing(bearing);
		location.setAccuracy(accuracy);
		location.setTime(time);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		// This runs only what the fix posted to the main looper. Listeners on worker loopers may
		// see it later, hence await.
		ShadowLooper.idleMainLooper();
	}

	/** The first traffic-coloured route line on the map or, with false, the first other line (e.g. the passed trace). */
	protected static Polyline line(AMap map, boolean route) {
		// Route lines are told apart by having per-segment colours. The result is null when no
		// line of that kind is on the map.
		return map.getPolylines().stream().filter(l -> route == (l.getColorValues() != null)).findFirst().orElse(null);
	}

	/** The first marker on the map with the given title. */
	protected static Marker marker(AMap map, String title) {
		// A null title throws NullPointerException. Markers without a title never match.
		return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
	}

	/** Moves the fake clock on (delayed messages of every looper become due). */
	protected void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** In how many ms (fake clock) the next message of the handler in the owner's field is due; negative when none. */
	protected static long dueIn(Object owner, String handlerField) throws Exception {
		// Only fields declared on the owner's own class are found, not inherited ones.
		Field field = owner.getClass().getDeclaredField(handlerField);
		field.setAccessible(true);
		Handler handler = (Handler) field.get(owner);
		long next = shadowOf(handler.getLooper()).getNextScheduledTaskTime().toMillis();
		// Zero means nothing is scheduled. A message that is already overdue also gives 0 or less.
		return next == 0 ? -1 : next - SystemClock.uptimeMillis();
	}

	/**
	 * Waits, in real time, for the worker threads and the server to bring the condition about,
	 * moving the fake clock on by stepMillis each round (0 keeps it still).
	 */
	protected void await(String what, long stepMillis, Callable<Boolean> condition) throws Exception {
		// The 20 s limit is real time, whatever stepMillis is. That allows at most about 1000
		// rounds of 20 ms, so a stepMillis of 1000 can move the fake clock by up to about 1000 s.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			// This is checked only after the condition, so a condition that holds at the deadline
			// still passes.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			advance(stepMillis);
		}
	}
}
