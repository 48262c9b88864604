/*
 * Names layout resource ids for inflation; like the other resource classes, these are mutable
 * statics, not constants.
 */
package app.common;

/**
 * <p>Layout resource ids.</p>
 */
public abstract class LayoutRes {
    public static int custom_dialog = 2131427376;
    public static int notification_action = 2131427462;
    public static int notification_action_tombstone = 2131427463;
    public static int notification_template_custom_big = 2131427464;
    public static int notification_template_icon_group = 2131427465;
    public static int notification_template_part_chronometer = 2131427466;
    public static int notification_template_part_time = 2131427467;
    /**
     * Differs from IdRes.zxing_barcode_scanner; this value names a layout.
     */
    public static int zxing_barcode_scanner = 2131427475;
    public static int zxing_capture = 2131427476;
}
