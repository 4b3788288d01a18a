/*
 * Keeps the overlays for one trip on an AMap: start, end, car, passenger and way point markers,
 * the traffic-coloured main route or, in select mode, every candidate route, the passed trace, a
 * walking line, and the camera. The main entry a(to, ...) stores the latest route data, redraws
 * routes (on route updates only), trace, car and marker visibility in that order, then zooms at
 * once or falls back to a time-throttled auto zoom. Clicks on candidate polylines are mapped back
 * to route objects through routeLines, refocus the selection and are reported to ud. Public
 * methods synchronize on the instance so redraws and clicks never interleave; t() unregisters the
 * click listener and removes every overlay.
 */
package com.amap.api.col._3nst;

import android.content.Context;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.sctx.RouteOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 路线图层：起点、终点、车、途经点、乘客的标记，按路况着色的路线，已走轨迹，步行线，
 * 可选路线（按 ID 或点击选中，点击回调 ud.a(tn)），视野缩放（边距、自动缩放）。
 * t() 移除添加的全部覆盖物。
 */
public class ua implements AMap.OnPolylineClickListener {
	// 路况颜色：0 未知，1 畅通，2 缓行，3 拥堵，4 严重拥堵
	private static final int[] TRAFFIC_COLORS = {0xFF3A8BFF, 0xFF1AB45A, 0xFFFFBA00, 0xFFF23030, 0xFFA82828};
	private static final int COLOR_BACKUP_ROUTE = 0xFF9DBCE0;
	private static final int COLOR_PASSED_TRACE = 0xFFA0A0A0;
	private static final int COLOR_WALK_LINE = 0xFF2DB7F5;
	private static final float ROUTE_WIDTH = 20;
	private static final float LINE_WIDTH = 10;
	/**
	 * Minimum gap between automatic camera moves; a(int) replaces it at runtime.
	 */
	private static final int DEFAULT_AUTO_ZOOM_INTERVAL = 5000;//ms

	private final AMap map;
	private final ud listener;

	private Marker startMarker;
	private Marker endMarker;
	private Marker carMarker;
	private Marker passengerMarker;
	private final List<Marker> wayPointMarkers = new ArrayList<>();

	private to data;
	private List<tp> traffic;
	private Polyline routeLine;
	/**
	 * Keys are the live Polyline handles, so onPolylineClick can look up the clicked route;
	 * insertion order follows drawing order. The main routeLine is never stored here.
	 */
	private final Map<Polyline, tn> routeLines = new LinkedHashMap<>();//可选/备选路线
	private Polyline passedLine;
	private Polyline walkLine;

	/**
	 * Read by updatePointMarkers: 0 to 2 keep the start marker visible, 1 and 2 can hide the end
	 * marker.
	 */
	private int orderState;
	private boolean showRouteWhileWaiting;
	private boolean selectMode;//选路图层：画出全部可选路线
	private boolean routesHidden;//同一地图上的选路页面在选路时隐藏本图层的路线
	private String focusRouteId;
	private boolean focusFromData;//下次绘制时按数据中的选中路线设置焦点

	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private boolean drawPassedTrace;
	private boolean autoZoomEnabled;
	private boolean forceZoomOnRouteUpdate;
	private boolean zoomPending;
	private int autoZoomInterval = DEFAULT_AUTO_ZOOM_INTERVAL;
	/**
	 * Half of Long.MIN_VALUE keeps uptime minus this value from overflowing while still exceeding
	 * any interval. Plain Long.MIN_VALUE would wrap negative and block the first auto zoom.
	 */
	private long lastZoomTime = Long.MIN_VALUE / 2;//第一次自动缩放不用等待
	private int viewMode;//0 显示全程，1 跟随车辆

