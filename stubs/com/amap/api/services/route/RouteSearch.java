package com.amap.api.services.route;

import android.content.Context;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import java.util.List;

public class RouteSearch {
	public static final float DRIVE_SPEED = 10f, WALK_SPEED = 1.2f;
	public RouteSearch(Context context) {}
	public DriveRouteResult calculateDriveRoute(LatLonPoint from, LatLonPoint to) { return null; }
	public WalkRouteResult calculateWalkRoute(LatLonPoint from, LatLonPoint to) { return null; }
	public static List<LatLng> straightLine(List<LatLng> stops) { return null; }
	public static List<LatLng> detourLine(LatLng start, LatLng end, int side) { return null; }
	public static float length(List<LatLng> points) { return 0; }
	public static byte[] encode(List<LatLng> points) { return null; }
	public static List<LatLng> decode(byte[] data) { return null; }
}
