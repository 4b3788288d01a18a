package com.amap.api.col._3nst;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 司机端途经点管理: the pending way points in driving order, their route indexes and their
 * remaining distance/time.
 */
public class tw {
	/** 未到达(或未确认)的途经点, 按行驶顺序; b() hands out this list itself */
	private final List<tr> wayPoints = new ArrayList<>();
	/** 导航已报到达的途经点 (cleared on each new route) */
	private final Set<tr> reached = Collections.newSetFromMap(new IdentityHashMap<tr, Boolean>());
	/**
	 * 设置以来加入的途经点: those no longer pending (removed through a(LatLng), through the live list
	 * b() or as arrived) get route index -1 with the next route, which they are not on
	 */
	private final Set<tr> added = Collections.newSetFromMap(new IdentityHashMap<tr, Boolean>());
	/** 路线点索引所属路线的 ID (-1 before the first route) */
	private long indexedPathId = -1;

	public tw(Context context) {
	}

	/** 以 Poi 设置途经点 */
	public synchronized void a(List<Poi> pois) {
		// Replaces everything, including the reached and added sets. Each point keeps its position
		// in the input list, so [p0, null, p2] gives indexes 0 and 2.
		a();
		if (pois == null) {
			return;
		}
		for (int i = 0; i < pois.size(); i++) {
			Poi poi = pois.get(i);
			if (poi != null && poi.getCoordinate() != null) {
				tr wayPoint = new tr(0, null, poi.getCoordinate(), i);
				wayPoint.setPoiId(poi.getPoiId());
				a(wayPoint);
			}
		}
	}

	/** 以坐标设置途经点 */
	public synchronized void b(List<LatLng> positions) {
		a();
		if (positions == null) {
			return;
		}
		for (int i = 0; i < positions.size(); i++) {
			if (positions.get(i) != null) {
				a(new tr(0, null, positions.get(i), i));
			}
		}
	}

	/** 清空 */
	public synchronized void a() {
		wayPoints.clear();
		reached.clear();
		added.clear();
	}

	/** 添加途经点 */
	public synchronized void a(tr wayPoint) {
		if (wayPoint != null) {
			wayPoints.add(wayPoint);
			added.add(wayPoint);
		}
	}

	/** 按位置移除途经点 */
	public synchronized boolean a(LatLng position) {
		// Matches within 1e-6 degrees on both axes and removes only the first match. The point
		// stays in added, so the next route gives it index -1.
		for (int i = 0; i < wayPoints.size(); i++) {
			LatLng wayPointPosition = wayPoints.get(i).getPosition();
			if (wayPointPosition != null && Math.abs(wayPointPosition.latitude - position.latitude) < 1e-6
					&& Math.abs(wayPointPosition.longitude - position.longitude) < 1e-6) {
				reached.remove(wayPoints.remove(i));
				return true;
			}
		}
		return false;
	}

	/**
	 * 当前未到达的途经点 (the live list: removing from it removes the way point)
	 */
	public synchronized List<tr> b() {
		// Walks backwards so removals do not skip entries. Arrived points leave on every call, so
		// every reader below sees only pending ones.
		for (int i = wayPoints.size() - 1; i >= 0; i--) {
			if (wayPoints.get(i).h()) {
				reached.remove(wayPoints.remove(i));
			}
		}
		return wayPoints;
	}

	/** 用于算路的途经点 (a copy) */
	public synchronized List<tr> e() {
		// A copy, so the route calculation cannot change the pending list.
		return new ArrayList<>(b());
	}

	/** 剩余途经点位置 */
	public synchronized List<LatLng> d() {
		List<LatLng> positions = new ArrayList<>();
		for (tr wayPoint : b()) {
			positions.add(wayPoint.getPosition());
		}
		return positions;
	}

	/** 剩余途经点个数 */
	public synchronized int c() {
		return b().size();
	}

	/** 途经点是否仍未完成 */
	public synchronized boolean b(tr wayPoint) {
		return b().contains(wayPoint);
	}

	/**
	 * 刚到达的途经点: the first one on the route not reported yet; marked as reached.
	 */
	public synchronized tr f() {
		// Each pending point is reported at most once until reached is cleared by a() or by a new
		// route.
		for (tr wayPoint : b()) {
			if (!wayPoint.g() && !reached.contains(wayPoint)) {
				reached.add(wayPoint);
				return wayPoint;
			}
		}
		return null;
	}

