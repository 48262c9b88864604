/*
 * Gives each view id and view-tag key a named integer, so code can find views and attach tags by
 * name. The fields are static but not final: they are not compile-time constants, each read goes
 * through the field, and any code can reassign them at runtime.
 */
package app.common;

/**
 * <p>View id resource ids.</p>
 */
public abstract class IdRes {
    /**
     * Sits just before the custom action block but is not part of it.
     */
    public static int accessibility_action_clickable_span = 2131230735;
    /**
     * The 32 custom action ids run consecutively in the text order of their names, not in numeric
     * order: _0, _1, _10 to _19, _2, _20 and so on. So the value of _0 plus 2 is _10 (2131230738),
     * not _2 (2131230748); map an index to an id through the names, never by adding to _0.
     */
    public static int accessibility_custom_action_0 = 2131230736;
    public static int accessibility_custom_action_1 = 2131230737;
    public static int accessibility_custom_action_10 = 2131230738;
    public static int accessibility_custom_action_11 = 2131230739;
    public static int accessibility_custom_action_12 = 2131230740;
    public static int accessibility_custom_action_13 = 2131230741;
    public static int accessibility_custom_action_14 = 2131230742;
    public static int accessibility_custom_action_15 = 2131230743;
    public static int accessibility_custom_action_16 = 2131230744;
    public static int accessibility_custom_action_17 = 2131230745;
    public static int accessibility_custom_action_18 = 2131230746;
    public static int accessibility_custom_action_19 = 2131230747;
    /**
     * Follows _19 because of that text ordering.
     */
    public static int accessibility_custom_action_2 = 2131230748;
    public static int accessibility_custom_action_20 = 2131230749;
    public static int accessibility_custom_action_21 = 2131230750;
    public static int accessibility_custom_action_22 = 2131230751;
    public static int accessibility_custom_action_23 = 2131230752;
    public static int accessibility_custom_action_24 = 2131230753;
    public static int accessibility_custom_action_25 = 2131230754;
    public static int accessibility_custom_action_26 = 2131230755;
    public static int accessibility_custom_action_27 = 2131230756;
    public static int accessibility_custom_action_28 = 2131230757;
    public static int accessibility_custom_action_29 = 2131230758;
    public static int accessibility_custom_action_3 = 2131230759;
    public static int accessibility_custom_action_30 = 2131230760;
    public static int accessibility_custom_action_31 = 2131230761;
    public static int accessibility_custom_action_4 = 2131230762;
    public static int accessibility_custom_action_5 = 2131230763;
    public static int accessibility_custom_action_6 = 2131230764;
    public static int accessibility_custom_action_7 = 2131230765;
    public static int accessibility_custom_action_8 = 2131230766;
    /**
     * Closes the block, so _0 at 2131230736 through _9 at 2131230767 spans exactly 32 ids.
     */
    public static int accessibility_custom_action_9 = 2131230767;
    public static int action_container = 2131230778;
    public static int action_divider = 2131230780;
    public static int action_image = 2131230781;
    public static int action_text = 2131230787;
    public static int actions = 2131230788;
    public static int async = 2131230803;
    public static int blocking = 2131230814;
    public static int centerCrop = 2131230907;
    public static int chronometer = 2131230916;
    public static int dialog_button = 2131230958;
    public static int fitCenter = 2131231003;
    public static int fitXY = 2131231007;
    public static int forever = 2131231011;
    public static int fragment_container_view_tag = 2131231013;
    public static int icon = 2131231037;
    public static int icon_group = 2131231038;
    public static int info = 2131231049;
    public static int italic = 2131231053;
    /**
     * line1 and line3 have consecutive values; no line2 field is declared here.
     */
    public static int line1 = 2131231072;
    public static int line3 = 2131231073;
    public static int normal = 2131231171;
    public static int notification_background = 2131231173;
    public static int notification_main_column = 2131231174;
    public static int notification_main_column_container = 2131231175;
    public static int right_icon = 2131231219;
    public static int right_side = 2131231220;
    public static int special_effects_controller_view_tag = 2131231284;
    public static int tag_accessibility_actions = 2131231319;
    public static int tag_accessibility_clickable_spans = 2131231320;
    public static int tag_accessibility_heading = 2131231321;
    public static int tag_accessibility_pane_title = 2131231322;
    public static int tag_on_apply_window_listener = 2131231323;
    public static int tag_on_receive_content_listener = 2131231324;
    public static int tag_on_receive_content_mime_types = 2131231325;
    public static int tag_screen_reader_focusable = 2131231326;
    public static int tag_state_description = 2131231327;
    public static int tag_transition_group = 2131231328;
    public static int tag_unhandled_key_event_manager = 2131231329;
    public static int tag_unhandled_key_listeners = 2131231330;
    public static int tag_window_insets_animation_callback = 2131231331;
    public static int text = 2131231332;
    public static int text2 = 2131231333;
    public static int time = 2131231356;
    public static int title = 2131231357;
    /**
     * view_tree_lifecycle_owner and view_tree_saved_state_registry_owner are not adjacent values,
     * so neighbouring names do not promise neighbouring ids.
     */
    public static int view_tree_lifecycle_owner = 2131231435;
    public static int view_tree_saved_state_registry_owner = 2131231437;
    public static int view_tree_view_model_store_owner = 2131231438;
    public static int visible_removing_fragment_view_tag = 2131231440;
    public static int zxing_back_button = 2131231454;
    /**
     * LayoutRes also has a zxing_barcode_scanner field with a different value; a view id and a
     * layout id are not interchangeable.
     */
    public static int zxing_barcode_scanner = 2131231455;
    public static int zxing_barcode_surface = 2131231456;
    public static int zxing_camera_closed = 2131231457;
    public static int zxing_camera_error = 2131231458;
    public static int zxing_decode = 2131231459;
    public static int zxing_decode_failed = 2131231460;
    public static int zxing_decode_succeeded = 2131231461;
    /**
     * Same name as ColorRes.zxing_possible_result_points but a different value, so qualify it with
     * IdRes.
     */
    public static int zxing_possible_result_points = 2131231462;
    public static int zxing_preview_failed = 2131231463;
    public static int zxing_prewiew_size_ready = 2131231464;
    public static int zxing_status_view = 2131231465;
    public static int zxing_viewfinder_view = 2131231466;
}
