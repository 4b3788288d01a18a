/*
 * Plain holder whose public tracks field stays null until it is assigned.
 */
package com.amap.sctx.trace;

import java.util.List;

/**
 * 历史轨迹查询结果。
 */
public class SCTXTraceResult {
	public List<SCTXTrace> tracks;

	public SCTXTraceResult() {
	}
}
