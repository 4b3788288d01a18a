/*
 * Static helpers over AMapNavi and AMapNaviPath. They cover a fence-distance test, extraction of
 * route points and per-step traffic, lookup and selection of a path by its id string, and
 * conversion of paths into NaviPathInfo or tn lists with the main path first. Route ids travel as
 * the decimal string of the path id. The private fillInfo sets the fields shared by both list
 * kinds and labels the main path as recommended and the others as backup.
 */
package com.amap.api.col._3nst;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.NaviPathInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航路线工具: route points, traffic, path lookup and selection.
 */
public class tv {

	/**
	 * 是否驶过终点超过围栏半径
	 */
	public static boolean a(LatLng location, int locationType, LatLng endPosition, int fenceRadius) {
		// Null input counts as not passed. Otherwise the result is true only when the
		// straight-line distance exceeds the radius, e.g. 120 m from the end with a 100 m fence.
		if (location == null || endPosition == null) {
			return false;
		}
		return AMapUtils.calculateLineDistance(location, endPosition) > fenceRadius;
	}

	/**
	 * 从导航路线取路线点和路况段 (one traffic segment per step)
	 */
	public static void a(AMapNaviPath naviPath, List<LatLng> routePoints, List<tp> traffic) {
		if (naviPath == null) {
			return;
		}
		// Appends to the caller's lists without clearing them, so reused lists accumulate; a null
		// path leaves them unchanged.
		for (NaviLatLng coord : naviPath.getCoordList()) {
			routePoints.add(new LatLng(coord.getLatitude(), coord.getLongitude()));
		}
		// One tp per step, using the step's start and end coordinate indexes and its traffic
		// status.
		for (AMapNaviStep step : naviPath.getSteps()) {
			traffic.add(new tp(step.getStartIndex(), step.getEndIndex(), step.getTrafficStatus()));
		}
	}

	/**
	 * 路线 id 在算路结果中的序号, 从 1 开始; 没有时 -1
	 */
	public static int b(AMapNavi navi, String routeId) {
		List<AMapNaviPath> paths = navi.getNaviPaths();
		// Ids are compared as strings, so routeId must be the plain decimal form. The position
		// returned is 1-based, e.g. 2 for the second path.
		for (int i = 0; i < paths.size(); i++) {
			if (String.valueOf(paths.get(i).getPathid()).equals(routeId)) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * 按 id 选择主路线
	 */
	public static boolean a(AMapNavi navi, String routeId) {
		// A non-numeric id gives false instead of an exception.
		try {
			return navi.selectMainPathID(Long.parseLong(routeId));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 全部算路结果的路线信息, 主路线在前
	 */
	public static List<NaviPathInfo> a(AMapNavi navi) {
		AMapNaviPath mainPath = navi.getNaviPath();
		List<NaviPathInfo> infos = new ArrayList<>();
		if (mainPath != null) {
			infos.add(fillInfo(new NaviPathInfo(), mainPath, true));
		}
		for (AMapNaviPath path : navi.getNaviPaths()) {
			// The identity comparison skips the main path, so it is not listed twice.
			if (path != mainPath) {
				infos.add(fillInfo(new NaviPathInfo(), path, false));
			}
		}
		return infos;
	}

	/**
	 * 主路线与备选路线, 主路线在前并标记为选中
	 */
	public static List<tn> a(AMapNaviPath mainPath, NaviPath[] paths) {
		List<tn> routes = new ArrayList<>();
		if (mainPath != null) {
			routes.add(toRoute(mainPath, true));
		}
		if (paths != null) {
			for (NaviPath path : paths) {
				// Each backup path is expanded into points and traffic like the main path, and
				// left unselected.
				routes.add(toRoute(path.getAmapNaviPath(), false));
			}
		}
		return routes;
	}

	private static tn toRoute(AMapNaviPath path, boolean main) {
		tn route = new tn();
		fillInfo(route, path, main);
		List<LatLng> points = new ArrayList<>();
		List<tp> traffic = new ArrayList<>();
		a(path, points, traffic);
		route.a(points);
		route.b(traffic);
		route.a(main);
		return route;
	}

	private static <T extends NaviPathInfo> T fillInfo(T info, AMapNaviPath path, boolean main) {
		info.setRouteId(String.valueOf(path.getPathid()));
		info.setDistance(path.getAllLength());
		info.setEstimatedTime(path.getAllTime());
		info.setTollCost(path.getTollCost());
		// A null light list counts as zero lights.
		info.setTrafficLightCount(path.getLightList() == null ? 0 : path.getLightList().size());
		info.setLabel(main ? "推荐" : "备选");
		return info;
	}
}
