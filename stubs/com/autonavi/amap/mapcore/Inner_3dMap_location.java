package com.autonavi.amap.mapcore;

import java.util.*;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.location.Location;
import com.amap.api.col._3nst.qm;
import com.amap.api.col._3nst.tl;
import com.amap.api.col._3nst.tm;
import com.amap.api.col._3nst.tn;
import com.amap.api.col._3nst.to;
import com.amap.api.col._3nst.tp;
import com.amap.api.col._3nst.tq;
import com.amap.api.col._3nst.tr;
import com.amap.api.col._3nst.ts;
import com.amap.api.col._3nst.tt;
import com.amap.api.col._3nst.tu;
import com.amap.api.col._3nst.tv;
import com.amap.api.col._3nst.tw;
import com.amap.api.col._3nst.tx;
import com.amap.api.col._3nst.tz;
import com.amap.api.col._3nst.ua;
import com.amap.api.col._3nst.ud;
import com.amap.api.col._3nst.up;
import com.amap.api.col._3nst.uq;
import com.amap.api.col._3nst.us;
import com.amap.api.col._3nst.uz;
import com.amap.api.col._3nst.vd;
import com.amap.api.col._3nst.vf;
import com.amap.api.col._3nst.vh;
import com.amap.api.col._3nst.vk;
import com.amap.api.col._3nst.vl;
import com.amap.api.col._3nst.vo;
import com.amap.api.col._3nst.vq;
import com.amap.api.col._3nst.vs;
import com.amap.api.col._3nst.vv;
import com.amap.api.col._3nst.vw;
import com.amap.api.col._3nst.vy;
import com.amap.api.col._3nst.wc;
import com.amap.api.col._3nst.wd;
import com.amap.api.col._3nst.wg;
import com.amap.api.col._3nst.wp;
import com.amap.api.col._3nst.wq;
import com.amap.api.col._3nst.ws;
import com.amap.api.col._3nst.ww;
import com.amap.api.col._3nst.wx;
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

public class Inner_3dMap_location {
	public double getLatitude() { return 0; }
	public double getLongitude() { return 0; }
	public float getAccuracy() { return 0; }
	public long getTime() { return 0; }
	public float getBearing() { return 0; }
	public int getLocationType() { return 0; }
}
