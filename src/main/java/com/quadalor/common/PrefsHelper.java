package com.quadalor.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadalor.xiaomi.MiAccountToken;

import java.util.List;

/**
 * Static facade over the app's preference files: "settings_preferences" for the settings, the
 * order verification and the last connected device, "auth_prefs" for the band auth keys.
 */
public final class PrefsHelper {
    /**
     * One Gson is shared by all callers; Gson instances are thread-safe.
     */
    public static final Gson gson = new Gson();

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences auth(Context context) {
        return context.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE);
    }

    /** 0 = not verified, 1 = provisional (temp) verification, 2 = formal verification. */
    public static int getVerifyStatus(Context context) {
        // 0 when nothing was saved, that is, not verified.
        return settings(context).getInt("verify_status", 0);
    }

    /** "order_verified" follows the status: BandAppNewActivity reads it, and a revoked status clears it. */
    public static void setVerifyStatus(Context context, int status) {
        settings(context).edit().putInt("verify_status", status).putBoolean("order_verified", status != 0).apply();
    }

    public static String getOrderNumber(Context context) {
        // Empty string, not null, when no order number was saved.
        return settings(context).getString("order_number", "");
    }

    /** "BZ" (Bilibili order) or "DY" (Douyin coupon); empty when none was saved. */
    public static String getPlatform(Context context) {
        return settings(context).getString("platform", "");
    }

    public static String getFirstVerifyTime(Context context) {
        // Empty until setFirstVerifyTime stores a value; the string is kept exactly as given.
        return settings(context).getString("first_verify_time", "");
    }

    public static void setFirstVerifyTime(Context context, String time) {
        settings(context).edit().putString("first_verify_time", time).apply();
    }

    /** Every reader uses the key with its leading space. */
    public static void setGestureCommandType(Context context, int type) {
        settings(context).edit().putInt(" gesture_command_type", type).apply();
    }

    /**
     * Turning the cursor on needs the overlay permission: without it an activity asks for it
     * (request 1001, whose result turns the cursor on) and nothing is saved yet.
     */
    public static void setCursorEnabled(Context context, boolean enabled) {
        // The request only happens from an Activity; any other context saves the flag without the
        // permission.
        if (enabled && !Settings.canDrawOverlays(context) && context instanceof Activity) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            ((Activity) context).startActivityForResult(intent, 1001);
            return;
        }
        settings(context).edit().putBoolean("cursor_enabled", enabled).apply();
    }

    /** Stored as "model|address|name": readers take field 1 as the MAC and field 2 as the name. */
    public static void setLastConnectedDevice(Context context, String model, String address, String name) {
        // A '|' inside the address or the name would shift the fields that readers split on.
        settings(context).edit().putString("last_connected_device", model + "|" + address + "|" + name).apply();
    }

    public static List<String> getBandAuthKeys(Context context) {
        String json = auth(context).getString("band_auth_keys", null);
        if (json == null) {
            // null, not an empty list, when no keys were ever stored.
            return null;
        }
        return gson.fromJson(json, new TypeToken<List<String>>() { }.getType());
    }

    public static void setBandLastAuthKeys(Context context, String key) {
        auth(context).edit().putString("band_last_auth_keys", key).apply();
    }

    public static String getBandLastAuthKeys(Context context) {
        // null when no key was saved.
        return auth(context).getString("band_last_auth_keys", null);
    }

    public static void saveMiAccountToken(Context context, MiAccountToken token) {
        // Stored as Gson JSON in settings_preferences, not in auth_prefs with the band keys.
        settings(context).edit().putString("mi_account_token", gson.toJson(token)).apply();
    }
}
