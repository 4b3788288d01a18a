/*
 * Plain mutable bean for one route summary, with a getter and setter per property and no checks.
 * ww.g builds a fresh instance per route, so changing one does not touch the route data it came
 * from.
 */
package com.amap.sctx;

/**
 * 一条可选路线的概要：路线 ID、距离（米）、预计时间（秒）、收费（元）、红绿灯数、标签。
 */
public class NaviPathInfo {
	/**
	 * The string properties stay null until set; the int properties start at 0.
	 */
	private String routeId;
	private int distance;
	private int estimatedTime;
	private int tollCost;
	private int trafficLightCount;
	private String label;

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getEstimatedTime() {
		return estimatedTime;
	}

	public void setEstimatedTime(int estimatedTime) {
		this.estimatedTime = estimatedTime;
	}

	public int getTollCost() {
		return tollCost;
	}

	public void setTollCost(int tollCost) {
		this.tollCost = tollCost;
	}

	public int getTrafficLightCount() {
		return trafficLightCount;
	}

	public void setTrafficLightCount(int trafficLightCount) {
		this.trafficLightCount = trafficLightCount;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
