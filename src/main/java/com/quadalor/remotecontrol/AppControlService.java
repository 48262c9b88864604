package com.quadalor.remotecontrol;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.accessibility.AccessibilityEvent;

import app.ui.CursorOverlay;
import app.ui.DisplayChangeListener;
import app.ui.GestureEvent;
import app.ui.GestureEventCallback;
import app.ui.GestureFlagCallback;
import app.ui.GestureQueueTask;
import app.ui.PrefsChangeListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's accessibility service: it performs the taps, swipes and global actions that the
 * gesture service asks for, and replays the watch's live pointer as one continued stroke.
 * The gesture service reaches it through the static instance, set while the service is connected.
 */
public class AppControlService extends AccessibilityService {
    public static volatile AppControlService instance;
    public static DisplayMetrics displayMetrics = new DisplayMetrics();

    // 滑动时长（毫秒）
    private static final int SWIPE_DURATION = 200;
    private static final int TAP_DURATION = 20;
    // 双击两次点击之间的间隔（毫秒）
    private static final int DOUBLE_TAP_GAP = 100;
    // 抬起后光标保留的时间（毫秒）
    private static final long CURSOR_HIDE_DELAY = 1000;

    public final AtomicBoolean running = new AtomicBoolean(false);
    public final AtomicBoolean gestureInProgress = new AtomicBoolean(false);
    // Events from the watch wait here for the worker thread; events that arrive while a stroke
    // segment is running wait in gestureQueue for its callback.
    public final BlockingQueue<GestureEvent> eventQueue = new LinkedBlockingQueue<>();
    public final BlockingQueue<GestureEvent> gestureQueue = new LinkedBlockingQueue<>();
    public final Object lock = new Object();
    public Handler handler;
    public CursorOverlay cursorOverlay;
    public boolean cursorEnabled;

    public SharedPreferences prefs;
    public PrefsChangeListener prefsListener;
    public DisplayChangeListener displayListener;
    public GestureQueueTask cursorRemover;

    // 实时触摸的当前笔画及其终点
    public GestureDescription.StrokeDescription currentStroke;
    public float lastX;
    public float lastY;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        handler = new Handler(Looper.getMainLooper());
        refreshDisplayMetrics();
        displayListener = new DisplayChangeListener(this);
        getSystemService(DisplayManager.class).registerDisplayListener(displayListener, handler);

        prefs = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        cursorEnabled = prefs.getBoolean("cursor_enabled", false);
        prefsListener = new PrefsChangeListener(this, 0);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        cursorRemover = new GestureQueueTask(this, 1);
        running.set(true);
        new Thread(new GestureQueueTask(this, 0)).start();
        instance = this;
        Log.d("AppControlService", "Accessibility service connected");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        release();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void release() {
        if (instance == this) {
            instance = null;
        }
        running.set(false);
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
        if (displayListener != null) {
            getSystemService(DisplayManager.class).unregisterDisplayListener(displayListener);
            displayListener = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (cursorRemover != null) {
            cursorRemover.run();
        }
        eventQueue.clear();
        gestureQueue.clear();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    public final void refreshDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        if (display != null) {
            display.getRealMetrics(metrics);
            displayMetrics = metrics;
        }
    }

    /**
     * back, recent, home or lock_screen; false for any other name.
     */
    public final boolean performNamedGlobalAction(String name) {
        switch (name) {
            case "back":
                return performGlobalAction(GLOBAL_ACTION_BACK);
            case "recent":
                return performGlobalAction(GLOBAL_ACTION_RECENTS);
            case "home":
                return performGlobalAction(GLOBAL_ACTION_HOME);
            case "lock_screen":
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
            default:
                return false;
        }
    }

    // ------------------ 手势 ------------------
    public final void dispatchSwipe(float startX, float startY, float endX, float endY, int duration) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        GestureDescription.Builder builder = new GestureDescription.Builder();
        builder.addStroke(new GestureDescription.StrokeDescription(path, 0, duration));
        dispatchGesture(builder.build(), null, null);
    }

    /**
     * Swipe given in the sender's screen coordinates (screenWidth x screenHeight), scaled to this
     * display.
     */
    public final void dispatchScaledSwipe(float screenWidth, float screenHeight, float startX, float startY, float endX, float endY) {
        dispatchTimedSwipe(screenWidth, screenHeight, startX, startY, endX, endY, SWIPE_DURATION);
    }

    public final void dispatchTimedSwipe(float screenWidth, float screenHeight, float startX, float startY, float endX, float endY, long duration) {
        float sx = displayMetrics.widthPixels / screenWidth;
        float sy = displayMetrics.heightPixels / screenHeight;
        dispatchSwipe(startX * sx, startY * sy, endX * sx, endY * sy, (int) duration);
    }

    public final void swipeUp() {
        float x = displayMetrics.widthPixels / 2.0F;
        dispatchSwipe(x, displayMetrics.heightPixels * 0.7F, x, displayMetrics.heightPixels * 0.3F, SWIPE_DURATION);
    }

