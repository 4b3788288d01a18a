/*
 * Immutable pair of the next order's ID and start position, set once by the constructor with no
 * null checks.
 */
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

/**
 * 接力单信息：下一单的订单号和起点。
 */
public class SCTXRelayOrderInfo {
	private final String orderId;
	private final LatLng startPosition;

	public SCTXRelayOrderInfo(String orderId, LatLng startPosition) {
		this.orderId = orderId;
		this.startPosition = startPosition;
	}

	public String getOrderId() {
		return orderId;
	}

	public LatLng getStartPosition() {
		return startPosition;
	}
}
