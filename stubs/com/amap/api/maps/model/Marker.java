package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the map SDK's Marker: keeps its position, title, angle, visibility, removal and
 * the info window view it last showed; draws nothing. Made by AMap.addMarker.
 */
public class Marker extends BasePointOverlay {
	private final AMap map;
	private volatile LatLng position;
	private final String title;
	private volatile float rotateAngle;
	private volatile boolean visible;
	private volatile boolean removed;
	private volatile View infoWindow;
	private volatile boolean infoWindowShown;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.rotateAngle = options.rotateAngle;
		this.visible = options.visible;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public float getRotateAngle() {
		return rotateAngle;
	}

	public void setRotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		removed = true;
		hideInfoWindow();
	}

	public boolean isRemoved() {
		return removed;
	}

	/** Asks the map's info window adapter for the window (or else the contents) of this marker and keeps it. */
	@Override
	public void showInfoWindow() {
		if (removed) {
			return;
		}
		AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		View view = null;
		if (adapter != null) {
			view = adapter.getInfoWindow(this);
			if (view == null) {
				view = adapter.getInfoContents(this);
			}
		}
		infoWindow = view;
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		infoWindow = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** The view the adapter gave at the last showInfoWindow(); null when hidden or none. */
	public View getInfoWindow() {
		return infoWindow;
	}
}
