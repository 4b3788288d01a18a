package com.amap.api.col._3nst;

import java.util.List;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.UserInfo;

/** 乘客端路线查询结果（20001），也随 push 事件 0_1 下发 */
public class vv {
	public LatLng a;                // driver position
	public float b;                 // driver bearing
	public List<LatLng> c;          // route points, only when the route changed
	public List<LatLng> d;          // passed trace
	public List<UserInfo> e;        // carpool users
	public ts f;                    // way points + start + end
	public int g;                   // remaining distance
	public int h;                   // remaining time
	public String i;                // route time stamp
	/**
	 * Read back with ww.g(String), which gives an empty list for null or unreadable text.
	 */
	public String k;                // traffic (ww.b format)
	public String l;                // traffic time stamp
	public String m;                // driver position time stamp
	public String n;                // route time stamp of the request
	public int o;                   // result type
	public List<tn> r;              // route list
	public String s;                // route list time stamp
	public int t;                   // toll
	public int u;                   // traffic lights
	/**
	 * Package-private with no setter here; outside this package only d() exposes it.
	 */
	int status;                     // server order state

	/**
	 * Returns the bearing b, not the position a.
	 */
	public float a() {
		return b;
	}

	public int d() {
		return status;
	}

	public String e() {
		return k;
	}
}
