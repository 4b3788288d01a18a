/*
 * Mutable carpool passenger record, filled through one setter per field after the no-arg
 * constructor. Nothing is validated, so unset fields read as null for the ID and points, and 0 for
 * both indexes and the status.
 */
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

/**
 * 拼车乘客：用户 ID、上车点/下车点、其在路线中的索引，以及乘车状态（0 待上车，1 已上车）。
 */
public class UserInfo {
	private String userId;
	private LatLng startPoint;
	private LatLng endPoint;
	private int startWayPointIndex;
	private int endWayPointIndex;
	/**
	 * Because the default is 0, a new user reads as waiting to board until setOrderStatus changes
	 * it.
	 */
	private int orderStatus;

	public UserInfo() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public LatLng getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(LatLng startPoint) {
		this.startPoint = startPoint;
	}

	public LatLng getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(LatLng endPoint) {
		this.endPoint = endPoint;
	}

	public int getStartWayPointIndex() {
		return startWayPointIndex;
	}

	public void setStartWayPointIndex(int index) {
		this.startWayPointIndex = index;
	}

	public int getEndWayPointIndex() {
		return endWayPointIndex;
	}

	public void setEndWayPointIndex(int index) {
		this.endWayPointIndex = index;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}
}
