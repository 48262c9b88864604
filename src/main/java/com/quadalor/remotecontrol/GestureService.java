/*
 * Runs as a started Android service that turns commands from a paired wearable into actions on
 * this phone: screen gestures, global actions, key names sent on new threads, app launches, and
 * brightness, volume and lock changes. onCreate resets the class-wide status flags, builds the
 * brightness controller and gesture components, and registers one executor for each ControlType in
 * the shared GestureDispatcher. It connects to the wearable only when an AppControlService
 * instance already exists. The static helpers take the service instance and route string commands
 * and JSON touch payloads to it. Progress is reported as numbered log broadcasts, and onDestroy
 * unregisters listeners and clears the status flags again.
 */
package com.quadalor.remotecontrol;

import assets.GestureClassifier;
import commands.AccelStage;

import android.accessibilityservice.GestureDescription;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import app.ui.ControlTypeSender;
import app.ui.GestureStartupTask;
import app.ui.PrefsChangeListener;
import app.ui.ServiceConnectionHandler;
import app.ui.TvCommandTask;
import app.ui.WearableMessageHandler;
import app.velvavio.auth.VelvavioAuthClient;

import com.quadalor.common.BrightnessController;
import com.quadalor.common.PrefsHelper;
import com.quadalor.common.TvConfig;
import com.quadalor.gesture.ControlType;
import com.quadalor.gesture.GestureConfigManager;
import com.quadalor.gesture.GestureDispatcher;
import com.quadalor.gesture.GestureReporter;
import com.quadalor.gesture.MultiControlExecutor;
import com.quadalor.gesture.TvGestureExecutor;
import com.xiaomi.xms.wearable.Wearable;
import com.xiaomi.xms.wearable.message.MessageApi;
import com.xiaomi.xms.wearable.node.Node;
import com.xiaomi.xms.wearable.node.NodeApi;
import com.xiaomi.xms.wearable.service.ServiceApi;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The background service of the app that waits for commands from the wearable
 * and calls the AppControlService and the gesture executors to carry them out.
 */
public class GestureService extends Service implements GestureReporter{

    /**
     * Static status flags shared across threads and instances; writes go through the synchronized
     * setters, but onDestroy and onStartCommand read them without the lock. When this flag is
     * true, onDestroy removes the wearable message listener.
     */
    public static volatile boolean listenerRegistered = false;
    public static volatile boolean wearReady = false;
    /**
     * Reset to empty on both create and destroy under the class lock, so a node name never
     * survives a service restart.
     */
    public static volatile String connectedNodeName = "";

    /**
     * True from the start of onCreate until the end of onDestroy.
     */
    public static volatile boolean serviceActive = false;
    /**
     * Records only whether AppControlService.instance existed during onCreate; later refreshes of
     * appControlService in the handlers do not update it.
     */
    public static volatile boolean controlAvailable = false;

    /**
     * Per instance, unlike the static flags, so a new service instance starts false even after an
     * older one was destroyed.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false); // 原子标志：服务是否已销毁

    /**
     * Bound to the main looper; startApp posts messages through it from background threads, and
     * onDestroy discards anything still queued.
     */
    public Handler mainHandler;

    public MessageApi messageApi;
    public NodeApi nodeApi;
    public ServiceApi serviceApi;
    /**
     * One listener kept for the service's lifetime, whereas onDestroy builds new
     * WearableMessageHandler objects with modes 2 and 1 for the outcome of removing the listener.
     */
    public final WearableMessageHandler messageListener = new WearableMessageHandler(this, 0);
    /**
     * Registered only when control is available at creation; onDestroy unregisters it only if
     * serviceApi was obtained.
     */
    public final ServiceConnectionHandler serviceConnectionListener = new ServiceConnectionHandler(this);

    /**
     * sendControlType and the launch command do nothing while this is null, but onDestroy reads
     * its id whenever listenerRegistered is true, so it must be set by then.
     */
    public Node wearNode = null;

    //控制服务
    public AppControlService appControlService;
    // 系统设置控制器
    public BrightnessController systemSettings;

