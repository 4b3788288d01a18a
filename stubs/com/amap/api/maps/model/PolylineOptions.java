package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's PolylineOptions: points, colour (or one colour per segment), width.
 */
public class PolylineOptions {
	final List<LatLng> points = new ArrayList<>();
	List<Integer> colorValues;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolylineOptions color(int color) {
		// The colour is ignored in this stub, whereas the real options keep it.
		return this;
	}

	/** One colour per segment (points.size() - 1 values). */
	public PolylineOptions colorValues(List<Integer> colorValues) {
		this.colorValues = colorValues;
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}
}
