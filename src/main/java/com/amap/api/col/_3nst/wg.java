/*
 * Result holder with one public position field, null until assigned.
 */
package com.amap.api.col._3nst;

import com.amap.api.maps.model.LatLng;

/** 乘客位置（20019） */
public class wg {
	public LatLng a;
}
