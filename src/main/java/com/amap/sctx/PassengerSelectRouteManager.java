/*
 * Coordinates a passenger's route choice for one order: it keeps the order id, the endpoints, the
 * order state and the current route data in routeResult, and sends the passenger's picks out
 * through the uploader. startPassengerSelectRoute sets selectState to 1, which selectRoute and
 * setRouteFocus require, and stopPassengerSelectRoute sets it to -1 and removes the overlay.
 * initMap must come before startPassengerSelectRoute, because the overlay is only built at start
 * and only when a map is set. Package-private methods called by the owning PassengerRouteManager
 * feed in order state, endpoints and route results, redraw routeOverlay and report to the
 * PassengerRouteSelectCallback. Uploads and pushes run on a private HandlerThread through message
 * codes 1005, 1006 and 1007.
 */
package com.amap.sctx;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.col._3nst.tn;
import com.amap.api.col._3nst.to;
import com.amap.api.col._3nst.tz;
import com.amap.api.col._3nst.ua;
import com.amap.api.col._3nst.ud;
import com.amap.api.col._3nst.up;
import com.amap.api.col._3nst.vd;
import com.amap.api.col._3nst.vf;
import com.amap.api.col._3nst.vl;
import com.amap.api.col._3nst.vo;
import com.amap.api.col._3nst.vq;
import com.amap.api.col._3nst.ww;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 乘客偏好选路控制类
 */
public class PassengerSelectRouteManager {
    private final String tag = PassengerSelectRouteManager.class.getSimpleName();

    private final String className = PassengerSelectRouteManager.class.getSimpleName();

    /**
     * Sentinel id: selectedRouteId and focusRouteId start at it and are reset to it, the single
     * route built in updateSelectRoute gets it, and updateSelectRoute skips refocusing while the
     * focus still equals it.
     */
    private final String defaultRouteId = "select_route_only_one_000001";//默认路线id
    private final String defaultRouteLabel = "当前路线";//默认路线名
    private PassengerRouteManager routeManager;//乘客全局类
    private AMap map;

    private Context context;
    private Handler handler;
    private HandlerThread handlerThread;
    private LatLng startPoint;
    private LatLng endPoint;
    private String orderId;
    /**
     * Built lazily by initOverlay and dropped by removeFromMap, so every use checks it for null
     * first.
     */
    private ua routeOverlay;//驾车导航线图层
    /**
     * The template is never changed; routeOptions is a clone of it with the current margins
     * applied, and it is recycled before each re-clone and in destroy.
     */
    private RouteOverlayOptions templateOptions;//导航路线配置模版
    private RouteOverlayOptions routeOptions;
    private RouteFocusListener routeFocusListener;
    /**
     * refreshSelectRoute rejects calls made within 6000 ms of this time; it is set after a redraw
     * or a non-empty route result, and reset to 0 on start.
     */
    private long lastRefreshTime;

    /**
     * Values 0 to 3 choose the refresh and select paths; any other value makes those calls only
     * log.
     */
    private int orderState;//订单状态
    private up uploader;//数据上传
    private int marginLeft = 100;
    private int marginTop = 100;
    private int marginRight = 100;
    private int marginBottom = 100;
    /**
     * Created in the constructor and nulled only by destroy, which is why the methods still check
     * it for null.
     */
    private to routeResult;//路线数据
    private String selectedRouteId = defaultRouteId;//当前选中路线
    private String focusRouteId = defaultRouteId;//当前获取焦点的路线

    private SelectStateListener selectStateListener;
    private PassengerRouteSelectCallback callback = null;

    /**
     * Starts at 0, so a manager that was never started is neither running nor stopped, and
     * stopPassengerSelectRoute does nothing for it.
     */
    private int selectState;//偏好选择状态：-1:停止选路; 1:开始选路

    //true:偏好选择视图和订单上传信息的地图对象是同一个
    private boolean isSameMap = false;

