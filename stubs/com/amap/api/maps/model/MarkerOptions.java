package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's MarkerOptions: what a new marker starts with.
 */
public class MarkerOptions {
	LatLng position;
	String title;
	float rotateAngle;
	boolean visible = true;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions rotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
		return this;
	}
}
