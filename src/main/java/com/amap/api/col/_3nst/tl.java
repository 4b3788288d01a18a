/*
 * Holds a passenger-side change request, a pickup point, destination and way points, behind plain
 * getters and setters.
 */
package com.amap.api.col._3nst;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.model.LatLng;

/**
 * 乘客端请求变更的上车点、目的地和途经点。
 */
public class tl {
	private LatLng startPoint;
	private LatLng endPoint;
	/** 调用方会直接 clear() 这个列表 */
	private final List<LatLng> wayPoints = new ArrayList<LatLng>();

	public tl() {
	}

	public LatLng a() {
		return startPoint;
	}

	public void a(LatLng startPoint) {
		this.startPoint = startPoint;
	}

	public LatLng b() {
		return endPoint;
	}

	public void b(LatLng endPoint) {
		this.endPoint = endPoint;
	}

	public List<LatLng> c() {
		return wayPoints;
	}

	/**
	 * Replaces the way points in place, so a list fetched earlier through c() sees the change;
	 * null leaves the list empty.
	 */
	public void a(List<LatLng> points) {
		wayPoints.clear();
		if (points != null) {
			wayPoints.addAll(points);
		}
	}
}
