/*
 * Holds one side's route snapshot as plain fields: route points and traffic, car position and
 * bearing, passed trace, and remaining distance and time. It also keeps the path id, candidate
 * routes, order state and type, service start time, toll, traffic lights and relay order. Setters
 * and getters share letter names and are told apart by parameter type, so the reader of a value
 * often has a different letter than its writer. No setter copies or checks its argument, and g()
 * alone builds new lists.
 */
package com.amap.api.col._3nst;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;

/**
 * 一端（司机或乘客）的路线数据：路线点、车辆位置和方向、已走轨迹、路况、剩余距离/时间、
 * 路线 ID、备选路线、订单状态/类型、服务开始时间、收费、红绿灯、接力单。
 * 读写方法并不成对（见各方法注释）。
 */
public class to {
	private List<LatLng> routePoints;
	private LatLng carPosition;
	private float carBearing;
	private List<LatLng> passedTrace;
	private List<tp> traffic;
	/**
	 * Both remaining figures are whole numbers, metres and seconds.
	 */
	private int remainingDistance;
	private int remainingTime;
	private long pathId;
	private List<tn> routes;
	private int orderState;
	private int orderType;
	private long serviceStartTime;
	private int dataVersion;
	private int tollCost;
	private int trafficLightCount;
	private SCTXRelayOrderInfo relayOrderInfo;

	public to() {
	}

	/** 路线点 */
	public List<LatLng> a() {
		return routePoints;
	}

	public void a(List<LatLng> routePoints) {
		this.routePoints = routePoints;
	}

	/** 车辆位置，读取用 d() */
	public void a(LatLng position) {
		this.carPosition = position;
	}

	/** 车头方向（度），读取用 e() */
	public void a(float bearing) {
		this.carBearing = bearing;
	}

	/** 服务开始时间（毫秒），读取用 i() */
	public void a(long serviceStartTime) {
		// Overloads are chosen by argument type: a(5L) stores serviceStartTime, a(5) stores
		// dataVersion, and a(5f) stores the bearing.
		this.serviceStartTime = serviceStartTime;
	}

	/** 导航路线的数据版本 */
	public void a(int dataVersion) {
		this.dataVersion = dataVersion;
	}

	/** 接力单信息，读取用 r() */
	public void a(SCTXRelayOrderInfo relayOrderInfo) {
		this.relayOrderInfo = relayOrderInfo;
	}

	/** 订单状态，读取用 h() */
	public void b(int orderState) {
		this.orderState = orderState;
	}

	/** 路线 ID，读取用 m() */
	public void b(long pathId) {
		// b(int) sets the order state and b(long) the path id, so an int literal such as b(3)
		// lands in the order state.
		this.pathId = pathId;
	}

	/** 已走轨迹，null 表示清除；读取用 l() */
	public void b(List<LatLng> passedTrace) {
		this.passedTrace = passedTrace;
	}

	/** 路况段 */
	public List<tp> c() {
		return traffic;
	}

	public void c(List<tp> traffic) {
		this.traffic = traffic;
	}

	/** 剩余距离（米），读取用 j() */
	public void c(int remainingDistance) {
		this.remainingDistance = remainingDistance;
	}

	/** 车辆位置 */
	public LatLng d() {
		return carPosition;
	}

	/** 剩余时间（秒），读取用 k() */
	public void d(int remainingTime) {
		this.remainingTime = remainingTime;
	}

	/** 备选/可选路线，读取用 n() */
	public void d(List<tn> routes) {
		this.routes = routes;
	}

	/** 车头方向 */
	public float e() {
		return carBearing;
	}

	/** 订单类型（0 普通单，1 拼车单） */
	public void e(int orderType) {
		this.orderType = orderType;
	}

	/** 收费（同 o()） */
	public int f() {
		// f() and o() read the same toll field.
		return tollCost;
	}

	public void f(int tollCost) {
		this.tollCost = tollCost;
	}

	/** 清除路线：路线点和路况，车辆位置保留 */
	public void g() {
		// Fresh empty lists, not null, so readers of a() and c() can iterate without a null check;
		// lists fetched earlier keep their old contents.
		routePoints = new ArrayList<LatLng>();
		traffic = new ArrayList<tp>();
	}

	/** 红绿灯数，读取用 p() */
	public void g(int trafficLightCount) {
		this.trafficLightCount = trafficLightCount;
	}

	public int h() {
		return orderState;
	}

	public long i() {
		return serviceStartTime;
	}

	public int j() {
		return remainingDistance;
	}

	public int k() {
		return remainingTime;
	}

	/** 已走轨迹 */
	public List<LatLng> l() {
		return passedTrace;
	}

	public long m() {
		return pathId;
	}

	public List<tn> n() {
		return routes;
	}

	public int o() {
		return tollCost;
	}

	public int p() {
		return trafficLightCount;
	}

	/** 路线标签：路线数据本身不带标签，调用方用默认标签 */
	public String q() {
		// Always null.
		return null;
	}

	public SCTXRelayOrderInfo r() {
		return relayOrderInfo;
	}
}
