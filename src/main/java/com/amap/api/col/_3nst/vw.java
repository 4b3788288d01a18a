/*
 * Wraps one vy track upload as a request; the reference is final.
 */
package com.amap.api.col._3nst;

/** 轨迹上传请求 */
public class vw {
	final vy track;

	public vw(vy request) {
		this.track = request;
	}
}
