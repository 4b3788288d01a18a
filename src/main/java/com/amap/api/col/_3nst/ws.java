package com.amap.api.col._3nst;

import java.util.List;

import com.amap.api.maps.model.LatLng;

/** 乘客变更途经点/起终点的参数 */
public class ws {
	public String a;            // order id
	public List<LatLng> b;      // way points (null: unchanged)
	public List<LatLng> c;      // start + end (null: unchanged)
	public int d;

	/**
	 * Fields start as null or 0; the caller fills only what it changes.
	 */
	public ws() {
	}
}
