package com.amap.api.col._3nst;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

/**
 * 导航事件回调 (implemented by DriverRouteManager's listener; fed by {@link tu}).
 */
public interface tt {
	/** 开始导航 */
	void a();

	/** 选中路线 */
	void a(int routeId);

	/** 导航路线切换 */
	void b(int routeId);

	/** 路况更新 */
	void b();

	/** 导航位置 */
	void a(AMapNaviLocation location);

	/** 模拟导航结束 */
	void c();

	/** 到达目的地 */
	void d();

	/** 算路失败 */
	void a(AMapCalcRouteResult result);

	/** 到达途经点 */
	void c(int index);

	/** 导航信息 (剩余距离/时间, 当前段) */
	void a(NaviInfo naviInfo);

	/** 算路成功, 路线 id */
	void a(int[] routeIds);

	/** 算路成功 (结果) */
	void b(AMapCalcRouteResult result);

	/** 备选路线更新 */
	void a(NaviPath[] paths);

	/** 主路线变化, 需要重新绘制并上传 */
	void e();

	/** GPS 信号弱 */
	void a(boolean isWeak);
}
