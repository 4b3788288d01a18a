// Stand-in for the navigation engine: plans straight-leg paths (start -> way points -> end),
// follows the device's GPS fixes (startNavi(1)) or drives along the main path on a timer
// (startNavi(2), emulator), and reports to its AMapNaviListeners on its own thread.
// Following GPS fixes, the step being driven takes its traffic status from the speed between the
// last two fixes (by their times): below 3 m/s congested, below 7 m/s slow, else smooth; a change
// is reported as a traffic update (not for the arrival fix). A fix with an accuracy worse than 50 m
// makes the GPS weak, a better one makes it good again; each turn is reported. Each navigation
// starts with no previous fix and good GPS. For each fix the progress comes first, then the location.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.api.navi.model.NaviPoi;
import com.amap.api.services.route.RouteSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
	public static final int GPS = 1;
	public static final int EMULATOR = 2;

	/** 模拟导航每秒前进 DRIVE_SPEED 米 */
	private static final long EMULATOR_INTERVAL = 1000;
	/** GPS navigation: a fix this close to the end (m) is an arrival */
	private static final float ARRIVE_RADIUS = 30;
	/** GPS navigation: speeds (m/s) between two fixes below these make the step congested / slow */
	private static final float CONGESTED_SPEED = 3;
	private static final float SLOW_SPEED = 7;
	/** GPS navigation: a fix whose accuracy (m) is worse than this means weak GPS */
	private static final float WEAK_GPS_ACCURACY = 50;
	private static final int TRAFFIC_SMOOTH = 1, TRAFFIC_SLOW = 2, TRAFFIC_CONGESTED = 3;

	private static AMapNavi instance;
	private static long nextPathId = 1;

	private final Context context;
	private final HandlerThread thread;
	private final Handler handler;
	private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
	private final NaviSetting naviSetting = new NaviSetting();
	private final List<AMapNaviPath> paths = new ArrayList<>();
	private AMapNaviPath mainPath;
	private boolean multipleRouteMode;

	// 导航状态
	private int naviType; // 0: not navigating
	private List<LatLng> routePoints;
	private float[] pointDistances; // distance of each route point from the path start
	private float travelled;
	private int nextWayPoint;
	private LocationListener gpsListener;
	private Location lastFix;
	private boolean gpsWeak;

	private final Runnable emulatorStep = new Runnable() {
		@Override
		public void run() {
			LatLng position;
			float bearing;
			boolean atEnd;
			synchronized (AMapNavi.this) {
				if (naviType != EMULATOR) {
					return;
				}
				float total = pointDistances[pointDistances.length - 1];
				travelled = Math.min(total, travelled + RouteSearch.DRIVE_SPEED * EMULATOR_INTERVAL / 1000f);
				int segment = segmentAt(travelled);
				LatLng from = routePoints.get(segment);
				LatLng to = routePoints.get(segment + 1);
				float segmentLength = pointDistances[segment + 1] - pointDistances[segment];
				double ratio = segmentLength > 0 ? (travelled - pointDistances[segment]) / segmentLength : 1;
				position = new LatLng(from.latitude + (to.latitude - from.latitude) * ratio,
						from.longitude + (to.longitude - from.longitude) * ratio);
				bearing = bearing(from, to);
				atEnd = travelled >= total;
			}
			report(position, bearing, atEnd, null, false);
			if (!atEnd) {
				handler.postDelayed(this, EMULATOR_INTERVAL);
			}
		}
	};

	private AMapNavi(Context context) {
		this.context = context.getApplicationContext();
		thread = new HandlerThread("navi-engine");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi(context);
		}
		return instance;
	}

	public void addAMapNaviListener(AMapNaviListener listener) {
		listeners.add(listener);
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	public synchronized void setMultipleRouteNaviMode(boolean multipleRouteNaviMode) {
		this.multipleRouteMode = multipleRouteNaviMode;
	}

	public void setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType type) {
		// the stand-in plans the same way in every mode
	}

	public NaviSetting getNaviSetting() {
		return naviSetting;
	}

	public String getRouteSdkVersion() {
		return "1.0.0";
	}

	public String getRouteVersion() {
		return "1";
	}

	public synchronized AMapNaviPath getNaviPath() {
		return mainPath;
	}

	/** All paths of the last calculation, in calculation order. */
	public synchronized List<AMapNaviPath> getNaviPaths() {
		return new ArrayList<>(paths);
	}

	/**
	 * Plans start -> way points -> end. A null start means the device's last GPS fix. Returns
	 * false when there is no end coordinate or no start; otherwise the listeners get the answer.
	 */
	public boolean calculateDriveRoute(NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, int strategy) {
		// The strategy is ignored in this stub, whereas the real engine plans by it.
		LatLng end = to == null ? null : to.getCoordinate();
		LatLng start = from == null || from.getCoordinate() == null ? lastGpsFix() : from.getCoordinate();
		if (end == null || start == null) {
			return false;
		}
		List<LatLng> ways = coordinates(wayPoints);
		List<LatLng> stops = new ArrayList<>();
		stops.add(start);
		stops.addAll(ways);
		stops.add(end);
		for (LatLng stop : stops) {
			if (Math.abs(stop.latitude) > 90 || Math.abs(stop.longitude) > 180) {
				final AMapCalcRouteResult failure = new AMapCalcRouteResult(AMapCalcRouteResult.TYPE_NORMAL,
						AMapCalcRouteResult.ERROR_INVALID_POINT, null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (AMapNaviListener listener : listeners) {
							listener.onCalculateRouteFailure(failure);
						}
					}
				});
				return true;
			}
		}

		// 直线段: 每段终点即途经点
		List<LatLng> points = new ArrayList<>();
		points.add(start);
		int[] wayPointIndexes = new int[ways.size()];
		for (int leg = 0; leg < stops.size() - 1; leg++) {
			List<LatLng> legPoints = RouteSearch.straightLine(Arrays.asList(stops.get(leg), stops.get(leg + 1)));
			points.addAll(legPoints.subList(1, legPoints.size()));
			if (leg < ways.size()) {
				wayPointIndexes[leg] = points.size() - 1;
			}
		}
		List<AMapNaviPath> calculated = new ArrayList<>();
		calculated.add(new AMapNaviPath(newPathId(), points, wayPointIndexes, ways));
		synchronized (this) {
			if (multipleRouteMode && ways.isEmpty()) {
				for (int side = 1; side <= 2; side++) {
					calculated.add(new AMapNaviPath(newPathId(), RouteSearch.detourLine(start, end, side),
							new int[0], ways));
				}
			}
		}
		setPaths(calculated);
		return true;
	}

	/** Loads a path from route data (RouteSearch.encode); false when the data holds no route. */
	public boolean pushDriveRouteWithData(byte[] routeData, NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, int strategy) {
		// The strategy is ignored here too, unlike in the real engine.
		List<LatLng> points;
		try {
			points = RouteSearch.decode(routeData);
		} catch (RuntimeException e) {
			return false;
		}
		if (points.size() < 2) {
			return false;
		}
		// 途经点取路线上最近的点(按顺序向后找)
		List<LatLng> ways = coordinates(wayPoints);
		int[] wayPointIndexes = new int[ways.size()];
		int searchFrom = 0;
		for (int i = 0; i < ways.size(); i++) {
			int nearest = searchFrom;
			for (int k = searchFrom; k < points.size(); k++) {
				if (AMapUtils.calculateLineDistance(points.get(k), ways.get(i))
						< AMapUtils.calculateLineDistance(points.get(nearest), ways.get(i))) {
					nearest = k;
				}
			}
			wayPointIndexes[i] = nearest;
			searchFrom = nearest;
		}
		List<AMapNaviPath> pushed = new ArrayList<>();
		pushed.add(new AMapNaviPath(newPathId(), points, wayPointIndexes, ways));
		setPaths(pushed);
		return true;
	}

	/** Makes another calculated path the main one; the listeners hear of the change. */
	public boolean selectMainPathID(long pathId) {
		final NaviPath[] backups;
		synchronized (this) {
			AMapNaviPath selected = null;
			for (AMapNaviPath path : paths) {
				if (path.getPathid() == pathId) {
					selected = path;
				}
			}
			if (selected == null) {
				return false;
			}
			mainPath = selected;
			if (naviType != 0) {
				loadMainPath();
			}
			backups = backupPaths();
		}
		final long changedId = pathId;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener listener : listeners) {
					listener.onChangeNaviPath(changedId);
					listener.onUpdateBackupPaths(backups);
				}
			}
		});
		return true;
	}

	/** 1: follow the device's GPS fixes; 2: emulator along the main path. */
	public boolean startNavi(final int type) {
		stopNavi();
		synchronized (this) {
			if (mainPath == null || (type != GPS && type != EMULATOR)) {
				return false;
			}
			naviType = type;
			travelled = 0;
			nextWayPoint = 0;
			lastFix = null;
			gpsWeak = false;
			loadMainPath();
			if (type == EMULATOR) {
				handler.postDelayed(emulatorStep, EMULATOR_INTERVAL);
			} else {
				gpsListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						onGpsFix(location);
					}
				};
				try {
					locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
							gpsListener, thread.getLooper());
				} catch (SecurityException e) {
					naviType = 0;
					gpsListener = null;
					return false;
				}
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener listener : listeners) {
					listener.onStartNavi(type);
				}
			}
		});
		return true;
	}

	public synchronized void stopNavi() {
		naviType = 0;
		handler.removeCallbacks(emulatorStep);
		if (gpsListener != null) {
			locationManager().removeUpdates(gpsListener);
			gpsListener = null;
		}
	}

	public void destroy() {
		stopNavi();
		listeners.clear();
		thread.quitSafely();
		synchronized (AMapNavi.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private static synchronized long newPathId() {
		return nextPathId++;
	}

	private static List<LatLng> coordinates(List<NaviPoi> pois) {
		List<LatLng> result = new ArrayList<>();
		if (pois != null) {
			for (NaviPoi poi : pois) {
				if (poi != null && poi.getCoordinate() != null) {
					result.add(poi.getCoordinate());
				}
			}
		}
		return result;
	}

	/** New calculation result: the first path is the main one; the listeners hear of success. */
	private void setPaths(List<AMapNaviPath> calculated) {
		final int[] ids = new int[calculated.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = (int) calculated.get(i).getPathid();
		}
		final NaviPath[] backups;
		synchronized (this) {
			paths.clear();
			paths.addAll(calculated);
			mainPath = calculated.get(0);
			backups = backupPaths();
		}
		final AMapCalcRouteResult result = new AMapCalcRouteResult(AMapCalcRouteResult.TYPE_NORMAL,
				AMapCalcRouteResult.ERROR_NONE, ids);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener listener : listeners) {
					listener.onCalculateRouteSuccess(result);
					if (backups.length > 0) {
						listener.onUpdateBackupPaths(backups);
					}
				}
			}
		});
	}

	private NaviPath[] backupPaths() {
		List<NaviPath> backups = new ArrayList<>();
		for (AMapNaviPath path : paths) {
			if (path != mainPath) {
				backups.add(new NaviPath(path));
			}
		}
		return backups.toArray(new NaviPath[0]);
	}

	/** Route points and their distances from the start, for navigating the main path. */
	private void loadMainPath() {
		routePoints = new ArrayList<>();
		for (NaviLatLng coord : mainPath.getCoordList()) {
			routePoints.add(new LatLng(coord.getLatitude(), coord.getLongitude()));
		}
		pointDistances = new float[routePoints.size()];
		for (int i = 1; i < routePoints.size(); i++) {
			pointDistances[i] = pointDistances[i - 1]
					+ AMapUtils.calculateLineDistance(routePoints.get(i - 1), routePoints.get(i));
		}
	}

	/** Index of the route segment holding the given distance from the start. */
	private int segmentAt(float distance) {
		int segment = 0;
		while (segment < pointDistances.length - 2 && pointDistances[segment + 1] < distance) {
			segment++;
		}
		return segment;
	}

	private void onGpsFix(Location location) {
		LatLng fix = new LatLng(location.getLatitude(), location.getLongitude());
		boolean atEnd;
		Boolean weakTurn = null;
		boolean trafficChanged;
		synchronized (this) {
			if (naviType != GPS) {
				return;
			}
			int nearest = 0;
			for (int i = 1; i < routePoints.size(); i++) {
				if (AMapUtils.calculateLineDistance(routePoints.get(i), fix)
						< AMapUtils.calculateLineDistance(routePoints.get(nearest), fix)) {
					nearest = i;
				}
			}
			travelled = pointDistances[nearest];
			atEnd = AMapUtils.calculateLineDistance(routePoints.get(routePoints.size() - 1), fix) <= ARRIVE_RADIUS;
			if (atEnd) {
				travelled = pointDistances[pointDistances.length - 1];
			}
			if (location.hasAccuracy() && (location.getAccuracy() > WEAK_GPS_ACCURACY) != gpsWeak) {
				gpsWeak = !gpsWeak;
				weakTurn = gpsWeak;
			}
			trafficChanged = !atEnd && updateTraffic(location);
			lastFix = location;
		}
		report(fix, location.getBearing(), atEnd, weakTurn, trafficChanged);
	}

	/** The step being driven takes its status from the speed since the last fix; true when it changed. */
	private boolean updateTraffic(Location location) {
		if (lastFix == null || location.getTime() <= lastFix.getTime()) {
			return false;
		}
		float speed = AMapUtils.calculateLineDistance(new LatLng(lastFix.getLatitude(), lastFix.getLongitude()),
				new LatLng(location.getLatitude(), location.getLongitude())) * 1000f
				/ (location.getTime() - lastFix.getTime());
		int status = speed < CONGESTED_SPEED ? TRAFFIC_CONGESTED : speed < SLOW_SPEED ? TRAFFIC_SLOW : TRAFFIC_SMOOTH;
		AMapNaviStep step = mainPath.getSteps().get(stepAt(travelled));
		if (step.getTrafficStatus() == status) {
			return false;
		}
		step.setTrafficStatus(status);
		return true;
	}

	/** Index of the main path's step being driven at the given distance from the start. */
	private int stepAt(float distance) {
		List<AMapNaviStep> steps = mainPath.getSteps();
		int step = 0;
		while (step < steps.size() - 1 && pointDistances[steps.get(step).getEndIndex()] <= distance) {
			step++;
		}
		return step;
	}

	/**
	 * Reports a turn of the GPS signal (null: none), progress, position, a traffic change, way points
	 * passed and arrival (runs on the engine thread).
	 */
	private void report(LatLng position, float bearing, boolean atEnd, Boolean gpsWeakTurn, boolean trafficChanged) {
		NaviInfo naviInfo;
		List<Integer> arrivedWayPoints = new ArrayList<>();
		int type;
		synchronized (this) {
			type = naviType;
			if (type == 0) {
				return;
			}
			float total = pointDistances[pointDistances.length - 1];
			List<AMapNaviStep> steps = mainPath.getSteps();
			int curStep = stepAt(travelled);
			float stepLeft = Math.max(0, pointDistances[steps.get(curStep).getEndIndex()] - travelled);
			float pathLeft = total - travelled;
			naviInfo = new NaviInfo(Math.round(pathLeft), Math.round(pathLeft / RouteSearch.DRIVE_SPEED),
					curStep, Math.round(stepLeft), Math.round(stepLeft / RouteSearch.DRIVE_SPEED));

			int[] wayPointIndexes = mainPath.getWayPointIndex();
			while (nextWayPoint < wayPointIndexes.length
					&& pointDistances[wayPointIndexes[nextWayPoint]] <= travelled) {
				arrivedWayPoints.add(nextWayPoint++);
			}
		}
		if (atEnd) {
			stopNavi();
		}

		AMapNaviLocation location = new AMapNaviLocation(new NaviLatLng(position.latitude, position.longitude), bearing);
		for (AMapNaviListener listener : listeners) {
			if (gpsWeakTurn != null) {
				listener.onGpsSignalWeak(gpsWeakTurn);
			}
			// progress first: a listener that uploads on the location sends this fix's figures
			listener.onNaviInfoUpdate(naviInfo);
			listener.onLocationChange(location);
			if (trafficChanged) {
				listener.onTrafficStatusUpdate();
			}
			for (int index : arrivedWayPoints) {
				listener.onArrivedWayPoint(index);
			}
			if (atEnd) {
				listener.onArriveDestination();
				if (type == EMULATOR) {
					listener.onEndEmulatorNavi();
				}
			}
		}
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private LatLng lastGpsFix() {
		try {
			Location location = locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
		} catch (SecurityException e) {
			return null;
		}
	}

	/** 方向角: degrees clockwise from north */
	private static float bearing(LatLng from, LatLng to) {
		double dx = (to.longitude - from.longitude) * Math.cos(Math.toRadians(from.latitude));
		double dy = to.latitude - from.latitude;
		return (float) ((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360);
	}
}
