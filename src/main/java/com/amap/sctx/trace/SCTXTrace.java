/*
 * Keeps the caller's list itself, without copying it, so later changes to that list show through
 * getPoints.
 */
package com.amap.sctx.trace;

import java.util.List;

/**
 * 一段历史轨迹（按时间排列的点）。
 */
public class SCTXTrace {
	private final List<SCTXTraceLocation> points;

	public SCTXTrace(List<SCTXTraceLocation> points) {
		this.points = points;
	}

	public List<SCTXTraceLocation> getPoints() {
		return points;
	}
}