	/**
	 * 设置途经点的路线点索引及距起点的距离/时间. The indexes are either one per pending way point
	 * or one per way point given to the route calculation (those not skipped by g()). Way points
	 * no longer pending are not on the new route: their index becomes -1 ("none"), so that the
	 * users list uploaded with the route (ww.d) does not point them at an unrelated route point.
	 */
	public synchronized void a(AMapNaviPath naviPath, int[] wayPointIndexes) {
		// reached is cleared even when no path is given.
		reached.clear();
		if (naviPath == null) {
			return;
		}
		// Set before the indexes, so progress arriving from now on is measured against this path.
		indexedPathId = naviPath.getPathid();
		List<tr> pending = b();
		// Points no longer pending get -1 once and then leave added, so a later route does not
		// touch them again.
		for (Iterator<tr> it = added.iterator(); it.hasNext(); ) {
			tr wayPoint = it.next();
			if (!pending.contains(wayPoint)) {
				wayPoint.d(-1);
				it.remove();
			}
		}
		if (wayPointIndexes == null) {
			return;
		}
		// With one index per pending point, indexes are handed out in order. Otherwise arrived
		// points are skipped: with 3 pending, one arrived and 2 indexes, the other two get them.
		// Extra indexes are ignored, and if there are too few, the last points keep their old
		// index.
		boolean onePerWayPoint = wayPointIndexes.length == pending.size();
		int next = 0;
		for (tr wayPoint : pending) {
			if (next >= wayPointIndexes.length) {
				break;
			}
			if (!onePerWayPoint && wayPoint.g()) {
				continue;
			}
			int routeIndex = wayPointIndexes[next++];
			int distance = distanceTo(naviPath, routeIndex);
			wayPoint.d(routeIndex);
			wayPoint.c(distance);
			wayPoint.b(timeFor(naviPath, distance));
		}
	}

	/**
	 * 按导航进度更新各途经点的剩余距离/时间. Only on the route the indexes belong to: progress that
	 * comes in after a new route became the main one, but before its indexes are set, is left out
	 * (the old indexes measured on the new route would give wrong figures).
	 */
	public synchronized void a(AMapNavi navi, int curStep, int stepLeftTime, int stepLeftDistance) {
		AMapNaviPath naviPath = navi == null ? null : navi.getNaviPath();
		if (naviPath == null || naviPath.getPathid() != indexedPathId
				|| curStep < 0 || curStep >= naviPath.getSteps().size()) {
			return;
		}
		// 已行驶的距离和时间
		List<AMapNaviStep> steps = naviPath.getSteps();
		int passedDistance = 0;
		int passedTime = 0;
		for (int i = 0; i < curStep; i++) {
			passedDistance += steps.get(i).getLength();
			passedTime += steps.get(i).getTime();
		}
		// Steps of 300 m and 200 m, curStep 1 and 50 m left give 300 + 150 = 450 m passed.
		passedDistance += steps.get(curStep).getLength() - stepLeftDistance;
		passedTime += steps.get(curStep).getTime() - stepLeftTime;

		for (tr wayPoint : b()) {
			int distance = distanceTo(naviPath, wayPoint.e());
			// Clamped at 0 once a point is behind the car. An index of -1 or 0 measures 0 m.
			wayPoint.c(Math.max(0, distance - passedDistance));
			wayPoint.b(Math.max(0, timeFor(naviPath, distance) - passedTime));
		}
	}

	/** 路线起点到某路线点的距离 */
	private static int distanceTo(AMapNaviPath naviPath, int routeIndex) {
		List<NaviLatLng> coords = naviPath.getCoordList();
		float distance = 0;
		// An index past the end stops at the last coordinate.
		for (int i = 1; i <= routeIndex && i < coords.size(); i++) {
			distance += AMapUtils.calculateLineDistance(toLatLng(coords.get(i - 1)), toLatLng(coords.get(i)));
		}
		return Math.round(distance);
	}

	/** 按全程平均速度折算时间 */
	private static int timeFor(AMapNaviPath naviPath, int distance) {
		if (naviPath.getAllLength() <= 0) {
			return 0;
		}
		// Scales time by distance over the whole path: 600 s, 3000 m and 1000 m give 200 s. The
		// product is done in float, so it cannot overflow int.
		return Math.round((float) naviPath.getAllTime() * distance / naviPath.getAllLength());
	}

	private static LatLng toLatLng(NaviLatLng coord) {
		return new LatLng(coord.getLatitude(), coord.getLongitude());
	}
}
