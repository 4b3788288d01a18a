package com.amap.api.col._3nst;

/**
 * 一段 TMC 路况（解析路线时的中间数据）：起止点索引 b、c。
 */
public class tm {
	/** 起始点索引 */
	public int b;
	/** 结束点索引 */
	public int c;

	public tm(long time, int startIndex, int endIndex, int status, float value) {
		this.b = startIndex;
		this.c = endIndex;
	}
}
