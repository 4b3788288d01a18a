/*
 * Carries one order's type and ID, both fixed by the constructor, plus a service ID and a carpool
 * user that stay null until their setters are called; none of these values is checked.
 */
package com.amap.sctx;

/**
 * 订单属性：订单类型（0 普通单，1 拼车单）、订单号、服务号，拼车单还带主乘客信息。
 */
public class OrderProperty {
	private final int orderType;
	private final String orderId;
	private String serviceId;
	private UserInfo userInfo;

	public OrderProperty(int orderType, String orderId) {
		this.orderType = orderType;
		this.orderId = orderId;
	}

	public int getOrderType() {
		return orderType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/** 拼车单的主乘客 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
