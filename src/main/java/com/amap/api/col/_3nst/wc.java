/*
 * Result holder whose single public field is null until assigned.
 */
package com.amap.api.col._3nst;

import com.amap.sctx.trace.SCTXTraceResult;

/** 历史轨迹查询结果 */
public class wc {
	public SCTXTraceResult f;
}
