package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Stand-in for the map SDK's SpatialRelationUtil: nearest point of a polyline to a point.
 */
public class SpatialRelationUtil {
	/** The direction-filtered search ignores segments farther than this from the point (metres). */
	public static final double MAX_MATCH_DISTANCE = 100;

	/**
	 * Nearest point of the polyline to the point.
	 *
	 * @return first = index of the last polyline point at or before the nearest point (the segment's
	 * end when the nearest point is that end), second = the nearest point; null when there are no points
	 */
	public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
		return nearest(points, point, Float.NaN, 0, Double.MAX_VALUE);
	}

	/**
	 * Like the 2-argument form, but only segments heading in the given direction (bearing in
	 * degrees, within angleRange degrees) and lying within MAX_MATCH_DISTANCE of the point count.
	 *
	 * @return null when no segment qualifies
	 */
	public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point,
			float direction, double angleRange) {
		return nearest(points, point, direction, angleRange, MAX_MATCH_DISTANCE);
	}

	private static Pair<Integer, LatLng> nearest(List<LatLng> points, LatLng point, float direction,
			double angleRange, double maxDistance) {
		if (points == null || points.isEmpty() || point == null) {
			return null;
		}
		boolean checkDirection = !Float.isNaN(direction);
		if (points.size() == 1) {
			LatLng only = points.get(0);
			if (checkDirection || AMapUtils.calculateLineDistance(only, point) > maxDistance) {
				return null;
			}
			return new Pair<>(0, only);
		}
		// Plane around the point: x east, y north, in metres.
		double metresPerLat = Math.toRadians(AMapUtils.EARTH_RADIUS);
		double metresPerLng = metresPerLat * Math.cos(Math.toRadians(point.latitude));
		Pair<Integer, LatLng> best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < points.size() - 1; i++) {
			LatLng from = points.get(i);
			LatLng to = points.get(i + 1);
			double ax = (from.longitude - point.longitude) * metresPerLng;
			double ay = (from.latitude - point.latitude) * metresPerLat;
			double dx = (to.longitude - from.longitude) * metresPerLng;
			double dy = (to.latitude - from.latitude) * metresPerLat;
			double lengthSq = dx * dx + dy * dy;
			if (checkDirection) {
				if (lengthSq == 0) {
					continue;
				}
				double bearing = Math.toDegrees(Math.atan2(dx, dy));
				double diff = Math.abs(((bearing - direction) % 360 + 540) % 360 - 180);
				if (diff > angleRange) {
					continue;
				}
			}
			// Projection of the point (origin) onto the segment, clamped to its ends.
			double t = lengthSq == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSq));
			double px = ax + t * dx;
			double py = ay + t * dy;
			double distance = Math.sqrt(px * px + py * py);
			if (distance < bestDistance && distance <= maxDistance) {
				bestDistance = distance;
				LatLng nearestPoint = new LatLng(from.latitude + t * (to.latitude - from.latitude),
						from.longitude + t * (to.longitude - from.longitude));
				best = new Pair<>(t >= 1 ? i + 1 : i, nearestPoint);
			}
		}
		return best;
	}
}
