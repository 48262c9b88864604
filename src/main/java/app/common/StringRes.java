/*
 * Names string resource ids; each field holds an id to resolve through getString, not the text
 * itself, so app_version is not the version string.
 */
package app.common;

/**
 * <p>String resource ids.</p>
 */
public abstract class StringRes {
    public static int app_version = 2131886140;
    public static int define_zxingandroidembedded = 2131886174;
    /**
     * The library_zxingandroidembedded_ fields take consecutive values, from author through
     * repositoryLink, in name order.
     */
    public static int library_zxingandroidembedded_author = 2131886244;
    public static int library_zxingandroidembedded_authorWebsite = 2131886245;
    public static int library_zxingandroidembedded_isOpenSource = 2131886246;
    public static int library_zxingandroidembedded_libraryDescription = 2131886247;
    public static int library_zxingandroidembedded_libraryName = 2131886248;
    public static int library_zxingandroidembedded_libraryVersion = 2131886249;
    public static int library_zxingandroidembedded_libraryWebsite = 2131886250;
    public static int library_zxingandroidembedded_licenseId = 2131886251;
    public static int library_zxingandroidembedded_repositoryLink = 2131886252;
    public static int status_bar_notification_info_overflow = 2131886398;
    public static int zxing_app_name = 2131886413;
    public static int zxing_button_ok = 2131886414;
    public static int zxing_msg_camera_framework_bug = 2131886415;
    public static int zxing_msg_default_status = 2131886416;
}
