package legacy.auth

import W.V_2

import android.os.Build
import android.os.Environment

import app.ui.ControlTypeSender

import com.quadalor.remotecontrol.BandAppLegacyActivity
import com.xiaomi.xms.wearable.tasks.OnSuccessListener

import h2.g

class LegacyAuthCallback(val target: Any?) :
    G.d_2,
    g,
    L.d_2,
    c.a_2,
    OnSuccessListener<Void?> {

    /**
     * Acts only on API 30 and above when no task is running; older devices get no storage check
     * here.
     */
    override fun a(result: Any?) {
        val activity = target as BandAppLegacyActivity
        if (!activity.busy && Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                activity.startBackgroundTask()
            } else {
                activity.showMessage("获取授权码需要存储权限")
                // Resets the fetched flag so the UI leaves its fetching state when permission is
                // missing.
                activity.bandViewModel.isAuthKeyFetched.f(false)
            }
        }
    }

    override fun onCancel() {
        (target as V_2).a()
    }

    override fun onSuccess(result: Void?) {
        ControlTypeSender.logSendSuccess(target as String?, result)
    }
}
