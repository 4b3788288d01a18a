/*
 * Plain mutable holder of one order snapshot; every field is public and starts at its default,
 * null or zero, until assigned.
 */
package com.amap.api.col._3nst;

import java.util.List;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;

/** 订单快照：订单号、类型、状态、司机位置、时间、起终点、途经点 */
public class us {
	public String a;
	public int b;
	public int c;
	public LatLng d;
	public long e;
	public Poi g;
	public Poi h;
	public List<tr> i;

	public us() {
	}
}
