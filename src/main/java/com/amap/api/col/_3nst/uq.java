/*
 * Wraps one us snapshot as a request; the reference is final.
 */
package com.amap.api.col._3nst;

/** 订单快照上传请求 */
public class uq {
	final us snapshot;

	public uq(us snapShot) {
		this.snapshot = snapShot;
	}
}
