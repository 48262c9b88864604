/*
 * Maps color resource names to integer ids that Java code passes to resource lookups. The fields
 * are static but not final, so they are not compile-time constants and any code can reassign them
 * at runtime.
 */
package app.common;

/**
 * <p>Color resource ids.</p>
 */
public abstract class ColorRes {
    public static int androidx_core_ripple_material_light = 2131034139;
    public static int androidx_core_secondary_text_default_material_light = 2131034140;
    public static int notification_action_color_filter = 2131034838;
    public static int notification_icon_bg_color = 2131034839;
    public static int ripple_material_light = 2131034849;
    public static int secondary_text_default_material_light = 2131034851;
    public static int zxing_custom_possible_result_points = 2131034871;
    public static int zxing_custom_result_view = 2131034872;
    public static int zxing_custom_viewfinder_laser = 2131034873;
    public static int zxing_custom_viewfinder_mask = 2131034874;
    /**
     * Shares its name with IdRes.zxing_possible_result_points but holds a different value, so the
     * class name decides which id is meant.
     */
    public static int zxing_possible_result_points = 2131034875;
    public static int zxing_result_view = 2131034876;
    public static int zxing_status_text = 2131034877;
    public static int zxing_transparent = 2131034878;
    public static int zxing_viewfinder_laser = 2131034879;
    public static int zxing_viewfinder_mask = 2131034880;
}
