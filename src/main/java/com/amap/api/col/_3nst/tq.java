/*
 * The driver side's view of a shared-order passenger, built on UserInfo. Setting the pickup or
 * drop-off also copies its position and its tr index into the UserInfo fields.
 */
package com.amap.api.col._3nst;

import com.amap.sctx.UserInfo;

/**
 * 司机端的拼车乘客：上车点、下车点和乘车状态（0 待上车，1 已上车）。
 * 设置上/下车点时，同时记下位置和其在途经点列表中的位置（buildWayPointIndex 按此取索引）。
 */
public class tq extends UserInfo {
	private tr pickup;
	private tr dropOff;

	public tq() {
	}

	/** 上车点 */
	public tr a() {
		return pickup;
	}

	public void a(tr pickup) {
		this.pickup = pickup;
		// The argument must not be null. The index copied is e() at this moment; later changes to
		// the tr are not followed.
		setStartPoint(pickup.getPosition());
		setStartWayPointIndex(pickup.e());
	}

	/** 下车点 */
	public tr b() {
		return dropOff;
	}

	public void b(tr dropOff) {
		this.dropOff = dropOff;
		setEndPoint(dropOff.getPosition());
		setEndWayPointIndex(dropOff.e());
	}

	/** 乘车状态，读取用 c() */
	public void a(int status) {
		setOrderStatus(status);
	}

	public int c() {
		return getOrderStatus();
	}
}
