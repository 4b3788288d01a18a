/*
 * Carries way points plus a start and end point for upload; d() tells whether any of them is set.
 */
package com.amap.api.col._3nst;

import java.util.List;

import com.amap.api.maps.model.LatLng;

/**
 * 随轨迹上传、由乘客端读回的途经点、起点和终点。
 */
public class ts {
	private List<tr> wayPoints;
	private LatLng startPoint;
	private LatLng endPoint;

	public ts() {
	}

	/** 途经点 */
	public List<tr> a() {
		return wayPoints;
	}

	public void a(List<tr> wayPoints) {
		this.wayPoints = wayPoints;
	}

	/** 终点，读取用 b() */
	public void a(LatLng endPoint) {
		this.endPoint = endPoint;
	}

	/** 起点，读取用 c() */
	public void b(LatLng startPoint) {
		this.startPoint = startPoint;
	}

	public LatLng b() {
		return endPoint;
	}

	public LatLng c() {
		return startPoint;
	}

	/** 是否有内容可发送 */
	public boolean d() {
		// True when the list has at least one entry or either point is set. An empty or null list
		// with both points null gives false.
		return (wayPoints != null && wayPoints.size() > 0) || startPoint != null || endPoint != null;
	}
}
