package base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The main screen's handler: runs its delayed tasks on the main thread.
 */
public final class MainHandler extends Handler {
    public final Activity activity;

    public MainHandler(Activity activity) {
        // Bound to the main looper, so tasks run on the UI thread whichever thread builds the
        // handler.
        super(Looper.getMainLooper());
        this.activity = activity;
    }
}
