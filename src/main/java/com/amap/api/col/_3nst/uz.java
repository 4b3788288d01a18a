/*
 * Immutable carrier for a code, read via b(), and detail text, read via c(); only this package can
 * construct it.
 */
package com.amap.api.col._3nst;

/** 对方发来的通知（20016）：错误码与说明 */
public class uz {
	private final int code;
	private final String detail;

	uz(int code, String detail) {
		this.code = code;
		this.detail = detail;
	}

	public int b() {
		return code;
	}

	public String c() {
		return detail;
	}
}
