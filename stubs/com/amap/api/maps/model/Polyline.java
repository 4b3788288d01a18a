package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the map SDK's Polyline: keeps its points, segment colours, visibility and removal;
 * draws nothing. Made by AMap.addPolyline.
 */
public class Polyline {
	private final List<LatLng> points;
	private final List<Integer> colorValues;
	private volatile boolean visible = true;
	private volatile boolean removed;

	public Polyline(PolylineOptions options) {
		points = Collections.unmodifiableList(new ArrayList<>(options.points));
		colorValues = options.colorValues == null ? null
				: Collections.unmodifiableList(new ArrayList<>(options.colorValues));
	}

	public List<LatLng> getPoints() {
		return points;
	}

	/** Colour of each segment, or null when the whole line has one colour. */
	public List<Integer> getColorValues() {
		return colorValues;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		removed = true;
	}

	public boolean isRemoved() {
		return removed;
	}
}