	/**
	 * @param zoomNow 创建后立即缩放到起终点，并在第一次绘制路线时再缩放
	 */
	public ua(Context context, AMap map, RouteOverlayOptions options, LatLng startPoint, LatLng endPoint,
			ud listener, boolean zoomNow) {
		this.map = map;
		this.listener = listener;
		// A null options object falls back to the defaults of a new RouteOverlayOptions.
		if (options == null) {
			options = new RouteOverlayOptions();
		}
		marginLeft = options.getMarginLeft();
		marginTop = options.getMarginTop();
		marginRight = options.getMarginRight();
		marginBottom = options.getMarginBottom();
		drawPassedTrace = options.isDrawPassedTrace();
		autoZoomEnabled = options.isAutoZoomToSpanEnable();
		forceZoomOnRouteUpdate = options.isForceZoomToSpanWhenRouteUpdate();
		// Registered for the overlay's lifetime; t() removes it again.
		map.addOnPolylineClickListener(this);
		// Markers are placed before any zoom so zoomToSpan has points to frame.
		a(startPoint);
		b(endPoint);
		if (zoomNow) {
			zoomToSpan();
			// The first zoom only sees the two points; the pending flag forces another zoom once a
			// route is drawn.
			zoomPending = true;
		}
	}

	/* ------------------------------------- 路线数据 ------------------------------------- */

	public void a(to data, boolean isRouteUpdate, boolean showRouteWhileWaiting, boolean arrived) {
		a(data, isRouteUpdate, showRouteWhileWaiting, arrived, false);
	}

	public void a(to data, boolean isRouteUpdate, boolean showRouteWhileWaiting, boolean arrived, boolean zoomNow) {
		a(data, isRouteUpdate, showRouteWhileWaiting, arrived, zoomNow, 0);
	}

	/**
	 * 绘制路线数据：路线（isRouteUpdate 时重画）、已走轨迹、车辆，然后按需缩放视野。
	 * arrived 与 interval（车辆平滑移动的时长）不改变这里画出的内容。
	 */
	public synchronized void a(to data, boolean isRouteUpdate, boolean showRouteWhileWaiting, boolean arrived,
			boolean zoomNow, int interval) {
		// Null data is ignored and the previously drawn state stays on the map.
		if (data == null) {
			return;
		}
		this.data = data;
		this.orderState = data.h();
		this.showRouteWhileWaiting = showRouteWhileWaiting;
		if (isRouteUpdate) {
			// Traffic is replaced only with a route update; a(List) can refresh it in between.
			traffic = data.c();
			drawRoutes();
		}
		// Order matters: routes are drawn before updatePointMarkers, which reads the last point of
		// routeLine, and the car is placed before zoomToSpan so it is inside the frame.
		drawPassedTrace();
		drawCar();
		updatePointMarkers();
		// && binds tighter than ||: zoom at once when asked, when a zoom is pending, or on a route
		// update with forced zoom; otherwise only the throttled auto zoom can move the camera.
		if (zoomNow || zoomPending || isRouteUpdate && forceZoomOnRouteUpdate) {
			zoomToSpan();
		} else {
			autoZoom();
		}
	}

	/** 只更新路况 */
	public synchronized void a(List<tp> traffic) {
		this.traffic = traffic;
		// In select mode no main route is drawn, so a traffic change alone redraws nothing.
		if (data != null && !selectMode) {
			drawMainRoute();
		}
	}

	private void drawRoutes() {
		// Everything is removed first so repeated calls never stack duplicate lines.
		removeRoutes();
		List<tn> routes = data.n();
		if (routes == null) {
			routes = Collections.emptyList();
		}
		if (selectMode && !routes.isEmpty()) {
			// 选路：焦点路线按路况着色画在最上层，其余为备选色
			if (focusFromData || findRoute(focusRouteId) == null) {
				focusRouteId = routes.get(0).getRouteId();
				for (tn route : routes) {
					if (route != null && route.c()) {
						focusRouteId = route.getRouteId();
						break;
					}
				}
			}
			// One-shot flag; later redraws keep the user's focus.
			focusFromData = false;
			tn focused = findRoute(focusRouteId);
			// Non-focused routes are added first and the focused route last.
			for (tn route : routes) {
				if (route != null && route != focused) {
					addRouteLine(route, false);
				}
			}
			if (focused != null) {
				addRouteLine(focused, true);
			}
			return;
		}
		// 主路线之下画出未选中的备选路线，可点击选择
		for (tn route : routes) {
			// Outside select mode only routes with c() false are drawn as clickable backups; the
			// selected one is the main route built from data.a().
			if (route != null && !route.c()) {
				addRouteLine(route, false);
			}
		}
		drawMainRoute();
	}

