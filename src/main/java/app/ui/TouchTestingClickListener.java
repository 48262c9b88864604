package app.ui;

import android.view.View;

import com.quadalor.remotecontrol.AppControlService;
import com.quadalor.remotecontrol.TouchTestingActivity;

/**
 * Test buttons: 0 swipes up, 1 swipes down, 2 taps the screen centre, 3 double taps it. Nothing
 * happens while the accessibility service is not running.
 */
public final class TouchTestingClickListener implements View.OnClickListener {
    public final TouchTestingActivity activity;
    public final int mode;

    public TouchTestingClickListener(TouchTestingActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        AppControlService service = activity.appControlService;
        if (service == null) {
            return;
        }
        switch (mode) {
            case 0:
                service.swipeUp();
                break;
            case 1:
                service.swipeDown();
                break;
            case 2:
                service.dispatchTapCenter();
                break;
            default:
                service.dispatchDoubleTapCenter();
                break;
        }
    }
}
