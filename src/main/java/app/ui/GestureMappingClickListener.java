/*
 * Handles the two buttons of the gesture-mapping screen: action 0 closes the activity, and any
 * other action code calls the activity's saveConfig.
 */
package app.ui;

import android.view.View;

import com.quadalor.remotecontrol.GestureMappingActivity;

public final class GestureMappingClickListener implements View.OnClickListener {
    public final int action;
    public final GestureMappingActivity activity;

    public GestureMappingClickListener(GestureMappingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        GestureMappingActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                activity.finish();
                return;
            }
            default: {
                activity.saveConfig();
                return;
            }
        }
    }
}
