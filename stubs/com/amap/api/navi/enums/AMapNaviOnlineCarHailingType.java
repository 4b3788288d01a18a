// Stand-in for the navigation engine's online-car-hailing mode.
package com.amap.api.navi.enums;

public enum AMapNaviOnlineCarHailingType {
	NONE, PICKUP, TRANSPORT
}
