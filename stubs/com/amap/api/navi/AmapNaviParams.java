// Stand-in for the navigation screen's parameters: keeps what a run reads.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
	private final List<Poi> wayPoints;
	private final Poi end;
	private boolean trafficEnabled;
	private boolean showRouteStrategyPreferenceView;
	private int routeStrategy;

	/**
	 * This stub drops start, vehicle type and page type; the real class keeps them for its
	 * navigation screen.
	 */
	public AmapNaviParams(Poi start, List<Poi> wayPoints, Poi end, AmapNaviType naviType, AmapPageType pageType) {
		this.wayPoints = wayPoints;
		this.end = end;
	}

	public List<Poi> getWayPoints() {
		return wayPoints;
	}

	public Poi getEnd() {
		return end;
	}

	public void setNeedCalculateRouteWhenPresent(boolean need) {
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setUseInnerVoice(boolean useInnerVoice) {
	}

	public void setShowRouteStrategyPreferenceView(boolean show) {
		showRouteStrategyPreferenceView = show;
	}

	public boolean isShowRouteStrategyPreferenceView() {
		return showRouteStrategyPreferenceView;
	}

	public void setShowExitNaviDialog(boolean show) {
	}

	public void setDrawBackUpOverlay(boolean draw) {
	}

	public void setMultipleRouteNaviMode(boolean multiple) {
	}

	public void setNeedDestroyDriveManagerInstanceWhenNaviExit(boolean need) {
	}

	public void setRouteStrategy(int strategy) {
		routeStrategy = strategy;
	}

	public int getRouteStrategy() {
		return routeStrategy;
	}
}
