// Stand-in for the navigation engine's route-calculation answer.
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
	/** 普通算路 */
	public static final int TYPE_NORMAL = 0;
	/** 成功 */
	public static final int ERROR_NONE = 0;
	/** a stop lies outside valid coordinates */
	public static final int ERROR_INVALID_POINT = 3;

	private final int calcRouteType;
	private final int errorCode;
	private final int[] routeIds;

	public AMapCalcRouteResult(int calcRouteType, int errorCode, int[] routeIds) {
		this.calcRouteType = calcRouteType;
		this.errorCode = errorCode;
		this.routeIds = routeIds;
	}

	public int getCalcRouteType() {
		return calcRouteType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** Ids of the calculated paths, main path first. */
	public int[] getRouteid() {
		return routeIds;
	}
}