    public final void swipeDown() {
        float x = displayMetrics.widthPixels / 2.0F;
        dispatchSwipe(x, displayMetrics.heightPixels * 0.3F, x, displayMetrics.heightPixels * 0.7F, SWIPE_DURATION);
    }

    /**
     * 侧滑返回: a swipe from the left edge to a third of the width at half height.
     */
    public final void performBackward() {
        float y = displayMetrics.heightPixels / 2.0F;
        dispatchSwipe(0.0F, y, displayMetrics.widthPixels / 3.0F, y, 150);
    }

    public final void dispatchTapCenter() {
        Path path = new Path();
        path.moveTo(displayMetrics.widthPixels / 2.0F, displayMetrics.heightPixels / 2.0F);
        GestureDescription.Builder builder = new GestureDescription.Builder();
        builder.addStroke(new GestureDescription.StrokeDescription(path, 0, TAP_DURATION));
        dispatchGesture(builder.build(), null, null);
    }

    public final void dispatchDoubleTapCenter() {
        Path path = new Path();
        path.moveTo(displayMetrics.widthPixels / 2.0F, displayMetrics.heightPixels / 2.0F);
        GestureDescription.Builder builder = new GestureDescription.Builder();
        builder.addStroke(new GestureDescription.StrokeDescription(path, 0, TAP_DURATION));
        builder.addStroke(new GestureDescription.StrokeDescription(path, TAP_DURATION + DOUBLE_TAP_GAP, TAP_DURATION));
        dispatchGesture(builder.build(), null, null);
    }

    // ------------------ 实时触摸 ------------------
    public final void enqueueEvent(float w, float h, float x, float y, boolean down, long time) {
        eventQueue.offer(new GestureEvent(w, h, x, y, down, time));
    }

    /**
     * Moves the live stroke to the event's point (scaled to this display): a pressed event starts
     * or continues the stroke, a released one ends it, and a release with no stroke is a tap.
     * Runs on the main thread.
     */
    public final void processTouchEvent(GestureEvent event) {
        synchronized (lock) {
            // An event posted while the previous segment still runs waits for its callback.
            if (gestureInProgress.get()) {
                gestureQueue.offer(event);
                return;
            }
            float x = displayMetrics.widthPixels / event.w * event.x;
            float y = displayMetrics.heightPixels / event.h * event.y;
            // As for a whole touch, only 1-5999 ms is taken from the watch; else one poll interval.
            long duration = (event.time > 0 && event.time < 6000) ? event.time : TAP_DURATION;

            if (cursorEnabled) {
                if (cursorOverlay == null) {
                    cursorOverlay = new CursorOverlay(this);
                }
                handler.removeCallbacks(cursorRemover);
                cursorOverlay.moveTo(x, y);
                if (!event.down) {
                    handler.postDelayed(cursorRemover, CURSOR_HIDE_DELAY);
                }
            }

            Path path = new Path();
            GestureDescription.Builder builder = new GestureDescription.Builder();
            AccessibilityService.GestureResultCallback callback;
            if (currentStroke == null) {
                path.moveTo(x, y);
                if (event.down) {
                    currentStroke = new GestureDescription.StrokeDescription(path, 0, duration, true);
                    callback = new GestureEventCallback(this, event);
                    builder.addStroke(currentStroke);
                } else {
                    builder.addStroke(new GestureDescription.StrokeDescription(path, 0, TAP_DURATION));
                    callback = new GestureFlagCallback(this, false);
                }
            } else {
                path.moveTo(lastX, lastY);
                path.lineTo(x, y);
                currentStroke = currentStroke.continueStroke(path, 0, duration, event.down);
                callback = new GestureEventCallback(this, event);
                builder.addStroke(currentStroke);
            }
            lastX = x;
            lastY = y;

            gestureInProgress.set(true);
            boolean dispatched;
            try {
                dispatched = dispatchGesture(builder.build(), callback, handler);
            } catch (IllegalArgumentException e) {
                dispatched = false;
            }
            if (!dispatched) {
                Log.e("AppControlService", "Failed to dispatch touch event");
                gestureInProgress.set(false);
                resetGestureState();
            }
        }
    }

    public final void resetGestureState() {
        currentStroke = null;
    }

    /**
     * A finished segment frees the queue; a released stroke is over, so the next press starts a
     * new one.
     */
    public static void onGestureCompleted(AppControlService service, boolean down) {
        synchronized (service.lock) {
            service.gestureInProgress.set(false);
            if (!down) {
                service.resetGestureState();
            }
            if (service.gestureQueue.isEmpty()) {
                return;
            }
        }
        service.handler.post(new GestureQueueTask(service, 2));
    }

    /**
     * A cancelled segment cannot be continued, so the stroke starts over with the next event.
     */
    public static void onGestureCancelled(AppControlService service, boolean down) {
        synchronized (service.lock) {
            service.gestureInProgress.set(false);
            service.resetGestureState();
            if (service.gestureQueue.isEmpty()) {
                return;
            }
        }
        Log.d("AppControlService", "Gesture cancelled, down: " + down);
        service.handler.post(new GestureQueueTask(service, 2));
    }
}
