/*
 * Serves two callback roles through one target: as an activity result callback it treats target as
 * a BandAppLegacyActivity, and as a success listener it passes target as a String to
 * ControlTypeSender.
 */
package legacy.auth

import android.os.Build
import android.os.Environment

import androidx.activity.result.ActivityResultCallback

import app.ui.ControlTypeSender

import com.quadalor.remotecontrol.BandAppLegacyActivity
import com.xiaomi.xms.wearable.tasks.OnSuccessListener

class LegacyAuthCallback(@JvmField val target: Any?) :
    ActivityResultCallback<Any?>,
    OnSuccessListener<Void?> {

    override fun onActivityResult(result: Any?) {
        val activity = target as BandAppLegacyActivity
        // Does nothing while the activity is busy or below Android 11; from 11 on, all-files
        // access decides between starting the background task and showing a permission message
        // with the fetched flag cleared.
        if (!activity.busy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                activity.startBackgroundTask()
            } else {
                activity.showMessage("获取授权码需要存储权限")
                activity.bandViewModel.isAuthKeyFetched.setValue(false)
            }
        }
    }

    override fun onSuccess(result: Void?) {
        ControlTypeSender.handleSendSuccess(target as String?, result)
    }
}