    /**
     * The worker thread is started here, so destroy must be called to quit its looper.
     */
    PassengerSelectRouteManager(PassengerRouteManager routeManager, Context context, up uploader,
                                RouteOverlayOptions templateOptions, SelectStateListener selectStateListener) {
        this.selectState = 0;
        this.routeManager = routeManager;
        this.context = context;
        this.templateOptions = templateOptions;
        this.uploader = uploader;
        this.selectStateListener = selectStateListener;
        final String methodName = "PassengerSelectRouteManager";
        routeResult = new to();
        routeFocusListener = new RouteFocusListener();
        initHandler();
        tz.b(tag, className, methodName, "初始化");

    }

    /**
     * 初始化地图，以AMap为标识
     */
    public void initMap(AMap map) {
        this.map = map;
        final String methodName = "initMap";
        // Without a listener isSameMap keeps its default of false.
        if (selectStateListener != null) {
            isSameMap = selectStateListener.isSameMap(this.map);
        }
        tz.b(tag, className, methodName, "是在地图对象，与同显是否同一个地图：" + isSameMap);

    }

    /**
     * 初始化添加导航路线图层
     */
    private void initOverlay() {
        // With no map no overlay is built, and nothing else calls this method later, so a map set
        // after start stays empty until selection is stopped and started again.
        if (map == null) {
            return;
        }
        if (templateOptions != null) {
            // Rebuilding routeOptions from the template on each call picks up margins set through
            // setNavigationLineMargin; the old clone is recycled before it is replaced.
            if (routeOptions != null) {
                routeOptions.recycle();
                routeOptions = null;
            }
            if (routeOptions == null) {
                routeOptions = templateOptions.clone();
                routeOptions.margin(marginLeft, marginTop, marginRight, marginBottom);
            }
        }
        // An existing overlay is reused as it is; later margin changes reach it only through
        // setNavigationLineMargin.
        if (routeOverlay == null) {
            routeOverlay = new ua(context, map, routeOptions, startPoint, endPoint, routeFocusListener, false);
            routeOverlay.g(true);
        }
    }

