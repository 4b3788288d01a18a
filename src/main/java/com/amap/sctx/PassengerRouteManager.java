/*
 * Drives the passenger-side live route display for an order: callers set the order and its state,
 * and a background HandlerThread polls for route, driver position and traffic on a message loop
 * that reschedules itself. Each response arrives through RouteEventListener, is merged into the
 * shared routeData by processRouteResult and its helpers, then drawn through routeOverlay and
 * reported to PassengerRouteCallback. Order state gates the public setters: boarding point changes
 * only in state 1, destination and way point changes only in state 3, and orderType 1 orders can
 * change none of them. Requested point changes stay pending until the server echoes them or 120
 * seconds pass, while repeated failures or empty routes slow polling and switch to a fallback that
 * can use DriverPositionCallback. Polling sends nothing until setOrderProperty has stored a
 * non-empty order id, and destroy releases the thread, listeners and shared instance.
 */
package com.amap.sctx;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.col._3nst.qm;
import com.amap.api.col._3nst.tl;
import com.amap.api.col._3nst.tn;
import com.amap.api.col._3nst.to;
import com.amap.api.col._3nst.tp;
import com.amap.api.col._3nst.tr;
import com.amap.api.col._3nst.ts;
import com.amap.api.col._3nst.tx;
import com.amap.api.col._3nst.tz;
import com.amap.api.col._3nst.ua;
import com.amap.api.col._3nst.ud;
import com.amap.api.col._3nst.up;
import com.amap.api.col._3nst.uz;
import com.amap.api.col._3nst.vf;
import com.amap.api.col._3nst.vo;
import com.amap.api.col._3nst.vs;
import com.amap.api.col._3nst.vv;
import com.amap.api.col._3nst.wq;
import com.amap.api.col._3nst.ws;
import com.amap.api.col._3nst.ww;
import com.amap.api.col._3nst.wx;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.amap.sctx.ui.SCTXInfoWindow;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 乘客端实时路线管理类
 */
public class PassengerRouteManager {
    /**
     * Holds context.getApplicationContext(), or null when the constructor got a null context;
     * destroy sets it back to null.
     */
    private Context appContext;
    private AMap map;
    private RouteOverlayOptions overlayOptions;
    private ua routeOverlay;
    private PassengerSelectRouteManager selectRouteManager;
    private to routeData;
    private up requestManager;
    /**
     * State last passed to setOrderState; it stays 0 until then, and processRouteResult drops
     * every result while it is 0.
     */
    private int orderState;
    private String orderId = "";
    private LatLng startPoint, endPoint;
    private LatLng boardPoint;
    private RouteEventListener routeEventListener = null;
    /**
     * Count of consecutive failures or empty routes at which checkNeedDowngrade acts;
     * setDownmodeTryLimit clamps it to at least 0, and 0 turns the downgrade path off.
     */
    private int downmodeTryLimit = 10;
    /**
     * Delay in milliseconds before the next 1001 poll; volatile because caller-facing setters and
     * result handling write it while the refresh thread reads it when rescheduling.
     */
    private volatile int refreshInterval = DEFAULT_REFRESH_INTERVAL;
    /**
     * Counts results with an empty route while the state is 1 or 3; only resetRouteUpdate sets it
     * back to 0, when a server route replaces a locally planned one.
     */
    private int emptyRouteCount = 0;
    private tl pointManager;
    private SCTXInfoWindow infoWindow;
    /**
     * Shared instance handed out by getInstance; destroy clears it so the next getInstance builds
     * a new manager.
     */
    private static PassengerRouteManager instance;
    /**
     * Copied from OrderProperty; 1 selects the path that needs a UserInfo and rejects changes to
     * start, end and way points.
     */
    private int orderType = 0;
    private UserInfo userInfo;
    /** 调用方传入的最小刷新间隔时间 */
    private static int MIN_REFRESH_INTERVAL = 3000;
    /** 实时路线获取，默认的刷新间隔时间 */
    private static int DEFAULT_REFRESH_INTERVAL = 10000;
    /** 连续查询失败时的刷新时间 */
    private static int SLOW_REFRESH_INTERVAL = 60000;
    /** 司机位置不变及变更点位的超时时间 */
    private static int DRIVER_STILL_TIMEOUT = 120000;
    /**
     * Reused buffer for the local walking line, filled either with two points by drawStraightLine
     * or with a full path by handleWalkRouteResult.
     */
    private List<LatLng> walkRoutePoints;
    /**
     * Consecutive results with errorCode 2001; cleared by stopRequests and when a good result
     * follows 10 or more of them.
     */
    private int errorCount = 0;
    /**
     * Value from setServiceStartTime; when positive it takes priority over every other source in
     * getServiceTime.
     */
    private long serviceStartTime;
    private AMap.ImageInfoWindowAdapter infoWindowAdapter = null;

    /**
     * Baseline for every timestamp string here; they are compared through Long.parseLong or
     * Double.parseDouble, so any value stored in these fields must stay all digits.
     */
    private final String initTimeStamp = "19700101000000";
    /** 路线时间戳，在updateRouteOverlay中更新 */
    private String routeTimeStamp = initTimeStamp;
    /** 路况时间戳，在handleTrafficResult中更新 */
    private String trafficTimeStamp = initTimeStamp;
    /**
     * Taken from the traffic part of a result in updateTrafficInfo; requestRouteTrack sends it
     * instead of routeTimeStamp when it is numerically larger.
     */
    private String cachedTimeStamp = initTimeStamp;

    /**
     * Looper thread behind refreshHandler; polling, location uploads, walking route and point
     * change requests all run on it one after another.
     */
    private HandlerThread refreshThread;
    private tx locationClient;

