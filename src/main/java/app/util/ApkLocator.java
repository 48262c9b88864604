package app.util;

/**
 * Provisional-verification window helpers. The first-verify time is stored as epoch milliseconds;
 * a provisional pass holds for seven days from it.
 */
public final class ApkLocator {
    public static final long WINDOW_MS = 7L * 24 * 60 * 60 * 1000;

    /** The time string stored as the first-verify time. */
    public static String currentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * True while the window that starts at the stored time is still open; a blank time has not
     * started it yet. A value that is not a time counts as expired.
     */
    public static boolean isValid(String firstVerifyTime) {
        if (firstVerifyTime == null || firstVerifyTime.trim().isEmpty()) {
            return true;
        }
        try {
            long elapsed = System.currentTimeMillis() - Long.parseLong(firstVerifyTime.trim());
            return elapsed >= 0 && elapsed < WINDOW_MS;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
