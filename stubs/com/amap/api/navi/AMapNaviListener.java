// Stand-in for the navigation engine's event listener: only the events this stand-in reports.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

public interface AMapNaviListener {
	void onCalculateRouteSuccess(AMapCalcRouteResult result);

	void onCalculateRouteFailure(AMapCalcRouteResult result);

	/** the main path was switched to another calculated path */
	void onChangeNaviPath(long pathId);

	/** the calculated paths other than the main one */
	void onUpdateBackupPaths(NaviPath[] paths);

	void onStartNavi(int naviType);

	void onLocationChange(AMapNaviLocation location);

	void onNaviInfoUpdate(NaviInfo naviInfo);

	/** index of the way point in the calculation's way-point list */
	void onArrivedWayPoint(int index);

	void onArriveDestination();

	void onEndEmulatorNavi();

	/** the traffic status of a step of the main path changed (read it from the path's steps) */
	void onTrafficStatusUpdate();

	/** GPS navigation: true when the fixes' accuracy turns poor, false when it is good again */
	void onGpsSignalWeak(boolean isWeak);
}
