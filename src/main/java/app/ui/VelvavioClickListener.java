/*
 * Click handler for VelvavioActivity's buttons, where mode picks the job. Login and the light
 * scene run as VelvavioTask on the activity's executor, and modes 2 to 4 each start
 * VelvavioDeviceTask on a new thread. Any other mode sends a byte message for the clicked view on
 * a new thread. None of these jobs run on the click's own thread.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.quadalor.remotecontrol.VelvavioActivity;

import app.clicktasks.VelvavioDeviceTask;
import app.messages.ByteMessageRunnable;

public final class VelvavioClickListener implements View.OnClickListener {
    public final int mode;
    public final VelvavioActivity activity;

    public VelvavioClickListener(VelvavioActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            //登录
            case 0:
                // The username and password are read but not passed on; login goes through the QR
                // code in VelvavioTask mode 0.
                String userName = activity.userNameInput.getText().toString();
                String password = activity.passwordInput.getText().toString();
                try {
                    // Only errors while handing the task to the executor are caught here; failures
                    // inside the login stay within VelvavioTask.
                    activity.executor.execute(new VelvavioTask(activity, 0));
                } catch (Exception e) {
                    Log.e("MIJI_ACTIVITYH_TAG", "Login Exception", e);
                }
                break;
            //开灯
            case 1:
                activity.executor.execute(new VelvavioTask(activity, 1));
                break;
            case 2:
                // Modes 2 to 4 map to VelvavioDeviceTask codes 15, 16 and 17.
                new Thread(new VelvavioDeviceTask(this, 15)).start();
                break;
            case 3:
                new Thread(new VelvavioDeviceTask(this, 16)).start();
                break;
            case 4:
                new Thread(new VelvavioDeviceTask(this, 17)).start();
                break;
            default:
                new Thread(new ByteMessageRunnable(this, v, 12, false)).start();
                break;
        }
    }
}
