/*
 * Request holder whose three package-visible strings are set only through the setters a, b and c;
 * any left unset stays null.
 */
package com.amap.api.col._3nst;

/** 绑路请求（带导航版本号） */
public class vh {
	String orderId;
	String routeSdkVersion;
	String routeVersion;

	public vh() {
	}

	public void a(String orderId) {
		this.orderId = orderId;
	}

	public void b(String routeSdkVersion) {
		this.routeSdkVersion = routeSdkVersion;
	}

	public void c(String routeVersion) {
		this.routeVersion = routeVersion;
	}
}
