// Stand-in for the navigation engine's path step (one straight leg): its range of path points,
// length (m), time (s) and traffic status.
package com.amap.api.navi.model;

public class AMapNaviStep {
	private final int startIndex;
	private final int endIndex;
	private final int length;
	private final int time;
	private final int trafficStatus;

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

	/** 1 = 畅通 (the stand-in reports no jams) */
	public int getTrafficStatus() {
		return trafficStatus;
	}
}
