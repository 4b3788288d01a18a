package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's BasePointOverlay: a point overlay that can show an info window.
 */
public abstract class BasePointOverlay {
	public abstract void showInfoWindow();
}
