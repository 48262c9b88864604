package app.common;

/**
 * <p>Raw resource ids.</p>
 */
public abstract class RawRes {
    /**
     * Raw resource id of the scanner beep sound.
     */
    public static int zxing_beep = 2131820544;
}
