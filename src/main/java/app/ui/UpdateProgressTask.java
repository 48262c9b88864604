package app.ui;

import android.view.View;

import app.listeners.CallbackAdapter;

import com.quadalor.remotecontrol.AppUpdateActivity;

/**
 * Runnable that toggles the update screen's busy state; action 0 shows the progress bar and
 * disables the check button, anything else reverses both.
 */
public class UpdateProgressTask implements Runnable{
	public final CallbackAdapter host;
	public final int action;
	public UpdateProgressTask(CallbackAdapter host, int action) {
		this.action = action;
		this.host = host;
	}
	@Override
	public void run() {
		switch(action) {
			case 0:
				// host.target must be an AppUpdateActivity, or the cast throws ClassCastException.
				AppUpdateActivity activity = (AppUpdateActivity) host.target;
				activity.progressBar.setVisibility(View.VISIBLE);
				activity.checkUpdateButton.setEnabled(false);
				break;
			default:
				AppUpdateActivity a = (AppUpdateActivity) host.target;
				a.progressBar.setVisibility(View.GONE);
				a.checkUpdateButton.setEnabled(true);
				break;
		}
	}
}
