/*
 * Request with fixed start and end points; the order id is optional and stays null until a(String)
 * sets it.
 */
package com.amap.api.col._3nst;

import com.amap.api.maps.model.LatLng;

/** 行前选路：请求起点到终点的可选路线 */
public class vl {
	final LatLng start;
	final LatLng end;
	String orderId;

	public vl(LatLng startPoint, LatLng endPoint) {
		this.start = startPoint;
		this.end = endPoint;
	}

	public void a(String orderId) {
		this.orderId = orderId;
	}
}
