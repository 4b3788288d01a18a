/*
 * Extends NaviPathInfo with one route's points, traffic segments and a selected flag, each set and
 * read through its own getter and setter pair.
 */
package com.amap.api.col._3nst;

import java.util.List;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.NaviPathInfo;

/**
 * 一条可选路线：路线点、路况和是否选中。
 */
public class tn extends NaviPathInfo {
	/**
	 * Stored as given by a(List), not copied, so later changes to the caller's list show here.
	 */
	private List<LatLng> points;
	private List<tp> traffic;
	private boolean selected;

	public tn() {
	}

	public List<LatLng> a() {
		return points;
	}

	public void a(List<LatLng> points) {
		this.points = points;
	}

	public List<tp> b() {
		return traffic;
	}

	public void b(List<tp> traffic) {
		this.traffic = traffic;
	}

	public boolean c() {
		return selected;
	}

	public void a(boolean selected) {
		this.selected = selected;
	}
}
