package com.amap.api.col._3nst;

/**
 * 路况段：路线点索引 a 到 b，路况状态 c（见 ww.e(String)）。
 */
public class tp {
	/** 起始点索引 */
	public final int a;
	/** 结束点索引 */
	public final int b;
	/** 路况状态 */
	public final int c;

	/**
	 * Both indexes point into the point list of the same route; tv takes them from the start and
	 * end index of each navigation step.
	 */
	public tp(int startIndex, int endIndex, int status) {
		this.a = startIndex;
		this.b = endIndex;
		this.c = status;
	}
}
