package com.quadalor.common;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Screen brightness (0-255 in the system setting) and media volume for the watch's phone-setting
 * commands. One shared instance; the gesture service attaches its context on create and detaches
 * it on destroy.
 */
public final class BrightnessController {
    public static volatile BrightnessController instance;
    public static final Object LOCK = new Object();

    public boolean attached;
    public Context context;
    public AudioManager audioManager;

    public final void attach(Context ctx) {
        // The application context outlives the service, so holding it does not keep the service
        // alive.
        this.context = ctx.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.attached = true;
    }

    /**
     * After detach, getBrightness returns -1 and setBrightness returns false until attach runs
     * again.
     */
    public final void detach() {
        this.context = null;
        this.audioManager = null;
        this.attached = false;
    }

    public final boolean hasContext() {
        return this.context != null;
    }

    /**
     * Returns the current brightness (0-255), or -1 when it cannot be read.
     */
    public final int getBrightness() {
        if (this.context == null) {
            return -1;
        }
        try {
            // Throws SettingNotFoundException when the setting is absent; that case also returns
            // -1.
            return Settings.System.getInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("SystemSettingsController", "读取亮度失败", e);
            return -1;
        }
    }

    /**
     * Switches to manual brightness and writes the value (clamped to 0-255); false without the
     * WRITE_SETTINGS permission.
     */
    public final boolean setBrightness(int value) {
        if (this.context == null || !Settings.System.canWrite(this.context)) {
            return false;
        }
        ContentResolver resolver = this.context.getContentResolver();
        // Manual mode is set first, so automatic brightness does not override the written value.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Out-of-range input is clamped: 300 writes 255 and -5 writes 0.
        return Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.max(0, Math.min(255, value)));
    }

    public final boolean canAdjustVolume() {
        // False before attach and on devices with fixed volume.
        return this.audioManager != null && !this.audioManager.isVolumeFixed();
    }
}
