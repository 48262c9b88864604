/*
 * Forwards the outcome of a dispatched accessibility gesture to AppControlService together with a
 * down flag fixed at construction. Unlike GestureEventCallback, it holds no event, only the
 * boolean.
 */
package app.ui;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;

import com.quadalor.remotecontrol.AppControlService;

public final class GestureFlagCallback extends AccessibilityService.GestureResultCallback {
    public final boolean down;
    public final AppControlService service;

    public GestureFlagCallback(AppControlService service, boolean down) {
        this.service = service;
        this.down = down;
    }

    @Override
    public final void onCancelled(GestureDescription gestureDescription) {
        AppControlService.onGestureCancelled(service, down);
    }

    @Override
    public final void onCompleted(GestureDescription gestureDescription) {
        AppControlService.onGestureCompleted(service, down);
    }
}
