// Stand-in for the navigation screen's vehicle type.
package com.amap.api.navi;

public enum AmapNaviType {
	DRIVER
}
