// Stand-in for the route-search web service: plans drive and walk routes as straight steps
// between two points, with real lengths and durations. Its static helpers are the straight-leg
// geometry shared by the navigation-engine and route-sharing-server stand-ins.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
	/** 行驶速度 (m/s) */
	public static final float DRIVE_SPEED = 10f;

	/** distance between neighbouring route points (m) */
	private static final float POINT_SPACING = 30f;
	/** route points per traffic piece of a drive step */
	private static final int POINTS_PER_TMC = 10;
	/** traffic texts handed out in turn, one per piece */
	private static final String[] TMC_STATUSES = {"畅通", "缓行", "拥堵", "严重拥堵", "未知"};

	public RouteSearch(Context context) {
	}

	/**
	 * Drive route from -> to: one straight step cut into traffic pieces. Null without both points.
	 */
	public DriveRouteResult calculateDriveRoute(LatLonPoint from, LatLonPoint to) {
		// Missing points give null here. The library's synchronous search instead takes a
		// DriveRouteQuery and throws AMapException when planning fails.
		if (from == null || to == null) {
			return null;
		}
		List<LatLng> points = straightLine(Arrays.asList(toLatLng(from), toLatLng(to)));
		float distance = length(points);

		// neighbouring pieces share their junction point
		List<TMC> tmcs = new ArrayList<>();
		for (int start = 0, piece = 0; start < points.size() - 1; start += POINTS_PER_TMC, piece++) {
			int end = Math.min(start + POINTS_PER_TMC, points.size() - 1);
			String status = TMC_STATUSES[piece % TMC_STATUSES.length];
			tmcs.add(new TMC(status, toLatLonPoints(points.subList(start, end + 1))));
		}
		DriveStep step = new DriveStep(distance, distance / DRIVE_SPEED, tmcs);
		DrivePath path = new DrivePath(Collections.singletonList(step));
		return new DriveRouteResult(Collections.singletonList(path));
	}

	/**
	 * Walk route from -> to: one straight step. Null without both points.
	 */
	public WalkRouteResult calculateWalkRoute(LatLonPoint from, LatLonPoint to) {
		// Like the drive search, the library's walk search takes a WalkRouteQuery and throws
		// AMapException when planning fails.
		if (from == null || to == null) {
			return null;
		}
		List<LatLng> points = straightLine(Arrays.asList(toLatLng(from), toLatLng(to)));
		WalkStep step = new WalkStep(toLatLonPoints(points));
		WalkPath path = new WalkPath(Collections.singletonList(step));
		return new WalkRouteResult(Collections.singletonList(path));
	}

	/**
	 * Points every ~30 m along straight legs through the stops (every stop included).
	 */
	public static List<LatLng> straightLine(List<LatLng> stops) {
		List<LatLng> points = new ArrayList<>();
		if (stops == null || stops.isEmpty()) {
			return points;
		}
		points.add(stops.get(0));
		for (int i = 1; i < stops.size(); i++) {
			LatLng from = stops.get(i - 1);
			LatLng to = stops.get(i);
			int parts = Math.max(1, (int) Math.ceil(AMapUtils.calculateLineDistance(from, to) / POINT_SPACING));
			for (int k = 1; k <= parts; k++) {
				double ratio = (double) k / parts;
				points.add(new LatLng(from.latitude + (to.latitude - from.latitude) * ratio,
						from.longitude + (to.longitude - from.longitude) * ratio));
			}
		}
		return points;
	}

	/**
	 * Like straightLine(start, M, end) where M lies off the middle of the straight line:
	 * side 1 a quarter of its length to the left, side 2 two fifths to the right.
	 */
	public static List<LatLng> detourLine(LatLng start, LatLng end, int side) {
		double factor = side == 1 ? 0.25 : -0.4;
		double middleLat = (start.latitude + end.latitude) / 2;
		double middleLng = (start.longitude + end.longitude) / 2;
		double cos = Math.cos(Math.toRadians(middleLat));
		// 在局部平面内取垂直方向
		double dx = (end.longitude - start.longitude) * cos;
		double dy = end.latitude - start.latitude;
		LatLng middle = new LatLng(middleLat + dx * factor, middleLng - dy * factor / cos);
		return straightLine(Arrays.asList(start, middle, end));
	}

	/** Length of a polyline in metres. */
	public static float length(List<LatLng> points) {
		float length = 0;
		for (int i = 1; i < points.size(); i++) {
			length += AMapUtils.calculateLineDistance(points.get(i - 1), points.get(i));
		}
		return length;
	}

	/** Route data: UTF-8 "lat,lng;lat,lng;...". */
	public static byte[] encode(List<LatLng> points) {
		StringBuilder text = new StringBuilder();
		for (LatLng point : points) {
			if (text.length() > 0) {
				text.append(';');
			}
			text.append(point.latitude).append(',').append(point.longitude);
		}
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Reads what encode() writes; empty without data. */
	public static List<LatLng> decode(byte[] data) {
		List<LatLng> points = new ArrayList<>();
		if (data == null) {
			return points;
		}
		for (String pair : new String(data, StandardCharsets.UTF_8).split(";")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] values = pair.split(",");
			points.add(new LatLng(Double.parseDouble(values[0]), Double.parseDouble(values[1])));
		}
		return points;
	}

	private static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	private static List<LatLonPoint> toLatLonPoints(List<LatLng> points) {
		List<LatLonPoint> result = new ArrayList<>();
		for (LatLng point : points) {
			result.add(new LatLonPoint(point.latitude, point.longitude));
		}
		return result;
	}
}
