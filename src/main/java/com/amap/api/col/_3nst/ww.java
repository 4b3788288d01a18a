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

public class ww {
	public static long a() { return 0; }
	public static float a(LatLng from, LatLng to) { return 0; }
	public static List<LatLng> a(List<LatLng> route, UserInfo userInfo, int orderState) { return null; }
	public static boolean a(List<LatLng> list1, List<LatLng> list2) { return false; }
	public static wc a(Context context, String orderId, String serviceId, long startTime, long endTime) { return null; }
	public static String a(ts trackData) { return null; }
	public static Pair<Integer, LatLng> a(List<LatLng> route, to data, boolean b1, boolean b2) { return null; }
	public static boolean b(LatLng p1, LatLng p2) { return false; }
	public static boolean b(List<tr> list1, List<tr> list2) { return false; }
	public static String b(List<tp> traffic) { return null; }
	public static long c(String timeStamp) { return 0; }
	public static List<LatLng> c(List<SCTXTraceLocation> locations) { return null; }
	public static boolean c(LatLng p1, LatLng p2) { return false; }
	public static boolean d(String s) { return false; }
	public static String d(List<tq> userInfos) { return null; }
	public static int e(String status) { return 0; }
	public static boolean e(List<NaviLatLng> list) { return false; }
	public static List<tp> g(String extension) { return null; }
	public static List<NaviPathInfo> g(List<tn> routes) { return null; }
	public static ts h(String json) { return null; }
	public static List<UserInfo> i(String json) { return null; }
}
