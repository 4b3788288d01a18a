/*
 * Wraps the system LocationManager and passes each GPS fix to registered listeners as an
 * Inner_3dMap_location marked as GPS. One instance is shared per application context. a() requests
 * updates every 1000 ms on the main looper, and b() stops them only once no listener remains. c()
 * clears listeners, stops updates and drops the shared instance, so the next a(Context) builds a
 * new one.
 */
package com.amap.api.col._3nst;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.autonavi.amap.mapcore.Inner_3dMap_location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 定位：基于系统 LocationManager 的 GPS 定位，同一应用共用一个实例。
 * a() 开始、b() 停止（仍有监听者时不停）、c() 销毁。
 */
public class tx {
	private static final long MIN_TIME = 1000;//定位间隔(ms)

	private static tx shared;

	private final Context appContext;
	private final LocationManager locationManager;
	/**
	 * Copy-on-write, so the fix loop can run while listeners are added or removed on another
	 * thread.
	 */
	private final List<a> listeners = new CopyOnWriteArrayList<>();
	/**
	 * Keeps a() from registering twice and keeps stopUpdates from removing updates that were never
	 * requested.
	 */
	private boolean started;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Inner_3dMap_location fix = new Inner_3dMap_location(location);
			fix.setLocationType(Inner_3dMap_location.LOCATION_TYPE_GPS);
			for (a listener : listeners) {
				listener.a(fix);
			}
		}
	};

	private tx(Context appContext) {
		this.appContext = appContext;
		this.locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/** 应用共用的实例；context 为空时返回 null */
	public static synchronized tx a(Context context) {
		if (context == null) {
			return null;
		}
		// Falls back to the given context when it has no application context.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A different application context replaces the shared instance with a new one.
		if (shared == null || shared.appContext != app) {
			shared = new tx(app);
		}
		return shared;
	}

	public void a(a listener) {
		// A duplicate by equals is ignored, so adding a listener twice still needs only one
		// removal.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void b(a listener) {
		listeners.remove(listener);
	}

	/** 开始 GPS 定位 */
	public synchronized void a() {
		if (started || locationManager == null) {
			return;
		}
		try {
			// Minimum distance 0 m, so updates are limited by time alone. On failure started stays
			// false, so a later a() tries again.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0,
					gpsListener, Looper.getMainLooper());
			started = true;
		} catch (Throwable e) {
			//无定位权限或没有GPS
			tz.a("sctx", "tx", "start", "GPS定位启动失败", e);
		}
	}

	/** 停止定位，还有监听者时继续 */
	public synchronized void b() {
		// With any listener left this does nothing, so callers remove their own listener first.
		if (listeners.isEmpty()) {
			stopUpdates();
		}
	}

	/** 销毁：停止定位、清空监听者，下次 a(Context) 重新创建 */
	public void c() {
		// Locks the class, the same lock the static a(Context) uses, so the shared field is not
		// cleared while it is being handed out.
		synchronized (tx.class) {
			if (shared == this) {
				shared = null;
			}
		}
		listeners.clear();
		stopUpdates();
	}

	private synchronized void stopUpdates() {
		if (started) {
			locationManager.removeUpdates(gpsListener);
			started = false;
		}
	}

	public interface a {
		void a(Inner_3dMap_location location);
	}
}
