package com.amap.api.col._3nst;

import java.util.List;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;

/** 司机轨迹上传内容 */
public class vy {
	public String a;                // order id
	public List<LatLng> b;          // route points (null: position only)
	public LatLng c;                // position
	public float d;                 // bearing
	public int e;                   // route version
	public int f;                   // remaining distance
	public int g;                   // remaining time
	public String h;                // toll text
	/**
	 * Written by ww.b and read back by ww.g; both sides must use the same keys.
	 */
	public String k;                // traffic, ww.b(List<tp>)
	/**
	 * Holds one of two JSON formats, so a reader must know which was written and use ww.h or ww.i.
	 */
	public String l;                // way points (ww.a(ts)) or users (ww.d(List<tq>))
	public int m;                   // order state
	public List<tn> n;              // route list
	public int o;                   // toll
	public int p;                   // traffic lights
	public String q;                // route id
	public SCTXRelayOrderInfo r;    // relay order
	public int s;                   // relay pending flag

	public vy() {
	}
}
