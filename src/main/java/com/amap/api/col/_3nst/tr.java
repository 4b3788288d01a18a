/*
 * Way point data on top of WayPointInfo: an index, an arrived flag, and remaining distance and
 * time, each behind its own setter and getter.
 */
package com.amap.api.col._3nst;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.WayPointInfo;

/**
 * 途经点的内部数据：在 WayPointInfo 之外，还有索引、到达标记，
 * 以及到该点的剩余距离/时间。
 * 索引：司机端创建时是途经点列表中的位置，算路后由 d(int) 改为路线点索引（已不在待走列表中的点为 -1）；
 * 乘客端创建时即为路线点索引。
 */
public class tr extends WayPointInfo {
	private int index;
	private boolean arrived;
	private int remainingDistance;
	private int remainingTime;

	public tr(int type, String userId, LatLng position, int index) {
		super(type, userId, position);
		this.index = index;
	}

	public tr(WayPointInfo wayPointInfo, int index) {
		// Only type, user id, position and POI id are taken over from the given info.
		this(wayPointInfo.getType(), wayPointInfo.getUserId(), wayPointInfo.getPosition(), index);
		setPoiId(wayPointInfo.getPoiId());
	}

	/** POI ID */
	public String a() {
		return getPoiId();
	}

	/** 标记为终点：终点不进途经点列表，而是作为算路终点，故不需记录 */
	public void a(boolean isEnd) {
	}

	/** 标记为订单起点（第一个上车点）：它仍是途经点，算路照常经过，故不需记录 */
	public void b(boolean usedAsStart) {
	}

	/** 剩余时间（秒），读取用 c() */
	public void b(int remainingTime) {
		// There is no range check here, so whatever the caller passes is stored as is.
		this.remainingTime = remainingTime;
	}

	public int c() {
		return remainingTime;
	}

	/** 剩余距离（米），读取用 d() */
	public void c(int remainingDistance) {
		this.remainingDistance = remainingDistance;
	}

	/** 到达标记，读取用 h() */
	public void c(boolean arrived) {
		this.arrived = arrived;
	}

	public int d() {
		return remainingDistance;
	}

	/** 路线点索引，读取用 e() */
	public void d(int index) {
		this.index = index;
	}

	public int e() {
		return index;
	}

	/** 算路时跳过：已到达 */
	public boolean g() {
		// g() and h() both read the same arrived flag.
		return arrived;
	}

	public boolean h() {
		return arrived;
	}
}
