package com.amap.api.col._3nst;

import java.util.*;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.location.Location;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.NaviSetting;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.api.navi.model.NaviPoi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.UserInfo;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.trace.SCTXTrace;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.trace.SCTXTraceResult;
import com.amap.sctx.ui.SCTXInfoWindow;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

public class to {
	public to() {}
	public List<LatLng> a() { return null; }
	public void a(List<LatLng> routePoints) {}
	public void a(LatLng position) {}
	public void a(float value) {}
	public void a(long serviceStartTime) {}
	public void a(int dataVersion) {}
	public void a(SCTXRelayOrderInfo relayOrderInfo) {}
	public void b(int orderState) {}
	public void b(long pathId) {}
	public void b(List<LatLng> passedTrace) {}
	public List<tp> c() { return null; }
	public void c(List<tp> traffic) {}
	public void c(int remainingDistance) {}
	public LatLng d() { return null; }
	public void d(int remainingTime) {}
	public void d(List<tn> routes) {}
	public float e() { return 0; }
	public void e(int orderType) {}
	public int f() { return 0; }
	public void f(int tollCost) {}
	public void g() {}
	public void g(int trafficLightCount) {}
	public int h() { return 0; }
	public long i() { return 0; }
	public int j() { return 0; }
	public int k() { return 0; }
	public long m() { return 0; }
	public List<tn> n() { return null; }
	public int o() { return 0; }
	public int p() { return 0; }
	public String q() { return null; }
	public SCTXRelayOrderInfo r() { return null; }
}
