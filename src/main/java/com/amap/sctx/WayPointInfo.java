/*
 * A way point whose type, user ID and position are given once to the constructor and have no
 * setters. The POI ID is optional and stays null until setPoiId is called.
 */
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

/**
 * 途经点：类型（0 上车点，1 下车点）、用户 ID、位置、POI ID。
 */
public class WayPointInfo {
	private int type;
	private String userId;
	private LatLng position;
	private String poiId;

	public WayPointInfo(int type, String userId, LatLng position) {
		this.type = type;
		this.userId = userId;
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}
}
