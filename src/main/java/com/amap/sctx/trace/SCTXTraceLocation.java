package com.amap.sctx.trace;

/**
 * 历史轨迹中的一个点：纬度、经度、定位时间（毫秒）。
 */
public class SCTXTraceLocation {
	private final double latitude;
	private final double longitude;
	private final long time;

	public SCTXTraceLocation(double latitude, double longitude, long time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getTime() {
		return time;
	}
}
