// Stand-in for the navigation engine's settings: keeps the online-car-hailing order id.
package com.amap.api.navi;

public class NaviSetting {
	private String onlineCarHailingId;

	public void setOnlineCarHailingId(String onlineCarHailingId) {
		this.onlineCarHailingId = onlineCarHailingId;
	}
}
