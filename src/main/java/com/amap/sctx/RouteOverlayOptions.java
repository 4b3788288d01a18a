/*
 * Mutable option holder for route drawing and position syncing. Intervals are in milliseconds, and
 * each margin defaults to 100. Most setters return this so calls can be chained, but the boolean
 * setters for user location and auto zoom return void. clone() makes a shallow copy, so the copy
 * shares the same InfoWindowAdapter.
 */
package com.amap.sctx;

import com.amap.api.maps.AMap;

/**
 * 路线图层与同步配置：边距、刷新与上传间隔、视野缩放、乘客位置、已走轨迹、信息窗。
 */
public class RouteOverlayOptions implements Cloneable {
	private AMap.InfoWindowAdapter infoWindowAdapter;
	private int marginLeft = 100;
	private int marginTop = 100;
	private int marginRight = 100;
	private int marginBottom = 100;
	private int intervalRefreshDriverPosition = 10000;//乘客端刷新司机位置间隔(ms)
	private int intervalUploadDriverPosition = 10000;//司机端上传位置间隔(ms)
	/**
	 * A long, unlike the other intervals, and this class has no setter for it, so it keeps 5000
	 * ms.
	 */
	private long intervalUploadDriverPositionByVDC = 5000;//服务中原始定位点上传间隔(ms)
	/**
	 * Also getter-only here, so it stays at 2000 ms.
	 */
	private int intervalForCheckWayPointUpdate = 2000;//途经点检查间隔(ms)
	private boolean userLocationUploadEnable = false;
	private boolean userLocationVisible = false;
	private boolean drawPassedTrace = false;
	/**
	 * The one flag that starts on; the other four start off.
	 */
	private boolean autoZoomToSpanEnable = true;
	private boolean forceZoomToSpanWhenRouteUpdate = false;

	public RouteOverlayOptions() {
	}

	@Override
	public RouteOverlayOptions clone() {
		try {
			// This cannot fail because the class implements Cloneable; the catch only turns the
			// checked exception into an error.
			return (RouteOverlayOptions) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** 释放持有的对象（信息窗适配器） */
	public void recycle() {
		// Only the adapter is dropped; margins, intervals and flags keep their values.
		infoWindowAdapter = null;
	}

	/** 路线缩放到可视区域时四周留出的边距(像素) */
	public RouteOverlayOptions margin(int left, int top, int right, int bottom) {
		// Values are stored as given with no range check, so zero or negative margins pass
		// through.
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
		return this;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public RouteOverlayOptions infoWindowAdapter(AMap.InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
		return this;
	}

	public AMap.InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public int getIntervalRefreshDriverPosition() {
		return intervalRefreshDriverPosition;
	}

	public RouteOverlayOptions intervalForRefreshDriverPosition(int interval) {
		// There is no check for zero or negative intervals.
		intervalRefreshDriverPosition = interval;
		return this;
	}

	public int getIntervalUploadDriverPosition() {
		return intervalUploadDriverPosition;
	}

	public RouteOverlayOptions intervalUploadDriverPosition(int interval) {
		intervalUploadDriverPosition = interval;
		return this;
	}

	public long getIntervalUploadDriverPositionByVDC() {
		return intervalUploadDriverPositionByVDC;
	}

	public int getIntervalForCheckWayPointUpdate() {
		return intervalForCheckWayPointUpdate;
	}

	public boolean isUserLocationUploadEnable() {
		return userLocationUploadEnable;
	}

	/**
	 * Returns void, so it ends any chain of the fluent setters.
	 */
	public void setUserLocationUploadEnable(boolean enable) {
		userLocationUploadEnable = enable;
	}

	public boolean isUserLocationVisible() {
		return userLocationVisible;
	}

	public void setUserLocationVisible(boolean visible) {
		userLocationVisible = visible;
	}

	public boolean isDrawPassedTrace() {
		return drawPassedTrace;
	}

	public RouteOverlayOptions drawPassedTrace(boolean draw) {
		drawPassedTrace = draw;
		return this;
	}

	public boolean isAutoZoomToSpanEnable() {
		return autoZoomToSpanEnable;
	}

	public void setAutoZoomToSpanEnable(boolean enable) {
		autoZoomToSpanEnable = enable;
	}

	public boolean isForceZoomToSpanWhenRouteUpdate() {
		return forceZoomToSpanWhenRouteUpdate;
	}

	public RouteOverlayOptions forceZoomToSpanWhenRouteUpdate(boolean force) {
		forceZoomToSpanWhenRouteUpdate = force;
		return this;
	}
}
