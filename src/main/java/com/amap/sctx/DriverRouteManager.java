/*
 * Runs the driver side of a ride order. It holds the order data: start and end points, way points,
 * order type and order state. It asks AMapNavi for routes and starts navigation, draws the result
 * on an AMap through a ua overlay, and passes snapshots, track data and push replies through an up
 * uploader. Public setters and the navigation, location and uploader callbacks mostly post message
 * codes to one HandlerThread, whose switch runs route calculation, redraw and upload work in queue
 * order. sendMessage drops a still-pending message of the same code first, so repeated requests
 * collapse into one; order snapshots are the exception and all queue. An order must be set through
 * a setOrderProperty overload before anything is uploaded. Then setOrderState walks states 1 to 4,
 * and each state changes the route target in calculateRoute and the fields updateTrack sends.
 */
package com.amap.sctx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.amap.api.col._3nst.qm;
import com.amap.api.col._3nst.tn;
import com.amap.api.col._3nst.to;
import com.amap.api.col._3nst.tp;
import com.amap.api.col._3nst.tq;
import com.amap.api.col._3nst.tr;
import com.amap.api.col._3nst.ts;
import com.amap.api.col._3nst.tt;
import com.amap.api.col._3nst.tu;
import com.amap.api.col._3nst.tv;
import com.amap.api.col._3nst.tw;
import com.amap.api.col._3nst.tx;
import com.amap.api.col._3nst.tz;
import com.amap.api.col._3nst.ua;
import com.amap.api.col._3nst.ud;
import com.amap.api.col._3nst.up;
import com.amap.api.col._3nst.uq;
import com.amap.api.col._3nst.us;
import com.amap.api.col._3nst.vd;
import com.amap.api.col._3nst.vf;
import com.amap.api.col._3nst.vh;
import com.amap.api.col._3nst.vk;
import com.amap.api.col._3nst.vw;
import com.amap.api.col._3nst.vy;
import com.amap.api.col._3nst.wc;
import com.amap.api.col._3nst.wd;
import com.amap.api.col._3nst.wg;
import com.amap.api.col._3nst.wp;
import com.amap.api.col._3nst.ww;
import com.amap.api.col._3nst.wx;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPath;
import com.amap.api.navi.model.NaviPoi;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.trace.SCTXTraceResult;
import com.amap.sctx.ui.SCTXInfoWindow;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DriverRouteManager {

	private static final String LOG_TAG = "sctx_driver";
	private static final String FILE_NAME = "amap_sctx_config";

	/**
	 * Message codes for the handler built in initHandler. Each value is only a distinct key for
	 * the switch there and for Handler.removeMessages, so two features must never share a code.
	 */
	private static final int MSG_UPLOAD_POSITION = 1001;//上传司机位置
	private static final int MSG_UPDATE_TRACK = 1003;//上传路线轨迹
	private static final int MSG_ROUTE_CHANGED = 1004;//路线变化，重新绘制
	private static final int MSG_CALCULATE_ROUTE = 1005;//发起算路
	private static final int MSG_PUSH_TRACK = 1007;//按上传间隔推送轨迹
	private static final int MSG_RECALCULATE_ROUTE = 1008;//重新算路
	private static final int MSG_RELAY_ORDER_LIST = 1009;//设置接力单信息
	private static final int MSG_UPLOAD_ORDER_INFO = 1010;//上传订单快照
	private static final int MSG_QUERY_USER_INFO = 1011;//查询乘客位置
	private static final int MSG_UPLOAD_NAVI_INFO = 1012;//向服务器上传导航SDK版本号
	private static final int MSG_DISABLE_NETWORK_LOCATION = 1013;//停止使用网络定位点
	private static final int MSG_ENABLE_NETWORK_LOCATION = 1014;//恢复使用网络定位点

	/**
	 * Shared instance handed out by getInstance. destroy sets it back to null, so the next
	 * getInstance call builds a new manager. The constructor is public as well, so other instances
	 * can exist beside this one.
	 */
	private static DriverRouteManager instance;

	private up uploader;
	private tx locationProvider;//定位实例
	private Context context;
	private HandlerThread routeThread;//上传信息时的线程
	private Handler handler;
	private AMapNavi navi;//导航
	private tu naviSession;
	private AMap map;//地图
	private DriverRouteCallback callback;//算路回调接口
	private OnSelectRouteListener selectRouteListener;
	private RouteManagerListener listener;
	private SCTXInfoWindow infoWindow;
	private LatLng naviLocation;//导航定位点
	private LatLng lastPosition = null;//最近一个定位点
	private Poi startPoi;//起点
	private Poi endPoi;//终点
	private LatLng driverPosition;//上层直接指定的司机初始位置，用于算路
	private ua routeOverlay;
	private RouteOverlayOptions options;
	private to routeData;//路线生成数据
	private List<tq> userInfos = new ArrayList<>();//乘客信息
	private OrderProperty orderProperty;//订单信息
	private String orderId;//订单ID
	/**
	 * A value of 0 means there is no active order: the location listener, the navigation location
	 * callback and updateTrack all return early while it is 0. setOrderState handles the values 1
	 * to 4; any other value is only passed to routeData.b.
	 */
	private int orderState = 0; //订单状态
	/**
	 * Value 0 is the ordinary order, which calculateRoute routes to startPoi or endPoi. Value 1 is
	 * the only type setWayPoints accepts: its way points come from applyWayPoints and its per-user
	 * data lives in userInfos.
	 */
	private int orderType = 0;//订单类型
	private int remainingDistance;//剩余里程
	private int remainingTime;//剩余时间
	private int routeVersion = 0;//当前路线版本
	private AMap.InfoWindowAdapter infoWindowAdapter = null;//气泡生成
	/**
	 * Strategy passed to calculateDriveRoute, to pushDriveRouteWithData when hailing mode is off,
	 * and to startNavi when it is positive. When onlineCarHailingPlanRoute is on, calculateRoute
	 * uses 17 or 10 for that call only and leaves this field unchanged.
	 */
	private int pathStrategy = 10;//路线算路策略
	private tw wayPointManager;
	private int[] wayPointIndexes;//途径点对应的路线点索引
	private tr firstWayPoint; //传入的途经点列表中第一个上车点
	private tr lastWayPoint; //传入的途经点列表中最后一个点
	private int wayPointsChanged = 0;//创建单之后，是否传入途经点
	/**
	 * Radius in meters that the location listener passes to tv.a in the passed-end check.
	 * setDestinationFenceRadius keeps it within 50 to 1000.
	 */
	private int destinationFenceRadius = 200;//终点围栏半径
	private int naviType = 1;//导航模式
	private boolean naviStarted = false;//是否已经开始导航
	/**
	 * Base gap in milliseconds used by uploadPosition and refreshTrack. init takes it from options
	 * when that value is positive. handleUploadResult raises it to 60000 after ten failed track
	 * uploads and resets it on the next good result. setDriverPositionUploadInterval never lets it
	 * go below 3000.
	 */
	private int uploadInterval = 10000;//路线数据上传时间间隔
	private int wayPointCheckInterval = 2000;//检查途经点更新的时间间隔
	private int uploadFailCount = 0;//路线信息上传连续失败的次数
	/**
	 * True after a track upload that carried the route was accepted. While it is set,
	 * position-triggered updates leave the route fields out. updateTrack clears it before each
	 * route-carrying attempt, so a failed send makes the next position update carry the route
	 * again.
	 */
	private boolean trackPending = false;
	private long navStartTime = 0;//导航开始的时间点
	private long lastUploadTime = 0;//最后一次上传司机位置的时间点
	private long lastRouteCalcTime = 0;//上次路线刷新的时间
	private long lastTrackUpdateTime = 0;//上次轨迹更新的时间
	private long lastPositionUploadTime = 0;//上次上传司机位置的时间
	/**
	 * Set by the two arrival callbacks c() and d(), and cleared by drawRoutes whenever a route is
	 * drawn. In states 1 and 3 it gates network-fix uploads and the passed-end check in the
	 * location listener, and in uploadPosition it forces the 3000 ms interval.
	 */
	private boolean arrived = false; // 默认未到达下一个目的地
	private boolean positionUploadEnabled = false;//是否主动上传司机位置
	/**
	 * Switched off by MSG_DISABLE_NETWORK_LOCATION on every navigation fix, and back on by
	 * MSG_ENABLE_NETWORK_LOCATION 30 seconds after the last one. While it is off,
	 * location-provider fixes are not passed to uploadPosition.
	 */
	private boolean useNetworkLocation = true;//是否使用网络定位点
	/**
	 * Written together with waitingShowRoute by showRouteWhileWaitingPassenger.
	 * onStateWaitPassenger acts on modes 1 and 2, and only mode 1 sets waitingShowRoute.
	 */
	private int waitingRouteMode = 0;
	private boolean waitingShowRoute = false; //等待乘客上车时是否显示路线
	/**
	 * Set by applyOrderProperty. It lets the next applyWayPoints call choose the first pickup as
	 * startPoi, and is cleared once that has happened.
	 */
	private boolean firstPickupPending = false; //第一个上车点是否未设置
	private boolean allowClientChooseRoute = false;//是否允许乘客端更改订单路线
	/**
	 * Set from DriverRouteCallback.onSelectRoute after a multi-route calculation. While it is
	 * true, onRouteRefresh draws nothing. selectRoute clears it.
	 */
	private boolean routeSelectPending = false; //是否正在等待选路
	private long serviceStartTime = 0;//服务开始的时间点
	/**
	 * Push timestamp of the last way-point update that applyRouteUpdate looked at. A push with an
	 * equal or older timestamp is ignored.
	 */
	private long lastStartPointUpdateTime = 0; //上次途经点更新时间
	private long lastEndpointUpdateTime = 0;//上次起终点更新的时间戳
	/**
	 * Set when a pushed start or end point replaces startPoi or endPoi. calculateRoute turns it
	 * into routeNeedsRedraw once a calculation request is accepted.
	 */
	private boolean routeDirty = false;//起终点是否发生变化
	/**
	 * While true, onRouteRefresh moves the start and end markers back onto startPoi and endPoi,
	 * and updateTrack adds both points to the track data of orders other than type 1.
	 */
	private boolean routeNeedsRedraw = false;//是否需要重新绘制起终点
	private tr arrivedWayPoint; //当前到达的途经点
	private boolean multipleRouteMode = true; //算路为多路线模式还是单路线模式
	private boolean pushConnected = false;//push链接是否正常
	private String selectedRouteId = null;//当前选择的路线ID
	/**
	 * Distance in meters the driver must move away from an arrived way point before the navigation
	 * location callback asks wayPointManager.b about it. setDistanceForArrivedWayPoint keeps it
	 * within 50 to 1000.
	 */
	private float arrivedWayPointDistance = 100.0f;//判断是否已经离开途经点的距离阈值
	private boolean onlineCarHailingPlanRoute = true;//是否使用网约车模式算路
	/**
	 * Set by applyRelayOrder. The next accepted track upload carries request.s = 1 and then clears
	 * it, so that flag is sent once for each relay order.
	 */
	private boolean relayPending = false;//是否有接力单提示待上传
	/**
	 * Set by handleRouteBind when a push reply with code 0 or 10000 arrives. Until then,
	 * reCalculateRoute in state 3 with client route choice sends the navigation version report
	 * instead of calculating.
	 */
	private boolean routeBound = false;//是否已处理过路线绑定

	/**
	 * The first call creates the instance. Later calls ignore their arguments and return the
	 * existing one until destroy clears it.
	 */
	public static DriverRouteManager getInstance(Context context, AMap map, RouteOverlayOptions options) {
		if (instance == null) {
			instance = new DriverRouteManager(context, map, options);
		}
		return instance;
	}

	/**
	 * Keeps the application context instead of the passed one, because the manager lives until
	 * destroy. A null options is replaced with defaults before init reads intervals and the
	 * adapter from it.
	 */
	public DriverRouteManager(Context context, AMap map, RouteOverlayOptions options) {
		tz.b(LOG_TAG, "DriverRouteManager", "<init>", "初始化DriverRouteManager");
		this.map = map;
		if (options != null) {
			this.options = options;
		} else {
			this.options = new RouteOverlayOptions();
		}
		if (context != null) {
			this.context = context.getApplicationContext();
		}
		// If init stops part way, later fields such as handler stay null. The send helpers check
		// handler and then drop messages without raising an error.
		try {
			init();
		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "<init>", "", e);
			qm.c(e, getClass().getSimpleName(), "DriverRouteManager");
		}
	}

	/**
	 * 设置订单信息
	 *
	 * @param property
	 * @throws AMapException
	 */
	public void setOrderProperty(OrderProperty property) throws AMapException {
		applyOrderProperty(property);
	}

	/**
	 * 设置订单信息,包括起终点，以及途径点
	 *
	 * @param property
	 * @param startPoint
	 * @param endPoint
	 * @param wayPoints
	 * @throws AMapException
	 */
	public void setOrderProperty(OrderProperty property, Poi startPoint, Poi endPoint, List<Poi> wayPoints)
			throws AMapException {
		// A start point is accepted when it has a coordinate or a non-empty POI id. A null point,
		// or one with neither, is rejected before any field changes.
		if (startPoint == null || (startPoint.getCoordinate() == null && TextUtils.isEmpty(startPoint.getPoiId()))) {
			tz.c(LOG_TAG, "DriverRouteManager", "setOrderProperty1", "上车点参数有误！");
			throw new AMapException("上车点参数有误！");
		}
		startPoi = startPoint;
		endPoi = endPoint;
		// The way points reach wayPointManager before applyOrderProperty runs, so the order
		// snapshot it sends already includes them.
		if (wayPointManager != null) {
			wayPointsChanged = 1;
			wayPointManager.a(wayPoints);
		}
		applyOrderProperty(property);
	}

	/**
	 * 根据起点和终点，以及途经点设置订单信息
	 *
	 * @param property
	 * @param startPoint
	 * @param endPoint
	 * @param wayPoints
	 * @throws AMapException
	 */
	public void setOrderProperty(OrderProperty property,
								 LatLng startPoint,
								 LatLng endPoint,
								 List<LatLng> wayPoints) throws AMapException {
		if (property == null || startPoint == null) {
			tz.c(LOG_TAG, "DriverRouteManager", "setOrderProperty2", "上车点或者终点为空！");
			throw new AMapException("无效的参数 - IllegalArgumentException");
		}
		// The coordinate overloads wrap points in a Poi with no name or id, so the NaviPoi objects
		// built later carry only coordinates. A null endPoint keeps any endPoi set earlier instead
		// of clearing it.
		startPoi = new Poi(null, startPoint, null);

		if (endPoint != null) {
			endPoi = new Poi(null, endPoint, null);
		}

		if (wayPointManager != null) {
			wayPointsChanged = 1;
			wayPointManager.b(wayPoints);
		}
		applyOrderProperty(property);
	}

	/**
	 * 根据起点和终点设置订单信息
	 *
	 * @param property
	 * @param startPoint
	 * @param endPoint
	 * @throws AMapException
	 */
	public void setOrderProperty(OrderProperty property, LatLng startPoint, LatLng endPoint) throws AMapException {
		if (property == null || startPoint == null) {
			tz.c(LOG_TAG, "DriverRouteManager", "setOrderProperty3", "上车点或者终点为空！");
			throw new AMapException("无效的参数 - IllegalArgumentException");
		}
		startPoi = new Poi(null, startPoint, null);

		if (endPoint != null) {
			endPoi = new Poi(null, endPoint, null);
		}

		// This overload passes no way-point list. It calls the no-argument wayPointManager.a(),
		// which applyWayPoints also calls before it rebuilds the way points.
		if (wayPointManager != null) {
			wayPointManager.a();
		}
		applyOrderProperty(property);
	}

	/**
	 * 解析订单信息
	 *
	 * @param property OrderProperty
	 * @throws AMapException
	 */
	private void applyOrderProperty(OrderProperty property) throws AMapException {
		// These fields are assigned before the id check, so a property that is then rejected has
		// still replaced orderProperty, orderType and orderId.
		orderProperty = property;
		orderType = property.getOrderType();
		orderId = property.getOrderId();

		// Only the empty-id case reaches the caller as an AMapException. Failures in the setup
		// below are caught inside the try and are not rethrown.
		if (ww.d(orderId)) {
			tz.c(LOG_TAG, "DriverRouteManager", "initOrderProperty", "订单ID为空！");
			throw new AMapException("订单ID为空");
		}

		try {

			tz.b(LOG_TAG, "DriverRouteManager", "initOrderProperty",
					"初始化订单信息， orderID:" + property.getOrderId());

			// Ordinary orders show the start and end markers at once, before any route exists.
			// Type 1 orders get their points later from applyWayPoints.
			if (orderType == 0) {
				drawOverlay();
			}

			// Lets the next applyWayPoints call choose the first pickup point as the route start.
			firstPickupPending = true;
			if (routeData != null) {
				routeData.e(property.getOrderType());
			}

			if (uploader != null) {
				uploader.a(property);
				uploader.a(orderId, 1);// 注册订单号
			}
			// registerLocationListener does nothing while a provider exists. After onStateFinished
			// has released the provider, a new order registers it again here.
			registerLocationListener();
			// Snapshot type 0 carries the start point, the end point and the way points.
			sendOrderSnapshot(0);

		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "initOrderProperty", "", e);
		}
	}

	/**
	 * 设置上车点和终点，创建一个普通订单
	 *
	 * @param orderID         订单ID
	 * @param currentPosition 未使用
	 * @param startPoint      上车点
	 * @param endPoint        终点
	 */
	public void setOrderProperty(String orderID, LatLng currentPosition, LatLng startPoint, LatLng endPoint)
			throws AMapException {
		// The type is set to 0 before validation, so even a call that then throws switches the
		// order type.
		orderType = 0;

		if (TextUtils.isEmpty(orderID) || startPoint == null) {
			tz.c(LOG_TAG, "DriverRouteManager", "setOrderProperty4", "订单id或者上车点为空！");
			throw new AMapException("无效的参数 - IllegalArgumentException");
		}
		tz.b(LOG_TAG, "DriverRouteManager", "setOrderProperty", "设置订单信息， orderID:" + orderID);
		startPoi = new Poi(null, startPoint, null);
		if (endPoint != null) {
			endPoi = new Poi(null, endPoint, null);
		}
		orderId = orderID;

		if (uploader != null) {
			uploader.a(new OrderProperty(orderType, orderId));
			uploader.a(orderId, 1);// 注册订单号
		}

		// Unlike applyOrderProperty, this path does not set firstPickupPending or call
		// registerLocationListener.
		drawOverlay();
		sendOrderSnapshot(0);
	}

	/**
	 * 绘制上车点和终点，不需要算路
	 */
	private void drawOverlay() {
		// Flags that onRouteRefresh and updateTrack should re-apply and re-send the endpoints,
		// even though no route has been calculated here.
		routeNeedsRedraw = true;
		LatLng startPoint = null;
		if (startPoi != null) {
			startPoint = startPoi.getCoordinate();
		}

		LatLng endPoint = null;
		if (endPoi != null) {
			endPoint = endPoi.getCoordinate();
		}

		if (map != null) {
			// The first call builds the overlay with both points. Later calls only move the
			// existing start and end markers. Without a map nothing is drawn, but routeNeedsRedraw
			// is still set.
			if (routeOverlay == null) {
				routeOverlay = new ua(context, map, options, startPoint, endPoint, listener, true);
			} else {
				routeOverlay.a(startPoint);
				routeOverlay.b(endPoint);
			}
		}
	}

	/**
	 * 初始化信息
	 */
	private void init() {
		try {
			tz.b(LOG_TAG, "DriverRouteManager", "init", "初始化信息");
			// The listener is built first because the navigation session, the uploader and the
			// default info-window adapter all receive it. initHandler runs before anything here
			// can post a message.
			listener = new RouteManagerListener();
			navi = AMapNavi.getInstance(context);
			navi.setMultipleRouteNaviMode(multipleRouteMode);
			naviSession = new tu(navi, listener);
			wayPointManager = new tw(null);
			routeData = new to();
			uploader = new up(context);
			uploader.a(listener);
			initHandler();

			// Only a positive interval from options replaces the default of 10000 ms. The
			// way-point check interval is copied without a check.
			if (options != null && options.getIntervalUploadDriverPosition() > 0) {
				uploadInterval = options.getIntervalUploadDriverPosition();
			}

			if (options != null) {
				wayPointCheckInterval = options.getIntervalForCheckWayPointUpdate();
			}

			if (map != null) {

				// An adapter set in options wins. Otherwise the listener supplies the shared
				// SCTXInfoWindow through getInfoWindow.
				if (options != null && options.getInfoWindowAdapter() != null) {
					map.setInfoWindowAdapter(options.getInfoWindowAdapter());
				} else {
					map.setInfoWindowAdapter(listener);
				}
			}

			resetStrategy();

			registerLocationListener();
			tz.b(LOG_TAG, "DriverRouteManager", "init", "初始化完成");
		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "init", "初始化出错！", e);
			qm.c(e, getClass().getSimpleName(), "init");
		}
	}

	/**
	 * 初始化handler
	 */
	private void initHandler() {
		try {
			// All message work runs on this one background looper, so the cases below run one at a
			// time in queue order. DriverRouteCallback methods reached from them, such as
			// onRouteStatusChange in drawRoutes, therefore run on this thread and not on the main
			// thread.
			routeThread = new HandlerThread("RouteUpdateThread");
			routeThread.start();
			handler = new Handler(routeThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// The catch keeps one failing message from ending the looper, so later
					// messages are still handled.
					try {
						switch (msg.what) {
							// MSG_UPLOAD_POSITION is a position-triggered update that may leave
							// out the route. MSG_UPDATE_TRACK always tries to carry the route and
							// the lights, but is spaced at least one second apart.
							// MSG_RECALCULATE_ROUTE passes false, so driverPosition is never used
							// as the start point.
							case MSG_UPLOAD_POSITION:
								updateTrack(true, false);
								break;
							case MSG_UPDATE_TRACK:
								updateTrack(false, true);
								break;
							case MSG_ROUTE_CHANGED:
								onRouteRefresh();
								break;
							case MSG_CALCULATE_ROUTE:
								//算路
								calculateRoute(true);
								break;
							case MSG_PUSH_TRACK:
								refreshTrack();
								break;
							case MSG_RECALCULATE_ROUTE:
								calculateRoute(false);
								break;
							case MSG_RELAY_ORDER_LIST:
								applyRelayOrder((SCTXRelayOrderInfo) msg.obj);
								break;
							case MSG_UPLOAD_ORDER_INFO:
								uploadSnapshot((us) msg.obj);
								break;
							case MSG_QUERY_USER_INFO:
								queryPassengerPosition();
								break;
							case MSG_UPLOAD_NAVI_INFO:
								reportNaviVersion();
								break;
							case MSG_DISABLE_NETWORK_LOCATION:
								useNetworkLocation = false;
								break;
							case MSG_ENABLE_NETWORK_LOCATION:
								tz.c(LOG_TAG, "DriverRouteManager", "handleMessage", "将使用网络位置点！");
								useNetworkLocation = true;
								break;
							default:
								break;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			};
		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "initHandler", "", e);
			e.printStackTrace();
		}
	}

	/**
	 * 上传订单快照
	 */
	private void uploadSnapshot(us snapShot) {
		if (uploader != null) {
			uq request = new uq(snapShot);
			uploader.a(request);
		}
	}

	/**
	 * 查询乘客位置
	 */
	private void queryPassengerPosition() {
		// The query only runs in states up to 2. handleUserLocation posts the next query 10
		// seconds after each reply while the state stays at 2 or below, and onStateTransport
		// removes any pending query.
		if (uploader != null && orderState <= 2) {
			tz.c(LOG_TAG, "DriverRouteManager", "doQueryUserInfo", "主动查询乘客位置！");
			wd request = new wd(orderId);
			uploader.a(request);
		}
	}

	/**
	 * 重置司机设置的算路策略
	 */
	@SuppressLint("NewApi")
	private void resetStrategy() {
		try {

			tz.b(LOG_TAG, "DriverRouteManager", "resetStrategy", "恢复司机设置的算路策略");
			// Writes false to four keys in the private NAVI_STRATEGY preferences on every init.
			// apply writes to memory at once and to disk later.
			SharedPreferences.Editor editor = context.getSharedPreferences("NAVI_STRATEGY",
					Context.MODE_PRIVATE).edit();
			editor.putBoolean("NAVI_STRATEGY_TAB1", false);
			editor.putBoolean("NAVI_STRATEGY_TAB2", false);
			editor.putBoolean("NAVI_STRATEGY_TAB3", false);
			editor.putBoolean("NAVI_STRATEGY_TAB4", false);
			editor.apply();
		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "resetStrategy", "恢复司机设置的算路策略失败！", e);
		}
	}

	/* ------------------------------------- UI更新相关 ------------------------------------- */

	/**
	 * 动态设置地图
	 */
	public void setMap(AMap map) {
		// Passing the map already in use does nothing. A different map removes the old overlay and
		// builds a new one from the current points and routeData. Passing null only drops the
		// overlay.
		if (this.map != map) {
			if (routeOverlay != null) {
				routeOverlay.t();
				routeOverlay = null;
			}
			this.map = map;
			if (this.map != null) {
				if (options != null && options.getInfoWindowAdapter() != null) {
					this.map.setInfoWindowAdapter(options.getInfoWindowAdapter());
				} else {
					this.map.setInfoWindowAdapter(listener);
				}
				LatLng startPoint = null;
				if (startPoi != null) {
					startPoint = startPoi.getCoordinate();
				}

				LatLng endPoint = null;
				if (endPoi != null) {
					endPoint = endPoi.getCoordinate();
				}
				routeOverlay = new ua(context, this.map, options, startPoint, endPoint, listener, true);
				// In state 2 an empty list goes to routeData.a, the same setter drawRoutes fills
				// with route points, so the new map is drawn without the earlier route line.
				if (orderState == 2) {
					routeData.a(new ArrayList<LatLng>());
				}

				//绘制订单点和路线点
				routeOverlay.a(routeData, true, waitingShowRoute, arrived);
				routeOverlay.c(wayPointManager.b());

				//展示司机点气泡
				BasePointOverlay carMarker = routeOverlay.g();
				if (carMarker != null) {
					carMarker.showInfoWindow();
				}
			}
		}
	}

	/**
	 * 设置订单状态，并且刷新对应的路线
	 */
	public void setOrderState(int newOrderState) {
		// The state is stored before the snapshot and the state handlers run, so both already see
		// the new value. Snapshot type 2 falls to the default case and carries only state and
		// position.
		this.orderState = newOrderState;
		try {
			tz.b(LOG_TAG, "DriverRouteManager", "setOrderState", "更新订单状态： " + newOrderState);

			//上传订单快照到服务器
			sendOrderSnapshot(2);

			switch (orderState) {
				case 1:
					onStatePickup();
					break;
				case 2:
					onStateWaitPassenger(); //等待乘客
					break;
				case 3:
					onStateTransport(); //正在服务
					break;
				case 4:
					onStateFinished(); //完成服务
					break;
				default:
					routeData.b(orderState);
					break;
			}
		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "setOrderState", "更新订单状态失败！", e);
			qm.c(e, getClass().getSimpleName(), "setOrderState");
		}
	}

	/**
	 * 开始接驾
	 */
	private void onStatePickup() {
		// Clearing naviStarted lets the next onRouteRefresh reset navStartTime. Route calculation
		// runs 100 ms later on the handler thread, and passenger polling starts only when the user
		// location is shown.
		naviStarted = false;
		routeData.b(orderState);
		sendMessageDelayed(MSG_CALCULATE_ROUTE, 100);
		boolean isUserLocationVisible = options != null && options.isUserLocationVisible();
		if (isUserLocationVisible) {
			sendMessageDelayed(MSG_QUERY_USER_INFO, 100);
		}
	}

	/**
	 * 处理等待乘客上车
	 */
	private void onStateWaitPassenger() {
		// Type 1 orders skip all waiting-state handling, including the position upload at the end.
		if (orderType == 1) {
			return;
		}

		// Mode 1 sends the navigation version report. Mode 2 cancels a pending route calculation,
		// stops navigation, calls routeData.g() and asks the overlay to drop its route. Mode 0
		// does neither.
		if (waitingRouteMode == 1) {
			if (uploader != null) {
				sendMessageDelayed(MSG_UPLOAD_NAVI_INFO, 0);
			}
		} else if (waitingRouteMode == 2) {
			removeMessages(MSG_CALCULATE_ROUTE);
			if (navi != null) {
				navi.stopNavi();
			}

			if (routeData != null) {
				routeData.g();
			}

			if (routeOverlay != null) {
				//清除路线覆盖物
				routeOverlay.l();
			}
		}

		// When no route points are held, the state is passed to routeData and to the overlay.
		List<LatLng> presentRoute = routeData.a();
		if (presentRoute == null || presentRoute.size() == 0) {
			routeData.b(orderState);
			if (routeOverlay != null) {
				routeOverlay.c(orderState);
			}
		}
		sendMessageDelayed(MSG_UPLOAD_POSITION, 0);
	}

	/**
	 * 处理服务中情况
	 */
	private void onStateTransport() {
		// As in the waiting state, type 1 orders skip all of this.
		if (orderType == 1) {
			return;
		}

		// Clearing naviStarted makes the next route refresh restart the elapsed-time count, and
		// the remaining distance and time start again from 0. Passenger polling stops here, and
		// the overlay's k() is the same call setUserLocationVisible(false) makes.
		naviStarted = false;

		if (routeData != null) {
			routeData.g();
			remainingDistance = 0;
			remainingTime = 0;
		}

		if (handler != null) {
			handler.removeMessages(MSG_QUERY_USER_INFO);
		}

		if (uploader != null) {
			sendMessageDelayed(MSG_UPLOAD_NAVI_INFO, 0);
		}
		if (routeOverlay != null) {
			routeOverlay.k();
			routeOverlay.l();
		}

		//设置服务开始的时间戳
		saveServiceStartTime(orderState);
		routeData.b(orderState);
	}

	/**
	 * 完成服务
	 */
	private void onStateFinished() {
		// Releases the location provider and stops navigation, sends one last position upload,
		// then calls the overlay's m(), turns auto-zoom off through e(false) and zooms to span
		// through s().
		unregisterLocationListener();//移除监听
		routeData.b(orderState);
		if (navi != null) {
			navi.stopNavi();
		}
		sendMessageDelayed(MSG_UPLOAD_POSITION, 0);
		if (routeOverlay != null) {
			routeOverlay.c(orderState);
			routeOverlay.m();
			routeOverlay.e(false);
			routeOverlay.s();
		}
		arrivedWayPoint = null;
	}

	/**
	 * Builds a vh from the order id and the two version values AMapNavi reports, and sends it
	 * through the uploader.
	 */
	private void reportNaviVersion() {
		if (uploader != null && navi != null) {
			vh version = new vh();
			version.a(orderId);
			version.b(navi.getRouteSdkVersion());
			version.c(navi.getRouteVersion());
			uploader.a(version);
		}
	}

	/**
	 * 保存服务开始的时间戳
	 *
	 * @param orderState
	 */
	private void saveServiceStartTime(int orderState) {
		// When a start time is stored, the order of preference is: the value from
		// setServiceStartTime, then the value kept under this orderId, then the current time. The
		// result goes to routeData and to wx.a with FILE_NAME and orderId. destroy passes the same
		// pair to wx.b.
		if (routeData.h() != orderState) {
			long startTime = getStoredServiceStartTime();
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
			}

			routeData.a(startTime);
			wx.a(context, FILE_NAME, orderId, startTime);
		}
	}

	/* ------------------------------------- 接力单相关方法 ------------------------------------- */

	/**
	 * 设置接力单信息
	 */
	public void setRelayOrderInfo(SCTXRelayOrderInfo relayOrderInfo) throws AMapException {
		// A null relay order is ignored without an error. One without an order id or start
		// position throws. A valid one is applied later on the handler thread.
		if (relayOrderInfo == null) {
			return;
		}
		tz.b(LOG_TAG, "DriverRouteManager", "setRelayOrderInfo", "设置接力单信息");
		if (TextUtils.isEmpty(relayOrderInfo.getOrderId()) || relayOrderInfo.getStartPosition() == null) {
			tz.c(LOG_TAG, "DriverRouteManager", "setRelayOrderInfo", "接力单订单信息设置有误");
			throw new AMapException("接力单订单信息设置有误");
		}
		sendMessageWithArgs(MSG_RELAY_ORDER_LIST, 0, 0, relayOrderInfo);
	}

	/**
	 * Besides storing the relay order, this sets relayPending so the next accepted track upload
	 * carries request.s = 1, and it asks for that upload at once.
	 */
	private void applyRelayOrder(SCTXRelayOrderInfo relayOrderInfo) {
		if (routeData != null) {
			routeData.a(relayOrderInfo);
			relayPending = true;
			sendMessageDelayed(MSG_UPLOAD_POSITION, 0);
		}
	}

	/* ------------------------------------- 途经点相关方法 ------------------------------------- */

	/**
	 * 设置拼车单的途经点信息
	 *
	 * @param wayPoints
	 */
	public void setWayPoints(List<WayPointInfo> wayPoints) {
		tz.b(LOG_TAG, "DriverRouteManager", "setWayPoints", "设置拼车单的途经点信息");
		// Only type 1 orders take way points here. An empty list is ignored, and a new route is
		// only requested in states 1 and 3. In other states the points are kept for the next
		// calculation.
		if (orderType != 1) {
			tz.c(LOG_TAG, "DriverRouteManager", "setWayPoints",
					"订单类型[" + orderType + "] 无法设置拼车单途经点");
			return;
		}

		if (wayPoints == null || wayPoints.size() <= 0) {
			return;
		}

		applyWayPoints(wayPoints);
		sendOrderSnapshot(1);

		if (orderState == 1 || orderState == 3) {
			tz.b(LOG_TAG, "DriverRouteManager", "setWayPoints", "orderID:" + orderId + "途径点更新，发送算路消息");
			sendMessageDelayed(MSG_CALCULATE_ROUTE, 100);
		}
	}

	/**
	 * 解析途经点，生成乘客信息
	 *
	 * @param wayPoints
	 */
	private void applyWayPoints(List<WayPointInfo> wayPoints) {
		// Rebuilds the way points and per-user records from scratch on each call. A list position
		// i becomes the index of the tr built from it. The last entry becomes lastWayPoint and
		// endPoi and is kept out of wayPointManager. Example: for [A by u1, B by u2, C by u1, D by
		// u2], A to C go to the manager, D becomes the end point, and userInfos ends with two
		// records.
		try {
			if (wayPoints == null || wayPoints.size() == 0) {
				return;
			}
			// The rebuild of userInfos and the first and last way points runs under the instance
			// lock.
			synchronized (this) {
				if (userInfos == null) {
					userInfos = new ArrayList<>();
				}

				if (wayPointManager != null) {
					wayPointManager.a();
				}

				Map<String, tq> userInfoMap = new HashMap<>();
				tr wayPoint;
				tq userInfo;
				int size = wayPoints.size();
				for (int i = 0; i < size; i++) {
					WayPointInfo wayPointInfo = wayPoints.get(i);
					if (wayPointInfo == null) {
						continue;
					}

					userInfo = userInfoMap.get(wayPointInfo.getUserId());
					if (userInfo == null) {
						userInfo = new tq();
						userInfo.setUserId(wayPointInfo.getUserId());
						userInfoMap.put(wayPointInfo.getUserId(), userInfo);
					}

					wayPoint = new tr(wayPointInfo, i);

					//列表中的第一个点为上车点时，处理第一个上车点
					if (i == 0 && size >= 2 && wayPoint.getType() == 0) {
						if (firstPickupPending) {
							if (firstWayPoint == null || isWayPointUserFree(firstWayPoint)) {
								firstWayPoint = wayPoint;
								firstWayPoint.b(true);
							}
						}

						// The new first entry is also flagged with b(true) when it belongs to the
						// same user as firstWayPoint and that user's c() value is 0.
						if (firstWayPoint != null && firstWayPoint.getUserId().equals(userInfo.getUserId())
								&& userInfo.c() == 0) {
							wayPoint.b(true);
						}
					}

					if (i == wayPoints.size() - 1) {
						//最后一个点作为终点，不添加到 wayPointManager
						lastWayPoint = wayPoint;
						lastWayPoint.a(true);//标记为终点
						LatLng endPoint = lastWayPoint.getPosition();
						endPoi = new Poi(null, endPoint, null);//赋值终点，用于算路
						if (routeOverlay != null) {
							routeOverlay.b(endPoint);
						}
					} else {
						if (wayPointManager != null) {
							wayPointManager.a(wayPoint);
						}
					}

					// A type 1 point goes to userInfo.b. The first time a user gets one and
					// userInfo.a() is still null, userInfo.a(1) is also called. Every other type
					// goes to userInfo.a(wayPoint).
					if (wayPoint.getType() == 1) {
						userInfo.b(wayPoint);
						if (userInfo.a() == null) {
							userInfo.a(1);
						}
					} else {
						userInfo.a(wayPoint);
					}
				}

				// The old records are cleared only after the loop finishes, so an exception part
				// way through keeps the previous userInfos.
				userInfos.clear(); //每次都重新解析
				userInfos.addAll(userInfoMap.values());

				// The start point comes from the first pickup only once per order, because
				// firstPickupPending is cleared here.
				if (firstPickupPending && firstWayPoint != null) {
					//以第一个上车点作为起点
					firstPickupPending = false;
					LatLng startPoint = firstWayPoint.getPosition();
					startPoi = new Poi(null, startPoint, null);
					if (routeOverlay != null) {
						routeOverlay.a(startPoint);//绘制上车点
					}

				}
			}
		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "parseUserInfoWithWayPoints", "", e);
		}
	}

	/**
	 * Returns true when no users are known or none matches the way point's user. Otherwise it
	 * returns whether that user's c() value is 0. Example: with users u1 (c() = 2) and u2, a way
	 * point of u1 gives false and one of u3 gives true.
	 */
	private boolean isWayPointUserFree(tr wayPoint) {
		if (userInfos == null || userInfos.size() == 0) {
			return true;
		}

		for (tq userInfo : userInfos) {
			if (userInfo.getUserId().equals(wayPoint.getUserId())) {
				return userInfo.c() == 0;
			}
		}

		return true;
	}

	/**
	 * 移除途经点
	 */
	public void removeWayPoint(LatLng position) {
		// A null position is ignored. A new route is requested only when
		// wayPointManager.a(position) returns true.
		if (position == null) {
			return;
		}

		tz.b(LOG_TAG, "DriverRouteManager", "removeWayPoint", "手动移除途经点: " + position.toString());
		if (wayPointManager != null) {
			if (wayPointManager.a(position)) {
				tz.b(LOG_TAG, "DriverRouteManager", "removeWayPoint",
						"手动移除途经点: " + position.toString() + "成功，发起算路");
				sendMessageDelayed(MSG_CALCULATE_ROUTE, 100);
			} else {
				tz.c(LOG_TAG, "DriverRouteManager", "removeWayPoint",
						"手动移除途经点: " + position.toString() + "失败！");
			}
		}
	}


	/**
	 * 获取剩余的途经点信息
	 */
	public List<LatLng> getRemainingWayPoint() {
		// Returns null when no way-point manager exists; otherwise it returns whatever
		// wayPointManager.d() gives.
		List<LatLng> wayPoints = null;
		if (wayPointManager != null) {
			wayPoints = wayPointManager.d();
		}

		return wayPoints;
	}


	/**
	 * 重新计算路线
	 */
	public void reCalculateRoute() {
		StringBuilder log = new StringBuilder();
		log.append("手动发起重新算路");
		// In state 3 with client route choice allowed, and before any route bind reply, this sends
		// the navigation version report instead of starting a calculation.
		if (allowClientChooseRoute && orderState == 3 && !routeBound) {
			log.append("，根据指定路线进行重算");
			tz.b(LOG_TAG, "DriverRouteManager", "reCalculateRoute", log.toString());
			sendMessageDelayed(MSG_UPLOAD_NAVI_INFO, 100);
		} else {
			tz.b(LOG_TAG, "DriverRouteManager", "reCalculateRoute", log.toString());
			sendMessageDelayed(MSG_CALCULATE_ROUTE, 100);
		}
	}


	/* ------------------------------------- 定位相关方法 ------------------------------------- */

	private void registerLocationListener() {
		// Creates the provider only once. If tx.a returns null, the next call tries again.
		if (locationProvider == null) {
			locationProvider = tx.a(context);
			if (locationProvider != null) {
				locationProvider.a(locationListener);
				locationProvider.a();
			}
		}
	}

	/**
	 * 获取起点气泡
	 *
	 * @return
	 */
	public Marker getStartPointMarker() {
		if (routeOverlay != null) {
			return routeOverlay.h();
		}
		return null;
	}

	/**
	 * 获取终点气泡
	 * @return
	 */
	public Marker getEndPointMarker() {
		if (routeOverlay != null) {
			return routeOverlay.i();
		}
		return null;
	}

	/**
	 * 获取车点气泡
	 * @return
	 */
	public BasePointOverlay getCarMarker() {
		if (routeOverlay != null) {
			return routeOverlay.g();
		}
		return null;
	}

	/**
	 * Setting the field to null lets registerLocationListener create a new provider for a later
	 * order.
	 */
	private void unregisterLocationListener() {
		if (locationProvider != null) {
			locationProvider.b(locationListener);
			locationProvider.b();
			locationProvider = null;
		}
	}

	/**
	 * Every fix updates lastPosition, even with no order, and order snapshots read it. Uploads and
	 * the passed-end check only run for fixes with an accuracy below 50.
	 */
	private tx.a locationListener = new tx.a() {
		@Override
		public void a(Inner_3dMap_location mapLocation) {
			if (mapLocation == null) {
				return;
			}
			LatLng location = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
			lastPosition = location;

			if (orderState == 0) {
				return;
			}

			if (mapLocation.getAccuracy() < 50) {
				if (useNetworkLocation) {
					boolean doUpload;
					// In states 1 and 3, fixes from this provider are uploaded only after arrival.
					// Before that, the navigation location callback sends the position and also
					// switches these fixes off through MSG_DISABLE_NETWORK_LOCATION.
					if (orderState == 1 || orderState == 3) {
						//接驾和送驾中，未到达时不上传网络定位点
						doUpload = arrived;
					} else {
						doUpload = true;
					}
					if (!doUpload) {
						tz.a(LOG_TAG, "DriverRouteManager", "onLocationChanged",
								"导航过程中不上传网络定位点");
					}
					if (doUpload) {
						uploadPosition(mapLocation.getBearing(), location);
					}
				}

				//到达后驶过终点，重新算路
				// After arrival, driving beyond the fence radius from the path end triggers a new
				// route calculation.
				boolean checkPassedEnd = arrived && (orderState == 1 || orderState == 3);

				if (checkPassedEnd && navi != null) {
					AMapNaviPath naviPath = navi.getNaviPath();
					if (naviPath != null) {
						List<NaviLatLng> coordList = naviPath.getCoordList();
						if (!ww.e(coordList)) {
							NaviLatLng endLatLng = coordList.get(coordList.size() - 1);
							LatLng endPosition = new LatLng(endLatLng.getLatitude(), endLatLng.getLongitude());
							// The end point is the last coordinate of the current navigation path.
							// The check runs on every accurate fix after arrival, but
							// sendMessageDelayed drops any pending calculation first, so a burst
							// of fixes leads to one calculation.
							if (tv.a(location,
									mapLocation.getLocationType(), endPosition, destinationFenceRadius)) {
								tz.b(LOG_TAG, "DriverRouteManager", "locationListener",
										"驶过终点" + destinationFenceRadius + "米，触发重新算路！！");
								sendMessageDelayed(MSG_CALCULATE_ROUTE, 100);
							}
						}
					}
				}
			}

			//服务中的点位上传
			if (positionUploadEnabled && uploader != null && orderState == 3) {
				long minInterval;
				if (options != null) {
					minInterval = options.getIntervalUploadDriverPositionByVDC();
				} else {
					minInterval = 5000;
				}

				long currentTime = System.currentTimeMillis();
				if (currentTime - lastPositionUploadTime >= minInterval) {
					uploader.a(mapLocation);
					lastPositionUploadTime = currentTime;
				}
			}
		}
	};

	/**
	 * Stops navigation and clears arrivedWayPoint, then picks the destination. For type 0, state 1
	 * goes to startPoi, state 3 to endPoi with TRANSPORT, and state 2 to endPoi when the route is
	 * shown, else to startPoi. In any other state no destination is set.
	 */
	private void calculateRoute(boolean mustCalculateRoute) {
		try {
			navi.stopNavi();
			arrivedWayPoint = null;
			StringBuilder detailInfo = new StringBuilder();
			detailInfo.append("司机端，发起算路");

			int pathStrategy = this.pathStrategy;
			Poi endPoint = null;
			AMapNaviOnlineCarHailingType taxiNaviType = AMapNaviOnlineCarHailingType.PICKUP;

			if (orderType == 0) {
				detailInfo.append("，普通订单");
				if (orderState == 1) {
					detailInfo.append(", 接驾模式");
					if (startPoi == null) {
						tz.c(LOG_TAG, "DriverRouteManager", "calculateRoute",
								detailInfo.append(", 无法进行算路，上车点为空！").toString());
						return;
					}
					endPoint = startPoi;
				} else if (orderState == 3) {
					detailInfo.append(", 送驾模式");
					if (endPoi == null) {
						tz.c(LOG_TAG, "DriverRouteManager", "calculateRoute",
								detailInfo.append(", 无法进行算路，终点为空！").toString());
						return;
					}
					endPoint = endPoi;
					taxiNaviType = AMapNaviOnlineCarHailingType.TRANSPORT;
				} else if (orderState == 2) {
					detailInfo.append(", 等待乘客上车");
					if (waitingShowRoute) {//显示到终点的路线
						if (endPoi == null) {
							tz.c(LOG_TAG, "DriverRouteManager", "calculateRoute",
									detailInfo.append("，无法进行算路，终点为空！").toString());
							return;
						}
						endPoint = endPoi;
						taxiNaviType = AMapNaviOnlineCarHailingType.TRANSPORT;
					} else {
						if (startPoi == null) {
							tz.c(LOG_TAG, "DriverRouteManager", "calculateRoute",
									detailInfo.append("，无法进行算路，终点为空！").toString());
							return;
						}
						endPoint = startPoi;
					}
				}
			}

			// carpoolNaviMode alone decides whether the way points go to calculateDriveRoute. It
			// is on for type 1 in states 1 and 3, and for other types that have way points in
			// state 3 or in state 2 with the route shown.
			boolean carpoolNaviMode = false;
			List<tr> wayPoints = null;
			if (wayPointManager != null) {
				wayPoints = wayPointManager.e();
			}

			if (orderType == 1) {
				detailInfo.append("，拼车订单");
				if (orderState == 1 || orderState == 3) {
					if (endPoi == null) {
						tz.c(LOG_TAG, "DriverRouteManager", "calculateRoute",
								detailInfo.append("终点为空，无法进行算路！").toString());
						return;
					}
					carpoolNaviMode = true;
					endPoint = endPoi;
				}
			} else if (wayPoints != null && wayPoints.size() > 0) {
				//按照送驾 + 途经点的方式进行算路
				if (orderState == 3 || (orderState == 2 && waitingShowRoute)) {
					carpoolNaviMode = true;
				}
			}

			// The preset driver position counts only when both coordinates are above 0. Below, it
			// is kept only for a forced calculation through MSG_CALCULATE_ROUTE.
			Poi driverStartPoi = null;
			if (driverPosition != null &&
					driverPosition.latitude > 0 && driverPosition.longitude > 0) {
				driverStartPoi = new Poi(null, driverPosition, null);
			}

			//网约车模式算路
			if (onlineCarHailingPlanRoute) {
				navi.setAMapNaviOnlineCarHailingType(taxiNaviType);
				if (taxiNaviType == AMapNaviOnlineCarHailingType.PICKUP) {
					pathStrategy = 17;
				} else {
					pathStrategy = 10;
				}
			} else {
				navi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.NONE);
			}

			// With hailing mode off, a negative stored strategy skips the request entirely:
			// nothing is calculated and no error is reported.
			if (pathStrategy >= 0) {
				//只有强制算路时才使用指定的司机位置作为起点
				if (!mustCalculateRoute || driverStartPoi == null) {
					driverStartPoi = null;
				}
				List<NaviPoi> wayNaviPois = new ArrayList<>();
				for (int index = 0; index < wayPoints.size(); index++) {
					tr currentWayPoint = wayPoints.get(index);
					if (!currentWayPoint.g()) {//只添加有效的途经点
						LatLng position = currentWayPoint.getPosition();
						wayNaviPois.add(new NaviPoi(null, position, currentWayPoint.a()));
					}
				}

				NaviPoi startNaviPoi = null;
				if (driverStartPoi != null) {
					startNaviPoi = new NaviPoi(driverStartPoi.getName(), driverStartPoi.getCoordinate(), driverStartPoi.getPoiId());
				}
				NaviPoi endNaviPoi = null;
				if (endPoint != null) {
					endNaviPoi = new NaviPoi(endPoint.getName(), endPoint.getCoordinate(), endPoint.getPoiId());
				}

				// When the request returns false, the callback gets 1001 with "-1]" after the
				// error text. The listener's failure callback puts the navigation error code in
				// that same slot.
				if (!navi.calculateDriveRoute(startNaviPoi, endNaviPoi,
						carpoolNaviMode ? wayNaviPois : null, pathStrategy)) {
					tz.c(LOG_TAG, "DriverRouteManager", "calculateRoute",
							detailInfo.append("， 失败！！").toString());
					if (callback != null) {
						callback.onError(1001, SCTXConfig.getErrorDetail(1001) + "-1]");
						callback.onCalculateRouteFailure();
					}
				} else {
					tz.b(LOG_TAG, "DriverRouteManager", "calculateRoute",
							detailInfo.append("， 成功！！").toString());
					// Once a request with changed endpoints is accepted, the dirty flag turns into
					// routeNeedsRedraw, so the next refresh moves the markers and updateTrack
					// sends the new points.
					if (routeDirty) {
						routeNeedsRedraw = true;
						routeDirty = false;
					}
				}
			}
		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "calculateRoute", "算路异常！", e);
			qm.c(e, getClass().getSimpleName(), "calculateRoute");
		}
	}

	/* ------------------------------------- 回调方法 ------------------------------------- */

	/**
	 * 设置导航回调方法
	 */
	public void setDriverRouteCallback(DriverRouteCallback callback) {
		this.callback = callback;
	}

	/**
	 * 路径选择回调
	 */
	public void setOnSelectRouteListener(OnSelectRouteListener selectRouteListener) {
		this.selectRouteListener = selectRouteListener;
	}

	/**
	 * 设置是否主动上传司机位置
	 *
	 * @param enabled
	 */
	public void setDriverPositionUploadEnable(boolean enabled) {
		this.positionUploadEnabled = enabled;
	}

	/**
	 * 销毁资源
	 */
	public void destroy() {
		// The overlay is removed only when a map is set. The thread is quit before the handler is
		// cleared, so queued messages are dropped, and afterwards every send helper returns at
		// once because handler is null.
		try {
			tz.b(LOG_TAG, "DriverRouteManager", "destroy", "销毁, 释放资源");
			if (map != null && routeOverlay != null) {
				routeOverlay.t();
				routeOverlay = null;
			}

			if (uploader != null) {
				uploader.e();
			}

			if (userInfos != null) {
				userInfos.clear();
			}

			if (routeThread != null) {
				routeThread.quit();
				routeThread = null;
			}

			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}

			if (locationProvider != null) {
				locationProvider.c();
			}

			releaseNavi();

			// Removes the service start time that saveServiceStartTime stored under this order id.
			wx.b(context, FILE_NAME, orderId);
			instance = null;
			callback = null;
			context = null;

			tz.a();
		} catch (Throwable e) {
			qm.c(e, getClass().getSimpleName(), "destroy");
		}
	}

	/**
	 * Clears the hailing id that handleRouteBind may have set, then destroys AMapNavi. After this,
	 * the manager has no navigation until it is built again.
	 */
	private void releaseNavi() {
		if (naviSession != null) {
			naviSession.a();
			naviSession = null;
		}

		if (navi != null) {
			navi.getNaviSetting().setOnlineCarHailingId(null);
			navi.destroy();
			navi = null;
		}
	}

	/**
	 * 绘制路线
	 */
	private void drawRoutes() {
		// Runs on the handler thread from onRouteRefresh. It turns the current navigation path
		// into route points and light data for routeData, binds way points to route indexes, sets
		// the remaining distance and time for ordinary orders, and redraws the overlay.
		try {
			if (routeData == null) {
				routeData = new to();
			}

			if (routeOverlay != null) {
				routeOverlay.c();//移除上次覆盖物
			}
			// arrived is cleared before the path check, so arrival is reset even when there is no
			// path.
			arrived = false;

			AMapNaviPath naviPath = navi.getNaviPath();
			if (naviPath == null) {
				return;
			}

			long currentTime = System.currentTimeMillis();
			ArrayList<tp> lightInfos = new ArrayList<>();
			List<LatLng> presentRoute = new ArrayList<LatLng>();
			// tv.a fills both lists from the path. The history trace is fetched next so routeData
			// holds the matching trace before the overlay draws.
			tv.a(naviPath, presentRoute, lightInfos);
			queryHistoryTrace(naviPath, currentTime);
			routeData.a(presentRoute);
			routeData.b(naviPath.getPathid());
			routeData.c(lightInfos);
			routeData.f(naviPath.getTollCost());
			routeData.g(naviPath.getLightList() == null ? 0 : naviPath.getLightList().size());

			List<tr> currentWayPoints = null;
			if (wayPointManager != null) {
				currentWayPoints = wayPointManager.b();
			}
			// When way points exist, the backup routes are emptied. The backup-route callback also
			// empties them for a path with way points, so alternatives never go out together with
			// way points.
			if (currentWayPoints.size() > 0) {
				//有途经点时清空备选路线
				routeData.d(new ArrayList<tn>());
			}

			//生成途经点对应的路线索引
			boolean generatedCorrelation = orderType == 1 ||
					(currentWayPoints != null && currentWayPoints.size() > 0);
			// Way-point indexes are built for type 1 orders, or for any order whose manager still
			// holds way points.
			if (generatedCorrelation) {
				attachWayPointsToRoute(naviPath, presentRoute);
			}

			routeData.a(naviPath.getDataVersion());//设置数据版本

			// The car position is null right after each successful calculation, because the
			// listener clears it. The car then starts on the first route point, facing along the
			// first segment. A route with fewer than two points leaves it null, and updateTrack
			// returns early until a fix arrives.
			if (routeData.d() == null) {
				if (presentRoute.size() > 1) {
					routeData.a(presentRoute.get(0));//车点初始位于路线第一个点
					routeData.a(ww.a(presentRoute.get(0), presentRoute.get(1)));//默认为路线角度
				}
			}

			// In state 2 with the route shown, neither the remaining values nor the status
			// callback change.
			if (orderState != 2 || !waitingShowRoute) {
				if (orderType == 0) {
					// Only ordinary orders take the totals from the whole path. For type 1,
					// updateRouteProgress sets them from the next way point.
					remainingDistance = naviPath.getAllLength();
					remainingTime = naviPath.getAllTime();
					routeData.c(remainingDistance);
					routeData.d(remainingTime);
				}

				if (callback != null) {
					// The first two arguments are 0 here. The navigation info callback later sends
					// the path distance and the elapsed time.
					callback.onRouteStatusChange(0, 0, remainingDistance, remainingTime);
				}
			}

			//绘制路线
			if (map != null) {
				if (routeOverlay == null) {
					LatLng startPoint = null;
					if (startPoi != null) {
						startPoint = startPoi.getCoordinate();
					}

					LatLng endPoint = null;
					if (endPoi != null) {
						endPoint = endPoi.getCoordinate();
					}
					routeOverlay = new ua(context, map, options, startPoint, endPoint, listener, true);
				}

				//绘制起终点和路线覆盖物
				routeOverlay.a(routeData, true, waitingShowRoute, arrived);
				if (wayPointManager != null) {
					//展示未到达的途经点
					routeOverlay.c(wayPointManager.b());
				}
				//展示司机位置气泡
				BasePointOverlay carMarker = routeOverlay.g();
				if (carMarker != null) {
					carMarker.showInfoWindow();
				}
			}

		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "drawRoutes", "", e);
			qm.c(e, getClass().getSimpleName(), "drawRoutes");
		}
	}

	/**
	 * 关联路线途经点信息和用户信息
	 *
	 * @param naviPath
	 * @param latLngs
	 */
	private void attachWayPointsToRoute(AMapNaviPath naviPath, List<LatLng> latLngs) {
		// Uses the indexes the path gives and builds them from userInfos only when the path has
		// none. Example: a route of 120 points gives lastWayPoint the index 119, together with the
		// full path length and time.
		try {
			int endPointIndex = latLngs.size() - 1;
			int[] wayPointIndexes = naviPath.getWayPointIndex();
			if (wayPointIndexes == null) {
				wayPointIndexes = buildWayPointIndex();
			}

			//重算之后，终点的剩余时间以及剩余路程可能改变
			if (lastWayPoint != null) {
				lastWayPoint.d(endPointIndex);//设置本次算路的终点索引
				lastWayPoint.c(naviPath.getAllLength());
				lastWayPoint.b(naviPath.getAllTime());
			}

			if (wayPointManager != null) {
				wayPointManager.a(naviPath, wayPointIndexes);
			}

			// Progress is seeded as if the driver were at the start of step 0, with that whole
			// step still ahead.
			AMapNaviStep aMapNaviStep = naviPath.getSteps().get(0);
			// Progress is started from step 0 using the first step's time and length.
			updateRouteProgress(0, aMapNaviStep.getTime(), aMapNaviStep.getLength());

		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "generateUserInfoCorrelationWithRoute", "", e);
			e.printStackTrace();
		}
	}

	/**
	 * 生成途经点对应的路线点索引
	 *
	 * @return
	 */
	private int[] buildWayPointIndex() {
		// Makes one slot per way point. For each user it looks up the route points nearest to the
		// user's start and end, and stores them at the user's way-point indexes. Example: with 3
		// way points, a start nearest route point 15 at index 0 and an end nearest point 80 at
		// index 2, the result is [15, 0, 80]. Unmatched slots stay 0.
		int wayPointCount = 0;
		if (wayPointManager != null) {
			wayPointCount = wayPointManager.c();
		}

		if (wayPointCount == 0) {
			return null;
		}

		int[] wayPointIndexes = new int[wayPointCount];

		for (UserInfo userInfo : userInfos) {
			Pair<Integer, LatLng> startPair = SpatialRelationUtil.
					calShortestDistancePoint(routeData.a(), userInfo.getStartPoint());
			Pair<Integer, LatLng> endPair = SpatialRelationUtil.
					calShortestDistancePoint(routeData.a(), userInfo.getEndPoint());

			if (startPair == null || endPair == null) {
				continue;
			}

			wayPointIndexes[userInfo.getStartWayPointIndex()] = startPair.first;
			wayPointIndexes[userInfo.getEndWayPointIndex()] = endPair.first;
		}

		return wayPointIndexes;
	}

	/**
	 * Snapshot type 0 carries start, end and way points, type 1 only the way points, type 3 only
	 * start and end, and any other type only state and position. removePrevious is false, so every
	 * snapshot is queued and none replaces another.
	 */
	private void sendOrderSnapshot(int pushMsgType) {
		us snapShot = new us();
		snapShot.a = orderId;
		snapShot.b = orderType;
		snapShot.c = orderState;

		switch (pushMsgType) {
			case 0:
				snapShot.g = startPoi;
				snapShot.h = endPoi;
				snapShot.i = wayPointManager.b();
				break;
			case 1:
				snapShot.i = wayPointManager.b();
				break;
			case 3:
				snapShot.g = startPoi;
				snapShot.h = endPoi;
				break;
			default:
				break;
		}
		snapShot.d = lastPosition;

		snapShot.e = ww.a();
		sendMessage(MSG_UPLOAD_ORDER_INFO, 0, 0, snapShot, false);
	}

	/**
	 * 更新司机位置，按上传间隔刷新车点并上传
	 * @param bearing      方位角
	 * @param currentPoint 当前点位
	 */
	private void uploadPosition(float bearing, LatLng currentPoint) {
		// A zero latitude or longitude is skipped. So is a point and bearing equal to the last
		// accepted ones, because routeData only takes a new point once the interval has passed.
		try {
			if (currentPoint.latitude == 0 || currentPoint.longitude == 0) {
				return;
			}
			if (routeData == null) {
				routeData = new to();
			}

			//位置和角度都没有变化，则不上传
			if (currentPoint.equals(routeData.d()) && bearing == routeData.e()) {
				return;
			}

			long currentTime = System.currentTimeMillis();

			// 路线刷新后1分钟内或已到达时使用3s间隔
			int uploadInterval = this.uploadInterval;
			long sinceRouteCalc = currentTime - lastRouteCalcTime;
			if (sinceRouteCalc < 60000L || arrived) {
				uploadInterval = 3000;
			}

			if (currentTime - lastUploadTime >= uploadInterval) {
				routeData.a(bearing);//设置车头方向
				routeData.a(currentPoint);//设置车点位置

				if (map != null && routeOverlay != null) {
					int trackUpdateInterval = uploadInterval;
					// When the fast window ends within this interval, the overlay gets the base
					// gap. Example: 58000 ms since the route plus 3000 is over 60000, so the
					// overlay is told 10000.
					if (sinceRouteCalc + uploadInterval > 60000L) {
						trackUpdateInterval = this.uploadInterval;
					}
					routeOverlay.a(routeData, false, waitingShowRoute, arrived, false, trackUpdateInterval);
				}
				// The position upload runs on the handler thread. lastUploadTime is stamped after
				// the overlay update, so the next gap counts from here.
				sendMessageDelayed(MSG_UPLOAD_POSITION, 0);
				lastUploadTime = System.currentTimeMillis();
			}
		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "uploadPosition", "", e);
			qm.c(e, getClass().getSimpleName(), "uploadPosition");
		}
	}

	/**
	 * 路径刷新
	 */
	private void onRouteRefresh() {
		// Nothing is redrawn while a route choice is pending, or while the navigation path id
		// matches the one already stored.
		if (routeSelectPending) {//选择路线之前，不更新路径
			return;
		}

		if (routeData != null && navi != null) {
			AMapNaviPath naviPath = navi.getNaviPath();
			if (naviPath != null && routeData.m() == naviPath.getPathid()) {//路线没有发生变化
				return;
			}
		}

		drawRoutes();

		// Moves the start and end markers back onto startPoi and endPoi after a route was drawn
		// for changed endpoints.
		if (routeNeedsRedraw && routeOverlay != null) {
			//纠正起终点气泡
			LatLng startPoint = null;
			if (startPoi != null) {
				startPoint = startPoi.getCoordinate();
			}

			LatLng endPoint = null;
			if (endPoi != null) {
				endPoint = endPoi.getCoordinate();
			}

			routeOverlay.a(startPoint);
			routeOverlay.b(endPoint);
		}

		// The refresh time starts the 60-second fast-upload window in uploadPosition. navStartTime
		// follows it only until the navigation start callback sets naviStarted.
		lastRouteCalcTime = System.currentTimeMillis();
		//开始导航之前，记录导航的开始时间
		if (!naviStarted) {
			navStartTime = lastRouteCalcTime;
		}

		//轨迹主动上传
		if (handler != null) {
			// A pending position-only upload is replaced by a full track upload that carries the
			// new route.
			handler.removeMessages(MSG_UPLOAD_POSITION);
			sendMessageDelayed(MSG_UPDATE_TRACK, 0);
		}
	}

	private void queryHistoryTrace(AMapNaviPath naviPath, long currentTime) {//查询历史轨迹点并绑定到路线数据中
		// The old trace is cleared first, so outside state 3, with trace drawing off, or without
		// an order property, no trace remains.
		routeData.b(null);
		if (orderState != 3 || !options.isDrawPassedTrace() || orderProperty == null) {
			return;
		}

		try {
			// This request runs on the handler thread, and any failure only leaves the trace
			// cleared.
			wc response = ww.a(context, orderId, orderProperty.getServiceId(),
					getStoredServiceStartTime(), currentTime);
			if (response != null) {
				SCTXTraceResult traceResult = response.f;
				if (traceResult != null && traceResult.tracks != null &&
						traceResult.tracks.size() > 0) {
					List<SCTXTraceLocation> locations = traceResult.tracks.get(0).getPoints();
					if (locations == null || locations.size() <= 0) {
						return;
					}
					List<LatLng> routeTrace = ww.c(locations);
					NaviLatLng startLatLng = naviPath.getCoordList().get(0);
					NaviLatLng nextLatLng = naviPath.getCoordList().get(1);
					LatLng startPoint = new LatLng(startLatLng.getLatitude(), startLatLng.getLongitude());
					// Cuts the trace at the point nearest the start of the new path, with the
					// direction of the first path segment passed along. Example: a match at index
					// 40 of 100 keeps points 0 to 40; a match at the last index keeps all 100.
					// With no match the whole trace is kept.
					Pair<Integer, LatLng> matchedPair = SpatialRelationUtil.
							calShortestDistancePoint(routeTrace, startPoint,
									ww.a(startPoint,
											new LatLng(nextLatLng.getLatitude(), nextLatLng.getLongitude())), 2.0);
					if (matchedPair != null) {
						int maxIndex = Math.min(matchedPair.first + 1, routeTrace.size());
						routeData.b(routeTrace.subList(0, maxIndex));
					} else {
						routeData.b(routeTrace);
					}
				}
			}
		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "doQueryHistoryPoints", "", e);
		}
	}

	/**
	 * 获取订单开始服务的时间戳
	 *
	 * @return
	 */
	private long getStoredServiceStartTime() {
		// A start time set by setServiceStartTime wins. Otherwise the stored value is parsed as a
		// long, with routeData.i() as both the fallback given to wx.b and the final fallback.
		if (serviceStartTime > 0) {
			return serviceStartTime;
		}

		long startTime = Long.parseLong(String.valueOf(wx.b
				(context, FILE_NAME, orderId, routeData.i())));

		if (startTime > 0) {
			return startTime;
		}

		return routeData.i();
	}


	/**
	 * 设置服务开始的时间
	 *
	 * @param serviceStartTime
	 */
	public void setServiceStartTime(long serviceStartTime) {
		this.serviceStartTime = serviceStartTime;
	}

	/**
	 * 按上传间隔更新轨迹
	 */
	private void refreshTrack() {
		// Throttles route-carrying uploads to one per uploadInterval. Example: with 10000 and the
		// last upload 4000 ms ago, the pending position upload is dropped and this message is
		// posted again in 6000 ms. Repeated calls collapse into that one message.
		long timeInterval = System.currentTimeMillis() - lastTrackUpdateTime;
		if (timeInterval < uploadInterval && handler != null) {
			//移除之前刷新司机位置点的消息
			handler.removeMessages(MSG_UPLOAD_POSITION);
			sendMessageDelayed(MSG_PUSH_TRACK, uploadInterval - timeInterval);
		} else {
			updateTrack(true, true);
		}
	}

	/**
	 * 上传轨迹点
	 *
	 * @param updatePosition -> 是否为司机位置更新触发
	 * @param updateTrack    -> 是否上传红绿灯信息
	 */
	private void updateTrack(boolean updatePosition, boolean updateTrack) {
		try {
			// Nothing is sent without an order state, an order id and a car position.
			if (orderState == 0) {
				return;
			}

			if (ww.d(orderId) || routeData == null || routeData.d() == null) {
				return;
			}

			if (!updatePosition) {
				//请求间隔需要不小于 1s
				long currentTime = System.currentTimeMillis();
				long interval = currentTime - lastTrackUpdateTime;
				// Example: when the last route-carrying upload was 300 ms ago, the request is
				// posted again in 700 ms instead of being sent.
				if (interval < 1000) {
					sendMessageDelayed(MSG_UPDATE_TRACK, 1000 - interval);
					return;
				}
			}

			boolean canUpdateRoute = true;
			if (trackPending && updatePosition) {
				//路线已上传成功时，位置更新不再重复上传路线
				canUpdateRoute = false;
			}

			// In state 2 with the route shown, the route id, points and toll value are never sent.
			// Lights can still be sent.
			boolean matchedRequest = orderState != 2 || !waitingShowRoute;
			vy request = new vy();
			request.a = orderId;
			request.m = orderState;//订单状态

			if (canUpdateRoute && matchedRequest) {
				request.q = String.valueOf(routeData.m());//路线ID
				request.b = routeData.a();//路线点集合
				request.n = routeData.n();
				request.h = routeData.f() == 0 ? null : String.valueOf(routeData.f());//收费信息
			}

			// Lights are added whenever the route may be sent or the caller asked for them, and
			// only when routeData holds any.
			if (canUpdateRoute || updateTrack) {
				if (routeData.c() != null && routeData.c().size() > 0) {
					request.k = ww.b(routeData.c());//设置红绿灯
				}
			}

			List<tr> currentWayPoints;
			// Type 1 orders send every user record. Other orders send their remaining way points
			// and, while routeNeedsRedraw is set, the start and end points. trackData.d() decides
			// whether that part is attached.
			if (orderType == 1) {//拼车单
				if (userInfos != null && userInfos.size() > 0) {
					request.l = ww.d(userInfos);
				}
			} else {
				if (wayPointManager != null) {
					currentWayPoints = wayPointManager.b();
				} else {
					currentWayPoints = null;
				}

				ts trackData = new ts();
				boolean hasWayPoints = currentWayPoints != null && currentWayPoints.size() > 0;
				if (hasWayPoints) {
					trackData.a(currentWayPoints);
				}

				if (routeNeedsRedraw && (hasWayPoints || canUpdateRoute)) {
					trackData.b(startPoi != null ? startPoi.getCoordinate() : null);
					trackData.a(endPoi != null ? endPoi.getCoordinate() : null);
				}

				if (trackData.d()) {
					request.l = ww.a(trackData);
				}
			}
			request.c = routeData.d();//当前位置
			request.d = routeData.e();//当前方向
			request.e = routeVersion;
			request.f = routeData.j();
			request.g = routeData.k();
			request.o = routeData.o();
			request.p = routeData.p();

			boolean isRelay = false;
			SCTXRelayOrderInfo relayOrderInfo = routeData.r();
			if (relayOrderInfo != null) {//接力单信息
				request.r = relayOrderInfo;
				if (relayPending) {
					request.s = 1;
				}
				isRelay = true;
			}

			vw packageData = new vw(request);
			// Cleared before the send, so a send that fails leaves it false and the next position
			// update carries the route again.
			if (canUpdateRoute) {
				trackPending = false;
			}

			boolean sent = uploader.a(packageData);

			// Only a route-carrying upload stamps lastTrackUpdateTime, so position-only uploads do
			// not delay the next full one.
			if (sent) {
				if (canUpdateRoute) {
					trackPending = true;
					lastTrackUpdateTime = System.currentTimeMillis();
				}

				if (isRelay) {
					relayPending = false;
				}
			}
		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "updateTrack", "", e);
			qm.c(e, getClass().getSimpleName(), "updateTrack");
		}
	}

	/**
	 * Acts only in state 3 with navigation present. The listener hears of the chosen id before the
	 * switch is tried, and only an index above 0 from tv.b leads to selectMainPathID. Either way,
	 * 3007 or 3008 goes to the callback and back through uploader.c.
	 */
	private void processSelectRouteInfo(Object obj) {
		String routeId = null;
		boolean success = false;

		vf info = (vf) obj;
		if (info != null) {

			routeId = info.b();
			if (orderState == 3 && navi != null) {

				if (selectRouteListener != null) {
					try {
						selectRouteListener.onSelectRouteId(routeId, 0);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				int routeIndex = tv.b(navi, routeId);

				if (routeIndex > 0) {
					navi.selectMainPathID(Long.parseLong(routeId));
					success = true;
				}
			}
		}

		int errorType = success ? 3007 : 3008;
		String errorDetail = SCTXConfig.getErrorDetail(errorType);
		if (errorType != 3007) {
			tz.c(LOG_TAG, "DriverRouteManager", "processSelectRouteInfo", errorDetail);
		}
		if (callback != null) {
			callback.onError(errorType, errorDetail);
		}
		if (uploader != null) {
			String selectRouteInfo = vd.a(routeId, info != null ? info.c() : null, 1, errorType, errorDetail);

			uploader.c(selectRouteInfo, 0);
		}
	}

	private void handleWayPointPush(Object obj, int code, String message) {
		boolean routeUpdated = false; //途经点或起终点是否更新

		// Only reply codes 10000 and 0 are applied. The way-point part runs when b() is non-empty
		// and the endpoint part when a() is non-empty, and a change from either schedules an
		// immediate calculation.
		if ((code == 10000 || code == 0) && obj != null) {
			wp wayPointPushModel = (wp) obj;

			if (wayPointPushModel != null) {
				if (!TextUtils.isEmpty(wayPointPushModel.b())) {
					//更新途经点
					routeUpdated |= applyRouteUpdate(wayPointPushModel);
				}

				if (!TextUtils.isEmpty(wayPointPushModel.a())) {
					//更新起终点
					routeUpdated |= updateEndpoints(wayPointPushModel);
				}
			}
		}

		if (routeUpdated) {
			sendMessageDelayed(MSG_CALCULATE_ROUTE, 0);
		}

	}

	private void handleRouteBind(Object obj, int code, String message) {
		boolean success = false;

		if (code == 10000 || code == 0) {
			if (obj != null) {
				vk bindInfo = (vk) obj;
				if (bindInfo != null) {
					// Bind types 1 and 2 set the hailing id on AMapNavi. Only route data present
					// with type 1, or any other type while client choice is allowed, goes on to
					// restore the route; type 1 tells the listener mode 1, and others mode 0.
					if ((bindInfo.c == 1 || bindInfo.c == 2) && navi != null) {
						navi.getNaviSetting().setOnlineCarHailingId(bindInfo.a);
					}
					if (bindInfo.e != null) {
						int mode = 0;
						if (bindInfo.c == 1) {
							mode = 1;
						}

						if ((allowClientChooseRoute && mode == 0) || mode == 1) {
							if (selectRouteListener != null) {
								try {
									selectRouteListener.onSelectRouteId(bindInfo.a, mode);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}

							List<tr> bindWayPoints = null;
							if (wayPointManager != null) {
								bindWayPoints = wayPointManager.e();
							}

							// Binding is refused when way points exist, and also when the pushed
							// end point differs from endPoi or there is no endPoi; in these cases
							// the route is recalculated.
							if (bindWayPoints.size() > 0) {
								tz.c(LOG_TAG, "DriverRouteManager", "processRequestBinByRouteID",
										SCTXConfig.getErrorDetail(3010));
								reportError(3010);
								sendMessageDelayed(MSG_CALCULATE_ROUTE, 0);
								routeBound = true;
								return;
							}

							if (bindInfo.g != null && (endPoi == null || !ww.c(bindInfo.g, endPoi.getCoordinate()))) {
								tz.c(LOG_TAG, "DriverRouteManager", "processRequestBinByRouteID",
										SCTXConfig.getErrorDetail(3012));
								reportError(3012);
								sendMessageDelayed(MSG_CALCULATE_ROUTE, 0);
								routeBound = true;
								return;
							}


							NaviPoi startPoint = null;
							if (startPoi != null) {
								startPoint = new NaviPoi(startPoi.getName(), startPoi.getCoordinate(), startPoi.getPoiId());
							}

							NaviPoi endPoint = null;
							if (endPoi != null) {
								endPoint = new NaviPoi(endPoi.getName(), endPoi.getCoordinate(), endPoi.getPoiId());
							}

							List<NaviPoi> wayPoints = new ArrayList<>();
							for (int index = 0; index < bindWayPoints.size(); index++) {
								tr currentWayPoint = bindWayPoints.get(index);
								if (!currentWayPoint.g()) {//只添加有效的途经点
									LatLng position = currentWayPoint.getPosition();
									wayPoints.add(new NaviPoi(null, position, currentWayPoint.a()));
								}
							}

							if (navi != null) {
								navi.stopNavi();

								// The restored route uses strategy 10 and TRANSPORT in hailing
								// mode, and the stored strategy otherwise. A refused push reports
								// 3006.
								int drivingStrategy = onlineCarHailingPlanRoute ? 10 : pathStrategy;
								if (onlineCarHailingPlanRoute) {
									navi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.TRANSPORT);
								}
								success = navi.pushDriveRouteWithData(bindInfo.e, startPoint, endPoint, wayPoints, drivingStrategy);

								if (!success) {
									reportError(3006);
								}
							}
						}
					}
				}
			}
			// routeBound is set for every reply with code 0 or 10000, whether or not a route was
			// restored.
			routeBound = true;
		}

		// Every way out that does not restore a route ends in a new calculation, including a
		// failed reply code and a missing bind object.
		if (!success) {
			tz.c(LOG_TAG, "DriverRouteManager", "processRequestBinByRouteID", "路线还原失败，重新算路！！");
			sendMessageDelayed(MSG_CALCULATE_ROUTE, 0);
		}
	}

	private void handleUserLocation(Object obj, int code, String message) {
		// Replies are ignored while the user location is hidden, which also ends the 10-second
		// polling loop.
		boolean userVisible = options != null && options.isUserLocationVisible();
		if (!userVisible) {
			return;
		}

		// The marker is moved and the next query is posted only up to state 2, so polling stops
		// once the driver is carrying the passenger.
		if (orderState <= 2) {
			if (obj != null) {
				wg info = (wg) obj;
				if (routeOverlay != null) {
					routeOverlay.c(info.a);
				}
			}

			sendMessageDelayed(MSG_QUERY_USER_INFO, 10 * 1000);//每10秒更新一次
		}
	}

	private void reportError(int errorCode) {
		// Sends the code to the callback, then pushes it through uploader.b with an empty route id
		// and a fresh random UUID.
		String error = SCTXConfig.getErrorDetail(errorCode);
		if (callback != null) {
			try {
				callback.onError(errorCode, error);
			} catch (Throwable e) {
				tz.a(LOG_TAG, "DriverRouteManager", "uploadPushMessageSelectRoad", "", e);
			}
		}

		if (uploader != null) {
			String selectRouteInfo = vd.a("", UUID.randomUUID().toString(), 0, errorCode, error);
			uploader.b(selectRouteInfo, 0);
		}
	}

	private boolean applyRouteUpdate(wp pushModel) {
		// The push timestamp is parsed from the string field d. Example: with a last time of 1700,
		// a push at 1650 is ignored. The timestamp is recorded before the comparison, so an
		// unchanged push still moves it forward.
		long pushTime = Long.parseLong(pushModel.d);
		if (pushTime <= lastStartPointUpdateTime) {
			return false;
		}

		List<LatLng> newWayPoints = pushModel.b;
		if (wayPointManager != null) {
			wayPointsChanged = 0;
			lastStartPointUpdateTime = pushTime;
			if (ww.a(newWayPoints, wayPointManager.d())) { //途经点没有变化，无需处理
				return false;
			}
			// After a real change, the manager takes the new points, a type 1 snapshot goes out,
			// and the callback gets 1004. Without a manager the method still returns true and
			// reports 1004.
			wayPointManager.b(newWayPoints);
			sendOrderSnapshot(1);
		}

		if (callback != null) {
			try {
				callback.onError(1004, SCTXConfig.getErrorDetail(1004));
			} catch (Throwable exception) {
				exception.printStackTrace();
			}
		}

		return true;
	}

	private boolean updateEndpoints(wp pushModel) {
		long pushTime = Long.parseLong(pushModel.e);
		if (pushTime <= lastEndpointUpdateTime) {
			return false;
		}

		boolean isUpdated = false; //起终点是否更新

		LatLng startPoint = null, endPoint = null;
		// The last location is the new end point, and the first is the new start point only when
		// there are at least two. Example: [S, E] gives start S and end E; [E] gives only the end.
		List<LatLng> locations = pushModel.c;
		if (locations != null) {
			int locationCount = locations.size();
			if (locationCount > 0) {
				endPoint = locations.get(locationCount - 1);
				if (locationCount > 1) {
					startPoint = locations.get(0);
				}
			}
		}

		// A new start point applies only in state 1 and a new end point only in state 3, each only
		// when it differs and a current point exists. The timestamp advances only when one of them
		// applies.
		if (startPoint != null && orderState == 1
				&& startPoi != null && !startPoint.equals(startPoi.getCoordinate())) {
			startPoi = new Poi(null, startPoint, null);
			lastEndpointUpdateTime = pushTime;

			routeDirty = true;

			if (callback != null) {
				try {
					callback.onError(1011, SCTXConfig.getErrorDetail(1011));
				} catch (Throwable e) {
					tz.a(LOG_TAG, "DriverRouteManager", "checkStartEndPointUpdate", "", e);
				}
			}
			isUpdated = true;
		}

		if (endPoint != null && orderState == 3
				&& endPoi != null && !endPoint.equals(endPoi.getCoordinate())) {
			endPoi = new Poi(null, endPoint, null);
			lastEndpointUpdateTime = pushTime;

			routeDirty = true;

			if (callback != null) {
				try {
					callback.onError(1005, SCTXConfig.getErrorDetail(1005));
				} catch (Throwable e) {
					tz.a(LOG_TAG, "DriverRouteManager", "checkStartEndPointUpdate_2", "", e);
				}
			}
			isUpdated = true;
		}

		if (isUpdated) {
			sendOrderSnapshot(3);
		}

		return isUpdated;
	}

	private void handleUploadResult(Object obj, int type, int code, String errorMessage) {
		try {
			// Only failed uploads of type 20002 are counted. A type 20007 result, even with a
			// non-zero code, takes the reset branch.
			if (code != 0 && type == 20002) {
				//轨迹上传失败
				uploadFailCount++;
				// Example: after the tenth failure in a row the interval becomes 60000, the count
				// restarts, the callback gets 1000, and the failure code itself is not passed on.
				if (uploadFailCount >= 10) {
					uploadInterval = 60 * 1000; //连续失败后上传间隔改为1分钟
					uploadFailCount = 0;

					tz.c(LOG_TAG, "DriverRouteManager", "processRouteUploadResult",
							"司机端，连续10次轨迹上传失败");

					if (callback != null) {
						callback.onError(1000, SCTXConfig.getErrorDetail(1000));
					}
					return;
				}
			} else {
				// A good result restores the interval from options, which
				// setDriverPositionUploadInterval keeps in step, and restarts the position gap
				// from now.
				uploadInterval = options != null ? options.getIntervalUploadDriverPosition() : 10 * 1000;
				uploadFailCount = 0;
				lastUploadTime = System.currentTimeMillis();
			}

			if (callback != null) {
				callback.onError(code, errorMessage);
			}
		} catch (Throwable e) {
			tz.a(LOG_TAG, "DriverRouteManager", "processRouteUploadResult", "", e);
			qm.c(e, getClass().getSimpleName(), "onResponse");
		}
	}

	private void updateRouteProgress(int curStep, int stepLeftTime, int stepLeftDistance) {
		// wayPointManager.a receives the navigation state and the step progress first, so the next
		// way point read below carries values for this position.
		if (wayPointManager != null) {
			wayPointManager.a(navi, curStep, stepLeftTime, stepLeftDistance);
			List<tr> currentWayPoints = wayPointManager.b();
			// For type 1 the remaining values describe the next way point, not the whole path.
			if (currentWayPoints.size() > 0 && orderType == 1) {
				//拼车单以下一个途经点的剩余距离和时间为准
				tr nextWayPoint = currentWayPoints.get(0);
				remainingDistance = nextWayPoint.d();
				remainingTime = nextWayPoint.c();
				routeData.c(remainingDistance);
				routeData.d(remainingTime);
			}
		}
	}

	public void setInfoWindowAdapter(AMap.InfoWindowAdapter adapter) {
		// Only the map is changed. setMap later installs the adapter from options or the listener
		// again, not this one.
		infoWindowAdapter = adapter;
		if (map != null) {
			map.setInfoWindowAdapter(infoWindowAdapter);
		}
	}

	public void setDriverPositionUploadInterval(int interval) {
		// The value is also written to options, so handleUploadResult restores this interval after
		// a failure streak.
		uploadInterval = Math.max(3000, interval);
		if (options != null) {
			options.intervalUploadDriverPosition(uploadInterval);
		}
	}

	public void setDestinationFenceRadius(int radius) {
		// Example: 20 becomes 50, 300 stays 300, and 5000 becomes 1000.
		destinationFenceRadius = Math.max(50, Math.min(radius, 1000));
	}

	public void setLoggerEnable(boolean enable) {
		tz.a = enable;
	}

	public void setPathPlanningStrategy(int strategy) {
		pathStrategy = strategy;
	}

	/**
	 * 调起导航组件
	 */
	public void startNavi(Context context, INaviInfoCallback callback, NaviParams params) {
		tz.b(LOG_TAG, "DriverRouteManager", "startNavi", "调起导航组件");
		List<Poi> wayPoiList = null;
		List<tr> currentWayPoints;
		if (wayPointManager != null) {
			currentWayPoints = wayPointManager.b();
		} else {
			currentWayPoints = null;
		}
		Poi endPoint;
		boolean withWayPoints;
		// Type 0 drives to the pickup in state 1 and to endPoi in any other state, and takes way
		// points only in state 3. Other types drive to lastWayPoint and always take the remaining
		// way points.
		if (orderType == 0) {
			if (orderState == 1) {
				endPoint = startPoi;
			} else {
				endPoint = endPoi;
			}
			withWayPoints = orderState == 3 && currentWayPoints != null && currentWayPoints.size() > 0;
		} else {
			if (lastWayPoint != null) {
				endPoint = new Poi(null, lastWayPoint.getPosition(), lastWayPoint.a());
			} else {
				endPoint = null;
			}
			withWayPoints = true;
		}
		if (withWayPoints && currentWayPoints != null && currentWayPoints.size() > 0) {
			wayPoiList = new ArrayList<>();
			for (tr wayPoint : currentWayPoints) {
				if (wayPoint != null && !wayPoint.g()) {
					wayPoiList.add(new Poi("", wayPoint.getPosition(), ""));
				}
			}
		}
		// Without a usable end point a Toast is shown on the application context and no page
		// opens. The page itself opens on the context passed in.
		if (endPoint == null || (endPoint.getCoordinate() == null && endPoint.getPoiId() == null)) {
			tz.c(LOG_TAG, "DriverRouteManager", "startNavi", "终点为空，无法调起导航组件!");
			Toast.makeText(this.context, "终点为空，无法调起导航！", Toast.LENGTH_SHORT).show();
			return;
		}
		AmapNaviParams naviParams = new AmapNaviParams(null, wayPoiList, endPoint, AmapNaviType.DRIVER,
				AmapPageType.NAVI);
		if (params != null) {
			naviParams.setNeedCalculateRouteWhenPresent(params.isNeedCalculateRoute());
			naviParams.setTrafficEnabled(params.isTrafficEnable());
			naviParams.setUseInnerVoice(params.isUseInnerVoice());
			naviParams.setShowRouteStrategyPreferenceView(params.isShowRouteStrategyPreferenceView());
			naviParams.setShowExitNaviDialog(params.isShowExitNaviDialog());
			naviParams.setDrawBackUpOverlay(params.isDrawBackUpOverlay());
		} else {
			naviParams.setNeedCalculateRouteWhenPresent(true);
		}
		// Hailing mode hides the strategy preference view even when params asked for it.
		if (onlineCarHailingPlanRoute) {
			naviParams.setShowRouteStrategyPreferenceView(false);
		}
		naviParams.setMultipleRouteNaviMode(multipleRouteMode);
		// The page is told not to destroy the drive manager when it exits, so the AMapNavi this
		// manager holds is not released there.
		naviParams.setNeedDestroyDriveManagerInstanceWhenNaviExit(false);
		// Zero or a negative stored strategy leaves the page's own default in place.
		if (pathStrategy > 0) {
			naviParams.setRouteStrategy(pathStrategy);
		}
		AmapNaviPage.getInstance().showRouteActivity(context, naviParams, callback);
	}

	public void setNavigationLineMargin(int left, int right, int top, int bottom) {
		if (routeOverlay != null) {
			// The arguments arrive as left, right, top, bottom, but the overlay and options take
			// them as left, top, right, bottom.
			routeOverlay.a(left, top, right, bottom);
		}
		if (options != null) {
			options.margin(left, top, right, bottom);
		}
	}

	public void zoomToSpan() {
		if (routeOverlay != null) {
			routeOverlay.s();
		}
	}

	public void setAutoZoomToSpanInterval(int interval) {
		if (routeOverlay != null) {
			routeOverlay.a(interval);
		}
	}

	public void setAutoZoomToSpanEnable(boolean enable) {
		if (options != null) {
			options.setAutoZoomToSpanEnable(enable);
		}
		if (routeOverlay != null) {
			routeOverlay.e(enable);
		}
	}

	public void setForceZoomToSpanWhenRouteUpdate(boolean force) {
		if (options != null) {
			options.forceZoomToSpanWhenRouteUpdate(force);
		}
		if (routeOverlay != null) {
			routeOverlay.f(force);
		}
	}

	public void setUserLocationVisible(boolean visible) {
		if (options != null) {
			options.setUserLocationVisible(visible);
		}
		// Showing the user location starts polling at once. Hiding it calls the overlay's k()
		// instead of cancelling queued queries; handleUserLocation stops the loop when it sees the
		// flag off.
		if (visible) {
			sendMessageDelayed(MSG_QUERY_USER_INFO, 0);
			return;
		}
		if (routeOverlay != null) {
			routeOverlay.k();
		}
	}

	public void setNaviType(int type) {
		naviType = type;
	}

	public void setDriverPosition(LatLng position) {
		this.driverPosition = position;
	}

	public void setDrawPassedTrace(boolean draw) {
		if (routeOverlay != null) {
			routeOverlay.c(draw);
		}
		if (options != null) {
			options.drawPassedTrace(draw);
		}
	}

	public boolean selectRoute(long routeId) {
		return selectRoute(String.valueOf(routeId));
	}

	public boolean selectRoute(String routeId) {
		if (navi != null) {
			StringBuilder log = new StringBuilder();
			log.append("司机端，选择路线");
			log.append(", routeId:" + routeId);
			// The pending flag is cleared before the choice is tried, so a refresh asked for below
			// is no longer blocked. Navigation starts outside state 2 even when the selection
			// fails.
			boolean wasPending = routeSelectPending;
			routeSelectPending = false;
			boolean selected = tv.a(navi, routeId);
			if (orderState != 2) {
				navi.startNavi(naviType);
				tz.b(LOG_TAG, "DriverRouteManager", "selectRoute",
						"不是等客状态，直接开启导航，routeId：" + routeId);
			}
			// When a pending choice fails, queued uploads for the old route are dropped and a
			// redraw follows 200 ms later.
			if (!selected && wasPending && handler != null) {
				handler.removeMessages(MSG_UPDATE_TRACK);
				handler.removeMessages(MSG_PUSH_TRACK);
				handler.removeMessages(MSG_UPLOAD_POSITION);
				tz.c(LOG_TAG, "DriverRouteManager", "selectRoute", "选路时算路失败，请求更新路线！");
				sendMessageDelayed(MSG_ROUTE_CHANGED, 200);
			}
			if (selected) {
				tz.b(LOG_TAG, "DriverRouteManager", "selectRoute", log.append("，成功！").toString());
			} else {
				tz.c(LOG_TAG, "DriverRouteManager", "selectRoute", log.append(", 失败! ").toString());
			}
			return selected;
		}
		return false;
	}

	public void changeUserStatus(String userId, int type) {
		try {
			// Only type 1 orders with a user id are handled. The first way point of that user and
			// type is removed from the list wayPointManager.b() returns.
			if (!TextUtils.isEmpty(userId) && orderType == 1) {
				List<tr> currentWayPoints = null;
				if (wayPointManager != null) {
					currentWayPoints = wayPointManager.b();
				}
				if (currentWayPoints != null && currentWayPoints.size() > 0) {
					int removeIndex = -1;
					for (int index = 0; index < currentWayPoints.size(); index++) {
						tr wayPoint = currentWayPoints.get(index);
						if (userId.equals(wayPoint.getUserId()) && wayPoint.getType() == type) {
							removeIndex = index;
							break;
						}
					}
					if (removeIndex >= 0) {
						currentWayPoints.remove(removeIndex);
						if (userInfos != null && userInfos.size() > 0) {
							for (int index = 0; index < userInfos.size(); index++) {
								tq userInfo = userInfos.get(index);
								if (userId.equals(userInfo.getUserId())) {
									// Type 1 removes the user's record. Any other type keeps the
									// record and calls userInfo.a(1).
									if (type == 1) {
										userInfos.remove(userInfo);
										break;
									}
									userInfo.a(1);
									break;
								}
							}
						}
					}
				}
				// A new route is requested even when no matching way point was found.
				sendMessageDelayed(MSG_CALCULATE_ROUTE, 100);
			}
		} catch (Exception e) {
			tz.a(LOG_TAG, "DriverRouteManager", "changeUserStatus", "", e);
			e.printStackTrace();
		}
	}

	public void showRouteWhileWaitingPassenger(boolean show) {
		// true selects mode 1, which shows the route to the destination while waiting; false
		// selects mode 0, the default.
		showRouteWhileWaitingPassenger(show ? 1 : 0);
	}

	/**
	 * Mode 2 sets waitingShowRoute to false, so calculateRoute in state 2 targets the pickup
	 * point, the same as mode 0.
	 */
	public void showRouteWhileWaitingPassenger(int mode) {
		waitingRouteMode = mode;
		waitingShowRoute = mode == 1;
	}

	private void removeMessages(int what) {
		if (handler == null) {
			return;
		}
		handler.removeMessages(what);
	}

	private void sendMessageDelayed(int what, long delay) {
		sendMessageWithArgs(what, delay, 0, null);
	}

	private void sendMessageWithArgs(int what, long delay, int arg1, Object obj) {
		sendMessage(what, delay, arg1, obj, true);
	}

	/**
	 * Every message is posted through here, and does nothing once destroy has cleared handler.
	 * With removePrevious set, an earlier pending message of the same code is dropped, so only the
	 * newest request of that kind runs.
	 */
	private void sendMessage(int what, long delay, int arg1, Object obj, boolean removePrevious) {
		if (handler == null) {
			return;
		}
		if (removePrevious) {
			handler.removeMessages(what);
		}
		Message message = handler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.obj = obj;
		handler.sendMessageDelayed(message, delay);
	}

	public float getDistanceForArrivedWayPoint() {
		return arrivedWayPointDistance;
	}

	public void setDistanceForArrivedWayPoint(float distance) {
		// Example: 20 becomes 50, 500 stays 500, and 1500 becomes 1000.
		if (distance < 50.0F) {
			distance = 50.0F;
		}
		arrivedWayPointDistance = distance > 1000.0F ? 1000.0F : distance;
	}

	public void setAllowingClientChooseRouteEnable(boolean enable) {
		allowClientChooseRoute = enable;
	}

	public void setMultipleRouteNaviMode(boolean multipleRouteMode) {
		// Applied to AMapNavi at once, and also passed to the navigation page by startNavi.
		this.multipleRouteMode = multipleRouteMode;
		if (navi != null) {
			navi.setMultipleRouteNaviMode(this.multipleRouteMode);
		}
	}

	public void setOnlineCarHailingPlanRouteEnable(boolean enable) {
		this.onlineCarHailingPlanRoute = enable;
	}

	public void updateInfoWindow(float distance, long time, float cost) {
		// infoWindow exists only after the map has asked getInfoWindow for it, so earlier calls
		// only show the car marker's window.
		if (infoWindow != null) {
			infoWindow.updateInfo(distance, time, cost);
		}
		if (routeOverlay != null && routeOverlay.g() != null) {
			routeOverlay.g().showInfoWindow();
		}
	}

	/**
	 * One object serves as the navigation session listener, the overlay listener, the uploader
	 * listener and the default info-window adapter, as wired in init. Its callbacks read and write
	 * the manager's fields directly.
	 */
	class RouteManagerListener implements tt, ud, up.a, AMap.ImageInfoWindowAdapter {

		final String logTag = "DriverRouteManager$MyDriverRouteManagerListener";

		@Override
		public void a() {
			// From now on onRouteRefresh stops moving navStartTime, so the elapsed time keeps
			// counting from the first route of this navigation.
			naviStarted = true;
		}

		@Override
		public void a(int routeId) {
			tz.a(LOG_TAG, logTag, "onSelectRouteId", "routeid:" + routeId);
		}

		@Override
		public void b(int routeId) {
			tz.a(LOG_TAG, logTag, "onChangeNaviPath", "routeid:" + routeId);
		}

		@Override
		public void b() {
			try {
				// Only works when a map and overlay exist. New light data replaces the stored
				// lights and replaces a pending position upload with a throttled track push.
				if (map != null && routeOverlay != null) {
					AMapNaviPath naviPath = navi.getNaviPath();
					List<tp> lightInfos = new ArrayList<>();
					tv.a(naviPath, new ArrayList<LatLng>(), lightInfos);

					//交通状态发生变化，替换最新的路线红绿灯信息
					if (lightInfos.size() > 0 && routeData != null) {
						routeData.c(lightInfos);
						handler.removeMessages(MSG_UPLOAD_POSITION);
						sendMessageDelayed(MSG_PUSH_TRACK, 0);

						if (routeOverlay != null) {
							routeOverlay.a(lightInfos);
						}
					}
				}
			} catch (Throwable e) {
				tz.a(LOG_TAG, "MyDriverRouteManagerListener", "onTrafficStatusUpdate", "", e);
				qm.c(e, getClass().getSimpleName(), "onTrafficStatusUpdate");
			}
		}

		@Override
		public void a(AMapNaviLocation aMapNaviLocation) {
			try {
				// Each navigation fix is sent through uploadPosition, which throttles it to the
				// current interval.
				if (orderState == 0) {
					return;
				}
				//模拟导航、真实导航
				naviLocation = new LatLng(aMapNaviLocation.getCoord().getLatitude(), aMapNaviLocation.getCoord().getLongitude());
				uploadPosition(aMapNaviLocation.getBearing(), naviLocation);

				//拼车单离开已到达的途经点一定距离后，检查途经点状态
				if (orderType == 1 && wayPointManager != null && wayPointManager.c() > 0
						&& arrivedWayPoint != null) {
					float distance = AMapUtils.calculateLineDistance
							(arrivedWayPoint.getPosition(), naviLocation);
					if (distance >= arrivedWayPointDistance) {
						StringBuilder comment = new StringBuilder();
						comment.append("与途经点");
						comment.append(arrivedWayPoint.getPosition().toString());
						comment.append("！距离");
						comment.append(distance);
						comment.append("米");

						if (wayPointManager.b(arrivedWayPoint)) {
							//司机没有到达或者移除途经点，重新算路
							arrivedWayPoint.c(false);
							sendMessageDelayed(MSG_RECALCULATE_ROUTE, 100);
							tz.b(LOG_TAG, logTag, "onLocationChange",
									comment.append(", 司机没有到达或者移除途经点")
											.append(", 触发重新算路").toString());
						} else {
							arrivedWayPoint = null;
							tz.b(LOG_TAG, logTag, "onLocationChange",
									comment.append("，移除途径点。").toString());
						}
					}
				}
			} catch (Throwable e) {
				tz.a(LOG_TAG, logTag, "onLocationChange", "", e);
			}
			// Each navigation fix pushes the re-enable back by 30 seconds. Example: fixes every
			// second keep network fixes off, and they come back 30 s after the last one.
			if (handler != null) {
				//导航定位期间停止使用网络定位点，30秒无导航定位后恢复
				handler.removeMessages(MSG_ENABLE_NETWORK_LOCATION);
				sendMessageDelayed(MSG_DISABLE_NETWORK_LOCATION, 0);
				handler.sendEmptyMessageDelayed(MSG_ENABLE_NETWORK_LOCATION, 30 * 1000);
			}
		}

		@Override
		public void c() {
			try {
				StringBuilder details = new StringBuilder();
				details.append("模拟导航到达 ");
				// Both arrival callbacks set arrived, then report pickup arrival in state 1 or
				// destination arrival in state 3. Other states only set the flag.
				arrived = true;
				if (orderState == 1) { //乘客上车点
					details.append("乘客上车点");
					if (callback != null) {
						callback.onArrivePickUpPosition();
					}
				} else if (orderState == 3) {
					details.append("乘客目的地");
					if (callback != null) {
						callback.onArriveDestination();
					}
				}

				tz.b(LOG_TAG, logTag, "onEndEmulatorNavi", details.toString());
			} catch (Throwable e) {
				tz.a(LOG_TAG, logTag, "onEndEmulatorNavi", "", e);
				qm.c(e, getClass().getSimpleName(), "onEndEmulatorNavi");
			}
		}

		@Override
		public void d() {
			try {
				arrived = true;
				StringBuilder details = new StringBuilder();
				details.append("导航到达 ");
				if (orderState == 1) { //乘客上车点
					details.append("乘客上车点");
					if (callback != null) {
						callback.onArrivePickUpPosition();
					}
				} else if (orderState == 3) {
					details.append("乘客目的地");
					if (callback != null) {
						callback.onArriveDestination();
					}
				}

				tz.b(LOG_TAG, logTag, "onArriveDestination", details.toString());
			} catch (Throwable e) {
				qm.c(e, getClass().getSimpleName(), "onArriveDestination");
			}
		}

		@Override
		public void a(AMapCalcRouteResult result) {
			if (result != null) {
				// Result type 200 triggers a new calculation and reports 3006 instead of the
				// failure callbacks.
				if (result.getCalcRouteType() == 200) {
					sendMessageDelayed(MSG_CALCULATE_ROUTE, 0);
					reportError(3006);
					return;
				}
				tz.c(LOG_TAG, logTag, "onCalculateRouteFailure",
						"算路失败！！！errorCode: " + result.getErrorCode());
				if (callback != null) {
					try {
						callback.onError(1001,
								SCTXConfig.getErrorDetail(1001) + result.getErrorCode() + "]");
						callback.onCalculateRouteFailure();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void c(int index) {
			if (wayPointManager != null) {
				// The way point comes from wayPointManager.f(), not from the index argument.
				// arrivedWayPoint keeps the first arrival until the distance check or a new
				// calculation clears it.
				tr wayPoint = wayPointManager.f();
				if (wayPoint != null) {
					try {
						tz.c(LOG_TAG, logTag, "onArrivedWayPoint", "到达途径点, latlng: " + wayPoint.getPosition().toString());
						if (arrivedWayPoint == null) {
							arrivedWayPoint = wayPoint;
						}
						// Only ordinary orders mark the way point with c(true) here. For type 1
						// the distance check later clears that flag when it triggers a
						// recalculation.
						if (orderType == 0) {
							wayPoint.c(true);
						}

						if (routeOverlay != null) {
							//更新途经点覆盖物
							routeOverlay.c(wayPointManager.b());
						}
					} catch (Throwable e) {
						tz.a(LOG_TAG, "DriverRouteManager", "onArrivedWayPoint", "", e);
					}

					if (callback != null) {
						callback.onArriveWayPoint(wayPoint);
					}
				}
			}
		}

		@Override
		public void a(NaviInfo naviInfo) {
			try {
				// The whole-path totals go to lastWayPoint too, since the final point is the end
				// of the path.
				remainingDistance = naviInfo.getPathRetainDistance();
				remainingTime = naviInfo.getPathRetainTime();

				routeData.c(remainingDistance);
				routeData.d(remainingTime);

				if (lastWayPoint != null) {
					lastWayPoint.c(remainingDistance);
					lastWayPoint.b(remainingTime);
				}

				if (wayPointManager != null && wayPointManager.c() > 0) {
					int curStepIndex = naviInfo.getCurStep();
					int stepLeftTime = naviInfo.getCurStepRetainTime();
					int stepLeftDistance = naviInfo.getCurStepRetainDistance();
					// For type 1 this replaces the remaining values with those of the next way
					// point. The callback below then gets the path distance first and the
					// next-way-point values last.
					updateRouteProgress(curStepIndex, stepLeftTime, stepLeftDistance);
				}

				if (callback != null) {
					try {
						callback.onRouteStatusChange(naviInfo.getPathRetainDistance(),
								System.currentTimeMillis() - navStartTime,
								remainingDistance, remainingTime);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				if (routeOverlay != null) {
					if (infoWindow != null) {
						//更新气泡信息面板
						infoWindow.updateInfo(remainingDistance, (long) (remainingTime / 60.0), 0.0f);
					}

					BasePointOverlay driverOverlay = routeOverlay.g();
					if (driverOverlay != null) {
						driverOverlay.showInfoWindow();
					}
				}
			} catch (Throwable e) {
				qm.c(e, getClass().getSimpleName(), "onNaviInfoUpdate");
			}
		}

		@Override
		public void a(int[] wayPointIndexes) {
			try {
				tz.b(LOG_TAG, logTag, "onCalculateRouteSuccess", "算路成功");

				// The car position is cleared so drawRoutes places the car on the start of the new
				// route.
				DriverRouteManager.this.wayPointIndexes = wayPointIndexes;
				if (routeData != null) {
					routeData.a((LatLng) null);//清空车点位置
				}

				List<NaviPathInfo> naviPathInfos = tv.a(navi);

				if (callback != null) {
					if (naviPathInfos != null) {
						//由开发者决定是否等待选路
						routeSelectPending = callback.onSelectRoute(naviPathInfos);
						if (naviPathInfos.size() == 1) {
							//只有一条路线，无需选路
							routeSelectPending = false;
						}
					}
					callback.onCalculateRouteSuccess(DriverRouteManager.this.wayPointIndexes);
				}

				// Navigation starts only when no route choice is pending and the order is not in
				// state 2.
				if (!routeSelectPending && orderState != 2 && navi != null) {
					//等待乘客状态下，不启动导航
					navi.startNavi(naviType);
					tz.b(LOG_TAG, logTag, "onCalculateRouteSuccess", "算路成功, 不是等客状态，直接开始导航");
				}
			} catch (Throwable e) {
				qm.c(e, getClass().getSimpleName(), "onCalculateRouteSuccess");
			}
		}

		@Override
		public void b(AMapCalcRouteResult result) {
			// Reports 3009 for result type 1 and 3005 for type 200, and only while client route
			// choice is allowed.
			if (allowClientChooseRoute) {
				if (result.getCalcRouteType() == 1) {
					tz.b(LOG_TAG, logTag, "onCalculateRouteSuccess2", "选路状态下，偏航重算，将信息推送给乘客端");
					reportError(3009);
				} else if (result.getCalcRouteType() == 200) {
					reportError(3005);
				}
			}
		}

		@Override
		public void a(NaviPath[] paths) {
			tz.a(LOG_TAG, logTag, "updateBackupPath", "备选路线更新");
			// Backup routes are only uploaded in state 3 with client route choice allowed.
			if (orderState != 3 || !allowClientChooseRoute) {
				tz.a(LOG_TAG, logTag, "updateBackupPath", "非行中或者不允许乘客选路，不需要上传备选路线");
				return;
			}
			if (handler != null && routeData != null) {
				AMapNaviPath naviPath = navi.getNaviPath();
				if (naviPath == null) {
					return;
				}

				List<NaviLatLng> wayPoints = naviPath.getWayPoint();
				if (wayPoints != null && wayPoints.size() > 0) {//有途经点时不上传备选路线
					routeData.d(new ArrayList<tn>());
					return;
				}

				// Built from the main path and the alternatives. The track upload follows 201 ms
				// later and replaces any pending position-only upload.
				List<tn> backRoutes = tv.a(naviPath, paths);

				routeData.d(backRoutes);
				handler.removeMessages(MSG_UPLOAD_POSITION);
				sendMessageDelayed(MSG_UPDATE_TRACK, 201);
			}
		}

		@Override
		public void e() {
			if (handler != null) {
				// A path change drops all queued uploads for the old route and asks for a redraw
				// 200 ms later. Several changes in a row collapse into one redraw.
				handler.removeMessages(MSG_UPDATE_TRACK);
				handler.removeMessages(MSG_PUSH_TRACK);
				handler.removeMessages(MSG_UPLOAD_POSITION);
				sendMessageDelayed(MSG_ROUTE_CHANGED, 200);
			}
		}

		@Override
		public void a(boolean isWeak) {
			// Only a weak signal is reported, as code 4001 with a fresh UUID; recovery sends
			// nothing.
			if (isWeak) {
				tz.b(LOG_TAG, logTag, "onGpsSignalWeak", "司机端，GPS信号弱");
				if (uploader != null) {
					String weakGpsNotice = vd.a(UUID.randomUUID().toString(), 0, 4001, SCTXConfig.getErrorDetail(4001));
					uploader.b(weakGpsNotice, 0);
				}
			}
		}

		@Override
		public void a(Object obj, int type, int code, String message) {

			// Sends each uploader result to its handler by type. Types not listed here are
			// ignored.
			if (type == 20004) {
				//途经点推送
				handleWayPointPush(obj, code, message);
			} else if (type == 20008) {
				//选择路线信息
				processSelectRouteInfo(obj);
			} else if (type == 20013) {
				//绑定路线信息
				handleRouteBind(obj, code, message);
			} else if (type == 20007 || type == 20002) {
				handleUploadResult(obj, type, code, message);
			} else if (type == 20019) {
				//乘客点数据
				handleUserLocation(obj, code, message);
			}
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// One SCTXInfoWindow is built on first use and then returned for every marker.
			if (infoWindow == null) {
				infoWindow = new SCTXInfoWindow(context);
			}
			return infoWindow;
		}

		@Override
		public long getInfoWindowUpdateTime() {
			return 0;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public void a(tn backupRoutePath) {
			if (backupRoutePath != null) {
				// Focusing a backup route selects it and, outside state 2, starts navigation. Both
				// timestamps reset, so uploadPosition uses the 3000 ms interval for the next
				// minute, counted from now.
				selectedRouteId = backupRoutePath.getRouteId();
				tv.a(navi, selectedRouteId);
				if (orderState != 2 && navi != null) {
					navi.startNavi(naviType);
					tz.b(LOG_TAG, "DriverRouteManager", "onFocusRoute",
							"选中路线，非等客状态，直接开启导航");

					lastRouteCalcTime = System.currentTimeMillis();
					lastUploadTime = lastRouteCalcTime;
				}
			}
		}

		@Override
		public void a(String event) {
			tz.a(LOG_TAG, "DriverRouteManager", "onPushEvent", "onPushEvent:" + event);
			boolean userVisible = options != null && options.isUserLocationVisible();
			if (!userVisible) {
				return;
			}
			// While the user location is shown, event "0_3" schedules a passenger query 30 seconds
			// later.
			if ("0_3".equals(event)) {
				sendMessageDelayed(MSG_QUERY_USER_INFO, 30 * 1000);
			}
		}

		@Override
		public void f() {
			tz.b(LOG_TAG, "DriverRouteManager", "onPushServerConnect", "push建立连接");
			pushConnected = true;
		}

		@Override
		public void g() {
			tz.b(LOG_TAG, "DriverRouteManager", "onPushServerDisConnect", "push断开连接");
			pushConnected = false;
		}
	}

	/**
	 * Page settings that startNavi copies onto AmapNaviParams. Hailing mode forces the strategy
	 * preference view off there.
	 */
	public static class NaviParams {
		boolean useInnerVoice = false;
		boolean needCalculateRoute = true;
		private boolean trafficEnable = false;//是否开启实时路况
		private boolean multipleRouteNaviMode = true;//多路线
		private boolean showRouteStrategyPreferenceView = true; //路线偏好按钮
		private boolean showExitNaviDialog = false; //退出界面时，是否显示退出导航对话框
		private boolean drawBackUpOverlay = true;//是否绘制备选路线

		public boolean isUseInnerVoice() {
			return useInnerVoice;
		}

		public void setUseInnerVoice(boolean useInnerVoice) {
			this.useInnerVoice = useInnerVoice;
		}

		public void setTrafficEnable(boolean trafficEnable) {
			this.trafficEnable = trafficEnable;
		}

		public boolean isTrafficEnable() {
			return trafficEnable;
		}

		public void setNeedCalculateRoute(boolean needCalculateRoute) {
			this.needCalculateRoute = needCalculateRoute;
		}

		public boolean isNeedCalculateRoute() {
			return needCalculateRoute;
		}

		public void setMultipleRouteNaviMode(boolean multipleRouteNaviMode) {
			this.multipleRouteNaviMode = multipleRouteNaviMode;
		}

		public boolean isMultipleRouteNaviMode() {
			return multipleRouteNaviMode;
		}

		public boolean isShowRouteStrategyPreferenceView() {
			return showRouteStrategyPreferenceView;
		}

		public void setShowRouteStrategyPreferenceView(boolean showRouteStrategyPreferenceView) {
			this.showRouteStrategyPreferenceView = showRouteStrategyPreferenceView;
		}

		public boolean isShowExitNaviDialog() {
			return showExitNaviDialog;
		}

		public void setShowExitNaviDialog(boolean showExitNaviDialog) {
			this.showExitNaviDialog = showExitNaviDialog;
		}

		public boolean isDrawBackUpOverlay() {
			return drawBackUpOverlay;
		}

		public void setDrawBackUpOverlay(boolean drawBackUpOverlay) {
			this.drawBackUpOverlay = drawBackUpOverlay;
		}
	}

	/**
	 * Called with type 0 from processSelectRouteInfo before the route switch is tried, and with
	 * the bind mode from handleRouteBind. Exceptions it throws are caught.
	 */
	public interface OnSelectRouteListener {
		/**
		 * @param selectRouteInfo 路线ID
		 * @param type            -> 0 : 代表乘客选路；1: 代表服务端绑定路线
		 */
		void onSelectRouteId(String selectRouteInfo, int type);
	}

	/**
	 * Methods may run on the handler thread, as from calculateRoute and drawRoutes, or on the
	 * thread that delivers navigation and uploader callbacks. onError also receives codes sent on
	 * success, such as 3007 and the code of a good upload result.
	 */
	public interface DriverRouteCallback {

		/**
		 * 算路回调
		 */
		void onCalculateRouteSuccess(int[] wayPointIndexes);

		/**
		 * 导航到达目的地
		 */
		void onArriveDestination();

		/**
		 * 算路失败
		 */
		void onCalculateRouteFailure();

		/**
		 * 路线状态改变回调
		 *
		 * @param pathRemainDistance 　路径剩余距离
		 * @param pathGoneDuration   　已用时
		 * @param totalDistance      　剩余距离
		 * @param retainTime         　剩余时间
		 */
		void onRouteStatusChange(float pathRemainDistance, long pathGoneDuration, float totalDistance,
								 long retainTime);

		/**
		 * 到达途经点时回调
		 *
		 * @param point 到达的途经点
		 */
		void onArriveWayPoint(WayPointInfo point);

		/**
		 * 发生错误时回调
		 *
		 * @param errorCode   错误code
		 * @param errorDetail 错误描述
		 */
		void onError(int errorCode, String errorDetail);

		/**
		 * 到达上车点时回调
		 */
		void onArrivePickUpPosition();

		/**
		 * 多路线算路成功后，由开发者选择路线
		 *
		 * @return true 表示等待选路，暂不开始导航
		 */
		boolean onSelectRoute(List<NaviPathInfo> naviPathInfos);
	}
}