    /**
     * handler初始化
     */
    private void initHandler() {
        final String methodName = "initHandler";
        try {
            // Messages are handled one at a time on this thread, so uploads run off the caller's
            // thread. If setup throws, handler stays null and sendDelayedMessage drops every
            // request.
            handlerThread = new HandlerThread("PassengerSelectRefreshThread");
            handlerThread.start();

            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Codes 1005 and 1007 carry the route id in msg.obj; code 1006 reads no
                    // payload.
                    switch (msg.what) {
                        case 1005:
                            //推送选中路线
                            String sRouteId = (String) msg.obj;
                            pushSelectRoute(sRouteId);
                            break;
                        case 1007:
                            //上传选中路线
                            String selectRouteId = (String) msg.obj;
                            uploadSelectRoute(selectRouteId);
                            break;
                        case 1006:
                            //行前刷新路线
                            uploadRouteInfo();
                            break;
                    }
                }
            };
        } catch (Throwable e) {
            tz.a(tag, className, methodName, "初始化handler出错！！", e);
            e.printStackTrace();
        }
    }

    /**
     * 发送delay消息
     *
     * @param what
     * @param delayMillis
     */
    private void sendDelayedMessage(int what, long delayMillis, Object object) {
        if (handler == null) {
            return;
        }
        // Removing pending messages of the same code keeps only the latest request of each kind.
        // For example, if selectRoute is called with A and then with B before the thread runs,
        // only B is uploaded.
        handler.removeMessages(what);
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = object;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * 上传乘客端选中路线id
     *
     * @param routeId
     */
    private void uploadSelectRoute(String routeId) {
        // destroy() may clear the field on another thread meanwhile
        up uploader = this.uploader;
        if (uploader != null) {
            final String methodName = "uploadSelectRoad";
            StringBuilder sb = new StringBuilder();
            sb.append("上传选中路线").append(", orderId:").append(orderId).append(", routeId:").append(routeId);

            // The order id and route id are read when the thread runs, not when selectRoute was
            // called.
            vq orderSelectInfo = new vq();
            orderSelectInfo.a(orderId);
            orderSelectInfo.b(routeId);
            // Without a routeManager, state 0 is sent in place of orderState.
            if (routeManager != null) {
                sb.append(", orderState:").append(orderState);
                tz.b(tag, className, methodName, sb.toString());
                orderSelectInfo.a(orderState);
            } else {
                sb.append("routeManager 为null!!!!");
                tz.c(tag, className, methodName, sb.toString());
                orderSelectInfo.a(0);
            }

            uploader.a(orderSelectInfo);
        }
    }

    /**
     * 刷新选路路线
     */
    private void uploadRouteInfo() {
        // destroy() may clear the field on another thread meanwhile
        up uploader = this.uploader;
        if (uploader != null) {
            // Built from the endpoints and order id that are current when the thread runs, not
            // when the refresh was requested.
            vl selectRoute = new vl(startPoint, endPoint);
            selectRoute.a(orderId);
            uploader.a(selectRoute);
        }
    }

    /**
     * 推送选中路线
     */
    private void pushSelectRoute(String sRouteId) {
        // destroy() may clear the field on another thread meanwhile
        up uploader = this.uploader;
        if (uploader != null) {
            // A new random UUID is made for each push, so repeated pushes of the same route still
            // carry distinct ids.
            String messageString = vd.a(sRouteId,
                    UUID.randomUUID().toString(), 0, 0, "select route");
            final String methodName = "uploadPushMessage";
            tz.b(tag, className, methodName, "推送选中路线：" + sRouteId);
            uploader.c(messageString, 1);
        }
    }

    /**
     * 开始选路
     */
    public void startPassengerSelectRoute() {
        // Calling start twice has no effect. selectState becomes 1 even without a routeManager,
        // but then the listener is not told and no overlay is built.
        if (selectState == 1) {
            return;
        }
        final String methodName = "startPassengerSelectRoute";
        tz.b(tag, className, methodName, "开始选路");
        selectState = 1;
        if (routeManager != null) {
            if (selectStateListener != null) {
                selectStateListener.onSelectStateChanged(true);
            }
            // Zeroing the time keeps the 6000 ms check in refreshSelectRoute from blocking the
            // first refresh after a start.
            lastRefreshTime = 0l;
            initOverlay();
            refreshSelectRoute();
        }
    }

    /**
     * 请求刷新路线
     */
    public void refreshSelectRoute() {
        final String methodName = "refreshSelectRoute";
        if (routeManager != null) {
            tz.b(tag, className, methodName, "刷新路线");
            // Throttle: with the last refresh at 10000 ms, a call at 14000 ms gives 4000 < 6000,
            // so it is rejected with code 3011, and the code is reported only if a callback is
            // set.
            if (System.currentTimeMillis() - lastRefreshTime < 6000) {
                tz.c(tag, className, methodName, "刷新路线过于频繁");
                if (callback != null) {
                    notifyErrorCode(3011);
                }
                return;
            }
            // States 0 to 2 post code 1006, so the refresh becomes an upload on the worker thread.
            if (orderState >= 0 && orderState <= 2) {
                tz.b(tag, className, methodName, "乘客， 行前刷新路线");
                sendDelayedMessage(1006, 0, orderState);
            } else if (orderState == 3) {
                tz.b(tag, className, methodName, "乘客， 行中刷新路线");
                // In state 3 the refresh is handed to routeManager, and the cached routes are sent
                // to the callback and redrawn at once.
                routeManager.scheduleRouteRefresh();
                if (routeResult != null && routeResult.n() != null) {
                    List<NaviPathInfo> naviPathInfoList = ww.g(routeResult.n());
                    try {
                        if (callback != null) {
                            callback.onSelectRoute(naviPathInfoList);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // lastRefreshTime is only updated when an overlay exists, so without one this
                    // path is never throttled.
                    if (routeOverlay != null) {
                        routeOverlay.a(false);
                        // The end point is set on the overlay again before the cached routes are
                        // redrawn.
                        routeOverlay.b(endPoint);
                        routeOverlay.a(routeResult, true, false, false);
                        lastRefreshTime = System.currentTimeMillis();
                    }
                }
            } else {
                tz.c(tag, className, methodName, "刷新路线时订单状态不对， orderState：" + orderState);
            }
        }
    }

    /**
     * 回调错误码
     */
    private void notifyErrorCode(int errorCode) {
        // The error text is looked up by code in SCTXConfig.
        notifyError(errorCode, SCTXConfig.getErrorDetail(errorCode));
    }

    /**
     * 回调错误
     */
    private void notifyError(int errorCode, String errorDetail) {
        // Exceptions thrown by the callback are caught here, so they never reach the caller.
        try {
            if (callback != null) {
                callback.onError(errorCode, errorDetail);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 选路回调接口
     */
    public interface PassengerRouteSelectCallback {
        /**
         * 选路路线回调
         *
         * @param routeInfos
         */
        boolean onSelectRoute(List<NaviPathInfo> routeInfos);

        /**
         * 接口调用错误信息
         *
         * @param errorCode
         * @param errorDetail
         */
        void onError(int errorCode, String errorDetail);

        /**
         * 选路路线焦点回调
         *
         * @param routeInfo
         */
        void onFocusRoute(NaviPathInfo routeInfo);
    }

    /**
     * 设置选路监听器
     */
    public void setPassengerSelectRouteCallback(PassengerRouteSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * 路线选中：乘客端手动选路
     *
     * @param routeId
     */
    public void selectRoute(String routeId) {
        if (selectState != 1) {
            return;
        }
        if (TextUtils.isEmpty(routeId)) {
            return;
        }
        final String methodName = "selectRoute";
        // In state 3, choosing the route that is already selected, or choosing while there is no
        // route list or only one route, reports 3007 and sends nothing. In other states a repeat
        // is ignored silently.
        if (orderState == 3) {
            boolean haveNoSelRoute = TextUtils.equals(selectedRouteId, routeId);
            if (routeResult != null && (routeResult.n() == null || routeResult.n().size() == 1)) {
                haveNoSelRoute = true;
            }
            if (haveNoSelRoute) {
                //已是选中路线或只有一条路线，不向司机端发送消息
                notifyErrorCode(3007);
                return;
            }
        } else {
            if (TextUtils.equals(selectedRouteId, routeId)) {
                return;
            }

        }

        if (routeManager != null) {
            // States 1 and 2 upload the choice with code 1007, and state 3 pushes it with code
            // 1005. State 0, which refreshSelectRoute accepts, only logs here. selectedRouteId is
            // not changed here; updateSelectRoute sets it.
            if (orderState == 1 || orderState == 2) {
                sendDelayedMessage(1007, 0, routeId);
            } else if (orderState == 3) {
                sendDelayedMessage(1005, 0, routeId);
            } else {
                tz.c(tag, className, methodName, "选择路线时，订单状态不对！mOrderState" + orderState);
            }
        }
    }

    /**
     * 设置路线焦点
     *
     * @param routeId
     */
    public void setRouteFocus(String routeId) {
        if (selectState == 1) {
            final String methodName = "setRouteFocus";
            tz.b(tag, className, methodName, "选中路线：" + routeId);
            // The focus is stored even without an overlay, and updateSelectRoute applies it to the
            // overlay later.
            focusRouteId = routeId;
            if (routeOverlay != null) {
                routeOverlay.a(routeId);
            }
        }
    }

    /**
     * 停止选路
     */
    public void stopPassengerSelectRoute() {
        if (selectState == 1) {
            final String methodName = "setRouteFocus";
            tz.b(tag, className, methodName, "停止选路");
            if (selectStateListener != null) {
                selectStateListener.onSelectStateChanged(false);
            }
            // The listener is told before the state changes. The focus is reset, but
            // selectedRouteId is kept.
            selectState = -1;
            focusRouteId = defaultRouteId;
            // The overlay is discarded, and a later start builds a new one.
            removeFromMap();
        }
    }

    /**
     * 设置路线边距
     *
     * @param left   像素
     * @param top    像素
     * @param right  像素
     * @param bottom 像素
     */
    public void setNavigationLineMargin(int left, int top, int right, int bottom) {
        // The margins are stored for future clones in initOverlay and are also applied to the live
        // options and overlay.
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        if (routeOptions != null) {
            routeOptions.margin(left, top, right, bottom);
        }
        if (routeOverlay != null) {
            routeOverlay.a(left, top, right, bottom);
        }
    }

    /**
     * 从地图移除所有marker、线、
     */
    public void removeFromMap() {
        if (routeOverlay != null) {
            routeOverlay.t();
            // Nulling the overlay makes every later overlay call skip until initOverlay builds a
            // new one.
            routeOverlay = null;
        }
    }

    /**
     * 地图调整比例尺
     */
    public void zoomToSpan() {
        if (routeOverlay != null) {
            routeOverlay.f();
        }
    }

    /**
     * 普通订单状态
     */
    void setOrderState(int state) {
        final String methodName = "setOrderState";
        tz.b(tag, className, methodName, "更新订单状态：" + state);
        orderState = state;
        // The state is also written into routeResult, which holds the route data the overlay
        // draws.
        if (routeResult != null) {
            routeResult.b(orderState);
        }

        // Resetting both ids to the sentinel means any real route id differs from selectedRouteId
        // at the first in-trip selectRoute.
        if (orderState == 3) {
            //行程中重置选中路线和焦点路线为默认值
            selectedRouteId = defaultRouteId;
            focusRouteId = defaultRouteId;
        }

    }

    /**
     * 更新终点
     */
    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
        // Without an overlay the new point is only stored, and it is used when the overlay is
        // created.
        if (routeOverlay != null) {
            routeOverlay.b(endPoint);
        }
    }

    /**
     * 更新起点
     */
    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
        if (routeOverlay != null) {
            routeOverlay.a(startPoint);
        }
    }

    /**
     * 更新订单信息
     *
     * @param orderProperty 订单信息
     * @param startPoint    上车点
     * @param endPoint      终点
     */
    void setOrderInfo(final OrderProperty orderProperty, LatLng startPoint, LatLng endPoint) {
        // A null orderProperty is ignored entirely, including the two points passed with it.
        if (orderProperty != null) {
            orderId = orderProperty.getOrderId();
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            if (routeOverlay != null) {
                routeOverlay.a(this.startPoint);
                routeOverlay.b(this.endPoint);
            }
        }
    }

    /**
     * 司机端选路结果回传（乘客发起选路，司机端选路）处理方法
     */
    void processDriverSelectResult(vf routeSelectResponseContent) {
        if (routeSelectResponseContent != null) {
            final String methodName = "processDriverSelectResult";
            tz.a(tag, className, methodName, "司机端选路结果回传：" + routeSelectResponseContent.d()
                    + " " + routeSelectResponseContent.e());
            // The driver's own code and text are passed on unchanged, not mapped to a code from
            // SCTXConfig.
            notifyError(routeSelectResponseContent.d(), routeSelectResponseContent.e());
        }
    }

    /**
     * 设置乘客端选择路线结果
     */
    void processPassengerSelectResult(int errorCode, String processMsg) {
        final String methodName = "processDriverSelectResult";
        tz.a(tag, className, methodName, "乘客端选路推送给司机端结果回传：" + errorCode
                + " " + processMsg);
        // Codes 0 and 10000 count as success; for example, 10000 becomes 3003, and 5 becomes 3004.
        boolean success = errorCode == 0 || errorCode == 10000;
        notifyErrorCode(success ? 3003 : 3004);
    }

    /**
     * 处理路线数据，1、通知回调，2、更新UI
     */
    void handleRouteResult(vo selectRoutes, int responseResult, String routeError) {
        if (selectRoutes != null && selectRoutes.a != null) {
            // routeResult takes the new route list before the overlay redraw, which reads from
            // routeResult.
            if (this.routeResult != null) {
                this.routeResult.b(1);
                this.routeResult.d(selectRoutes.a);
                this.routeResult.a((LatLng) null);
            }
            //更新路线ui
            if (routeOverlay != null) {
                routeOverlay.a(true);
                routeOverlay.a(this.routeResult, true, false, false, true);
            }
            //回调
            List<NaviPathInfo> naviPathInfoList = ww.g(selectRoutes.a);
            if (callback != null) {
                try {
                    callback.onSelectRoute(naviPathInfoList);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // The throttle time is set only when at least one route came back.
            if (naviPathInfoList != null && naviPathInfoList.size() > 0) {
                lastRefreshTime = System.currentTimeMillis();
            }
            //只在回调不为空时报错误码
            if (!(responseResult == 0 || responseResult == 10000)) {
                if (callback != null) {
                    notifyErrorCode(3002);
                }
            }
        }
    }

    /**
     * 更新地图视角
     */
    void updateMapCamera(LatLng target, float bearing) {
        // A null target is ignored, and then the bearing is not stored either.
        if (target != null) {
            if (routeResult != null) {
                routeResult.a(target);
                routeResult.a(bearing);
            }
        }
    }

    /**
     * 更新乘客端路线，及推送给司机端
     *
     * @param naviRouteInfos
     * @param isSelected
     */
    void updateSelectRoute(to naviRouteInfos, boolean isSelected) {
        // Runs only in state 3 and only with a non-null input; in any other case nothing changes.
        if (orderState != 3) {
            return;
        }
        if (naviRouteInfos == null) {
            return;
        }
        List<tn> lst = naviRouteInfos.n();
        boolean isNoRouteCase = false;//拿不到路线，只能走这条路了
        // When the input has a point list from a() but no route list, a single route is built from
        // its fields, marked selected and given the sentinel id.
        if (naviRouteInfos.a() != null && naviRouteInfos.a().size() != 0 && (lst == null || lst.size() == 0)) {
            isNoRouteCase = true;
        }
        //创建唯一路线
        if (isNoRouteCase) {
            lst = new ArrayList<tn>();
            tn onlyRoute = new tn();
            onlyRoute.setRouteId(defaultRouteId);
            onlyRoute.a(true);//路线选中
            onlyRoute.a(naviRouteInfos.a());
            onlyRoute.b(naviRouteInfos.c());
            onlyRoute.setDistance(naviRouteInfos.j());
            onlyRoute.setEstimatedTime(naviRouteInfos.k());
            onlyRoute.setTollCost(naviRouteInfos.o());
            onlyRoute.setTrafficLightCount(naviRouteInfos.p());

            String routeLabel = naviRouteInfos.q();
            // An empty label falls back to defaultRouteLabel.
            if (TextUtils.isEmpty(routeLabel)) {
                routeLabel = defaultRouteLabel;
            }
            onlyRoute.setLabel(routeLabel);
            lst.add(onlyRoute);
        }
        // routeResult is replaced only when isSelected is true, and its route list only when the
        // list is non-empty.
        if (routeResult != null && isSelected) {
            routeResult.a(naviRouteInfos.a());
            if (lst != null && lst.size() > 0) {
                routeResult.d(lst);
            }
        }

        //更新路线焦点
        if (routeOverlay != null) {
            // The stored focus is applied again only when a real route id has been focused.
            if (!defaultRouteId.equals(focusRouteId)) {
                routeOverlay.a(focusRouteId);
            }
            routeOverlay.a(false);
        }

        //移除车辆不在其上的路线，如果被移除的是选中路线，则将剩余路线中的第一条设为选中
        boolean routeRemoved = false;
        boolean selectRouteIsRemoved = false;//选中路线被删除的flag
        if (routeResult != null) {
            if (routeResult.d() != null && routeResult.n() != null) {
                int routeCount = routeResult.n().size();
                List<tn> validRoutes = null;
                // Each route is kept when ww.a returns non-null for it. If every route fails,
                // validRoutes stays null and routeResult keeps its list unchanged.
                for (int i = 0; i < routeCount; i++) {
                    tn route = routeResult.n().get(i);
                    if (route != null) {
                        if (ww.a(route.a(), routeResult, isSelected, false) != null) {//判断车辆在路线上
                            if (validRoutes == null) {
                                validRoutes = new ArrayList<tn>();
                            }
                            validRoutes.add(route);
                        } else {//remove
                            routeRemoved = true;
                            if (route.c()) {
                                selectRouteIsRemoved = true;
                            }
                            final String methodName = "methodName";
                            tz.a(tag, className, methodName, "删除路线，因为车辆不在改路线上 routeId " + route.getRouteId());
                        }
                    }
                }
                // Example: there are three routes, and the selected second one fails. The two that
                // remain are kept, the first of them is marked selected, and isSelected is forced
                // to true.
                if (routeRemoved && validRoutes != null && validRoutes.size() != 0) {
                    if (selectRouteIsRemoved) {
                        validRoutes.get(0).a(true);
                    }
                    routeResult.d(validRoutes);
                    // Forcing isSelected to true makes the overlay redraw and the callback below
                    // fire with the pruned list.
                    isSelected = true;//让路线强刷
                }
            }
        }

        //更新路线id
        if (isSelected && lst != null && lst.size() > 0) {
            // The id comes from the first entry of the incoming list, or from the single built
            // route, not from the pruned list.
            tn selNaviRouteInfo = lst.get(0);
            if (selNaviRouteInfo != null) {
                selectedRouteId = selNaviRouteInfo.getRouteId();
                final String methodName = "updateSelectRoute";
                tz.a(tag, className, methodName, "路线更新：routeId：" + selectedRouteId);
            }
        }
        if (routeOverlay != null) {
            routeOverlay.a(routeResult, isSelected, false, false);
        }
        // Set on every call that gets this far, so refreshSelectRoute is throttled for 6000 ms
        // after each update.
        lastRefreshTime = System.currentTimeMillis();
        //回调
        if (selectState == 1) {
            if (callback != null && routeResult != null) {
                if (isSelected) {
                    callback.onSelectRoute(ww.g(routeResult.n()));
                }
            }
        } else {
            final String methodName = "updateSelectRoute";
            tz.a(tag, className, methodName, "PassengerSelectRouteManager setRouteInfos do not callback to user " +
                    " when selectState is disable");
        }
    }


    /**
     * 销毁对象
     */
    void destroy() {
        // Selection is stopped first, which removes the overlay and tells the listener if
        // selection was running; only then are the references dropped.
        stopPassengerSelectRoute();
        map = null;
        callback = null;
        routeFocusListener = null;
        try {
            context = null;
            templateOptions = null;
            // With uploader null, messages still pending do nothing, because each handler method
            // copies this field and checks it before use.
            uploader = null;
            routeResult = null;
            routeFocusListener = null;
            if (routeOptions != null) {
                routeOptions.recycle();
                routeOptions = null;
            }
            if (handlerThread != null) {
                try {
                    // Quitting the looper ends the worker thread and discards messages still
                    // queued.
                    handlerThread.getLooper().quit();
                    handlerThread = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 导航路线焦点监听
     */
    class RouteFocusListener implements ud {
        /**
         * Only the outer class can create it; the instance is handed to the routeOverlay
         * constructor.
         */
        private RouteFocusListener() {}

        @Override
        public void a(tn naviRouteInfo) {
            // The focus id is stored before the callback runs, so a later updateSelectRoute
            // applies it again.
            if (naviRouteInfo != null) {
                focusRouteId = naviRouteInfo.getRouteId();
                if (callback != null) {
                    callback.onFocusRoute(naviRouteInfo);
                }
            }
        }
    }

    /**
     * 选路状态监听器
     */
    interface SelectStateListener {

        /**
         * 是否与同显使用同一个地图对象
         */
        boolean isSameMap(AMap aMap);

        /**
         * 选路状态监听
         */
        void onSelectStateChanged(boolean isRunning);
    }

}