    public MultiControlExecutor commandExecutor; // 执行器
    public VelvavioAuthClient miHomeController;

    // 当前控制方式
    public ControlType controlType = ControlType.MOBILE;

    /**
     * Shared dispatcher singleton: onCreate registers an executor for MOBILE, MI_HOME and TV into
     * it, and onDestroy detaches it from its config manager and drops the singleton.
     */
    public GestureDispatcher gestureExecutor;
    /**
     * Holds the TV IP address read from settings_preferences; a missing key gives an empty
     * address, and every plain start command reads it again.
     */
    public TvConfig tvConfig;

    public boolean pendingFlag = false;
    public boolean retryFlag = false;
    /**
     * Same settings_preferences file read in onCreate, kept so onDestroy can unregister
     * prefsListener from it.
     */
    public SharedPreferences prefs; // SharedPreferences实例
    /**
     * Held in a field because SharedPreferences keeps change listeners only weakly; without
     * another reference the listener could be collected and stop firing.
     */
    public PrefsChangeListener prefsListener; // 监听器实例

    public AccelStage accelFilter;
    public GestureClassifier gestureClassifier;

    public AccelStage sampleWindow;
    public GestureDispatcher accelScaler;

    // 调整亮度失败时的提示
    private static final String BRIGHTNESS_PERMISSION_HINT =
            " 没有调整屏幕亮度权限， 请前往本应用-[设置]-[其他权限]开启权限";

    // ------------------ 同步方法 ------------------
    public static synchronized void setWearReady(boolean ready) {
        // Locks on GestureService.class, the same lock used for the connectedNodeName writes and
        // the other static setters.
        wearReady = ready;
    }

    public static synchronized void setListenerRegistered(boolean registered) {
        listenerRegistered = registered;
    }

    //-------------------------广播分割线--------------------------
    private static final String ACTION_GESTURE_LOG = "com.quadalor.remotecontrol.action.GESTURE_LOG";

    //日志（广播）
    public final void sendLog(int logCode, String text) {
        // 创建调试日志信息
        long timestamp = System.currentTimeMillis();

        // 发送广播以便观察应用或许能收到
        Intent intent = new Intent(ACTION_GESTURE_LOG);
        // Receivers read the numeric code, the text and the send time in epoch milliseconds by
        // these extra keys.
        intent.putExtra("LOG_CODE", logCode);
        intent.putExtra("LOG_TEXT", text);
        intent.putExtra("LOG_TIME_STAMP", timestamp);

        // From Android 14 (API 34) the intent is given an explicit package, so only components in
        // this app receive it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.setPackage(this.getPackageName());
        }

