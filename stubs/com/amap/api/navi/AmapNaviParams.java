// Stand-in for the navigation screen's parameters: keeps what is set.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
	private final List<Poi> wayPoints;
	private final Poi end;
	private boolean needCalculateRouteWhenPresent;
	private boolean trafficEnabled;
	private boolean useInnerVoice;
	private boolean showRouteStrategyPreferenceView;
	private boolean showExitNaviDialog;
	private boolean drawBackUpOverlay;
	private boolean multipleRouteNaviMode;
	private boolean needDestroyDriveManagerInstanceWhenNaviExit;
	private int routeStrategy;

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
		needCalculateRouteWhenPresent = need;
	}

	public boolean isNeedCalculateRouteWhenPresent() {
		return needCalculateRouteWhenPresent;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setUseInnerVoice(boolean useInnerVoice) {
		this.useInnerVoice = useInnerVoice;
	}

	public boolean isUseInnerVoice() {
		return useInnerVoice;
	}

	public void setShowRouteStrategyPreferenceView(boolean show) {
		showRouteStrategyPreferenceView = show;
	}

	public boolean isShowRouteStrategyPreferenceView() {
		return showRouteStrategyPreferenceView;
	}

	public void setShowExitNaviDialog(boolean show) {
		showExitNaviDialog = show;
	}

	public boolean isShowExitNaviDialog() {
		return showExitNaviDialog;
	}

	public void setDrawBackUpOverlay(boolean draw) {
		drawBackUpOverlay = draw;
	}

	public boolean isDrawBackUpOverlay() {
		return drawBackUpOverlay;
	}

	public void setMultipleRouteNaviMode(boolean multiple) {
		multipleRouteNaviMode = multiple;
	}

	public boolean isMultipleRouteNaviMode() {
		return multipleRouteNaviMode;
	}

	public void setNeedDestroyDriveManagerInstanceWhenNaviExit(boolean need) {
		needDestroyDriveManagerInstanceWhenNaviExit = need;
	}

	public boolean isNeedDestroyDriveManagerInstanceWhenNaviExit() {
		return needDestroyDriveManagerInstanceWhenNaviExit;
	}

	public void setRouteStrategy(int strategy) {
		routeStrategy = strategy;
	}

	public int getRouteStrategy() {
		return routeStrategy;
	}
}
