package app.ui;

/**
 * Drawable resource IDs used when setting images in code. Each value must equal the generated ID
 * of this build, because a stale number loads a different image or throws
 * Resources.NotFoundException. The names keep the resource file names as they are, including their
 * spelling, so renaming a field without renaming the resource breaks nothing only if every use is
 * updated too. The fields are static but not final, which means code can reassign them at runtime,
 * and nothing here guards against that. Keep the list sorted by value, as it is now, so a missing
 * or repeated ID is easy to spot when new drawables are added.
 */
public abstract class DrawableRes {
	public static int alert = 2131165304;
	public static int arrow_entering = 2131165305;
	public static int arrow_red = 2131165306;
	public static int auto_start = 2131165307;
	public static int backgroud_lock = 2131165310;
	public static int backward = 2131165311;
	public static int band_app_install = 2131165312;
	public static int baseline_app_registration_24 = 2131165313;
	public static int baseline_settings_24 = 2131165314;
	public static int batteray_save = 2131165315;
	public static int bili_entry = 2131165316;
	public static int bili_order = 2131165317;
	public static int bilibili = 2131165318;
	public static int cursor = 2131165327;
	public static int cursor_icon = 2131165328;
	public static int douyin = 2131165334;
	public static int douyin_check_code = 2131165335;
	public static int douyin_code = 2131165336;
	public static int douyin_entry = 2131165337;
	public static int douyin_list = 2131165338;
	public static int gray_rounded_border = 2131165339;
	public static int green_rounded_border = 2131165340;
	public static int guide = 2131165341;
	public static int guide_card_bg = 2131165342;
	public static int guide_new = 2131165343;
	public static int highlight_shape = 2131165344;
	public static int highlight_transparent = 2131165345;
	public static int ic_close = 2131165349;
	public static int ic_dashboard_black_24dp = 2131165350;
	public static int ic_home_black_24dp = 2131165351;
	public static int ic_launcher_background = 2131165353;
	public static int ic_launcher_foreground = 2131165354;
	public static int ic_notifications_black_24dp = 2131165362;
	public static int image_border = 2131165364;
	public static int install_perm_choose_app = 2131165365;
	public static int install_perm_enable = 2131165366;
	public static int item_selected_bg = 2131165367;
	public static int message_api_guide_1 = 2131165389;
	public static int message_api_guide_2 = 2131165390;
	public static int mi_health_mine = 2131165391;
	public static int mi_health_obtain_log = 2131165392;
	public static int obtain_ak_final = 2131165443;
	public static int obtain_ak_first = 2131165444;
	public static int obtain_ak_second = 2131165445;
	public static int obtain_ak_third = 2131165446;
	public static int outline_bluetooth_connected_24 = 2131165447;
	public static int outline_dashboard_24 = 2131165448;
	public static int outline_get_app_24 = 2131165449;
	public static int outline_settings_24 = 2131165450;
	public static int recycler_rounded_bg = 2131165451;
	public static int setting_auto_start = 2131165452;
	public static int setting_battery_optimise = 2131165453;
	public static int setting_bk_lock = 2131165454;
	public static int spinner_border = 2131165455;
	public static int start_band_app = 2131165456;
	public static int status_indicator_green = 2131165457;
	public static int status_indicator_orange = 2131165458;
	public static int status_indicator_red = 2131165459;
	public static int sync = 2131165460;
	public static int triangle_red = 2131165464;
	public static int usage_qrcode = 2131165465;
}
