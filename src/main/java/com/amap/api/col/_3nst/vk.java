package com.amap.api.col._3nst;

import com.amap.api.maps.model.LatLng;

/** 绑路信息（20013） */
public class vk {
	public String a;        // route id
	public int c;           // bind mode: 2 = passenger's choice
	/**
	 * Raw bytes; this class neither parses nor copies them.
	 */
	public byte[] e;        // route data, as the server gives it
	public LatLng g;        // end point of the route
}
