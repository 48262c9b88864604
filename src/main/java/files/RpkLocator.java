package files;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Finds a downloaded band app: externalFiles/Download/smartcontrol_<model>_<version>.rpk, as the
 * band-app download saves it.
 */
public abstract class RpkLocator {
    /** The file's Uri, or null when that version of the model's band app is not downloaded. */
    public static Uri findRpkUri(Context context, String model, String version) {
        File downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // A missing external files directory or a null model or version returns null before any
        // path is built.
        if (downloadsDir == null || model == null || version == null) {
            return null;
        }
        File rpk = new File(downloadsDir, "smartcontrol_" + model + "_" + version + ".rpk");
        // A directory at that path also yields null.
        return rpk.isFile() ? Uri.fromFile(rpk) : null;
    }
}
