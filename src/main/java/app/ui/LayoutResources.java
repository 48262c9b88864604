package app.ui;

import com.quadalor.remotecontrol.R;

/**
 * Layout resource ids, taken from R.
 */
public abstract class LayoutResources {
    public static int activity_gesture_mapping = R.layout.activity_gesture_mapping;
    public static int activity_velvavio = R.layout.activity_velvavio;
    public static int activity_accel_chart = R.layout.activity_accel_chart;
    public static int dialog_qrcode = R.layout.dialog_qrcode;
    public static int activity_touch_testing = R.layout.activity_touch_testing;
    public static int cursor_overlay = R.layout.cursor_overlay;
    public static int activity_bili_order_verify = R.layout.activity_bili_order_verify;
    public static int activity_douyin_code_verify = R.layout.activity_douyin_code_verify;
    public static int activity_app_update = R.layout.activity_app_update;
    public static int activity_background_perm = R.layout.activity_background_perm;
    public static int activity_faq = R.layout.activity_faq;
    public static int activity_other_permissions = R.layout.activity_other_permissions;
    public static int activity_privacy_policy = R.layout.activity_privacy_policy;
    public static int background_perm_item = R.layout.background_perm_item;
    public static int dialog_install_perm_guide = R.layout.dialog_install_perm_guide;
    public static int dialog_privacy_policy = R.layout.dialog_privacy_policy;
    public static int fragment_dashboard = R.layout.fragment_dashboard;
    public static int fragment_settings = R.layout.fragment_settings;
    public static int guide_overlay = R.layout.guide_overlay;
    public static int item_log = R.layout.item_log;
    public static int item_permission = R.layout.item_permission;
    public static int item_settings = R.layout.item_settings;
    public static int setting_guide_detail = R.layout.setting_guide_detail;
    public static int activity_band_manager = R.layout.activity_band_manager;
    public static int activity_band_app_legacy = R.layout.activity_band_app_legacy;
    public static int auth_key_item = R.layout.auth_key_item;
    public static int bt_device_item = R.layout.bt_device_item;
    public static int dialog_auth_key_guide = R.layout.dialog_auth_key_guide;
    public static int fragment_app_management = R.layout.fragment_app_management;
}
