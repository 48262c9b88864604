/*
 * Background and UI jobs for AppControlService's gesture pipeline, picked by mode. Mode 0 is the
 * long-running consumer that takes incoming events from eventQueue and either hands one straight
 * to the UI handler or parks it in gestureQueue. The default mode later drains one parked event
 * once no gesture is in progress. Both decisions run under the service's lock, so the in-progress
 * flag and the pending queue are read together. Mode 1 removes the cursor overlay.
 */
package app.ui;

import android.util.Log;

import com.quadalor.remotecontrol.AppControlService;

import java.util.concurrent.TimeUnit;

import app.tasks.DeferredUiAction;

public final class GestureQueueTask implements Runnable {
    public final int mode;
    public final AppControlService service;

    public GestureQueueTask(AppControlService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        AppControlService service1;
        String tag;
        switch (mode) {
            case 0:
                service1 = service;
                while (service1.running.get()) {
                    try {
                        // The 20 ms timeout lets the loop notice that running has been cleared
                        // without waiting for another event.
                        GestureEvent event = service1.eventQueue.poll(
                            20,
                            TimeUnit.MILLISECONDS
                        );
                        if (event != null) {
                            synchronized (service1.lock) {
                                // 确保上一个手势完成后再处理新事件
                                if (!service1.gestureInProgress.get() && service1.gestureQueue.isEmpty()) {
                                    service1.handler.post(new DeferredUiAction(7, service1, event));
                                } else {
                                    service1.gestureQueue.put(event);
                                    Log.d("AppControlService", "Gesture in progress or pending event exits, event queued: " + event.down);
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        tag = "AppControlService";
                        Log.e(tag, "Gesture processing thread interrupted", e);
                        // Setting the interrupt flag again keeps the interruption visible to the
                        // thread's owner after the loop exits.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                break;
            case 1:
                service1 = service;
                if (service1.cursorOverlay != null) {
                    service1.cursorOverlay.dragging = true;
                    // Clearing the overlay handler's pending messages stops queued callbacks from
                    // touching a view that is about to be removed.
                    service1.cursorOverlay.handler.removeCallbacksAndMessages(null);
                    try {
                        if (service1.cursorOverlay.windowManager != null && service1.cursorOverlay.overlayView != null) {
                            service1.cursorOverlay.windowManager.removeView(service1.cursorOverlay.overlayView);
                        }
                    } catch (Exception e) {
                    }
                    service1.cursorOverlay = null;
                }
                break;
            default:
            service1 = service;
            tag = "AppControlService";
            try {
                synchronized (service1.lock) {
                    // 取出下一个待处理事件
                    // While a gesture is still in progress the event stays queued for its callback.
                    GestureEvent nextEvent = service1.gestureInProgress.get() ? null : service1.gestureQueue.poll();
                    if (nextEvent != null) {
                        Log.d(tag, "Processing pending event, down: " + nextEvent.down);
                        service1.processTouchEvent(nextEvent);
                    }
                }
            } catch (Exception e) {
                // Any failure clears the in-progress flag and the gesture state, so later events
                // are not held back by a gesture that never finished.
                synchronized (service1.lock) {
                    service1.gestureInProgress.set(false);
                    service1.resetGestureState();
                }
                Log.e(tag, "Error processing pending events", e);
            }
            break;
        }
    }
}
