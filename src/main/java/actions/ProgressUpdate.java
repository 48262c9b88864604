package actions;

import com.quadalor.remotecontrol.AppUpdateActivity;

import app.listeners.CallbackAdapter;

/**
 * Shows the APK download's progress (percent) on the update screen's bar; run on the UI thread.
 */
public final class ProgressUpdate implements Runnable {
    public final CallbackAdapter adapter;
    public final int progress;
    public final int mode;

    public ProgressUpdate(CallbackAdapter adapter, int progress, int mode) {
        this.adapter = adapter;
        this.progress = progress;
        this.mode = mode;
    }

    @Override
    public void run() {
        ((AppUpdateActivity) adapter.target).progressBar.setProgress(progress);
    }
}
