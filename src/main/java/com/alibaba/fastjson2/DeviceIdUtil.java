package com.alibaba.fastjson2;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The id that orders are bound to: derived from the device's ANDROID_ID, so it stays the same
 * across restarts and reinstalls of the app on one device.
 */
public final class DeviceIdUtil {
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        // A name-based (version 3, MD5) UUID: the same ANDROID_ID always yields the same id
        // string.
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
