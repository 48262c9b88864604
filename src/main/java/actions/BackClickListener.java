package actions;

import android.app.Activity;
import android.view.View;

/**
 * The back arrow of the web screens: mode 4 (FAQ) goes back like the back key, which walks the
 * page history first; mode 5 (privacy policy) closes the screen.
 */
public final class BackClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int mode;

    public BackClickListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 4:
                activity.onBackPressed();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
