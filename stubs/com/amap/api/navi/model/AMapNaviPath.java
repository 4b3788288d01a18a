// Stand-in for the navigation engine's calculated path: points, one step per leg between the
// way points, length from the coordinates and time from a fixed speed. No tolls, no lights;
// every step starts smooth.
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.RouteSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMapNaviPath {
	private static final int TRAFFIC_SMOOTH = 1;

	private final long pathId;
	private final List<NaviLatLng> coordList = new ArrayList<>();
	private final int[] wayPointIndexes;
	private final List<NaviLatLng> wayPoints = new ArrayList<>();
	private final List<AMapNaviStep> steps = new ArrayList<>();
	private final int allLength;

	/**
	 * @param points          path points, start first and end last
	 * @param wayPointIndexes index in points of each way point, in driving order
	 * @param wayPointList    the way points themselves
	 */
	public AMapNaviPath(long pathId, List<LatLng> points, int[] wayPointIndexes, List<LatLng> wayPointList) {
		this.pathId = pathId;
		this.wayPointIndexes = wayPointIndexes;
		for (LatLng point : points) {
			coordList.add(new NaviLatLng(point.latitude, point.longitude));
		}
		for (LatLng point : wayPointList) {
			wayPoints.add(new NaviLatLng(point.latitude, point.longitude));
		}

		// 每段(途经点之间)一个导航段
		float length = 0;
		int stepStart = 0;
		for (int leg = 0; leg <= wayPointIndexes.length; leg++) {
			int stepEnd = leg < wayPointIndexes.length ? wayPointIndexes[leg] : points.size() - 1;
			float stepLength = RouteSearch.length(points.subList(stepStart, stepEnd + 1));
			steps.add(new AMapNaviStep(stepStart, stepEnd, Math.round(stepLength),
					Math.round(stepLength / RouteSearch.DRIVE_SPEED), TRAFFIC_SMOOTH));
			length += stepLength;
			stepStart = stepEnd;
		}
		allLength = Math.round(length);
	}

	public List<NaviLatLng> getCoordList() {
		return coordList;
	}

	public long getPathid() {
		return pathId;
	}

	public int getTollCost() {
		return 0;
	}

	public List<NaviLatLng> getLightList() {
		return Collections.emptyList();
	}

	public int getDataVersion() {
		return 1;
	}

	public int getAllLength() {
		return allLength;
	}

	public int getAllTime() {
		return Math.round(allLength / RouteSearch.DRIVE_SPEED);
	}

	public int[] getWayPointIndex() {
		return wayPointIndexes;
	}

	public List<AMapNaviStep> getSteps() {
		return steps;
	}

	public List<NaviLatLng> getWayPoint() {
		return wayPoints;
	}
}
