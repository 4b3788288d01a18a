/*
 * Immutable point that takes latitude first, then longitude; values are kept as given, with no
 * range check.
 */
package com.amap.sctx.trace;

/**
 * 历史轨迹中的一个点：纬度、经度。
 */
public class SCTXTraceLocation {
	private final double latitude;
	private final double longitude;

	public SCTXTraceLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
