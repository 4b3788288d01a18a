package com.amap.api.maps;

/**
 * Stand-in for the map SDK's AMapException: an exception with a message.
 */
public class AMapException extends Exception {
	public AMapException(String errorMessage) {
		super(errorMessage);
	}
}
