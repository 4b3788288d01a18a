// Stand-in for the navigation engine's progress report: remaining distance (m) / time (s) of the
// path and of the current step.
package com.amap.api.navi.model;

public class NaviInfo {
	private final int pathRetainDistance;
	private final int pathRetainTime;
	private final int curStep;
	private final int curStepRetainDistance;
	private final int curStepRetainTime;

	public NaviInfo(int pathRetainDistance, int pathRetainTime, int curStep,
			int curStepRetainDistance, int curStepRetainTime) {
		this.pathRetainDistance = pathRetainDistance;
		this.pathRetainTime = pathRetainTime;
		this.curStep = curStep;
		this.curStepRetainDistance = curStepRetainDistance;
		this.curStepRetainTime = curStepRetainTime;
	}

	public int getPathRetainDistance() {
		return pathRetainDistance;
	}

	public int getPathRetainTime() {
		return pathRetainTime;
	}

	public int getCurStep() {
		return curStep;
	}

	public int getCurStepRetainTime() {
		return curStepRetainTime;
	}

	public int getCurStepRetainDistance() {
		return curStepRetainDistance;
	}
}