    /**
     * Way points currently drawn; rebuilt in checkWayPointsUpdate or updateSharedUsers and handed
     * to a rebuilt overlay in setMap.
     */
    private List<tr> wayPointList = new ArrayList<>();
    private LatLng currentLocation;
    private PassengerRouteCallback routeCallback;
    private Handler refreshHandler;
    /**
     * Latest list from setWayPoints waiting for requestSelectRouteUpdate; null there means every
     * way point should be cleared.
     */
    private List<LatLng> pendingWayPoints = new ArrayList<>();
    /**
     * Time a way point change was sent, or -1 when none is pending; endChangeTime and
     * startChangeTime keep the same rule for destination and boarding point.
     */
    private long wayPointChangeTime = -1L;
    private long endChangeTime = -1L;
    private long startChangeTime = -1L;
    /** push中, 路线是否更新过 */
    private boolean routeUpdated;
    /** 司机位置的更新时间 */
    private long driverPositionUpdateTimestamp;
    /**
     * Last location queued for upload; its time spaces later uploads by MIN_REFRESH_INTERVAL.
     */
    private Inner_3dMap_location lastUploadLocation;
    private boolean walkRouteEnabled;
    /**
     * Runs for every location update: stores it as currentLocation, passes it to the overlay, may
     * queue an upload and may queue a walking route request.
     */
    private tx.a locationListener = new tx.a() {
        // Wall-clock time of the last walking route request; it starts at 0, so the first
        // qualifying update always sends one.
        long lastSendTime;

        @Override
        public void a(Inner_3dMap_location location) {
            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            if(routeOverlay != null) {
                routeOverlay.d(currentLocation);
            }
            // Uploads need the option enabled, state 1 or 2 and an accuracy of at most 200; an
            // update with accuracy 250 is still stored and drawn but never uploaded.
            boolean uploadEnable = overlayOptions!= null && overlayOptions.isUserLocationUploadEnable();
            uploadEnable = uploadEnable && (orderState == 1 || orderState == 2)
                    && location.getAccuracy() <= 200;
            if(uploadEnable) {
                // Spacing uses the updates' own times: with MIN_REFRESH_INTERVAL at 3000, updates
                // at 0, 2000 and 3500 ms upload the first and the third only.
                if(lastUploadLocation == null ||
                        location.getTime() - lastUploadLocation.getTime() >= MIN_REFRESH_INTERVAL) {
                    sendDelayedMessage(1006, 0, location);
                    lastUploadLocation = location;
                }
            }
            if(orderState == 0) {
                return;
            }
            // Walking routes are requested only when enabled, with a known boarding point, and
            // before boarding, that is in states 1 and 2.
            if(!walkRouteEnabled || startPoint == null || orderState > 2) {
                return;
            }
            // At most one walking route request per 60 seconds; message 1005 runs requestRoute on
            // the refresh thread 100 ms later.
            if(startPoint != null && System.currentTimeMillis() - lastSendTime > 60 * 1000) {
                sendDelayedMessage(1005, 100);
                lastSendTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Gap in milliseconds between the last two driver timestamps read from results, passed to the
     * overlay by drawRoutes; it is 10000 until a result carries a driver timestamp.
     */
    private int driverPositionDelta = 10000;

    /**
     * 构造实时路线管理类
     * @param context
     * @param map
     * @param options 路线管理配置，为空时使用默认配置
     */
    public PassengerRouteManager(Context context, AMap map, RouteOverlayOptions options) {
        // The refresh thread is started before requestManager and selectRouteManager are created,
        // and routeEventListener exists before it is registered with requestManager.
        tz.b("sctx_passenger", "PassengerRouteManager", "<init>", "构造PassengerRouteManager");
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        this.map = map;

        if (options == null) {
            overlayOptions = new RouteOverlayOptions();
        } else {
            overlayOptions = options;
        }
        initRefreshThread();

        routeEventListener = new RouteEventListener();
        requestManager = new up(appContext);
        requestManager.a(context, this);
        requestManager.a(routeEventListener);

        if (routeData == null) {
            routeData = new to();
        }

        pointManager = new tl();
        MyPassengerSelectRouteManagerListener passengerSelectRouteListener = new MyPassengerSelectRouteManagerListener();
        // The select manager shares this manager's requestManager and options and reports back
        // through MyPassengerSelectRouteManagerListener.
        selectRouteManager = new PassengerSelectRouteManager(this, appContext, requestManager, overlayOptions, passengerSelectRouteListener);
    }

    public PassengerSelectRouteManager getPassengerSelectRouteManager() {
        return selectRouteManager;
    }

    private void initRefreshThread() {
        try {
            // All handled messages run on this thread; if creating it throws, refreshHandler stays
            // null and sendDelayedMessage drops every message without notice.
            refreshThread = new HandlerThread("PassengerRefreshThread");
            refreshThread.start();
            refreshHandler = new Handler(refreshThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // 1001 polls and reschedules itself, 1003 sends pending point changes, 1005
                    // requests a walking route, and 1006 uploads the location carried in msg.obj.
                    switch (msg.what) {
                        case 1001:
                            refreshDriverPosition();
                            break;
                        case 1003:
                            requestSelectRouteUpdate();
                            break;
                        case 1005:
                            requestRoute();
                            break;
                        case 1006:
                            uploadUserLocation(orderId, (Inner_3dMap_location) msg.obj);
                            break;
                        default:
                            break;
                    }
                }
            };
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static PassengerRouteManager getInstance(Context context, AMap map, RouteOverlayOptions options) {
        // Later calls return the existing instance and ignore their arguments until destroy clears
        // it.
        if (instance == null) {
            instance = new PassengerRouteManager(context, map, options);
        }
        return instance;
    }

    /**
     * 设置订单信息，订单ID，必填，其他为选填
     * @param property 订单的相关参数
     * @throws AMapException
     */
    public void setOrderProperty(OrderProperty property) throws AMapException {
        // With no points passed, an orderType 0 property throws because the boarding point is
        // null; only orderType 1 with a complete UserInfo gets through.
        tz.b("sctx_passenger", "PassengerRouteManager", "setOrderProperty3", "设置订单信息");
        setOrderProperty(property, null, null);
    }

    /**
     * 设置订单信息，订单ID，必填
     * @param property 订单的相关参数
     * @param start 出发点，非拼车单时必填
     * @param end   目的地，非必填
     * @throws AMapException
     */
    public void setOrderProperty(OrderProperty property, LatLng start, LatLng end) throws AMapException {
        // A null property returns silently, unlike an empty order id, which throws.
        if (property == null) {
            return;
        }
        orderId = property.getOrderId();
        // orderId is assigned before this check, so a rejected value stays in the field after the
        // throw.
        if (ww.d(orderId)) {
            tz.c("sctx_passenger", "PassengerRouteManager", "setOrderProperty", "订单ID为空");
            throw new AMapException("订单ID设置有误");
        }
        orderType = property.getOrderType();

        // AMapException from validation is rethrown to the caller; any other Throwable is logged
        // and swallowed, leaving setup partly done.
        try {
            tz.b("sctx_passenger", "PassengerRouteManager", "setOrderProperty", "设置订单信息， 订单ID: " + property.getOrderId());
            if(selectRouteManager != null) {
                selectRouteManager.setOrderInfo(property, start, end);
            }
            if(routeData != null) {
                routeData.e(orderType);
            }

            // For orderType 1 the user's own start and end replace the arguments, so points passed
            // by the caller are ignored; an absent user, empty user id or null user start throws.
            if (orderType == 1) {
                UserInfo tmpUserInfo = property.getUserInfo();
                if(tmpUserInfo != null && !TextUtils.isEmpty(tmpUserInfo.getUserId())
                        && tmpUserInfo.getStartPoint() != null) {
                    userInfo = tmpUserInfo;
                    start = tmpUserInfo.getStartPoint();
                    end = tmpUserInfo.getEndPoint();
                } else {
                    String msg = "";
                    if(tmpUserInfo == null) {
                        msg = "用户信息为空！";
                    } else if(TextUtils.isEmpty(tmpUserInfo.getUserId())) {
                        msg = "用户ID为空！";
                    } else if(tmpUserInfo.getStartPoint() == null) {
                        msg = "用户起点为空！";
                    }
                    tz.c("sctx_passenger", "PassengerRouteManager", "setOrderProperty", "用户信息不正确, " + msg);
                    throw new AMapException("请检查是否正确设置用户信息");
                }
            } else {
                if(start == null) {
                    tz.c("sctx_passenger", "PassengerRouteManager", "setOrderProperty", "上车点为空");
                    throw new AMapException("上车点为空");
                }
            }
            // startLocationListening does nothing when a client already exists, so repeated calls
            // register the listener once.
            startLocationListening();
            initOrderProperty(property, null, start, end);
        } catch (AMapException e) {
            throw e;
        } catch (Throwable th) {
            tz.a("sctx_passenger", "PassengerRouteManager", "setOrderProperty", "", th);
        }
    }

    /**
     * 设置订单信息
     * @param orderId 订单的id
     * @param boardPoint 上车点的位置
     * @param start 起点的位置
     * @param end  目的地的位置
     * @throws AMapException
     */
    public void setOrderProperty(String orderId, LatLng boardPoint, LatLng start, LatLng end) throws AMapException {
        tz.c("sctx_passenger", "PassengerRouteManager", "setOrderProperty2", "设置订单信息, 不推荐的方法。");
        initOrderProperty(new OrderProperty(0, orderId), boardPoint, start, end);
    }

    private void initOrderProperty(OrderProperty property, LatLng boardPoint, LatLng start, LatLng end) throws AMapException {
        // boardPoint is set only through the four-argument overload; the OrderProperty path passes
        // null.
        orderId = property.getOrderId();
        this.boardPoint = boardPoint;
        startPoint = start;
        endPoint = end;

        // The four-argument overload reaches the manager only through this check, so an empty id
        // throws here too.
        if (TextUtils.isEmpty(orderId)) {
            tz.c("sctx_passenger", "PassengerRouteManager", "initOrderProperty", "初始化订单信息出错， 订单ID为空！！！");
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }

        try {
            // requestManager receives the property and order id before the overlay is created;
            // exceptions from either step are logged, not thrown.
            if (requestManager != null) {
                requestManager.a(property);
                requestManager.a(orderId, 0);
            }
            tz.b("sctx_passenger", "PassengerRouteManager", "initOrderProperty", "初始化订单信息， orderId: " + orderId);
            initOverlays();
        } catch (Throwable e) {
            tz.a("sctx_passenger", "PassengerRouteManager", "initOrderProperty", "初始化订单信息异常", e);
            e.printStackTrace();
        }
    }

    /**
     * 设置乘客订单状态: 1:等待司机接单; 2:司机到达乘客等待位置; 3:乘客上车; 4:订单完成; 5:切换到司机位置刷新
     * @param state 当前乘客的状态信息
     */
    public void setOrderState(final int state) {
        // State is stored and forwarded to selectRouteManager before the per-state handler runs,
        // so the handlers and the refresh thread read the new value.
        orderState = state;
        if(selectRouteManager != null) {
            selectRouteManager.setOrderState(orderState);
        }
        tz.b("sctx_passenger", "PassengerRouteManager", "setOrderState", "修改订单状态: " + state);

        try {
            // Any other value, including 0, only stores the state and schedules nothing.
            switch (orderState) {
                case 1:
                    onWaitingDriver();
                    break;
                case 2:
                    onDriverArrived();
                    break;
                case 3:
                    onPassengerOnBoard();
                    break;
                case 4:
                    onOrderFinished();
                    break;
                case 5:
                    scheduleRouteRefresh();
                    break;
                default:
                    break;
            }
        } catch (Throwable th) {
            tz.a("sctx_passenger", "PassengerRouteManager", "setOrderState", "", th);
        }
    }

    /**
     * 订单结束
     */
    private void onOrderFinished() {
        // Location updates stop and requestManager.a() runs before the overlay is given the final
        // state and zoomed to span with auto zoom switched off.
        stopLocationListening();
        if (requestManager != null) {
            requestManager.a();
        }

        routeData.b(orderState);

        if (routeOverlay != null) {
            routeOverlay.c(orderState);
            routeOverlay.m();
            routeOverlay.e(false);
            routeOverlay.s();
        }
    }

    /**
     * 乘客已上车
     */
    private void onPassengerOnBoard() {
        // A queued walking route request is dropped, since walking routes are drawn only up to
        // state 2; polling then restarts at MIN_REFRESH_INTERVAL until the next route update
        // restores the configured interval.
        if (refreshHandler != null) {
            refreshHandler.removeMessages(1005);
        }

        if (routeOverlay != null) {
            //清空本地的步行路线
            routeOverlay.j();
        }
        stopRequests();
        scheduleRouteRefresh();
        // Runs before routeData.b(orderState) below, so saveServiceStartTime compares
        // routeData.h() with the new state before this handler passes it to routeData.
        saveServiceStartTime(orderState);

        refreshOnNextRoute = true;
        refreshInterval = MIN_REFRESH_INTERVAL;
        routeData.b(orderState);
    }

    /**
     * 司机到达乘客位置，开始等待
     */
    private void onDriverArrived() {
        // Unlike states 1 and 3, this keeps the current interval and error count and only queues
        // an immediate poll.
        if (routeOverlay != null) {
            routeOverlay.l();
        }
        if (routeData != null) {
            routeData.g();
        }
        scheduleRouteRefresh();
    }

    /**
     * 等待司机接单
     */
    private void onWaitingDriver() {
        // stopRequests also clears errorCount, so a 60000 ms interval left by earlier failures is
        // replaced by MIN_REFRESH_INTERVAL; refreshOnNextRoute lets processRouteResult restore the
        // configured interval after the first route update.
        routeData.b(orderState);
        stopRequests();
        scheduleRouteRefresh();
        refreshOnNextRoute = true;
        refreshInterval = MIN_REFRESH_INTERVAL;
    }

    /**
     * 修改当前地图，适用于地图对象重建的场景
     * @param map
     */
    public void setMap(AMap map) {
        //地图相同不处理
        if (this.map == map) return;

        //清空旧的路线相关的数据
        if (routeOverlay != null) {
            // The old overlay is released before the new map is stored; with a null new map no
            // overlay exists until setMap is called again with a map.
            routeOverlay.t();
            routeOverlay = null;
        }

        this.map = map;
        if (this.map != null) {
            //配置了InfoWindowAdapter时使用配置的InfoWindowAdapter
            if (overlayOptions != null && overlayOptions.getInfoWindowAdapter() != null) {
                this.map.setInfoWindowAdapter(overlayOptions.getInfoWindowAdapter());
            } else {
                if (this.infoWindowAdapter == null) {
                    this.infoWindowAdapter = new RouteInfoWindowAdapter();
                }
                this.map.setInfoWindowAdapter(this.infoWindowAdapter);
            }

            //重建路线规划管理本地的overlay对象
            routeOverlay = new ua(appContext, this.map, overlayOptions, startPoint, endPoint, routeEventListener, true);

            //状态为2时清空路线点
            if (orderState == 2) {
                routeData.a(new ArrayList<LatLng>());
            }
            routeOverlay.a(routeData, true, false, false);
            routeOverlay.c(wayPointList);
            BasePointOverlay pointOverlay = routeOverlay.g();
            if (pointOverlay != null) {
                pointOverlay.showInfoWindow();
            }
            // A walking route is re-requested for the new map only before boarding; the early
            // return is harmless because this is the last step.
            if (walkRouteEnabled) {
                if (startPoint == null || orderState > 2) {
                    return;
                }
                sendDelayedMessage(1005, 100);
            }
        }
    }

    /**
     * synchronized like the two request builders that read shared fields; the request runs 100 ms
     * later on the refresh thread, and a second call within that time replaces the first, so only
     * the latest list is sent.
     */
    public synchronized void setWayPoints(List<LatLng> wayPoints) {
        tz.b("sctx_passenger", "PassengerRouteManager", "setWayPoints", "变更途经点");
        if (orderType == 1) {
            tz.c("sctx_passenger", "PassengerRouteManager",
                    "setWayPoints", "拼车单修改途径点无效");
            return;
        }

        if (orderState != 3) {
            tz.c("sctx_passenger", "PassengerRouteManager", "setWayPoints", "未上车修改途径点无效");
            return;
        }
        pendingWayPoints = wayPoints;
        sendDelayedMessage(1003, 100);
    }

    public void setEndPosition(LatLng point) {
        // 拼车单不允许修改目的地
        if (orderType == 1) {
            tz.c("sctx_passenger", "PassengerRouteManager", "setEndPosition", "拼车单不允许更改终点！！");
            return;
        }
        // 非拼车单，只有上车后允许更改终点
        if(orderState != 3) {
            tz.c("sctx_passenger", "PassengerRouteManager", "setEndPosition", "乘客未上车不允许更改终点！！");
            return;
        }
        if(point == null) {
            tz.c("sctx_passenger", "PassengerRouteManager", "setEndPosition", "终点为空，无法进行更改！！");
            return;
        }
        tz.b("sctx_passenger", "PassengerRouteManager", "setEndPosition", "设置终点：" + point.toString());
        // The new end is staged in pointManager; requestSelectRouteUpdate compares it with
        // endPoint and only a different value starts a destination change.
        if (pointManager != null) {
            pointManager.b(point);
            sendDelayedMessage(1003, 100);
        }
    }

    public void setStartPosition(LatLng point) {
        // 拼车单不允许修改上车点
        if (orderType == 1) {
            tz.c("sctx_passenger", "PassengerRouteManager", "setStartPosition", "拼车单无法变更上车点！！！");
            return;
        }

        // 仅在订单状态为1时，允许变更上车点
        if (orderState != 1) {
            tz.c("sctx_passenger", "PassengerRouteManager", "setStartPosition",
                    "当前状态为：" + orderState + ", 无法变更上车点！！");
            return;
        }
        if(point == null) {
            tz.c("sctx_passenger", "PassengerRouteManager", "setStartPosition", "上车点为空，无法变更上车点！！");
            return;
        }
        tz.b("sctx_passenger", "PassengerRouteManager", "setStartPosition", "变更上车点：" + point.toString());
        // The new start is staged in pointManager; requestSelectRouteUpdate compares it with
        // startPoint and only a different value starts a boarding point change.
        if (pointManager != null) {
            pointManager.a(point);
            sendDelayedMessage(1003, 100);
        }
    }

    private void requestRoute() {
        // Uses currentLocation from the location listener, which is still null if no location
        // update has arrived yet.
        if (requestManager != null) {
            requestManager.a(currentLocation, startPoint, false);
        }
    }

    private void stopRequests() {
        // Clears errorCount together with requestManager.b(), so failure counting restarts from
        // zero.
        errorCount = 0;
        if (requestManager != null) {
            requestManager.b();
        }
    }

    private void startLocationListening() {
        // The client is created once; later calls do nothing while locationClient is non-null,
        // including after stopLocationListening, which unregisters but keeps the field.
        if(locationClient == null) {
            locationClient = tx.a(appContext);
            if(locationClient != null) {
                locationClient.a(locationListener);
                locationClient.a();
            }
        }
    }

    private void stopLocationListening() {
        if (locationClient != null) {
            locationClient.b(locationListener);
            locationClient.b();
        }
    }

    /**
     * 开始刷新路线
     */
    void scheduleRouteRefresh() {
        // Replaces any pending 1001 message with one due now, so the poll loop restarts at once
        // and then follows whatever refreshInterval is in effect.
        sendDelayedMessage(1001 ,0);
    }

    /**
     * 设置回调
     * @param listener
     */
    public void setPassengerOverlayRouteCallback(PassengerRouteCallback listener) {
        this.routeCallback = listener;
    }

    /* 初始化overlay */
    private void initOverlays() {
        try {
            // Without a map nothing is created, yet the interval below is still read from the
            // options; an existing overlay is reused and only has its start and end moved.
            if (map != null) {
                if (routeOverlay == null) {
                    /* 创建实时路线规划管理对象 */
                    routeOverlay = new ua(appContext, map, overlayOptions, startPoint, endPoint, routeEventListener, false);
                } else {
                    /* 更新实时路线规划的起点 */
                    routeOverlay.a(startPoint);
                    /* 更新实时路线规划的终点 */
                    routeOverlay.b(endPoint);
                }

                if (overlayOptions != null && overlayOptions.getInfoWindowAdapter() != null) {
                    this.map.setInfoWindowAdapter(overlayOptions.getInfoWindowAdapter());
                } else {
                    if (this.infoWindowAdapter == null) {
                        this.infoWindowAdapter = new RouteInfoWindowAdapter();
                    }
                    this.map.setInfoWindowAdapter(this.infoWindowAdapter);
                }
            }

            // Only a positive configured interval replaces the current one; 0 or a negative value
            // keeps DEFAULT_REFRESH_INTERVAL or a value set earlier.
            if (overlayOptions.getIntervalRefreshDriverPosition() > 0) {
                refreshInterval = overlayOptions.getIntervalRefreshDriverPosition();
            }
        } catch (Throwable ex) {
            tz.a("sctx_passenger", "PassengerRouteManager", "init", "init出错！！", ex);
            qm.c(ex, getClass().getSimpleName(), "init");
        }
    }

    /**
     * 请求路线信息，封装线路请求的参数类
     */
    private synchronized void requestRouteTrack() {
        try {
            // No request is built without an order id, which is why polling before
            // setOrderProperty sends nothing.
            if (requestManager == null || TextUtils.isEmpty(orderId)) {
                return;
            }

            // The route timestamp sent is the larger of routeTimeStamp and cachedTimeStamp, empty
            // values counting as initTimeStamp; for example 10 and 12 send 12.
            String currentRouteTimeStamp = routeTimeStamp;
            if (ww.d(routeTimeStamp)) {
                currentRouteTimeStamp = initTimeStamp;
            }

            /* 更新时间戳 */
            if (!ww.d(cachedTimeStamp) && Long.parseLong(cachedTimeStamp) > Long.parseLong(currentRouteTimeStamp)) {
                currentRouteTimeStamp = cachedTimeStamp;
            }

            //路况更新时间不能为空
            if (ww.d(trafficTimeStamp)) {
                trafficTimeStamp = initTimeStamp;
            }
            // The request carries order id, type, both timestamps, service start time, the
            // draw-passed-trace option and the current state; orderType 1 orders also attach the
            // user id.
            vs request = new vs(orderId, orderType, currentRouteTimeStamp, trafficTimeStamp,
                    getServiceTime(), overlayOptions.isDrawPassedTrace(), orderState);
            if (userInfo != null) {
                request.a(userInfo.getUserId());
            }
            requestManager.a(request);
        } catch (Throwable t) {
            qm.c(t, getClass().getSimpleName(), "getRouteTrack");
        }
    }

    /**
     * 更新司机位置信息
     * @param lastResult
     * @return 更新了司机位置返回true
     */
    private boolean updateDriverPosition(vv lastResult) {
        //更新司机位置更新延迟参数
        if (!ww.d(lastResult.m)) {
            // driverTime keeps the raw string, and the delta is the gap between successive values
            // from ww.c: 25000 followed by 31000 gives 6000.
            driverTime = lastResult.m;
            long time = ww.c(driverTime);
            driverPositionDelta = (int) (time - driverPositionUpdateTimestamp);
            driverPositionUpdateTimestamp = time;
        }

        // The result's driver position is used unless it equals routeData.d() and lastResult.a()
        // equals routeData.e(); such a repeat returns false, so nothing is redrawn for it.
        LatLng driverLocation = lastResult.a;
        //验证司机位置是否发生变化
        if (ww.b(routeData.d(), driverLocation)
                && lastResult.a() == routeData.e()) {
            boolean findUsePosition  = false;
            // A timestamp under 1000 counts as unset and becomes the current time, which starts
            // the 120 second still window from this result.
            if (driverPositionUpdateTimestamp < 1000) {
                driverPositionUpdateTimestamp = System.currentTimeMillis();
            }
            //如果司机位置在120s内一直不变，改用降级策略获取司机位置
            if (driverPositionUpdateTimestamp > 0
                    && (System.currentTimeMillis() - driverPositionUpdateTimestamp) > DRIVER_STILL_TIMEOUT) {
                // Reached only after an unchanged position has lasted beyond DRIVER_STILL_TIMEOUT;
                // without a DriverPositionCallback the method returns false, otherwise the
                // callback's position is used even when it is null.
                StringBuilder msg = new StringBuilder();
                msg.append("司机位置不变超过120秒!");
                //检查是否要进行降级查询
                if (driverPositionCallback == null) {
                    msg.append("无法使用降级策略获取!!");
                    tz.c("sctx_passenger", "PassengerRouteManager", "checkDriverPostionIsUpdate", msg.toString());
                    msg.delete(0, msg.length());
                    return false;
                }

                //检查是否需要更新司机位置信息
                if (driverPositionCallback != null) {
                    findUsePosition = true;
                    /* 更新司机位置信息 */
                    driverLocation = driverPositionCallback.getDriverPosition();
                    msg.append("使用降级策略获取位置，");
                    if (driverLocation != null) {
                        msg.append("位置信息：");
                        msg.append(driverLocation.toString());
                    } else {
                        msg.append("位置信息为空！！");
                    }
                    tz.c("sctx_passenger", "PassengerRouteManager", "checkDriverPostionIsUpdate", msg.toString());
                    msg.delete(0, msg.length());
                }
            }

            // Within the timeout an unchanged position returns false; after it, the fallback
            // position is stored.
            if (!findUsePosition) {
                return false;
            }
        }

        /* 更新司机位置 */
        routeData.a(driverLocation);
        return true;
    }

    /**
     * 更新路线信息
     * @param lastResult
     * @return 是否发送路线更新
     */
    private boolean updateRouteOverlay(vv lastResult) {
        // For orderType 0 the result's state value is handed to routeData.b first, whether or not
        // the route itself is valid.
        if (orderType == 0) {
            routeData.b(lastResult.d());
        }

        // A route needs at least two points; a single point or null route leaves the timestamps
        // alone and returns false.
        boolean routeValid = lastResult.c != null && lastResult.c.size() > 1;
        boolean isRouteUpdate = false;
        if (routeValid) {
            if (!ww.d(lastResult.i)) {
                routeTimeStamp = lastResult.i;
            }
            String resultTimeStamp = initTimeStamp;
            if (!ww.d(lastResult.n)) {
                resultTimeStamp = lastResult.n;
            }
            // routeTimeStamp now holds the result's i when present and is compared with n: for
            // orderType 0, i of 5 and n of 7 drops the route and returns false, while 7 and 5
            // continue.
            double newRouteTimeStamp = Double.parseDouble(routeTimeStamp);
            double resultRouteTimeStamp = Double.parseDouble(resultTimeStamp);

            // 拼车单不比较时间戳，总是更新路线
            if (orderType != 1 && newRouteTimeStamp < resultRouteTimeStamp) {
                return false;
            }
            isRouteUpdate = true;
            tz.b("sctx_passenger", "PassengerRouteManager", "updateOverlayWhenRouteIsReturn", "路线更新");
            // resetRouteUpdate runs before the new points are applied so a locally planned route
            // is cleared first; routeUpdated lets the 0_1 push event postpone polling.
            resetRouteUpdate();
            routeUpdated = true;

            // For orderType 1 a result without a user list still counts as an update but changes
            // no points.
            if (orderType == 1) {
                List<UserInfo> users = lastResult.e;
                if (users == null || users.size() <= 0) {
                    return isRouteUpdate;
                }
                updateSharedUsers(lastResult, users);
            } else {
                applyRoutePoints(lastResult);
            }
        }
        return isRouteUpdate;
    }

    private boolean updateTrafficInfo(vv lastResult) {
        // Returns true whenever lastResult.r is present; its s timestamp, when non-empty, is
        // cached for requestRouteTrack.
        boolean updated;
        if (lastResult.r != null) {
            if (!ww.d(lastResult.s)) {
                cachedTimeStamp = lastResult.s;
            }
            routeData.d(lastResult.r);
            updated = true;
        } else {
            updated = false;
        }
        return updated;
    }

    private void applyRoutePoints(vv lastResult) {
        // When lastResult.d() is 0 or less the route is blanked only if the passenger has not
        // boarded and no destination is set; in every other case lastResult.c is stored, and the d
        // list only in state 3 when non-empty.
        if (lastResult.d() <= 0) {
            routeData.b(null);
            if (orderState != 3 && endPoint == null) {
                routeData.a(new ArrayList<LatLng>());
            } else {
                routeData.a(lastResult.c);
                if (orderState == 3
                        && lastResult.d != null
                        && lastResult.d.size() > 0) {
                    routeData.b(lastResult.d);
                }
            }
        } else {
            routeData.a(lastResult.c);

            routeData.b(null);
            if (orderState == 3
                    && lastResult.d != null
                    && lastResult.d.size() > 0) {
                routeData.b(lastResult.d);
            }
        }
    }

    private void updateSharedUsers(vv lastResult, List<UserInfo> users) {
        // First pass finds the entry with this user's id, copies its way point indexes and status
        // into userInfo, and stores the list returned by ww.a when it is non-null.
        if (wayPointList == null) {
            wayPointList = new ArrayList<>();
        }
        boolean containMainUser = false;
        //遍历乘车乘客, 是否包含自己
        for (UserInfo info : users) {
            if (!info.getUserId().equals(userInfo.getUserId())) {
                continue;
            }
            containMainUser = true;

            // 拼车中，主乘客的信息以其视角中的信息为准
            userInfo.setStartWayPointIndex(info.getStartWayPointIndex());
            userInfo.setEndWayPointIndex(info.getEndWayPointIndex());
            userInfo.setOrderStatus(info.getOrderStatus());
            routeData.b(info.getOrderStatus());
            List<LatLng> mainLatLngs = ww.a(lastResult.c, userInfo, orderState);
            if (mainLatLngs != null) {
                routeData.a(mainLatLngs);
            }
            break;
        }

        // Second pass rebuilds wayPointList from the other users: their start and end indexes into
        // lastResult.c become points, compared against this user's start index in state 1 and end
        // index otherwise.
        wayPointList.clear();
        List<LatLng> latLngList = lastResult.c;
        int mainWayPointIndex = orderState == 1 ?
                userInfo.getStartWayPointIndex() : userInfo.getEndWayPointIndex();
        for (UserInfo info : users) {
            if (info.getUserId().equals(userInfo.getUserId())) {
                continue;
            }
            int otherWayPointIndex = info.getStartWayPointIndex();
            // Only indices strictly between 0 and mainWayPointIndex are kept. For example, with
            // a main index of 8, another passenger at start 3 and end 12 adds only the start point.
            if (otherWayPointIndex > 0 && otherWayPointIndex < mainWayPointIndex) {
                tr pointInfo = new tr(0,
                        info.getUserId(), latLngList.get(otherWayPointIndex), otherWayPointIndex);
                pointInfo.c(1);
                wayPointList.add(pointInfo);
            }
            otherWayPointIndex = info.getEndWayPointIndex();
            if (otherWayPointIndex > 0 && otherWayPointIndex < mainWayPointIndex) {
                tr pointInfo = new tr(
                        1, info.getUserId(), latLngList.get(otherWayPointIndex), otherWayPointIndex);
                pointInfo.c(1);
                wayPointList.add(pointInfo);
            }
        }

        // When this user is absent from the list, way points are not redrawn and routeOverlay.l()
        // and routeData.g() run instead.
        if (containMainUser) {
            if (routeOverlay != null) {
                routeOverlay.c(wayPointList);
            }
        } else {
            if (routeOverlay != null) {
                routeOverlay.l();
            }
            routeData.g();
        }
    }

    private void handleOrderStatusMismatch(int newState, vv lastResult) {
        // Replaces the route with an empty list and keeps the result's driver position and the
        // local state, redraws, then reports status 2003 and the driver position.
        routeData.a(new ArrayList<LatLng>());
        routeData.a(lastResult.a);
        routeData.b(orderState);

        tz.c("sctx_passenger", "PassengerRouteManager",
                "updateOverlayWhenOrderStatusNotMatch", "订单状态不匹配， 清空路线！！");
        if (routeOverlay != null) {
            routeOverlay.l();
            routeOverlay.a(routeData, false, false, false);
        }
        lastResult.g = 0;
        lastResult.h = 0;
        if (routeCallback != null) {
            notifyStatus(2003);
            if (lastResult.a != null) {
                routeCallback.onDriverPositionChange(lastResult.a);
            }
        }
    }

    private boolean isResultAvailable(int errorCode) {
        // Only errorCode 2001 stops processing; every other code continues into
        // processRouteResult.
        if (errorCode == 2001) {
            //统计连续失败次数
            errorCount++;
            if (routeCallback != null) {
                tz.c("sctx_passenger", "PassengerRouteManager", "checkResultIsAvailable", "从请求结果中无法获取订单ID");
                notifyStatus(2001);
            }
            //检查是否要进行降级查询
            checkNeedDowngrade(errorCount, downmodeTryLimit);

            //连续多次查不到, 调整查询频率为一分钟
            int needDoCount = Math.max(10, downmodeTryLimit);
            if (errorCount >= needDoCount) {
                tz.c("sctx_passenger", "PassengerRouteManager", "checkResultIsAvailable",
                        "连续10次查询不到调整轮循间隔为" + SLOW_REFRESH_INTERVAL + " ms");
                //调整查询频率为一分钟
                refreshInterval = SLOW_REFRESH_INTERVAL;
            }
            return false;
        }
        return true;
    }

    private void showCarInfoWindow(vv lastResult) {
        //剩余距离或时间为0时不显示InfoWindow
        if (routeOverlay != null && routeOverlay.g() != null) {
            if (lastResult.g != 0 && lastResult.h != 0) {
                routeOverlay.g().showInfoWindow();
            }
        }
    }

    private boolean handleTrafficResult(vv lastResult) {
        // Runs only when lastResult.k is non-empty; trafficTimeStamp advances even if the parsed
        // list is empty, and any exception gives false.
        try {
            boolean needUpdate = false;
            if (!ww.d(lastResult.k)) {
                if (!ww.d(lastResult.l)) {
                    trafficTimeStamp = lastResult.l;
                }
                String extenStr = lastResult.e();
                List<tp> traffics = ww.g(extenStr);
                if (traffics.size() > 0) {
                    needUpdate = true;
                    //添加交通状况绘制信息
                    routeData.c(traffics);
                }
            }
            return needUpdate;
        } catch (Throwable e) {
            tz.a("sctx_passenger", "PassengerRouteManager", "handleTrafficResultAndUpdateRoute", "", e);
            qm.c(e, getClass().getSimpleName(), "handleTrafficResultAndUpdateRoute");
            return false;
        }
    }

    /* 请求实时轨迹完成，进行轨迹绘制 */
    private synchronized void drawRoutes(to data, boolean isRouteUpdate, boolean hasArrived) {
        // Passes driverPositionDelta so the overlay receives the latest gap between driver
        // timestamps along with the data.
        tz.a("sctx_passenger", "PassengerRouteManager", "drawRoutes", "isRouteUpdate:" + isRouteUpdate + ", hasArrived:" + hasArrived);
        routeOverlay.a(data, isRouteUpdate, false, hasArrived, false, driverPositionDelta);
    }

    /**
     * 关闭刷新线程
     */
    private void cancelRefreshTimer() {
        try {
            // Only removes pending 1001 messages; a poll already running on the refresh thread
            // still schedules the next one.
            if (refreshHandler != null) {
                refreshHandler.removeMessages(1001);
            }
        } catch (Throwable e) {
            qm.c(e,
                    getClass().getSimpleName(), "cancelLoadRouteTrackTimer");
        }
    }

    /**
     * 获取起点覆盖物
     * @return
     */
    public Marker getStartPointMarker() {
        // Null until an overlay exists, which takes a map plus setOrderProperty or setMap.
        if (routeOverlay != null) {
            return routeOverlay.h();
        }
        return null;
    }

    /**
     * 获取终点覆盖物
     * @return
     */
    public Marker getEndPointMarker() {
        if (routeOverlay != null) {
            return routeOverlay.i();
        }
        return null;
    }

    /**
     * 获取在车坐标点，其实是在车覆盖物
     * @return
     */
    public BasePointOverlay getCarMarker() {
        if (routeOverlay != null) {
            return routeOverlay.g();
        }
        return null;
    }

    /**
     * 将路线项管理的覆盖物缩放到可视区域内。
     */
    public void zoomToSpan() {
        if (routeOverlay != null) {
            routeOverlay.s();
        }
    }

    /**
     * 设置视图模式
     * @param viewMode 视图模式
     */
    public void setViewMode(int viewMode) {
        if (routeOverlay != null) {
            routeOverlay.d(viewMode);
        }
    }

    /**
     * 释放资源，清理本地数据
     */
    public void destroy() {
        // Teardown runs overlay first, then the refresh looper, location client and pending 1001
        // messages, then data and request manager; wx.b runs while appContext and orderId are
        // still set, and instance is reset so getInstance builds a fresh manager.
        try {
            tz.b("sctx_passenger", "PassengerRouteManager", "destroy", "销毁, 释放资源");
            if (map != null) {
                if (routeOverlay != null) {
                    routeOverlay.t();
                    routeOverlay = null;
                }
            }

            if(refreshThread != null) {
                try {
                    // Quitting the looper stops message delivery; refreshHandler is nulled further
                    // down, after which sendDelayedMessage does nothing.
                    refreshThread.getLooper().quit();
                    refreshThread = null;
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }

            if(locationClient != null) {
                locationClient.c();
            }

            cancelRefreshTimer();

            routeData = null;
            overlayOptions = null;
            if (requestManager != null) {
                requestManager.e();
                requestManager = null;
            }
            wx.b(appContext, "amap_sctx_config", orderId);
            if (selectRouteManager !=null){
                selectRouteManager.destroy();
            }
            selectRouteManager=null;
            instance = null;

            routeCallback = null;
            driverPositionCallback = null;

            appContext = null;
            refreshHandler = null;
            tz.a();
        } catch (Throwable t) {
            tz.a("sctx_passenger", "PassengerRouteManager", "destroy", "销毁资源", t);
            qm.c(t, getClass().getSimpleName(), "destroy");
        }
    }

    /**
     * 画出当前位置和乘客起点之间的直线
     */
    private void drawStraightLine() {
        // Needs both a current location and a boarding point; draws a two-point line from one to
        // the other in the reused walkRoutePoints buffer.
        if(currentLocation == null || startPoint == null) {
            return;
        }
        if(routeOverlay != null) {
            if(walkRoutePoints == null) {
                walkRoutePoints = new ArrayList<>();
            }
            walkRoutePoints.clear();
            walkRoutePoints.add(currentLocation);
            walkRoutePoints.add(startPoint);
            routeOverlay.b(walkRoutePoints);
        }
    }

    /**
     * 处理由服务器获取到的路线结果
     */
    private void handleDriveRouteResult(DriveRouteResult result) {
        // Uses only the first path; parseDrivePath fills points and traffic runs, the first point
        // becomes the driver position, and ww.a of the first two points goes to routeData.a.
        DrivePath path = result.getPaths().get(0);
        ArrayList<tp> trafficSegments = new ArrayList<>();
        List<LatLng> routePoints = new ArrayList<>();
        parseDrivePath(path, routePoints, trafficSegments);
        routeData.a(routePoints);
        routeData.c(trafficSegments);
        if (routePoints.size() > 1) {
            routeData.a(routePoints.get(0));
            routeData.a(ww.a(routePoints.get(0), routePoints.get(1)));
        }

        if (routeOverlay != null) {
            routeOverlay.a(routeData, true, false, false);
        }
        // Marks the drawn route as locally planned, so resetRouteUpdate clears it once a server
        // route arrives.
        routePlanned = true;
    }

    /**
     * 处理途经点、上车点及目的地的变化
     * @param data 途径点信息
     */
    private void checkWayPointsUpdate(ts data) {
        // Nothing happens when data is null or data.d() is false.
        if (data==null || !data.d()) return;
        try {
            List<tr> lastWayPoints = data.a();
            // Way points are replaced only when ww.b reports a difference; with a pending
            // wayPointChangeTime the change confirms the caller's request and reports 1008,
            // otherwise it reports 1016.
            if (!ww.b(wayPointList, lastWayPoints)) {
                wayPointList.clear();
                if (lastWayPoints != null) {
                    wayPointList.addAll(lastWayPoints);
                }
                if (wayPointChangeTime != -1) {
                    wayPointChangeTime = -1;
                    tz.b("sctx_passenger", "PassengerRouteManager", "checkWayPointsUpdate", "途经点变更完成");
                    notifyStatus(1008);
                } else {
                    notifyStatus(1016);
                }

                if ( routeOverlay != null) {
                    routeOverlay.c(wayPointList);
                }
            }

            // A changed boarding point moves the overlay marker, updates the select manager and
            // queues a walking route after 100 ms; 1012 confirms a pending request, 1014 reports a
            // change nobody requested. A null start is ignored.
            LatLng newStartPoint = data.c();
            if (newStartPoint != null && !newStartPoint.equals(startPoint)) {
                startPoint = newStartPoint;
                if (startChangeTime != -1) {
                    startChangeTime = -1;
                    tz.b("sctx_passenger", "PassengerRouteManager", "checkWayPointsUpdate", "上车点变更完成");
                    notifyStatus(1012);
                } else {
                    notifyStatus(1014);
                }

                if (routeOverlay != null) {
                    routeOverlay.a(newStartPoint);
                    if (walkRouteEnabled) {
                        tz.b("sctx_passenger", "PassengerRouteManager", "checkWayPointsUpdate", "变更上车点清除本地步行路线");
                        routeOverlay.j();
                    }
                }
                if (selectRouteManager != null) {
                    selectRouteManager.setStartPoint(newStartPoint);
                }
                sendDelayedMessage(1005, 100);
            }

            // A changed destination reports 1006 when it confirms a pending request and 1015
            // otherwise; a null end is ignored.
            LatLng newEndPoint = data.b();
            if(newEndPoint !=null && !newEndPoint.equals(endPoint)) {
                endPoint = newEndPoint;
                if (endChangeTime != -1) {
                    endChangeTime = -1;
                    tz.b("sctx_passenger", "PassengerRouteManager", "checkWayPointsUpdate", "目的地变更完成");
                    notifyStatus(1006);
                } else {
                    notifyStatus(1015);
                }

                if (routeOverlay != null) {
                    routeOverlay.b(newEndPoint);
                }
                if (selectRouteManager != null) {
                    selectRouteManager.setEndPoint(newEndPoint);
                }
            }

            // A pending change not echoed within DRIVER_STILL_TIMEOUT fails: a way point change
            // sent at time t with no matching result by t + 120000 reports 1009 and clears its
            // timestamp; destination uses 1007 and boarding point 1013.
            if (wayPointChangeTime != -1) {
                if (System.currentTimeMillis() - wayPointChangeTime
                        >= DRIVER_STILL_TIMEOUT) {
                    wayPointChangeTime = -1;
                    tz.c("sctx_passenger", "PassengerRouteManager", "checkWayPointsUpdate", "变更途经点失败");
                    notifyStatus(1009);
                }
            }
            if (endChangeTime != -1) {
                if (System.currentTimeMillis() - endChangeTime
                        >= DRIVER_STILL_TIMEOUT) {
                    endChangeTime = -1;
                    tz.c("sctx_passenger", "PassengerRouteManager", "checkWayPointsUpdate", "变更目的地失败");
                    notifyStatus(1007);
                }
            }
            if (startChangeTime != -1) {
                if (System.currentTimeMillis() - startChangeTime >= DRIVER_STILL_TIMEOUT) {
                    startChangeTime = -1;
                    tz.c("sctx_passenger", "PassengerRouteManager", "checkWayPointsUpdate", "变更上车点失败");
                    notifyStatus(1013);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Set by handleDriveRouteResult and cleared by resetRouteUpdate.
     */
    private boolean routePlanned;
    /**
     * Flattens every TMC polyline into routePoints and records runs of equal status as (run start
     * index, run end index, status), so one entry covers many TMCs.
     */
    private void parseDrivePath(DrivePath drivePath, List<LatLng> routePoints, List<tp> trafficSegments) {
        List<DriveStep> driveSteps = drivePath.getSteps();
        float duration = 0;
        //拥挤，缓行和畅通的化简点
        int segmentStartIndex = 0;
        int currentStatus = -1;
        //上一段的结束点索引
        int currentPointIndex = 0;
        float distance = 0;
        // distance and duration add up every step and are reported once at the end as remaining
        // length and time, with duration truncated to long.
        for (int i = 0; i < driveSteps.size(); i++) {
            DriveStep driveStep = driveSteps.get(i);
            distance += driveStep.getDistance();
            duration += driveStep.getDuration();

            for (int j = 0; j < driveStep.getTMCs().size(); j++) {
                TMC tmc = driveStep.getTMCs().get(j);
                int status = ww.e(tmc.getStatus());

                List<LatLonPoint> polyline = tmc.getPolyline();
                // Only the first polyline adds all its points; later ones skip their first point,
                // so consecutive polylines share an index at their joint.
                if (currentStatus < 0) {
                    for (int m = 0; m < polyline.size(); m++) {
                        routePoints.add(new LatLng(polyline.get(m).getLatitude(), polyline.get(m).getLongitude()));
                    }
                    currentStatus = status;
                } else {
                    for (int k = 1; k < polyline.size(); k++) {
                        routePoints.add(new LatLng(polyline.get(k).getLatitude(), polyline.get(k).getLongitude()));
                    }
                }

                int lastPointIndex = routePoints.size() - 1;
                // Trace: TMCs of status A with 3 and 4 points fill indexes 0 to 5; a status B TMC
                // with 2 points adds index 6, closing (0, 5, A) and opening a run at 5, which the
                // final add closes as (5, 6, B).
                if (currentStatus != status) {
                    trafficSegments.add(new tp(segmentStartIndex, currentPointIndex, currentStatus));
                    segmentStartIndex = currentPointIndex;
                    currentStatus = status;
                }
                currentPointIndex = lastPointIndex;
            }
        }
        // The last open run is closed here; with no TMC entries at all this adds one entry with
        // indexes 0 and 0 and status -1.
        trafficSegments.add(new tp(segmentStartIndex, currentPointIndex, currentStatus));
        //解析完成后回调
        if(routeCallback != null) {
            routeCallback.onRouteStatusChange(orderState, 0, 0, distance, (long) duration);
        }
    }

    private void handleWalkRouteResult(WalkRouteResult result) {
        // No result or no paths falls back to a straight line; otherwise the line starts at
        // currentLocation and follows every step polyline of the first path in order.
        if(result == null || result.getPaths().size() == 0) {
            tz.c("sctx_passenger", "PassengerRouteManager", "handleLocalWalkRoute", "没后获取不行路线规划结果，直接连直线！！");
            drawStraightLine();
            return;
        }
        WalkPath walkPath = result.getPaths().get(0);
        List<WalkStep> steps = walkPath.getSteps();
        if(walkRoutePoints == null) {
            walkRoutePoints = new ArrayList<>();
        }
        walkRoutePoints.clear();
        walkRoutePoints.add(currentLocation);
        for (WalkStep step : steps) {
            for (LatLonPoint latLonPoint : step.getPolyline()) {
                walkRoutePoints.add(toLatLng(latLonPoint));
            }
        }
        if (routeOverlay != null) {
            routeOverlay.b(walkRoutePoints);
        }
    }

    private void resetRouteUpdate() {
        // requestManager.b() runs on every accepted server route; the rest runs once after a local
        // route, reporting 1003 and resetting emptyRouteCount.
        if(requestManager != null) {
            requestManager.b();
        }
        if(routePlanned) {
            notifyStatus(1003);
            emptyRouteCount = 0;
            routePlanned = false;
            if(routeOverlay != null) {
                routeOverlay.l();
                routeOverlay.b(true);
            }
        }
    }

    private LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public void setDriverPositionCallback(DriverPositionCallback callback) {
        // This callback is the fallback position source in updateDriverPosition,
        // checkNeedDowngrade and state 5 polling; destroy clears it.
        this.driverPositionCallback = callback;
    }

    public DriverPositionCallback getDriverPositionCallback() {
        return driverPositionCallback;
    }

    public long getDriverPositionUpdateTimestamp() {
        // Last driver timestamp from a result, or the time it was replaced because it was under
        // 1000.
        return driverPositionUpdateTimestamp;
    }

    public void setWalkRouteLineEnable(boolean enable) {
        // Enabling starts location listening only in states 1 and 2, and requests still wait for
        // the next location update and its 60 second spacing; disabling calls routeOverlay.j(),
        // the same call used on boarding.
        walkRouteEnabled = enable;
        if(enable) {
            if(orderState > 0 && orderState <= 2) {
                startLocationListening();
            }
        } else {
            if(routeOverlay != null) {
                routeOverlay.j();
            }
        }
    }

    public void setRefreshTrackInterval(int interval) {
        // Clamped to MIN_REFRESH_INTERVAL: 1000 becomes 3000 while 15000 stays; it is also written
        // into the options, which processRouteResult reads when restoring the interval after
        // slowdowns.
        this.refreshInterval = Math.max(MIN_REFRESH_INTERVAL, interval);
        if (overlayOptions != null) {
            overlayOptions.intervalForRefreshDriverPosition(refreshInterval);
        }
    }

    public void setNavigationLineMargin(int left, int top, int right, int bottom) {
        if (this.routeOverlay != null) {
            this.routeOverlay.a(left, top, right, bottom);
        }
    }

    /**
     * 设置Loger是否打开
     */
    public void setLoggerEnable(boolean loggerEnable) {
        // A static field on tz, so the setting is shared by every reader of tz.a, not just this
        // manager.
        tz.a = loggerEnable;
    }

    /**
     * 操作地图截止时间
     */
    public void setOperateMapTimeOut(int time) {
        if (this.routeOverlay != null) {
            this.routeOverlay.a(time);
        }
    }

    /**
     * 自动视野缩放间隔
     */
    public void setAutoZoomToSpanInterval(int time) {
        if (this.routeOverlay != null) {
            this.routeOverlay.a(time);
        }
    }

    /* 视野缩放 */
    public void setAutoZoomToSpanEnable(boolean isEnable) {
        // Stored in the options, which are passed to any overlay created later, and applied to the
        // current overlay directly.
        if (overlayOptions != null) {
            overlayOptions.setAutoZoomToSpanEnable(isEnable);
        }

        if (this.routeOverlay != null) {
            this.routeOverlay.e(isEnable);
        }
    }

    /* 路线更新后自动缩放 */
    public void setForceZoomToSpanWhenRouteUpdate(boolean isEnable) {
        if (overlayOptions != null) {
            overlayOptions.forceZoomToSpanWhenRouteUpdate(isEnable);
        }

        if (this.routeOverlay != null) {
            this.routeOverlay.f(isEnable);
        }
    }

    /* 上报用户位置 */
    public void setUserLocationUploadEnable(boolean isEnable) {
        // Disabling also drops an upload already queued as message 1006; the listener reads the
        // option again on every location update.
        if (overlayOptions != null) {
            overlayOptions.setUserLocationUploadEnable(isEnable);
        }
        if(!isEnable && refreshHandler != null) {
            refreshHandler.removeMessages(1006);
        }
    }

    public void setDrawPassedTrace(boolean isDraw) {
        // The option is also read by requestRouteTrack, so it is sent with every later route
        // request.
        try {
            if (routeOverlay != null) {
                routeOverlay.c(isDraw);
            }
            if (overlayOptions != null) {
                overlayOptions.drawPassedTrace(isDraw);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void processRouteResult(vv lastResult, int errorCode, String requestId) {
        try {
            // Results that arrive while orderState is 0 are dropped, errors included, so no
            // callback fires for them.
            if (orderState == 0) {
                return;
            }
            if(!isResultAvailable(errorCode)) {
                return;
            }

            //当查询恢复正常时
            if (errorCount >= 10) {
                // Once results are usable again after 10 or more failures, the configured interval
                // is restored, or DEFAULT_REFRESH_INTERVAL when options are null.
                errorCount = 0;
                refreshInterval = overlayOptions == null ?
                        DEFAULT_REFRESH_INTERVAL : overlayOptions.getIntervalRefreshDriverPosition();
            }

            // routeData is recreated when null, as after destroy.
            if (routeData == null) {
                routeData = new to();
            }

            boolean isRouteUpdate = false;
            if (errorCode == 0 && lastResult != null) {
                /* 有新的路线信息 */
                if (lastResult.o == 20001) {
                    // Only results whose o is 20001 are checked for route content; for orderType 0
                    // a state mismatch, such as local state 3 against a result state of 2, clears
                    // the route and stops here.
                    if (orderType == 0
                            && lastResult.d() != orderState) {
                        tz.c("sctx_passenger", "PassengerRouteManager", "processRouteResult",
                                "订单状态不匹配，currentState:" + orderState + ",resultOrderStatus:" + lastResult.d());
                        handleOrderStatusMismatch(lastResult.d(), lastResult);
                        return;
                    }
                    isRouteUpdate = updateRouteOverlay(lastResult);
                    // For orderType 1 the user's status updated by updateSharedUsers is compared
                    // after the route is applied, and a mismatch also resets both timestamps so
                    // the next request sends initTimeStamp for them.
                    if (orderType == 1 && userInfo != null
                            && userInfo.getOrderStatus() != orderState) {
                        tz.c("sctx_passenger", "PassengerRouteManager", "processRouteResult",
                                "拼车订单, 订单状态不一致！currentState:" + orderState
                                        + ", userState:" + userInfo.getOrderStatus());
                        handleOrderStatusMismatch(userInfo.getOrderStatus(), lastResult);
                        //拼车需要重置时间戳
                        routeTimeStamp = initTimeStamp;
                        trafficTimeStamp = initTimeStamp;
                        return;
                    }
                }

                // Way points, g, h, driver position and traffic are processed on every successful
                // result, whatever its o value.
                checkWayPointsUpdate(lastResult.f);
                routeData.c(lastResult.g);
                routeData.d(lastResult.h);
                boolean updateDriverPosition = updateDriverPosition(lastResult);
                // updateTrafficIfNeeded parses traffic only when routeData.h() is 1 or 3, and
                // updateTrafficInfo handles the separate r section.
                boolean isNeedRefreshMap= updateTrafficIfNeeded(lastResult);
                boolean isTrafficUpdate = updateTrafficInfo(lastResult);
                /*判断是否需要刷新选路页面*/
                boolean needRefresh = selectRouteManager != null
                        && (updateDriverPosition || isTrafficUpdate || isRouteUpdate);
                // The select page is refreshed when the driver moved or route or traffic changed;
                // traffic is re-sent to it only for route or traffic changes.
                if (needRefresh) {
                    try {
                        selectRouteManager.updateMapCamera(lastResult.a, lastResult.b);
                        boolean needUpdateTrafficInfo = isTrafficUpdate || isRouteUpdate;
                        selectRouteManager.updateSelectRoute(routeData, needUpdateTrafficInfo);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                // Without a new route or driver position nothing is redrawn, except that the
                // traffic list goes to the overlay when traffic changed.
                if (!isRouteUpdate && !updateDriverPosition) {
                    if(isNeedRefreshMap) {
                        routeOverlay.a(routeData.c());
                    }
                    return;
                }
                routeData.a(lastResult.b);
                // A value of 2 from routeData.h() leads to routeData.g() before drawing.
                if (routeData.h() == 2) {
                    routeData.g();
                }

                // Empty routes in states 1 and 3 feed emptyRouteCount into the same downgrade
                // check used for failures; state 2 is not counted.
                if ((routeData.a() == null || routeData.a().size() == 0)
                        && (orderState == 1
                        || orderState == 3)) {
                    emptyRouteCount++;
                    checkNeedDowngrade(emptyRouteCount, downmodeTryLimit);
                }

                // hasArrived is true when g is below 50: 49 counts as arrived, 50 does not.
                boolean hasArrived = lastResult.g < 50;
                drawRoutes(routeData, isRouteUpdate, hasArrived);

                // Restores the configured interval after the first route update that follows a
                // state or point change which set MIN_REFRESH_INTERVAL.
                if (refreshOnNextRoute && isRouteUpdate) {
                    refreshInterval = overlayOptions == null ?
                            DEFAULT_REFRESH_INTERVAL : overlayOptions.getIntervalRefreshDriverPosition();
                    refreshOnNextRoute = false;
                }

                if (lastResult.c != null && lastResult.c.size() > 0) {
                    routeData.f(lastResult.t);
                    routeData.g(lastResult.u);
                }

                if (routeCallback != null) {
                    try {
                        // g and h go to onRouteStatusChange as remaining length and time only when
                        // a route is present; the driver position is reported whenever
                        // routeData.d() is non-null.
                        if (routeData.a() != null && routeData.a().size() > 0) {
                            routeCallback.onRouteStatusChange(orderState, 0, 0, lastResult.g, lastResult.h);
                        }
                        if (routeData.d() != null) {
                            routeCallback.onDriverPositionChange(routeData.d());
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                showCarInfoWindow(lastResult);
            }
            // Reached only when no early return fired; the code, including 0, goes to onError with
            // the request id as the message.
            notifyError(errorCode, requestId);
        } catch (Throwable ex) {
            qm.c(ex, getClass().getSimpleName(), "onResponse");
        }
    }

    private boolean updateTrafficIfNeeded(vv lastResult) {
        // Traffic is handled only while routeData.h() is 1 or 3; any other value returns false
        // without reading the result.
        if(routeData.h() != 1 &&
                routeData.h() != 3) {
            return false;
        }
        return handleTrafficResult(lastResult);
    }

    private void checkNeedDowngrade(int count, int limitCount) {
        // A limit of 0 never downgrades. Once the count reaches the limit, requestManager.d() runs
        // and 1002 is reported while requestManager.c() is false; while it is true, only the
        // callback's non-null position is stored and drawn.
        if(limitCount == 0) {
            tz.c("sctx_passenger", "PassengerRouteManager", "checkNeedOpenDownmode", "限制次数为0，不触发降级策略");
            return;
        }
        if (count >= limitCount && requestManager != null) {
            //已经开启降级方案
            if(requestManager.c()) {
                if (driverPositionCallback == null) {
                    return;
                }
                //如果已经处于降级状态，只更新司机位置
                if (driverPositionCallback.getDriverPosition() != null) {
                    tz.b("sctx_passenger", "PassengerRouteManager", "checkNeedOpenDownmode", "如果已经处于降级状态，只更新司机位置");
                    routeData.a(driverPositionCallback.getDriverPosition());
                    if (routeOverlay != null) {
                        routeOverlay.a(routeData, false, false, true);
                    }
                }
                return;
            }

            //开启降级方案
            tz.b("sctx_passenger", "PassengerRouteManager", "checkNeedOpenDownmode", "开启降级方案");
            requestManager.d();
            notifyStatus(1002);
        }
    }

    public void setServiceStartTime(long time) {
        // A positive value overrides the other sources in getServiceTime; 0 or a negative value
        // leaves them in use.
        serviceStartTime = time;
    }

    private long getServiceTime() {
        // 优先使用外部设置的服务开始时间
        if (serviceStartTime > 0) return serviceStartTime;

        // 读取本地保存的服务开始时间
        long serviceTime = Long.parseLong(String.valueOf(wx.b(appContext, "amap_sctx_config",
                orderId, routeData.i())));
        if (serviceTime > 0) {
            return serviceTime;
        }

        return routeData.i();
    }

    /** 保存服务开始时间 */
    private void saveServiceStartTime(int currentState) {
        // Saves only when routeData.h() differs from the given state; a zero start time becomes
        // the current time, and the value goes to routeData and is stored under orderId.
        if(routeData.h() != currentState) {
            long startTime = getServiceTime();
            // 没有服务开始时间时取当前时间
            if(startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            routeData.a(startTime);

            wx.a(appContext, "amap_sctx_config",
                    orderId, startTime);
        }
    }

    public int getOrderState() {
        return orderState;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public void setDownmodeTryLimit(int limit) {
        // Negative values become 0, which turns off the downgrade in checkNeedDowngrade; failures
        // still slow polling after 10, since isResultAvailable uses max(10, limit).
        downmodeTryLimit = Math.max(0, limit);
    }

    /** 刷新司机位置 */
    private void refreshDriverPosition() {
        try {
            // In state 5 with a callback, a non-null callback position is drawn and the next poll
            // scheduled without any server request; a null position falls through to a normal
            // request.
            if (orderState == 5 && driverPositionCallback != null) {
                LatLng location = driverPositionCallback.getDriverPosition();
                if (location != null) {
                    routeData.g();
                    routeData.a(location);
                    if (routeOverlay != null) {
                        drawRoutes(routeData, false, false);
                    }
                    sendDelayedMessage(1001, refreshInterval);
                    return;
                }
            }

            // Both branches reschedule, so the loop runs until its 1001 message is removed or the
            // looper quits.
            requestRouteTrack();
            sendDelayedMessage(1001, refreshInterval);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void sendDelayedMessage(int what, long timeInterval, Object obj) {
        // Removing earlier messages with the same code first keeps at most one pending per code; a
        // push event that schedules 1001 for 30000 ms therefore replaces a poll that was due
        // sooner.
        if(refreshHandler == null) {
            return;
        }
        refreshHandler.removeMessages(what);
        Message msg = refreshHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        refreshHandler.sendMessageDelayed(msg, timeInterval);
    }

    private void sendDelayedMessage(int what, long timeInterval) {
        sendDelayedMessage(what, timeInterval, null);
    }

    private void uploadUserLocation(String orderId, Inner_3dMap_location location) {
        // Runs on the refresh thread with the orderId current when the message is handled; an
        // empty id or null location only logs.
        StringBuilder msg = new StringBuilder();
        msg.append("上传用户位置， ");
        if(TextUtils.isEmpty(orderId)) {
            msg.append("orderID");
            msg.append("为空！！");
            tz.c("sctx_passenger", "PassengerRouteManager", "uploadUserInfo", msg.toString());
            return;
        }
        if(location == null) {
            msg.append("orderId:" + orderId);
            msg.append(", 没有获取到位置");
            tz.c("sctx_passenger", "PassengerRouteManager", "uploadUserInfo", msg.toString());
            return;
        }
        if(requestManager != null) {
            requestManager.a(orderId, location);
        }
    }

    private synchronized void requestSelectRouteUpdate() {
        try {
            if (requestManager == null || TextUtils.isEmpty(orderId) || pointManager == null) {
                return;
            }

            //选路信息的参数类
            ws request = new ws();
            //判断途经点是否发生了变化
            boolean wayPointsChanged = false;
            // A null pendingWayPoints clears the list from pointManager.c() and counts as a change
            // only if it had entries; a list that differs by ww.a is handed to pointManager.a.
            List<LatLng> latLngList = pointManager.c();
            if(pendingWayPoints == null) {
                if (latLngList.size() > 0){
                    latLngList.clear();
                    wayPointsChanged = true;
                }
            } else if(!ww.a(latLngList, pendingWayPoints)) {
                pointManager.a(pendingWayPoints) ;
                wayPointsChanged = true;
            }

            // A change reports 1004, sends the full current list and starts the 120 second
            // confirmation window checked in checkWayPointsUpdate.
            if(wayPointsChanged) {
                notifyStatus(1004);
                request.b = pointManager.c();
                wayPointChangeTime = System.currentTimeMillis();
            }

            //判断上车点或目的地是否发生了变化
            boolean pointChanged = false;
            // A staged start that is null or equal to startPoint sends the existing point; only a
            // different one reports 1011 and starts its window. The destination below works the
            // same way with 1005.
            LatLng tmpStartPoint = pointManager.a();
            if(tmpStartPoint == null) {
                tmpStartPoint = startPoint;
            } else if(!tmpStartPoint.equals(startPoint)) {
                startChangeTime = System.currentTimeMillis();
                notifyStatus(1011);
                pointChanged = true;
            }

            LatLng tmpEndPoint = pointManager.b();
            if(tmpEndPoint == null) {
                tmpEndPoint = endPoint;
            } else if (!tmpEndPoint.equals(endPoint)) {
                endChangeTime = System.currentTimeMillis();
                notifyStatus(1005);
                pointChanged = true;
            }

            // Start and end are sent together whenever either changed, so the unchanged one is
            // resent as it is.
            if(pointChanged) {
                List<LatLng> points = new ArrayList<>();
                points.add(tmpStartPoint);
                points.add(tmpEndPoint);
                request.c = points;
            }
            // The request is sent even when nothing changed, then polling restarts at once at
            // MIN_REFRESH_INTERVAL until the next route update restores the configured interval.
            request.a = orderId;
            request.d = 0;
            wq task = new wq(request);
            requestManager.a(task);
            refreshInterval = MIN_REFRESH_INTERVAL;
            refreshOnNextRoute = true;
            scheduleRouteRefresh();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void notifyStatus(int msgCode) {
        // The message text for the code comes from SCTXConfig.getErrorDetail.
        notifyError(msgCode, SCTXConfig.getErrorDetail(msgCode));
    }

    private void notifyError(int errorCode, String msg) {
        // Exceptions thrown by the callback are caught and printed so they do not stop result
        // handling.
        try {
            if (routeCallback != null) {
                routeCallback.onError(errorCode, msg);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Toggles the overlay only when isSameMap last returned true, that is when the select page
     * shares this manager's map.
     */
    class MyPassengerSelectRouteManagerListener implements PassengerSelectRouteManager.SelectStateListener {
        private final String className = "PassengerRouteManager$MyPassengerSelectRouteManagerListener";

        @Override
        public void onSelectStateChanged(boolean isChanged) {
            if(sameMapAsSelect && routeOverlay != null) {
                tz.b("sctx_passenger", className, "changeSelectRouteStatus",
                        "司机端改变选中路线状态，isSelectEnable:" + isChanged);

                if (isChanged) {
                    routeOverlay.d();
                } else {
                    routeOverlay.e();
                }
            }
        }

        @Override
        public boolean isSameMap(AMap newMap) {
            // Recomputed on every call; true needs an overlay, a map and map.equals(newMap).
            sameMapAsSelect = false;
            if (routeOverlay != null && map != null && map.equals(newMap)) {
                sameMapAsSelect = true;
            }
            tz.b("sctx_passenger", className, "changeSelectMap",
                    sameMapAsSelect ? "与选路页面使用的同一个地图" : "与选路页面使用的不是一个地图");
            return sameMapAsSelect;
        }
    }

    class RouteEventListener implements ud, up.a {
        @Override
        public void a(Object result, int requestType, int errorCode, String info) {
            // Dispatches by requestType: 20001 to processRouteResult, 20009 and 20010 to the drive
            // and walk handlers, the select types to selectRouteManager, and 20016 passes its
            // error object's code and text to onError.
            switch (requestType) {
                case 20001:
                    processRouteResult((vv) result, errorCode, info);
                    break;
                case 20008:
                    if(selectRouteManager != null) {
                        selectRouteManager.processDriverSelectResult((vf) result);
                    }
                    break;
                case 20009:
                    handleDriveRouteResult((DriveRouteResult) result);
                    break;
                case 20010:
                    // Walk results are dropped after boarding or when walking lines are disabled;
                    // a null result draws a straight line instead.
                    if(walkRouteEnabled && orderState <= 2) {
                        WalkRouteResult ret = (WalkRouteResult) result;
                        if(ret != null) {
                            handleWalkRouteResult(ret);
                        } else {
                            drawStraightLine();
                        }
                    }
                    break;
                case 20011:
                    if(selectRouteManager != null) {
                        selectRouteManager.handleRouteResult((vo) result, errorCode, info);
                    }
                    break;
                case 20014:
                    if(selectRouteManager != null) {
                        selectRouteManager.processPassengerSelectResult(errorCode, info);
                    }
                    break;
                case 20015:
                    if(selectRouteManager != null) {
                        selectRouteManager.processPassengerSelectResult(errorCode, info);
                    }
                    break;
                case 20016:
                    if(routeCallback != null) {
                        uz error = (uz) result;
                        routeCallback.onError(error.b(), error.c());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void a(tn pushData) {

        }

        @Override
        public void a(String event) {
            // Postpones the next poll to 30000 ms, but only once a server route has been accepted
            // and routeData holds a non-empty route.
            if("0_1".equals(event)) {
                if(routeUpdated && routeData != null
                        && routeData.a() != null && routeData.a().size() > 0) {
                    tz.b("sctx_passenger", "PassengerRouteManager", "onPushEvent", "push 下发了司机位置，清除本地轮询请求");
                    // 推迟本地轮询
                    sendDelayedMessage(1001, 30000L);
                }
            } else if("0_2".equals(event)) {
                // 路线更新
                routeUpdated = false;
                // Clearing routeUpdated stops 0_1 from postponing polls until the next accepted
                // route, and the poll runs after 200 ms.
                tz.b("sctx_passenger", "PassengerRouteManager", "onPushEvent", "路线更新，需要执行主动查询请求");
                sendDelayedMessage(1001, 200);
            }
        }

        /** push连接成功 */
        @Override
        public void f() {
            tz.b("sctx_passenger", "PassengerRouteManager", "onPushServerConnect", "push连接成功");
            // Polls on reconnect only after a disconnect was seen and a state is set; otherwise
            // the flag stays set for the next connect.
            if(pushDisconnected) {
                if(orderState > 0) {
                    sendDelayedMessage(1001, 0);
                    pushDisconnected = false;
                }
            }
        }

        /** push断开连接 */
        @Override
        public void g() {
            tz.b("sctx_passenger", "PassengerRouteManager", "onPushServerConnect", "push断开连接");
            // Polls at once; the loop then keeps rescheduling itself at refreshInterval.
            pushDisconnected = true;
            sendDelayedMessage(1001, 0);
        }
    }
    /**
     * Set on disconnect and cleared by the first reconnect that happens while a state is set.
     */
    private boolean pushDisconnected = false;
    private String driverTime;
    private DriverPositionCallback driverPositionCallback;
    private boolean sameMapAsSelect = false;
    /**
     * Set whenever polling is switched to MIN_REFRESH_INTERVAL; processRouteResult clears it and
     * restores the configured interval on the next route update.
     */
    private boolean refreshOnNextRoute = false;

    private class RouteInfoWindowAdapter implements AMap.ImageInfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            // One SCTXInfoWindow is created on first use and reused for every marker.
            if (infoWindow == null) {
                infoWindow = new SCTXInfoWindow(appContext);
            }

            /* 更新信息 */
            if (routeData != null) {
                // k() is divided by 60 and truncated, so 150 becomes 2.
                infoWindow.updateInfo(routeData.j(), (long) (routeData.k() / 60d), 0);
            }
            return infoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public long getInfoWindowUpdateTime() {
            return 0;
        }
    }

    /**
     * Every onRouteStatusChange call from this manager passes 0 for both passed length and passed
     * time.
     */
    public interface PassengerRouteCallback {
        void onError(int errorCode, String errorMsg);
        void onRouteStatusChange(int orderStatus, float passedLength, long passedTime, float remainLength, long remainTime);
        void onDriverPositionChange(LatLng position);
    }

    /**
     * Queried during polling and result handling; returning null in state 5 makes the poll fall
     * back to a server request.
     */
    public interface DriverPositionCallback {
        LatLng getDriverPosition();
    }
}