        sendBroadcast(intent);
    }

    /**
     * ------------------------初始化表达分割线---------------------
     * 初始化所有管理器和控制器
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        // 初始化Handler
        mainHandler = new Handler(Looper.getMainLooper());

        // 日志（广播）
        sendLog(400, "后台服务创建成功");

        // Flags are reset before any component is built, so a recreated service does not inherit
        // values left in the statics by an earlier instance.
        setServiceActive(true);
        setListenerRegistered(false); // 初始化，确保为false
        // Written under the class lock so it cannot interleave with other code guarding
        // connectedNodeName on the same lock.
        synchronized (GestureService.class) {
            connectedNodeName = "";
        }

        setWearReady(false);
        destroyed.set(false); // 初始化为false

        // 初始化基础组件
        nodeApi = Wearable.getNodeApi(this);
        messageApi = Wearable.getMessageApi(this);


        //控制服务
        appControlService = AppControlService.instance;

        // 获取系统设置控制器单例
        if (BrightnessController.instance == null) {
            // Double-checked creation: the outer test skips the lock once the singleton exists,
            // and the inner test stops two racing threads from each building one.
            synchronized (BrightnessController.LOCK) {
                if (BrightnessController.instance == null) {
                    BrightnessController controller = new BrightnessController();
                    controller.attached = false;
                    BrightnessController.instance = controller;
                }
            }
        }
        systemSettings = BrightnessController.instance;
        // Gives the controller this context; onDestroy detaches it, and onStartCommand attaches it
        // again when hasContext reports none.
        systemSettings.attach(this);
        accelFilter = new AccelStage(21);
        gestureClassifier = new GestureClassifier(getAssets());
        sampleWindow = new AccelStage(20);
        accelScaler = new GestureDispatcher(getAssets());

        //从sharedPreferences中读取手机控制网络连接信息
        tvConfig = new TvConfig();
        tvConfig.ipAddress = getSharedPreferences("settings_preferences", MODE_PRIVATE).getString("tv_ip_address", "");
        // 监听设置变更
        prefs = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        prefsListener = new PrefsChangeListener(this, 1);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        //从sharedPreferences中读取手机控制设定
        int commandType = getSharedPreferences("settings_preferences", MODE_PRIVATE).getInt(" gesture_command_type", 0);
        // Stored code 0 selects MOBILE and 1 selects TV; any other value, including the 2 written
        // by switchControlType, selects MI_HOME.
        controlType = (commandType == 0) ? ControlType.MOBILE :
                (commandType == 1) ? ControlType.TV : ControlType.MI_HOME;

        // 初始化直连服务
        appControlService = AppControlService.instance;

        // Without the accessibility-backed AppControlService the wearable service API is never
        // fetched and no startup threads run, so serviceApi stays null and onDestroy skips its
        // unregister.
        if (appControlService == null) {
            setControlAvailable(false);
            // 日志（广播）
            sendLog(501, "获取屏控制能力失败,请检查无障碍权限.");
        } else {
            setControlAvailable(true);
            sendLog(500, "获取屏控制能力成功.");

            Log.d("Gesture Service", "Entering initWearableService");
            // 初始化可穿戴服务
            serviceApi = Wearable.getServiceApi(getApplicationContext());
            serviceApi.registerServiceConnectionListener(serviceConnectionListener);

            // 在后台线程中执行初始化任务
            new Thread(new GestureStartupTask(this, 0)).start();

            // Startup task modes 0, 1 and 2 run on three separate threads with no ordering and no
            // join, so onCreate returns before any of them finishes.
            new Thread(new GestureStartupTask(this, 1)).start();

            new Thread(new GestureStartupTask(this, 2)).start();
        }



        //创建并注册手势执行器
        synchronized (GestureDispatcher.class) {
            // An existing dispatcher is reused; otherwise it is built under the class lock, so
            // concurrent creators end up with the same instance.
            if (GestureDispatcher.instance == null) {
                GestureDispatcher.instance = new GestureDispatcher(this);
            }
            gestureExecutor = GestureDispatcher.instance;
        }

        // 1. 注册安卓控制功能，并设置回调
        /*
         * 手机手势管理器
         * */
        MultiControlExecutor mobileExecutor = new MultiControlExecutor(appControlService, 1);
        // Each executor reports back through this service as its GestureReporter.
        mobileExecutor.callback = this;
        gestureExecutor.register(ControlType.MOBILE, mobileExecutor);

        // 2. 注册米家控制功能，并设置回调
        /*
         * 米家手势管理器
         * */
        MultiControlExecutor miHomeExecutor = new MultiControlExecutor(new VelvavioAuthClient(this), 0);
        miHomeExecutor.callback = this;

        gestureExecutor.register(ControlType.MI_HOME, miHomeExecutor);

        /*
         * 电视手势管理器
         * */
        // 3. 注册电视控制
        TvGestureExecutor tvExecutor = new TvGestureExecutor(tvConfig);
        tvExecutor.service = this; // 关键：注入Service引用
        // Registered last and keyed by ControlType, so gestureExecutor holds one executor for each
        // of the three types.
        gestureExecutor.register(ControlType.TV, tvExecutor);

        Log.d("Gesture Service", "All gesture executors are initialized.");

        Log.d("Gesture Service", "Gesture Service created.");
    }

    /**
     * 服务销毁时释放资源
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // 移除Handler消息
        if (mainHandler != null) {
            // A null token removes every pending callback and message on this Handler, so queued
            // toast tasks do not run after destruction.
            mainHandler.removeCallbacksAndMessages(null);
        }

        // 取消SharedPreferences监听器
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }

        // 反注册消息监听器
        if (listenerRegistered) {
            // Removal completes asynchronously; its success and failure go to handler modes 2 and
            // 1.
            messageApi.removeListener(wearNode.id)
                    .addOnSuccessListener(new WearableMessageHandler(this, 2))
                    .addOnFailureListener(new WearableMessageHandler(this, 1));
        }
        // 取消服务监听
        if (serviceApi != null) {
            serviceApi.unregisterServiceConnectionListener(serviceConnectionListener);
        }
        // 清理手势执行器资源
        if (gestureExecutor != null) {
            // 1. 移除自身作为观察者，防止内存泄漏
            GestureConfigManager manager = gestureExecutor.configManager;
            // Drops the dispatcher from the config manager's listener list before the singleton
            // reference is released, so the manager no longer holds it.
            manager.listeners.remove(gestureExecutor);
            Log.d("GestureConfigManager", "移除映射变更监听器");

            // 2. 清空APP-组件映射表
            HashMap<?, ?> mapping = gestureExecutor.componentMap;
            // This map belongs to the shared dispatcher, so clearing it affects every holder of
            // that instance, not just this service.
            mapping.clear();

            // 3. 释放单例引用，允许GC回收
            GestureDispatcher.instance = null;
            Log.d("GestureExecutor", "GestureExecutor 资源已清理");
        }
        if(commandExecutor != null)
            commandExecutor = null;
        if(miHomeController != null)
            miHomeController = null;
        // 清理系统设置控制器资源
        if (systemSettings != null) {
            systemSettings.detach();
        }

        // 更新状态
        setServiceActive(false);
        setListenerRegistered(false);
        setControlAvailable(false);
        // Marks only this instance; the static flags are class-wide and are reset again by the
        // next onCreate.
        destroyed.set(true); // 标记已销毁
        synchronized (GestureService.class) {
            connectedNodeName = "";
        }
        setWearReady(false);

        Log.d("GestureService", "GestureService Service destroyed.");

        // 日志（广播）
        sendLog(402, "后台服务已销毁");
    }

    /**
     * -----------------------------启动分割线-----------------------------------
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Gesture Service", "Service start command.");

        // A null intent, which the system passes when it restarts a START_STICKY service, is
        // treated as command 0.
        int command = intent != null ? intent.getIntExtra("command", 0) : 0;

        if (command == 0) {
            // 日志（广播）
            sendLog(401, "后台服务已启动");

            // The brightness controller is attached again if it has lost its context since
            // onCreate.
            if (!systemSettings.hasContext()) {
                systemSettings.attach(this);
            }

            // The waiting message is sent only when both the wearable listener and screen control
            // are ready.
            if(listenerRegistered && controlAvailable){
                sendLog(304, "等待接收命令...");
            }
            //从sharedPreferences中读取手机控制网络连接信息
            tvConfig.ipAddress = getSharedPreferences("settings_preferences", MODE_PRIVATE).getString("tv_ip_address", "");

        }else if (command == 1) {
            // 在手表上启动应用页面
            if (wearNode != null) {

                // 通过ID启动指定页面
                nodeApi.launchWearApp(wearNode.id, "/pages/index");
            }

        }

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven through start intents and the static
        // helpers.
        return null;
    }

    // ------------------------WearabledAPI方法分割线-----------------------------------
    /**
     * 处理接收到的消息(命令)
     */
    public static void messHandle(GestureService service, String command){
        // 单击屏幕
        if ("single_tap".equals(command)) {
            // Commands are checked one after another; the strings are distinct, so at most one
            // branch runs per call, and an unknown string does nothing.
            service.performGesture(command);
        }

        // 双击屏幕
        if ("double_tap".equals(command)) {
            service.performGesture(command);
        }

        // 向左滑动屏幕
        if ("slide_left".equals(command)) {
            service.performGesture(command);
        }

        // 向右滑动屏幕
        if ("slide_right".equals(command)) {
            service.performGesture(command);
        }
        // 向上滑动屏幕
        if ("slide_up".equals(command)) {
            service.performGesture(command);
        }
        // 向下滑动屏幕
        if ("slide_down".equals(command)) {
            service.performGesture(command);
        }

        // 后退手势
        if ("backward".equals(command)) {
            // backward goes through performGesture, while back in the switch below issues a global
            // action instead.
            service.performGesture(command);
        }
        // A null command throws NullPointerException here, because switching on a String
        // dereferences it, although the equals checks above accept null. Global actions need
        // appControlService to be non-null, and key_ commands become key names sent through
        // sendKey.
        switch (command) {
            case "back":
                service.appControlService.performNamedGlobalAction("back");
                break;
            case "key_back":
                service.sendKey("back");
                break;
            case "recent":
                service.appControlService.performNamedGlobalAction("recent");
                break;
            case "home":
                service.appControlService.performNamedGlobalAction("home");
                break;
            case "key_up":
                service.sendKey("up");
                break;
            case "key_down":
                service.sendKey("down");
                break;
            case "key_left":
                service.sendKey("left");
                break;
            case "key_right":
                service.sendKey("right");
                break;
            case "key_enter":
                service.sendKey("enter");
                break;
            case "key_menu":
                service.sendKey("menu");
                break;
            case "key_home":
                service.sendKey("home");
                break;
            case "key_power":
                service.sendKey("power");
                break;
            case "key_vol_up":
                service.sendKey("volumeup");
                break;
            case "key_vol_down":
                service.sendKey("volumedown");
                break;
        }

        // 启动抖音应用
        if ("start_douyin".equals(command)) {
            // The three shortcut package names are fixed here; startApp reports a message when a
            // package has no launch intent.
            service.startApp(service,"com.ss.android.ugc.aweme");
        }
        // 启动B站应用
        if ("start_bili".equals(command)) {
            service.startApp(service,"tv.danmaku.bili");
        }
        // 启动快手应用
        if ("start_kuaishou".equals(command)) {
            service.startApp(service,"com.smile.gifmaker");
        }

        // 控制设备亮度、音量和锁屏
        if("phone_bright_up".equals(command)){
            // These five commands go through handlePhoneSetting, which drops them while the
            // brightness controller has no context.
            service.handlePhoneSetting("phone_bright_up");
        }
        if("phone_bright_down".equals(command)){
            service.handlePhoneSetting("phone_bright_down");
        }

        if("phone_vol_up".equals(command)){
            service.handlePhoneSetting("phone_vol_up");
        }
        if("phone_vol_down".equals(command)){
            service.handlePhoneSetting("phone_vol_down");
        }
        if("lock_screen".equals(command)) {
            service.handlePhoneSetting("lock_screen");
        }
    }

    /**
     * 切换控制方式并保存到设置
     * @param inputText 控制方式编号（"1"手机，"2"米家，"3"电视）
     */
    public static void switchControlType(GestureService service, String inputText){
        // Input numbering differs from storage: "2" (Mi Home) is stored as 2 and "3" (TV) as 1,
        // matching how onCreate decodes them. Any other input sets NONE only in memory, so the
        // stored choice returns on the next create. A null input throws NullPointerException.
        switch (inputText) {
            case "1":
                service.controlType = ControlType.MOBILE;
                PrefsHelper.setGestureCommandType(service.getApplicationContext(), 0);
                break;
            case "2":
                service.controlType = ControlType.MI_HOME;
                PrefsHelper.setGestureCommandType(service.getApplicationContext(), 2);
                break;
            case "3":
                service.controlType = ControlType.TV;
                PrefsHelper.setGestureCommandType(service.getApplicationContext(), 1);
                break;
            default:
                service.controlType = ControlType.NONE;
                break;
        }
    }

    /**
     * 暂停执行约50ms
     */
    public static void pauseBriefly() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so code further up can still see the interruption and
            // stop.
            Thread.currentThread().interrupt();
            Log.d("Gesture Service", "Thread interrupted, stopping...");
        }
    }

    /**
     * 处理实时触摸事件（单个事件）- 使用传入的JSONObject
     */
    public static void handleRealtimeTouch(GestureService service, JSONObject touchData) {
        try {
            long startTime = System.currentTimeMillis();

            // All six fields are required; a missing or non-numeric one makes the getter throw
            // JSONException, which the catch below logs, and the event is dropped.
            double w = touchData.getDouble("w");
            double h = touchData.getDouble("h");
            // 直接从设备发送的坐标数据
            double x = touchData.getDouble("x");
            double y = touchData.getDouble("y");
            long time = touchData.getLong("time");
            // A down value of 1 means pressed; any other value is passed as released.
            int down = touchData.getInt("down");

            //处理触摸事件
            if (service.appControlService != null) {
                Log.d("GESTURE RECOG","A touch will be executed!");
                service.appControlService.enqueueEvent((float) w, (float) h, (float) x, (float) y, down==1, time);
            } else {
                // While the control service is missing, the event is dropped and the reference is
                // re-read from AppControlService.instance, so a later event can go through.
                service.appControlService = AppControlService.instance;
                Log.d("Gesture Service", "appControlService is null!");
            }

        } catch (Exception e) {
            Log.e("Gesture Service", "Realtime touch failed: " + e.getMessage());
        }
    }

    /**
     * 执行触摸操作 - 使用完整JSON
     */
    public static void handleTouchData(GestureService service, JSONObject touchData) {
        try {
            // 验证必需字段
            if (!touchData.has("screenWidth") || !touchData.has("screenHeight") ||
                    !touchData.has("startX") || !touchData.has("startY") ||
                    !touchData.has("endX") || !touchData.has("endY")) {
                Log.e("Gesture Service", "Missing required fields in touch data");
                return;
            }

            double screenWidth = touchData.getDouble("screenWidth");
            double screenHeight = touchData.getDouble("screenHeight");
            double startX = touchData.getDouble("startX");
            double startY = touchData.getDouble("startY");
            double endX = touchData.getDouble("endX");
            double endY = touchData.getDouble("endY");

            // 从传入的touchData获取时间戳
            long timestamp = 0L;
            if (touchData.has("time")) {
                timestamp = touchData.getLong("time");
            }

            AppControlService appControlService = service.appControlService;
            if (appControlService != null) {
                // 判断是点击还是滑动
                if (startX == endX && startY == endY) {
                    DisplayMetrics metrics = AppControlService.displayMetrics;
                    // Maps sender coordinates to this display: with a sender width of 480 and a
                    // 1080-pixel display, startX 240 becomes 1080 / 480 × 240 = 540.
                    float startX_ = (float)metrics.widthPixels/(float) screenWidth * (float) startX;
                    float startY_ = (float)metrics.heightPixels/(float) screenHeight *(float) startY;
                    GestureDescription.Builder builder = new GestureDescription.Builder();
                    Path path = new Path();
                    path.moveTo(startX_, startY_);
                    // A one-point path stroked for 20 ms from time zero acts as a tap.
                    builder.addStroke(new GestureDescription.StrokeDescription(path, 0, 20));
                    // No callback or handler is passed, so the gesture's completion or
                    // cancellation is not observed.
                    appControlService.dispatchGesture(builder.build(), null, null);
                } else {
                    // A time from 1 to 5999 is passed to dispatchTimedSwipe. Zero (also the value
                    // when time is absent), negative values, and 6000 or more use
                    // dispatchScaledSwipe.
                    if (timestamp > 0 && timestamp < 6000) {
                        appControlService.dispatchTimedSwipe((float) screenWidth,(float) screenHeight,(float) startX, (float) startY, (float) endX, (float) endY, timestamp);
                    } else {
                        appControlService.dispatchScaledSwipe((float) screenWidth,(float) screenHeight, (float) startX,(float) startY, (float) endX,(float) endY);
                    }
                }

                // 日志（广播）
                service.sendLog(601, "执行屏幕触摸操作");

                Log.d("GESTURE RECOG","A touch is executed!");
            } else {
                service.appControlService = AppControlService.instance;
                Log.d("Gesture Service", "appControlService is null!");
            }

        } catch (Exception e) {
            Log.e("Gesture Service", "Error executing touch", e);
        }
    }

    /**
     * 处理控制设备亮度和音量的函数
     * @param command 音量或亮度调整命令
     * @return 用于日志的执行结果文本
     */
    private String handcontrolSettings(String command) {
        // The result is the command name, replaced by the permission hint only when a brightness
        // write fails; volume, lock and unknown commands return the command unchanged.
        String result = command;
        switch (command) {
            case "phone_bright_up": {
                // 调用调节方法：增加亮度10%
                int delta = 10;
                int raw = systemSettings.getBrightness();
                // A negative reading is treated as the mid value 128 before conversion.
                if (raw < 0) {
                    raw = 128;
                }
                // 按gamma 2.2在原始亮度值(0-255)与百分比之间换算
                int percent = raw <= 0 ? 0 : (int) Math.round(Math.pow(raw / 255.0, 0.45454545454545453) * 100.0);
                // Steps move in gamma-corrected percent, not raw units: raw 128 gives
                // round((128/255)^(1/2.2) × 100) = 73, plus 10 gives 83, and round(0.83^2.2 × 255)
                // = 169. At 100 percent the cap keeps the value at 255.
                percent = Math.min(100, percent + delta);
                int value = percent <= 0 ? 0 : (int) Math.round(Math.pow(percent / 100.0, 2.2) * 255.0);
                if (!systemSettings.setBrightness(value)) {
                    result = BRIGHTNESS_PERMISSION_HINT;
                }
                break;
            }
            case "phone_bright_down": {
                int delta = 10;
                int raw = systemSettings.getBrightness();
                if (raw < 0) {
                    raw = 128;
                }
                int percent = raw <= 0 ? 0 : (int) Math.round(Math.pow(raw / 255.0, 0.45454545454545453) * 100.0);
                // Same conversion downward: raw 128 gives 73 percent, minus 10 gives 63, and
                // round(0.63^2.2 × 255) = 92. The floor at 0 percent gives raw 0.
                percent = Math.max(0, percent - delta);
                int value = percent <= 0 ? 0 : (int) Math.round(Math.pow(percent / 100.0, 2.2) * 255.0);
                if (!systemSettings.setBrightness(value)) {
                    result = BRIGHTNESS_PERMISSION_HINT;
                }
                break;
            }
            case "phone_vol_up": {
                // When canAdjustVolume is false nothing changes, yet handlePhoneSetting still logs
                // the command as executed.
                if (systemSettings.canAdjustVolume()) {
                    AudioManager audioManager = systemSettings.audioManager;
                    if (audioManager == null) {
                        Log.e("SystemSettingsController", "AudioManager未初始化");
                    } else {
                        // Moves the music stream one step and shows the system volume panel.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                }
                break;
            }
            case "phone_vol_down": {
                if (systemSettings.canAdjustVolume()) {
                    AudioManager audioManager = systemSettings.audioManager;
                    if (audioManager == null) {
                        Log.e("SystemSettingsController", "AudioManager未初始化");
                    } else {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                }
                break;
            }
            case "lock_screen":{
                // 执行锁屏操作
                appControlService.performNamedGlobalAction("lock_screen");
                break;
            }

            default:
                // 如果命令不识别，不执行任何操作
                break;
        }
        return result;
    }

    /**
     * 启动指定包名的应用
     * <p>
     * 该方法根据提供的包名启动相应的应用程序如果找不到对应的包名，则显示提示信息
     * 如果启动应用时遇到任何异常，也会显示相应的错误信息
     *
     * @param packageName 要启动的应用程序的包名
     */
    public final void startApp(GestureService context, String packageName) {

        try {
            // 获取应用程序的包管理器
            PackageManager packageManager = context.getPackageManager();

            // 尝试获取指定包名的启动意图
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);

            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity.
            if (intent != null) {
                // 如果找到启动意图，设置启动标志并启动应用
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // 如果未找到启动意图，显示提示信息
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(this, "目标应用未安装", Toast.LENGTH_SHORT).show();
                } else {
                    mainHandler.post(new TvCommandTask(this, "目标应用未安装", 0));
                }
            }
        } catch (Exception e) {
            // 如果启动应用时发生异常，显示错误信息和异常信息
            String msg = "启动失败: " + e.getMessage();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                mainHandler.post(new TvCommandTask(this, msg, 0));
            }
        }
    }



    /**
     * 发送控制类型到手表
     */
    public final void sendControlType() {
        // Returns silently until both the message API and a watch node are known.
        if (messageApi == null || wearNode == null) return;
        
        Log.d("Gesture Service", "About to send control type : " + controlType.toString());

        try {
            JSONObject msg = new JSONObject();
            // The payload carries the enum's code field, not its name.
            msg.put("control_type", controlType.code);

            // 封装发送逻辑
            new Thread(new ControlTypeSender(this,msg.toString())).start();

        } catch (JSONException e){
            // A JSON failure is rethrown unchecked, so it reaches the caller instead of being
            // logged.
            throw new RuntimeException(e);
        }
    }

    // ==================================== 线程式消息发送器 ====================================
    // 处理按键发送
    public final void sendKey(String keyCode){
        // 在新线程中发送按键
        new Thread(new TvCommandTask(this, keyCode, 1)).start();
    }

    /**
     * 通过直连控制服务执行手机手势命令，
     * 控制服务不可用时重新获取其实例
     * @param command 手势命令
     */
    public final void performGesture(String command){
        // When the control service is missing, the command is dropped without a log broadcast and
        // only the reference is refreshed, so the next command can succeed.
        if (appControlService != null) {
            // 直接使用appControlService执行手势
            switch (command){
                case "single_tap": // 点击屏幕
                    appControlService.dispatchTapCenter();
                    break;
                case "double_tap": // 双击屏幕
                    appControlService.dispatchDoubleTapCenter();
                    break;
                case "slide_left": { // 向左滑动屏幕
                    DisplayMetrics metrics = AppControlService.displayMetrics;
                    // Horizontal swipes cover the middle third at half height. On a 1080 × 2400
                    // screen, slide_left goes from x=720 to x=360 at y=1200 over 150 ms;
                    // slide_right runs the other way.
                    float third = metrics.widthPixels / 3.0F;
                    float middle = metrics.heightPixels / 2.0F;
                    appControlService.dispatchSwipe(2.0F * third, middle, third, middle, 150);
                    break;
                }
                case "slide_right": { // 向右滑动屏幕
                    DisplayMetrics metrics = AppControlService.displayMetrics;
                    float third = metrics.widthPixels / 3.0F;
                    float middle = metrics.heightPixels / 2.0F;
                    appControlService.dispatchSwipe(third, middle, third * 2.0F, middle, 150);
                    break;
                }
                case "slide_up": // 向上滑动屏幕
                    appControlService.swipeUp();
                    break;
                case "slide_down": // 向下滑动屏幕
                    appControlService.swipeDown();
                    break;
                case "backward":
                    appControlService.performBackward();
                    break;
            }

            // Logged for every string that reaches here, including ones the switch did not match.
            Log.d("GESTURE RECOG","Mobile command： " + command + "is executed!");

            // 日志（广播）
            sendLog(601, "执行手机控制命令: " + command);

        }else {
            // 尝试获取AppControlService实例
            appControlService = AppControlService.instance;
        }
    }


    /**
     * 处理手机设置调整命令
     * @param command 设置调整命令
     */
    public final void handlePhoneSetting(String command) {
        // Without a context the controller cannot act, so the command is dropped with no log
        // broadcast.
        if (!systemSettings.hasContext()) {
            return;
        }

        // 调用设置调整方法
        String result = handcontrolSettings(command);

        Log.d("GESTURE RECOG","settings command： " + command + "is executed!");

        // 日志（广播）
        sendLog(601, "执行手机控制: " + result);
    }


    // --- 服务状态管理 ---
    static synchronized void setServiceActive(boolean active) {
        // Uses the class lock shared with the other static setters and the connectedNodeName
        // writes.
        serviceActive = active;
    }
    static synchronized void setControlAvailable(boolean available) {
        controlAvailable = available;
    }
}
