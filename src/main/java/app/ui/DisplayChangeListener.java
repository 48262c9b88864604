/*
 * Watches display changes for AppControlService and asks it to refresh its display metrics only
 * when the default display changes, for example after a rotation. Displays being added or removed
 * are ignored.
 */
package app.ui;

import android.hardware.display.DisplayManager;
import android.view.Display;

import com.quadalor.remotecontrol.AppControlService;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final AppControlService service;

    public DisplayChangeListener(AppControlService service) {
        this.service = service;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        if (displayId == Display.DEFAULT_DISPLAY) {
            service.refreshDisplayMetrics();
        }
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
    }
}
