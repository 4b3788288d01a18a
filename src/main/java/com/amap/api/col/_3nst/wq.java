/*
 * Wraps one ws change request; the reference is final.
 */
package com.amap.api.col._3nst;

/** 变更途经点/起终点的请求 */
public class wq {
	final ws change;

	public wq(ws request) {
		this.change = request;
	}
}
