package com.amap.api.col._3nst;

import java.util.List;

import com.amap.api.maps.model.LatLng;

/** 乘客变更途经点/起终点的推送（20004） */
public class wp {
	public List<LatLng> b;      // way points
	public List<LatLng> c;      // start + end
	/**
	 * These times are millisecond text, not the yyyyMMddHHmmss form that ww.c parses.
	 */
	public String d;            // way point request time (ms)
	public String e;            // start/end request time (ms)
	String endpointsText;       // start/end as sent, null when unchanged
	String wayPointsText;       // way points as sent, null when unchanged

	public String a() {
		return endpointsText;
	}

	public String b() {
		return wayPointsText;
	}
}
