/*
 * Stateless static helpers for order-tracking data: point and list comparison, bearing math,
 * time-stamp parsing, traffic-status mapping, and JSON text for way points, carpool users and
 * traffic segments. Each writer has a matching reader: a(ts) with h, b(List<tp>) with g, and
 * d(List<tq>) with i. They share the private toJson, toLatLng and optText helpers, so key names
 * and the [lat, lng] order must stay in step on both sides. The route check and the carpool slice
 * work on route point indices, and the route check uses the bearing method for its direction test.
 */
package com.amap.api.col._3nst;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.util.Pair;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.NaviPathInfo;
import com.amap.sctx.UserInfo;
import com.amap.sctx.trace.SCTXTraceLocation;

/**
 * 工具方法：判空、点和列表比较、方向角、时间戳、路况状态、途经点/乘客/路况的 JSON、
 * 拼车主乘客的路线段、车辆是否在路线上、类型转换、历史轨迹查询。
 */
public class ww {

	/** 路况状态：未知、畅通、缓行、拥堵、严重拥堵 */
	private static final int TRAFFIC_UNKNOWN = 0;
	/**
	 * Together with TRAFFIC_UNKNOWN, these are the only values e(String) returns.
	 */
	private static final int TRAFFIC_SMOOTH = 1;
	private static final int TRAFFIC_SLOW = 2;
	private static final int TRAFFIC_JAM = 3;
	private static final int TRAFFIC_HEAVY_JAM = 4;

	/** 车辆离路线不超过这个距离（米）即算在路线上 */
	private static final float ON_ROUTE_DISTANCE = 50f;

	/** 同一地点的经纬度容差（约 0.1 米） */
	private static final double SAME_PLACE_DEGREES = 1e-6;

	/** 当前时间（毫秒） */
	public static long a() {
		return System.currentTimeMillis();
	}

	/** 从 from 到 to 的方向角：正北为 0，顺时针 0-360 度 */
	public static float a(LatLng from, LatLng to) {
		// A null point on either side gives 0, which is also the bearing for due north.
		if (from == null || to == null) {
			return 0;
		}
		double lat1 = Math.toRadians(from.latitude);
		double lat2 = Math.toRadians(to.latitude);
		double deltaLng = Math.toRadians(to.longitude - from.longitude);
		// Initial great-circle bearing: atan2 gives -180..180, with 0 as north and positive values
		// to the east. For example, (0,0) to (0,1) gives y>0 and x=0, so the result is 90.
		double y = Math.sin(deltaLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLng);
		double degrees = Math.toDegrees(Math.atan2(y, x));
		// Adding 360 and taking the remainder maps negative values into 0..360: due west, -90,
		// becomes 270, while 90 stays 90.
		return (float) ((degrees + 360) % 360);
	}

	/**
	 * 拼车路线中主乘客的部分：接驾中（状态 1）到其上车点为止，之后到其下车点为止。
	 * 上/下车点是路线点索引；索引无效时返回 null。
	 */
	public static List<LatLng> a(List<LatLng> route, UserInfo userInfo, int orderState) {
		// A null or empty route, or a null user, gives null rather than an empty list.
		if (route == null || route.size() == 0 || userInfo == null) {
			return null;
		}
		// Only state 1 picks the pick-up index; every other state, including 0, uses the drop-off
		// index.
		int lastIndex = orderState == 1 ? userInfo.getStartWayPointIndex() : userInfo.getEndWayPointIndex();
		if (lastIndex < 0) {
			return null;
		}
		// The index is inclusive and clamped to the route: with size 10, index 4 gives points 0..4
		// and index 12 gives all 10.
		int end = Math.min(lastIndex + 1, route.size());
		// subList is a view, so the copy keeps later changes to route out of the result.
		return new ArrayList<LatLng>(route.subList(0, end));
	}

