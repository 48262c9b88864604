package app.ui;

/**
 * Color resource IDs; the values must match the generated resources of this build, or lookups
 * return the wrong color or fail.
 */
public abstract class ColorRes {
	public static int black = 2131034145;
	public static int blue = 2131034146;
	public static int button_blue = 2131034153;
	public static int button_green = 2131034154;
	public static int button_purple = 2131034157;
	public static int button_red = 2131034158;
	public static int deep_gray = 2131034163;
	public static int error_red = 2131034208;
	public static int gray = 2131034211;
	public static int icon_tint_selector = 2131034214;
	public static int status_bar_failure = 2131034854;
	public static int status_bar_success = 2131034855;
	public static int success_green = 2131034856;
	public static int table_row_even = 2131034863;
	public static int table_row_odd = 2131034864;
	public static int verify_failure = 2131034867;
	public static int verify_success = 2131034868;
	public static int warning_orange = 2131034869;
	public static int white = 2131034870;
}
