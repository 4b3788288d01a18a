package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the map SDK's AMapUtils: great-circle distance between two points.
 */
public class AMapUtils {
	/** Mean earth radius in metres. */
	public static final double EARTH_RADIUS = 6371008.8;

	/**
	 * Distance in metres (haversine); 0 when either point is null.
	 */
	public static float calculateLineDistance(LatLng startLatlng, LatLng endLatlng) {
		if (startLatlng == null || endLatlng == null) {
			return 0;
		}
		double lat1 = Math.toRadians(startLatlng.latitude);
		double lat2 = Math.toRadians(endLatlng.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(endLatlng.longitude - startLatlng.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
	}
}