	private void drawMainRoute() {
		if (routeLine != null) {
			routeLine.remove();
			routeLine = null;
		}
		List<LatLng> points = data.a();
		// A polyline needs at least two points; otherwise the old main route just disappears.
		if (points != null && points.size() > 1) {
			routeLine = map.addPolyline(trafficLine(points, traffic));
			// Newly drawn lines follow the current hidden state set by d() or e().
			routeLine.setVisible(!routesHidden);
		}
	}

	/** 焦点路线按路况着色，其余为备选色 */
	private void addRouteLine(tn route, boolean focused) {
		List<LatLng> points = route.a();
		if (points == null || points.size() < 2) {
			return;
		}
		// A focused candidate is coloured from its own traffic list route.b(), not from the
		// overlay's traffic field.
		PolylineOptions options = focused ? trafficLine(points, route.b())
				: new PolylineOptions().addAll(points).color(COLOR_BACKUP_ROUTE).width(ROUTE_WIDTH);
		Polyline line = map.addPolyline(options);
		line.setVisible(!routesHidden);
		// Stored for click lookup, removal and the zoom bounds.
		routeLines.put(line, route);
	}

	/** 每段一个颜色：落在路况段 [a, b) 内的段用其状态的颜色，其余为未知 */
	private static PolylineOptions trafficLine(List<LatLng> points, List<tp> segments) {
		// One colour per segment between consecutive points. Example: 5 points give 4 segments; a
		// traffic entry with a=1, b=3, c=3 colours segments 1 and 2 with TRAFFIC_COLORS[3].
		// Indices are clamped to 0..segmentCount, an out-of-range c falls back to colour 0, and
		// later entries overwrite earlier overlaps.
		int segmentCount = points.size() - 1;
		List<Integer> colors = new ArrayList<>(Collections.nCopies(segmentCount, TRAFFIC_COLORS[0]));
		if (segments != null) {
			for (tp segment : segments) {
				if (segment == null) {
					continue;
				}
				int color = segment.c >= 0 && segment.c < TRAFFIC_COLORS.length ? TRAFFIC_COLORS[segment.c] : TRAFFIC_COLORS[0];
				for (int i = Math.max(0, segment.a); i < Math.min(segment.b, segmentCount); i++) {
					colors.set(i, color);
				}
			}
		}
		return new PolylineOptions().addAll(points).color(TRAFFIC_COLORS[0]).colorValues(colors).width(ROUTE_WIDTH);
	}

	private void removeRoutes() {
		if (routeLine != null) {
			routeLine.remove();
			routeLine = null;
		}
		// All lines are removed before the map is cleared, so no handle is lost.
		for (Polyline line : routeLines.keySet()) {
			line.remove();
		}
		routeLines.clear();
	}

	/**
	 * Returns null for a null id, missing data or a missing route list.
	 */
	private tn findRoute(String routeId) {
		if (routeId == null || data == null || data.n() == null) {
			return null;
		}
		for (tn route : data.n()) {
			if (route != null && routeId.equals(route.getRouteId())) {
				return route;
			}
		}
		return null;
	}

