package com.autonavi.amap.mapcore;

import android.location.Location;

/**
 * Stand-in for the map SDK's location fix: an Android Location with a location type.
 */
public class Inner_3dMap_location extends Location {
	/** Fix from the GPS provider. */
	public static final int LOCATION_TYPE_GPS = 1;

	private int locationType;

	public Inner_3dMap_location(Location location) {
		super(location);
	}

	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}
}
