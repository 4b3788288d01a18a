// Stand-in for the navigation engine's settings: the online-car-hailing order id changes nothing
// in the stand-in's planning.
package com.amap.api.navi;

public class NaviSetting {
	public void setOnlineCarHailingId(String onlineCarHailingId) {
		// the stand-in plans the same way for every order
	}
}
