package data;

import android.content.Context;

import app.auth.DownloadListener;

/**
 * What the new band-app screen hands to a band-app download: the screen's context, the listener
 * that gets the download's progress and result, and the auth key of the selected band.
 */
public final class AppRepository {
    public final Context context;
    /**
     * callback and authKey are set after construction; only context is fixed.
     */
    public DownloadListener callback;
    public String authKey;

    public AppRepository(Context context) {
        this.context = context;
    }
}