	private void drawPassedTrace() {
		// No trace is drawn unless the flag is on and data exists; a null or one-point trace
		// removes the old line.
		List<LatLng> trace = drawPassedTrace && data != null ? data.l() : null;
		if (trace == null || trace.size() < 2) {
			if (passedLine != null) {
				passedLine.remove();
				passedLine = null;
			}
			return;
		}
		// Same point list as the drawn line: skip remove and re-add.
		if (passedLine != null && passedLine.getPoints().equals(trace)) {
			return;
		}
		if (passedLine != null) {
			passedLine.remove();
		}
		passedLine = map.addPolyline(new PolylineOptions().addAll(trace).color(COLOR_PASSED_TRACE).width(ROUTE_WIDTH));
	}

	private void drawCar() {
		// Select mode never shows the car; a null position removes the marker.
		LatLng position = selectMode ? null : data.d();
		if (position == null) {
			if (carMarker != null) {
				carMarker.remove();
				carMarker = null;
			}
			return;
		}
		if (carMarker == null) {
			// The marker is created once, then moved and rotated on later calls.
			carMarker = map.addMarker(new MarkerOptions().position(position).title("car").rotateAngle(data.e()));
		} else {
			carMarker.setPosition(position);
			carMarker.setRotateAngle(data.e());
		}
	}

	/**
	 * 上车点在乘客上车前（状态0-2）显示；终点在接驾和等待（状态1、2）时不显示，
	 * 等待时显示去终点的路线则显示。选路图层总是显示起终点。
	 */
	private void updatePointMarkers() {
		if (startMarker != null) {
			// Example: state 3 hides the start marker unless the overlay is in select mode.
			startMarker.setVisible(selectMode || orderState <= 2);
		}
		if (endMarker != null) {
			// Example: state 2 with showRouteWhileWaiting true is not towards pickup, so the end
			// marker shows.
			boolean towardsPickup = orderState == 1 || orderState == 2 && !showRouteWhileWaiting;
			// 等待时路线数据的状态可能还是 1：画出的路线通往终点时也显示终点
			List<LatLng> route = routeLine != null ? routeLine.getPoints() : null;
			// routeLine always has at least two points, so reading its last point is in range;
			// ww.c compares it with the end position.
			boolean routeToEnd = showRouteWhileWaiting && route != null
					&& ww.c(route.get(route.size() - 1), endMarker.getPosition());
			endMarker.setVisible(selectMode || !towardsPickup || routeToEnd);
		}
	}

	/* ------------------------------------- 选路 ------------------------------------- */

	/** 选路图层开关：画出全部可选路线，焦点路线在最上层 */
	public synchronized void g(boolean selectMode) {
		// Takes effect on the next route redraw only.
		this.selectMode = selectMode;
	}

	/** true：下次绘制时焦点取数据中选中的路线 */
	public synchronized void a(boolean focusFromData) {
		this.focusFromData = focusFromData;
	}

	/** 按路线 ID 设置焦点 */
	public synchronized void a(String routeId) {
		focusRouteId = routeId;
		// Redraws at once only in select mode with a known id; otherwise the id is kept for the
		// next drawRoutes, which falls back to a default if it is still unknown.
		if (selectMode && data != null && findRoute(routeId) != null) {
			drawRoutes();
		}
	}

	/** 点击路线：设置焦点并回调 */
	@Override
	public void onPolylineClick(Polyline polyline) {
		tn route;
		// Lookup and redraw run under the lock; the listener is called after the lock is released.
		synchronized (this) {
			route = routeLines.get(polyline);
			// Clicks on the main route, the passed trace or any polyline not added here are
			// ignored.
			if (route == null) {
				return;
			}
			focusRouteId = route.getRouteId();
			// Outside select mode only the focus id changes; the lines stay as drawn.
			if (selectMode) {
				drawRoutes();
			}
		}
		if (listener != null) {
			listener.a(route);
		}
	}

	/** 同一地图上的选路页面开始选路：隐藏本图层的路线 */
	public synchronized void d() {
		setRoutesHidden(true);
	}

	/** 选路结束：重新显示路线 */
	public synchronized void e() {
		setRoutesHidden(false);
	}

