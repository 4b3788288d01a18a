// Stand-in for the navigation engine's path step (one straight leg): its range of path points,
// length (m), time (s) and traffic status (which the engine stand-in changes while navigating).
package com.amap.api.navi.model;

public class AMapNaviStep {
	private final int startIndex;
	private final int endIndex;
	private final int length;
	private final int time;
	private volatile int trafficStatus;

	public AMapNaviStep(int startIndex, int endIndex, int length, int time, int trafficStatus) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.length = length;
		this.time = time;
		this.trafficStatus = trafficStatus;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public int getLength() {
		return length;
	}

	public int getTime() {
		return time;
	}

	/** 1 畅通, 2 缓行, 3 拥堵 */
	public int getTrafficStatus() {
		return trafficStatus;
	}

	public void setTrafficStatus(int trafficStatus) {
		this.trafficStatus = trafficStatus;
	}
}