	/** 两组点是否相同（null 与空列表相同） */
	public static boolean a(List<LatLng> list1, List<LatLng> list2) {
		// A null list counts as size 0, so null and empty compare equal, and the loop never runs
		// on a null list.
		int size1 = list1 == null ? 0 : list1.size();
		int size2 = list2 == null ? 0 : list2.size();
		if (size1 != size2) {
			return false;
		}
		for (int i = 0; i < size1; i++) {
			// Points must match by exact coordinates, in the same order.
			if (!b(list1.get(i), list2.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** 查询司机的历史轨迹（同步） */
	public static wc a(Context context, String orderId, String serviceId, long startTime, long endTime) {
		// The result comes straight from up.b with the order id and the time range.
		return up.b(orderId, startTime, endTime);
	}

	/**
	 * 途经点、起点、终点写成 JSON：
	 * {"start":[lat,lng],"end":[lat,lng],"ways":[{"type":0,"userId":"u","lat":..,"lng":..,"poiId":"p","arrived":false,"index":i},...]}，
	 * 为 null 的项不写。h(String) 读回。
	 */
	public static String a(ts trackData) {
		try {
			JSONObject json = new JSONObject();
			// c() is written under "start" and b() under "end"; h reads these keys back, so the
			// names must match there.
			if (trackData.c() != null) {
				json.put("start", toJson(trackData.c()));
			}
			if (trackData.b() != null) {
				json.put("end", toJson(trackData.b()));
			}
			if (trackData.a() != null) {
				JSONArray ways = new JSONArray();
				for (tr wayPoint : trackData.a()) {
					JSONObject way = new JSONObject();
					way.put("type", wayPoint.getType());
					way.put("userId", wayPoint.getUserId());
					// Every way point needs a non-null position; only JSONException is caught
					// here.
					way.put("lat", wayPoint.getPosition().latitude);
					way.put("lng", wayPoint.getPosition().longitude);
					// h restores this value with setPoiId; a null value leaves the key out.
					way.put("poiId", wayPoint.a());
					way.put("arrived", wayPoint.h());
					way.put("index", wayPoint.e());
					ways.put(way);
				}
				json.put("ways", ways);
			}
			return json.toString();
		} catch (JSONException e) {
			// A JSON error yields null, never partial text.
			return null;
		}
	}

	/**
	 * 车辆（data.d()）是否在路线上：是则返回最近点（索引，位置），否则 null。
	 *
	 * @param checkBearing 还要求车头方向与该处路线方向相差不超过 90 度
	 * @param anyDistance  不限距离，只找最近点
	 */
	public static Pair<Integer, LatLng> a(List<LatLng> route, to data, boolean checkBearing, boolean anyDistance) {
		// A null data counts the same as a missing car point.
		LatLng car = data == null ? null : data.d();
		// At least two points are needed so that a route segment exists for the bearing check.
		if (car == null || route == null || route.size() < 2) {
			return null;
		}
		// nearest.first is used below as a route point index and nearest.second as the closest
		// point.
		Pair<Integer, LatLng> nearest = SpatialRelationUtil.calShortestDistancePoint(route, car);
		if (nearest == null) {
			return null;
		}
		// With anyDistance false, a car more than 50 m from that point is rejected; with
		// anyDistance true this step is skipped.
		if (!anyDistance && AMapUtils.calculateLineDistance(car, nearest.second) > ON_ROUTE_DISTANCE) {
			return null;
		}
		if (checkBearing) {
			// Clamping keeps index + 1 valid when the nearest point is the last one: with size 5
			// and index 4, segment 3-4 is used.
			int index = Math.min(nearest.first, route.size() - 2);
			float routeBearing = a(route.get(index), route.get(index + 1));
			// data.e() is compared as a bearing and the gap is folded to the smaller angle: route
			// 350 and car 10 give 340, folded to 20, which passes.
			float difference = Math.abs(routeBearing - data.e()) % 360;
			if (Math.min(difference, 360 - difference) > 90) {
				return null;
			}
		}
		return nearest;
	}

	/** 两点是否相同（都为 null 也算相同） */
	public static boolean b(LatLng p1, LatLng p2) {
		// Both null gives true; exactly one null gives false.
		if (p1 == null || p2 == null) {
			return p1 == p2;
		}
		// Exact double equality; c(LatLng, LatLng) allows a small tolerance for points that went
		// through text.
		return p1.latitude == p2.latitude && p1.longitude == p2.longitude;
	}

	/** 两组途经点是否相同：类型、用户、位置、到达状态（null 与空列表相同） */
	public static boolean b(List<tr> list1, List<tr> list2) {
		// Same null-as-empty rule as the LatLng list comparison.
		int size1 = list1 == null ? 0 : list1.size();
		int size2 = list2 == null ? 0 : list2.size();
		if (size1 != size2) {
			return false;
		}
		for (int i = 0; i < size1; i++) {
			tr wayPoint1 = list1.get(i);
			tr wayPoint2 = list2.get(i);
			// Only type, user id, exact position and the h() flag are compared; poiId and index do
			// not affect the result.
			if (wayPoint1.getType() != wayPoint2.getType()
					|| !equalText(wayPoint1.getUserId(), wayPoint2.getUserId())
					|| !b(wayPoint1.getPosition(), wayPoint2.getPosition())
					|| wayPoint1.h() != wayPoint2.h()) {
				return false;
			}
		}
		return true;
	}

	/** 路况段写成 JSON：[{"s":起点索引,"e":终点索引,"st":状态},...]，g(String) 读回 */
	public static String b(List<tp> traffic) {
		try {
			JSONArray array = new JSONArray();
			// traffic must be non-null; each segment's a, b and c go to keys s, e and st, which
			// g(String) reads back with getInt.
			for (tp segment : traffic) {
				JSONObject json = new JSONObject();
				json.put("s", segment.a);
				json.put("e", segment.b);
				json.put("st", segment.c);
				array.put(json);
			}
			return array.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * "yyyyMMddHHmmss" 时间戳转毫秒，按 UTC（"19700101000000" 为 0），与 System.currentTimeMillis() 可比；
	 * 无法解析时返回 0。
	 */
	public static long c(String timeStamp) {
		// Null or empty text gives 0 without parsing.
		if (d(timeStamp)) {
			return 0;
		}
		// Because a formatter is created per call, no SimpleDateFormat instance, which is not
		// thread-safe, is shared between threads. UTC makes the result independent of the device
		// time zone, so "19700101000001" gives 1000.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(timeStamp).getTime();
		} catch (ParseException e) {
			// Text that does not parse also gives 0.
			return 0;
		}
	}

	/** 历史轨迹点转为坐标 */
	public static List<LatLng> c(List<SCTXTraceLocation> locations) {
		// locations must be non-null; the result is a new list in the same order.
		List<LatLng> points = new ArrayList<LatLng>();
		for (SCTXTraceLocation location : locations) {
			points.add(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		return points;
	}

	/** 两点是否为同一地点（经过服务器文本往返的点，允许极小误差） */
	public static boolean c(LatLng p1, LatLng p2) {
		if (p1 == null || p2 == null) {
			return p1 == p2;
		}
		// Both axes must differ by less than 1e-6 degrees; latitudes 39.9000001 and 39.9000009
		// differ by 8e-7 and count as the same place.
		return Math.abs(p1.latitude - p2.latitude) < SAME_PLACE_DEGREES
				&& Math.abs(p1.longitude - p2.longitude) < SAME_PLACE_DEGREES;
	}

	/** 字符串是否为空 */
	public static boolean d(String s) {
		// A string of spaces counts as non-empty.
		return s == null || s.length() == 0;
	}

	/**
	 * 拼车乘客写成 JSON：
	 * [{"userId":"u","start":[lat,lng],"end":[lat,lng],"startIndex":i,"endIndex":j,"status":s},...]，
	 * startIndex/endIndex 为上/下车点的路线点索引（没有时为 -1）；status 为该乘客的订单状态
	 * （乘客端与自己的订单状态比较）：已上车为 3，待上车为 1。i(String) 读回。
	 */
	public static String d(List<tq> userInfos) {
		try {
			JSONArray array = new JSONArray();
			for (tq user : userInfos) {
				JSONObject json = new JSONObject();
				json.put("userId", user.getUserId());
				// A missing start or end point leaves its key out, and i(String) turns the absent
				// key back into null.
				if (user.getStartPoint() != null) {
					json.put("start", toJson(user.getStartPoint()));
				}
				if (user.getEndPoint() != null) {
					json.put("end", toJson(user.getEndPoint()));
				}
				// -1 marks a missing way point; i(String) uses the same -1 as its default.
				json.put("startIndex", user.a() == null ? -1 : user.a().e());
				json.put("endIndex", user.b() == null ? -1 : user.b().e());
				// Only c() == 1 maps to 3; every other value, including 0, maps to 1.
				json.put("status", user.c() == 1 ? 3 : 1);
				array.put(json);
			}
			return array.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** TMC 路况文字转路况状态；不认识的文字为未知 */
	public static int e(String status) {
		// Only the four status words match exactly; null or any other text falls through to
		// TRAFFIC_UNKNOWN.
		if ("畅通".equals(status)) {
			return TRAFFIC_SMOOTH;
		} else if ("缓行".equals(status)) {
			return TRAFFIC_SLOW;
		} else if ("拥堵".equals(status)) {
			return TRAFFIC_JAM;
		} else if ("严重拥堵".equals(status)) {
			return TRAFFIC_HEAVY_JAM;
		}
		return TRAFFIC_UNKNOWN;
	}

	/** 坐标列表是否为空 */
	public static boolean e(List<NaviLatLng> list) {
		// Null and empty are treated alike.
		return list == null || list.isEmpty();
	}

	/** 读回 b(List<tp>) 写的路况；空或无法解析时返回空列表 */
	public static List<tp> g(String extension) {
		List<tp> traffic = new ArrayList<tp>();
		// Null or empty input gives an empty list, never null.
		if (d(extension)) {
			return traffic;
		}
		try {
			JSONArray array = new JSONArray(extension);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				// getInt throws on a missing or non-numeric value, which ends the whole read.
				traffic.add(new tp(json.getInt("s"), json.getInt("e"), json.getInt("st")));
			}
		} catch (JSONException e) {
			// Clearing means a partial parse never comes back; callers get all segments or none.
			traffic.clear();
		}
		return traffic;
	}

	/** 可选路线转为对外的 NaviPathInfo（复制，不暴露内部对象） */
	public static List<NaviPathInfo> g(List<tn> routes) {
		List<NaviPathInfo> infos = new ArrayList<NaviPathInfo>();
		// Null input gives an empty list, and null entries are skipped, so the result can be
		// shorter than the input.
		if (routes == null) {
			return infos;
		}
		for (tn route : routes) {
			if (route == null) {
				continue;
			}
			// Each route gets a fresh NaviPathInfo, so a caller editing it does not change the
			// source route objects.
			NaviPathInfo info = new NaviPathInfo();
			info.setRouteId(route.getRouteId());
			info.setDistance(route.getDistance());
			info.setEstimatedTime(route.getEstimatedTime());
			info.setTollCost(route.getTollCost());
			info.setTrafficLightCount(route.getTrafficLightCount());
			info.setLabel(route.getLabel());
			infos.add(info);
		}
		return infos;
	}

	/** 读回 a(ts) 写的途经点、起点、终点；无法解析时返回 null */
	public static ts h(String json) {
		// Null or empty text gives null.
		if (d(json)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			ts trackData = new ts();
			// A missing "start" or "end" array becomes a null point through toLatLng.
			trackData.b(toLatLng(object.optJSONArray("start")));
			trackData.a(toLatLng(object.optJSONArray("end")));
			JSONArray ways = object.optJSONArray("ways");
			if (ways != null) {
				List<tr> wayPoints = new ArrayList<tr>();
				for (int i = 0; i < ways.length(); i++) {
					JSONObject way = ways.getJSONObject(i);
					// lat, lng and type are required, and a missing one makes the whole read
					// return null. userId, poiId, index and arrived fall back to null, null, 0 and
					// false.
					LatLng position = new LatLng(way.getDouble("lat"), way.getDouble("lng"));
					tr wayPoint = new tr(way.getInt("type"), optText(way, "userId"), position, way.optInt("index"));
					wayPoint.setPoiId(optText(way, "poiId"));
					wayPoint.c(way.optBoolean("arrived"));
					wayPoints.add(wayPoint);
				}
				// Way points are set only when "ways" exists; an absent key leaves them unset.
				trackData.a(wayPoints);
			}
			return trackData;
		} catch (JSONException e) {
			return null;
		}
	}

	/** 读回 d(List<tq>) 写的拼车乘客（tq 对象）；无法解析时返回 null */
	public static List<UserInfo> i(String json) {
		if (d(json)) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(json);
			List<UserInfo> users = new ArrayList<UserInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// Each entry is built as a tq and returned through the UserInfo list type.
				tq user = new tq();
				user.setUserId(optText(object, "userId"));
				user.setStartPoint(toLatLng(object.optJSONArray("start")));
				user.setEndPoint(toLatLng(object.optJSONArray("end")));
				// The -1 defaults match what d(List<tq>) writes for a missing index; status falls
				// back to 0.
				user.setStartWayPointIndex(object.optInt("startIndex", -1));
				user.setEndWayPointIndex(object.optInt("endIndex", -1));
				user.setOrderStatus(object.optInt("status"));
				users.add(user);
			}
			return users;
		} catch (JSONException e) {
			return null;
		}
	}

	private static JSONArray toJson(LatLng point) throws JSONException {
		// The order is [latitude, longitude]; toLatLng reads index 0 as latitude and index 1 as
		// longitude.
		return new JSONArray().put(point.latitude).put(point.longitude);
	}

	private static LatLng toLatLng(JSONArray array) throws JSONException {
		// A null array gives null; fewer than two numbers throws JSONException, which the callers
		// turn into a failed read.
		return array == null ? null : new LatLng(array.getDouble(0), array.getDouble(1));
	}

	private static String optText(JSONObject object, String key) {
		// isNull covers both a missing key and JSON null, so an absent id reads back as null,
		// where optString alone would give an empty string.
		return object.isNull(key) ? null : object.optString(key);
	}

	private static boolean equalText(String s1, String s2) {
		// Null-safe equality, where two nulls match.
		return s1 == null ? s2 == null : s1.equals(s2);
	}
}