	private void setRoutesHidden(boolean hidden) {
		// The flag is stored so lines drawn later also stay hidden.
		routesHidden = hidden;
		if (routeLine != null) {
			routeLine.setVisible(!hidden);
		}
		for (Polyline line : routeLines.keySet()) {
			line.setVisible(!hidden);
		}
	}

	/* ------------------------------------- 标记 ------------------------------------- */

	/** 起点（上车点） */
	public synchronized void a(LatLng startPoint) {
		// placeMarker reuses, moves, creates or removes the marker; its result must replace the
		// field.
		startMarker = placeMarker(startMarker, startPoint, "start");
		updatePointMarkers();
	}

	/** 终点 */
	public synchronized void b(LatLng endPoint) {
		endMarker = placeMarker(endMarker, endPoint, "end");
		updatePointMarkers();
	}

	/** 司机端：乘客位置 */
	public synchronized void c(LatLng userPosition) {
		passengerMarker = placeMarker(passengerMarker, userPosition, "passenger");
	}

	/** 乘客端：乘客自己的位置 */
	public synchronized void d(LatLng location) {
		passengerMarker = placeMarker(passengerMarker, location, "passenger");
	}

	/** 移除乘客位置 */
	public synchronized void k() {
		passengerMarker = placeMarker(passengerMarker, null, null);
	}

	/**
	 * Null position removes the marker and returns null; an existing marker is moved; otherwise a
	 * new one is added with the title.
	 */
	private Marker placeMarker(Marker marker, LatLng position, String title) {
		if (position == null) {
			if (marker != null) {
				marker.remove();
			}
			return null;
		}
		if (marker == null) {
			return map.addMarker(new MarkerOptions().position(position).title(title));
		}
		marker.setPosition(position);
		return marker;
	}

	/** 途经点：画出未到达的，标题为 "pickup 用户ID" 或 "drop-off 用户ID" */
	public synchronized void c(List<tr> wayPoints) {
		// Every call replaces all way point markers.
		removeWayPoints();
		if (wayPoints == null) {
			return;
		}
		for (tr wayPoint : wayPoints) {
			// Skips points where h() is true and those without a position; type 0 is labelled
			// pickup, any other type drop-off.
			if (wayPoint != null && !wayPoint.h() && wayPoint.getPosition() != null) {
				String title = (wayPoint.getType() == 0 ? "pickup " : "drop-off ") + wayPoint.getUserId();
				wayPointMarkers.add(map.addMarker(new MarkerOptions().position(wayPoint.getPosition()).title(title)));
			}
		}
	}

	private void removeWayPoints() {
		for (Marker marker : wayPointMarkers) {
			marker.remove();
		}
		wayPointMarkers.clear();
	}

	/** 订单状态：更新起终点的显示 */
	public synchronized void c(int orderState) {
		this.orderState = orderState;
		updatePointMarkers();
	}

	/**
	 * Null while no car is shown.
	 */
	public synchronized BasePointOverlay g() {
		return carMarker;
	}

	public synchronized Marker h() {
		return startMarker;
	}

	public synchronized Marker i() {
		return endMarker;
	}

	/* ------------------------------------- 线 ------------------------------------- */

	/** 步行线（乘客位置到上车点） */
	public synchronized void b(List<LatLng> walkRoutePoints) {
		// The old line is cleared first, so a null or one-point list just removes it.
		j();
		if (walkRoutePoints != null && walkRoutePoints.size() > 1) {
			walkLine = map.addPolyline(new PolylineOptions().addAll(walkRoutePoints).color(COLOR_WALK_LINE).width(LINE_WIDTH));
		}
	}

	/** 清除步行线 */
	public synchronized void j() {
		if (walkLine != null) {
			walkLine.remove();
			walkLine = null;
		}
	}

	/** 是否画已走轨迹 */
	public synchronized void c(boolean draw) {
		drawPassedTrace = draw;
		drawPassedTrace();
	}

