/*
 * Registers itself with the AMapNavi on construction and forwards each navigation callback to the
 * tt listener. Most events map to one call each. A successful route calculation calls a(routeIds),
 * then b(result), then e(), and a main path change calls b(int), then e(). a() unregisters; until
 * then the navi holds on to this object.
 */
package com.amap.api.col._3nst;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

/**
 * 导航事件转发: listens to the navigation engine and hands each event to {@link tt}.
 * A successful calculation and a main-path change also call tt.e(), which redraws and uploads
 * the route.
 */
public class tu implements AMapNaviListener {
	private final AMapNavi navi;
	private final tt listener;

	public tu(AMapNavi navi, tt listener) {
		this.navi = navi;
		this.listener = listener;
		navi.addAMapNaviListener(this);
	}

	/** 解除监听 */
	public void a() {
		navi.removeAMapNaviListener(this);
	}

	@Override
	public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
		// The order is fixed: route ids first, then the full result, and e() last, after both have
		// been delivered.
		listener.a(result.getRouteid());
		listener.b(result);
		listener.e();
	}

	@Override
	public void onCalculateRouteFailure(AMapCalcRouteResult result) {
		listener.a(result);
	}

	@Override
	public void onChangeNaviPath(long pathId) {
		// The long path id is narrowed to int, so ids outside the int range lose their high bits.
		listener.b((int) pathId);
		listener.e();
	}

	@Override
	public void onUpdateBackupPaths(NaviPath[] paths) {
		listener.a(paths);
	}

	@Override
	public void onStartNavi(int naviType) {
		listener.a();
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
		listener.a(location);
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
		listener.a(naviInfo);
	}

	@Override
	public void onArrivedWayPoint(int index) {
		listener.c(index);
	}

	@Override
	public void onArriveDestination() {
		listener.d();
	}

	@Override
	public void onEndEmulatorNavi() {
		listener.c();
	}

	@Override
	public void onTrafficStatusUpdate() {
		listener.b();
	}

	@Override
	public void onGpsSignalWeak(boolean isWeak) {
		listener.a(isWeak);
	}
}
