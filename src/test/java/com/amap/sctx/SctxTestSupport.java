package com.amap.sctx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.amap.api.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
		server = RouteShareServer.start(0);
		System.setProperty("sctx.server", "http://127.0.0.1:" + server.getPort());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		System.clearProperty("sctx.server");
		if (server != null) {
			server.stop();
		}
	}

	/** The device reports a GPS fix at the given position. */
	protected void fix(LatLng position, float bearing) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(position.latitude);
		location.setLongitude(position.longitude);
		location.setBearing(bearing);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		ShadowLooper.idleMainLooper();
	}

	/** Moves the fake clock on (delayed messages of every looper become due). */
	protected void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Waits, in real time, for the worker threads and the server to bring the condition about,
	 * moving the fake clock on by stepMillis each round (0 keeps it still).
	 */
	protected void await(String what, long stepMillis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			advance(stepMillis);
		}
	}
}
