// Stand-in for the navigation engine's own navigation screen: shows nothing, keeps the params it
// was last given so a run can read them.
package com.amap.api.navi;

import android.content.Context;

public class AmapNaviPage {
	private static final AmapNaviPage INSTANCE = new AmapNaviPage();

	private AmapNaviParams params;

	public static AmapNaviPage getInstance() {
		return INSTANCE;
	}

	public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
		this.params = params;
	}

	public AmapNaviParams getParams() {
		return params;
	}
}