	/** 重新算路前移除上次的路线和已走轨迹 */
	public synchronized void c() {
		removeRoutes();
		if (passedLine != null) {
			passedLine.remove();
			passedLine = null;
		}
	}

	/** 清除路线和途经点 */
	public synchronized void l() {
		removeRoutes();
		removeWayPoints();
	}

	/** 订单结束：只留起终点和车，收起车辆信息窗 */
	public synchronized void m() {
		// Start, end and car markers are kept.
		c();
		removeWayPoints();
		j();
		k();
		if (carMarker != null) {
			carMarker.hideInfoWindow();
		}
	}

	/* ------------------------------------- 视野 ------------------------------------- */

	/** 视野边距（像素） */
	public synchronized void a(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
	}

	/** 自动缩放间隔（ms），也用作操作地图后的等待时间 */
	public synchronized void a(int interval) {
		autoZoomInterval = interval;
	}

	public synchronized void e(boolean enable) {
		autoZoomEnabled = enable;
	}

	public synchronized void f(boolean force) {
		forceZoomOnRouteUpdate = force;
	}

	/** 下次绘制时缩放视野 */
	public synchronized void b(boolean zoom) {
		zoomPending = zoom;
	}

	/** 视图模式：0 显示全程，1 跟随车辆 */
	public synchronized void d(int viewMode) {
		this.viewMode = viewMode;
		zoomToSpan();
	}

	public synchronized void f() {
		zoomToSpan();
	}

	public synchronized void s() {
		zoomToSpan();
	}

	private void autoZoom() {
		// Example: interval 5000, last zoom at uptime 10000, now 14000: 4000 < 5000, so the camera
		// stays. Any zoom, forced or automatic, restarts the wait.
		if (autoZoomEnabled && SystemClock.uptimeMillis() - lastZoomTime >= autoZoomInterval) {
			zoomToSpan();
		}
	}

	/** 视野移到显示内容的范围（跟随模式下移到车辆） */
	private void zoomToSpan() {
		// The pending flag and timestamp are reset even in follow mode.
		zoomPending = false;
		lastZoomTime = SystemClock.uptimeMillis();
		if (viewMode == 1 && carMarker != null) {
			// Follow mode centres on the car and keeps the current zoom level.
			map.moveCamera(carMarker.getPosition(), map.getCameraZoom());
			return;
		}
		LatLngBounds.Builder builder = LatLngBounds.builder();
		boolean empty = true;
		List<Marker> markers = new ArrayList<>(wayPointMarkers);
		// Null markers may be added here; the loop below skips them.
		Collections.addAll(markers, startMarker, endMarker, carMarker, passengerMarker);
		for (Marker marker : markers) {
			// Hidden markers do not widen the frame.
			if (marker != null && marker.isVisible()) {
				builder.include(marker.getPosition());
				empty = false;
			}
		}
		// The passed trace is not part of the frame.
		List<Polyline> lines = new ArrayList<>(routeLines.keySet());
		Collections.addAll(lines, routeLine, walkLine);
		for (Polyline line : lines) {
			if (line != null && line.isVisible()) {
				for (LatLng point : line.getPoints()) {
					builder.include(point);
					empty = false;
				}
			}
		}
		// With nothing visible the camera stays where it is.
		if (!empty) {
			map.moveCamera(builder.build(), marginLeft, marginTop, marginRight, marginBottom);
		}
	}

	/** 从地图移除添加的全部覆盖物 */
	public synchronized void t() {
		// Unregistered first so no click arrives while overlays are being removed.
		map.removeOnPolylineClickListener(this);
		c();
		removeWayPoints();
		j();
		k();
		startMarker = placeMarker(startMarker, null, null);
		endMarker = placeMarker(endMarker, null, null);
		if (carMarker != null) {
			carMarker.remove();
			carMarker = null;
		}
		// With data null, a(List) and a(String) no longer redraw.
		data = null;
	}
}
