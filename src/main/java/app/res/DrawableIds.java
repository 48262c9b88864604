/*
 * Declares a flat table of named int values, one public static field per name, with no methods or
 * behaviour of its own; other code reads a field by name to get its number. All values sit in one
 * range that shares the upper sixteen bits, and they rise strictly from the first field to the
 * last, though not without gaps. The fields are not final, so they are not compile-time constants:
 * each read fetches the field's current value at run time, and any code can overwrite one, which
 * every later reader then sees.
 */
package app.res;

/**
 * Being abstract, the class cannot be instantiated directly; it is only a holder whose fields are
 * reached through the class name. Its 180 fields span the 239 values from 0x7f070029 to
 * 0x7f070117, so 59 values in that span have no name here.
 */
public abstract class DrawableIds
{
    /**
     * The first value ends in 0x0029, so the lower sixteen bits start at 41 rather than 0. From
     * here to abc_vector_test the values run without a gap: 79 fields covering 0x0029 through
     * 0x0077.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 0x7f070029;
    /**
     * These are plain static ints, not constant variables, so none of them can serve as a case
     * label in a switch statement. Callers must compare them with == checks instead.
     */
    public static int abc_action_bar_item_background_material = 0x7f07002a;
    public static int abc_btn_borderless_material = 0x7f07002b;
    public static int abc_btn_check_material = 0x7f07002c;
    public static int abc_btn_check_material_anim = 0x7f07002d;
    public static int abc_btn_check_to_on_mtrl_000 = 0x7f07002e;
    public static int abc_btn_check_to_on_mtrl_015 = 0x7f07002f;
    public static int abc_btn_colored_material = 0x7f070030;
    public static int abc_btn_default_mtrl_shape = 0x7f070031;
    public static int abc_btn_radio_material = 0x7f070032;
    public static int abc_btn_radio_material_anim = 0x7f070033;
    public static int abc_btn_radio_to_on_mtrl_000 = 0x7f070034;
    public static int abc_btn_radio_to_on_mtrl_015 = 0x7f070035;
    public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f070036;
    public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f070037;
    public static int abc_cab_background_internal_bg = 0x7f070038;
    public static int abc_cab_background_top_material = 0x7f070039;
    public static int abc_cab_background_top_mtrl_alpha = 0x7f07003a;
    public static int abc_control_background_material = 0x7f07003b;
    public static int abc_dialog_material_background = 0x7f07003c;
    public static int abc_edit_text_material = 0x7f07003d;
    public static int abc_ic_ab_back_material = 0x7f07003e;
    public static int abc_ic_arrow_drop_right_black_24dp = 0x7f07003f;
    public static int abc_ic_clear_material = 0x7f070040;
    public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f070041;
    public static int abc_ic_go_search_api_material = 0x7f070042;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070043;
    public static int abc_ic_menu_cut_mtrl_alpha = 0x7f070044;
    public static int abc_ic_menu_overflow_material = 0x7f070045;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070046;
    public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f070047;
    public static int abc_ic_menu_share_mtrl_alpha = 0x7f070048;
    public static int abc_ic_search_api_material = 0x7f070049;
    public static int abc_ic_voice_search_api_material = 0x7f07004a;
    public static int abc_item_background_holo_dark = 0x7f07004b;
    public static int abc_item_background_holo_light = 0x7f07004c;
    public static int abc_list_divider_material = 0x7f07004d;
    public static int abc_list_divider_mtrl_alpha = 0x7f07004e;
    public static int abc_list_focused_holo = 0x7f07004f;
    public static int abc_list_longpressed_holo = 0x7f070050;
    public static int abc_list_pressed_holo_dark = 0x7f070051;
    public static int abc_list_pressed_holo_light = 0x7f070052;
    public static int abc_list_selector_background_transition_holo_dark = 0x7f070053;
    public static int abc_list_selector_background_transition_holo_light = 0x7f070054;
    public static int abc_list_selector_disabled_holo_dark = 0x7f070055;
    public static int abc_list_selector_disabled_holo_light = 0x7f070056;
    public static int abc_list_selector_holo_dark = 0x7f070057;
    public static int abc_list_selector_holo_light = 0x7f070058;
    public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f070059;
    public static int abc_popup_background_mtrl_mult = 0x7f07005a;
    public static int abc_ratingbar_indicator_material = 0x7f07005b;
    public static int abc_ratingbar_material = 0x7f07005c;
    public static int abc_ratingbar_small_material = 0x7f07005d;
    public static int abc_scrubber_control_off_mtrl_alpha = 0x7f07005e;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07005f;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070060;
    public static int abc_scrubber_primary_mtrl_alpha = 0x7f070061;
    public static int abc_scrubber_track_mtrl_alpha = 0x7f070062;
    public static int abc_seekbar_thumb_material = 0x7f070063;
    public static int abc_seekbar_tick_mark_material = 0x7f070064;
    public static int abc_seekbar_track_material = 0x7f070065;
    public static int abc_spinner_mtrl_am_alpha = 0x7f070066;
    public static int abc_spinner_textfield_background_material = 0x7f070067;
    public static int abc_star_black_48dp = 0x7f070068;
    public static int abc_star_half_black_48dp = 0x7f070069;
    public static int abc_switch_thumb_material = 0x7f07006a;
    public static int abc_switch_track_mtrl_alpha = 0x7f07006b;
    public static int abc_tab_indicator_material = 0x7f07006c;
    public static int abc_tab_indicator_mtrl_alpha = 0x7f07006d;
    public static int abc_text_cursor_material = 0x7f07006e;
    public static int abc_text_select_handle_left_mtrl = 0x7f07006f;
    public static int abc_text_select_handle_middle_mtrl = 0x7f070070;
    public static int abc_text_select_handle_right_mtrl = 0x7f070071;
    public static int abc_textfield_activated_mtrl_alpha = 0x7f070072;
    public static int abc_textfield_default_mtrl_alpha = 0x7f070073;
    public static int abc_textfield_search_activated_mtrl_alpha = 0x7f070074;
    public static int abc_textfield_search_default_mtrl_alpha = 0x7f070075;
    public static int abc_textfield_search_material = 0x7f070076;
    public static int abc_vector_test = 0x7f070077;
    /**
     * The numbering jumps here: abc_vector_test holds 0x7f070077 and this field holds 0x7f07007c,
     * so the four values 0x78 to 0x7b belong to no name. A lookup by number must not assume that
     * every value in the range maps to a field.
     */
    public static int avd_hide_password = 0x7f07007c;
    public static int avd_show_password = 0x7f07007d;
    /**
     * The field before ends in 0x7d and this one in 0x87, so the nine values 0x7e through 0x86 are
     * unassigned.
     */
    public static int btn_checkbox_checked_mtrl = 0x7f070087;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070088;
    public static int btn_checkbox_unchecked_mtrl = 0x7f070089;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07008a;
    public static int btn_radio_off_mtrl = 0x7f07008b;
    public static int btn_radio_off_to_on_mtrl_animation = 0x7f07008c;
    public static int btn_radio_on_mtrl = 0x7f07008d;
    public static int btn_radio_on_to_off_mtrl_animation = 0x7f07008e;
    /**
     * The field before ends in 0x8e and this one in 0x91, leaving 0x8f and 0x90 unassigned.
     */
    public static int design_fab_background = 0x7f070091;
    public static int design_ic_visibility = 0x7f070092;
    public static int design_ic_visibility_off = 0x7f070093;
    public static int design_password_eye = 0x7f070094;
    public static int design_snackbar_background = 0x7f070095;
    /**
     * The field before ends in 0x95 and this one in 0xa2, so twelve values, 0x96 through 0xa1,
     * have no field.
     */
    public static int ic_arrow_back_black_24 = 0x7f0700a2;
    public static int ic_clear_black_24 = 0x7f0700a3;
    public static int ic_clock_black_24dp = 0x7f0700a4;
    /**
     * The field before ends in 0xa4 and this one in 0xa8, which skips three values, 0xa5 to 0xa7.
     */
    public static int ic_keyboard_black_24dp = 0x7f0700a8;
    /**
     * The field before ends in 0xa8 and this one in 0xab, which skips 0xa9 and 0xaa. From here
     * through ic_mtrl_chip_close_circle at 0xb1, seven values follow without a gap.
     */
    public static int ic_m3_chip_check = 0x7f0700ab;
    public static int ic_m3_chip_checked_circle = 0x7f0700ac;
    public static int ic_m3_chip_close = 0x7f0700ad;
    public static int ic_mtrl_checked_circle = 0x7f0700ae;
    public static int ic_mtrl_chip_checked_black = 0x7f0700af;
    public static int ic_mtrl_chip_checked_circle = 0x7f0700b0;
    public static int ic_mtrl_chip_close_circle = 0x7f0700b1;
    /**
     * The field before ends in 0xb1 and this one in 0xb3, which skips the single value 0xb2.
     */
    public static int ic_search_black_24 = 0x7f0700b3;
    /**
     * The field before ends in 0xb3 and this one in 0xb8, which skips four values, 0xb4 to 0xb7.
     * From here on, up to 0x0102, the only break is the one before mtrl_bottomsheet_drag_handle.
     */
    public static int m3_appbar_background = 0x7f0700b8;
    public static int m3_avd_hide_password = 0x7f0700b9;
    public static int m3_avd_show_password = 0x7f0700ba;
    public static int m3_password_eye = 0x7f0700bb;
    public static int m3_popupmenu_background_overlay = 0x7f0700bc;
    public static int m3_radiobutton_ripple = 0x7f0700bd;
    public static int m3_selection_control_ripple = 0x7f0700be;
    public static int m3_tabs_background = 0x7f0700bf;
    public static int m3_tabs_line_indicator = 0x7f0700c0;
    public static int m3_tabs_rounded_line_indicator = 0x7f0700c1;
    public static int m3_tabs_transparent_background = 0x7f0700c2;
    public static int material_cursor_drawable = 0x7f0700c3;
    public static int material_ic_calendar_black_24dp = 0x7f0700c4;
    public static int material_ic_clear_black_24dp = 0x7f0700c5;
    public static int material_ic_edit_black_24dp = 0x7f0700c6;
    public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f0700c7;
    public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f0700c8;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0700c9;
    public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f0700ca;
    public static int material_ic_menu_arrow_down_black_24dp = 0x7f0700cb;
    public static int material_ic_menu_arrow_up_black_24dp = 0x7f0700cc;
    /**
     * The field before ends in 0xcc and this one in 0xd1, which skips four values, 0xcd to 0xd0.
     * From here through notify_panel_notification_icon_bg at 0x0102 the values run without a gap
     * again.
     */
    public static int mtrl_bottomsheet_drag_handle = 0x7f0700d1;
    public static int mtrl_checkbox_button = 0x7f0700d2;
    public static int mtrl_checkbox_button_checked_unchecked = 0x7f0700d3;
    public static int mtrl_checkbox_button_icon = 0x7f0700d4;
    public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0700d5;
    public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0700d6;
    public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0700d7;
    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0700d8;
    public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0700d9;
    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0700da;
    public static int mtrl_checkbox_button_unchecked_checked = 0x7f0700db;
    public static int mtrl_dialog_background = 0x7f0700dc;
    public static int mtrl_dropdown_arrow = 0x7f0700dd;
    public static int mtrl_ic_arrow_drop_down = 0x7f0700de;
    public static int mtrl_ic_arrow_drop_up = 0x7f0700df;
    public static int mtrl_ic_cancel = 0x7f0700e0;
    public static int mtrl_ic_check_mark = 0x7f0700e1;
    public static int mtrl_ic_checkbox_checked = 0x7f0700e2;
    public static int mtrl_ic_checkbox_unchecked = 0x7f0700e3;
    public static int mtrl_ic_error = 0x7f0700e4;
    public static int mtrl_ic_indeterminate = 0x7f0700e5;
    public static int mtrl_navigation_bar_item_background = 0x7f0700e6;
    public static int mtrl_popupmenu_background = 0x7f0700e7;
    public static int mtrl_popupmenu_background_overlay = 0x7f0700e8;
    public static int mtrl_switch_thumb = 0x7f0700e9;
    public static int mtrl_switch_thumb_checked = 0x7f0700ea;
    public static int mtrl_switch_thumb_checked_pressed = 0x7f0700eb;
    public static int mtrl_switch_thumb_checked_unchecked = 0x7f0700ec;
    public static int mtrl_switch_thumb_pressed = 0x7f0700ed;
    public static int mtrl_switch_thumb_pressed_checked = 0x7f0700ee;
    public static int mtrl_switch_thumb_pressed_unchecked = 0x7f0700ef;
    public static int mtrl_switch_thumb_unchecked = 0x7f0700f0;
    public static int mtrl_switch_thumb_unchecked_checked = 0x7f0700f1;
    public static int mtrl_switch_thumb_unchecked_pressed = 0x7f0700f2;
    public static int mtrl_switch_track = 0x7f0700f3;
    public static int mtrl_switch_track_decoration = 0x7f0700f4;
    public static int mtrl_tabs_default_indicator = 0x7f0700f5;
    public static int navigation_empty_icon = 0x7f0700f6;
    public static int notification_action_background = 0x7f0700f7;
    public static int notification_bg = 0x7f0700f8;
    public static int notification_bg_low = 0x7f0700f9;
    public static int notification_bg_low_normal = 0x7f0700fa;
    public static int notification_bg_low_pressed = 0x7f0700fb;
    public static int notification_bg_normal = 0x7f0700fc;
    public static int notification_bg_normal_pressed = 0x7f0700fd;
    public static int notification_icon_background = 0x7f0700fe;
    public static int notification_template_icon_bg = 0x7f0700ff;
    public static int notification_template_icon_low_bg = 0x7f070100;
    public static int notification_tile_bg = 0x7f070101;
    /**
     * This ends the last long contiguous run. The next value, held by test_level_drawable, is
     * 0x7f070115, so eighteen values, 0x103 through 0x114, are skipped: the largest gap in the
     * table.
     */
    public static int notify_panel_notification_icon_bg = 0x7f070102;
    /**
     * The two tooltip frames below hold the highest values in the table, and every field uses the
     * same upper sixteen bits.
     */
    public static int test_level_drawable = 0x7f070115;
    /**
     * Together with test_level_drawable, the two tooltip frames form a closing run of three
     * consecutive values, 0x115 to 0x117.
     */
    public static int tooltip_frame_dark = 0x7f070116;
    public static int tooltip_frame_light = 0x7f070117;
}
