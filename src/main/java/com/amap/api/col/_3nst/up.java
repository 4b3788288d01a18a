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
import com.amap.sctx.PassengerRouteManager;
import com.amap.sctx.trace.SCTXTrace;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.trace.SCTXTraceResult;
import com.amap.sctx.ui.SCTXInfoWindow;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

public class up {
	public up(Context context) {}
	public void a(Context context, PassengerRouteManager manager) {}
	public void a(up.a listener) {}
	public void a(OrderProperty property) {}
	public void a(String orderId, int role) {}
	public void a() {}
	public void b() {}
	public boolean c() { return false; }
	public void d() {}
	public void e() {}
	public void a(LatLng from, LatLng to, boolean flag) {}
	public void a(vs request) {}
	public void a(String orderId, Inner_3dMap_location location) {}
	public void a(wq task) {}
	public void a(vq orderSelectInfo) {}
	public void a(vl selectRoute) {}
	public void a(uq request) {}
	public void a(wd request) {}
	public void a(vh version) {}
	public void a(Inner_3dMap_location location) {}
	public boolean a(vw packageData) { return false; }
	public void b(String message, int type) {}
	public void c(String message, int type) {}
	public interface a {
		void a(Object result, int requestType, int errorCode, String info);
		void a(String event);
		void f();
		void g();
	}
	public static wc b(String orderId, String serviceId, long startTime, long endTime) { return null; }
}
