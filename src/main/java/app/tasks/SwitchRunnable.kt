/*
 * Runs one of several small UI or service actions, picked by the integer kind, against a target
 * that each branch casts to the type it expects. The caller must pair each kind with a matching
 * target, or run throws ClassCastException. Any kind not listed falls into the else branch, which
 * expects a CallbackAdapter that wraps a MainEntryActivity. Branches 19 and 20 follow the same
 * steps: refresh the band app list, look up the activity's LogViewModel, clear its issue, stop
 * GestureService, then post a follow-up task 500 ms later on the activity's main handler.
 */
package app.tasks

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.lifecycle.Lifecycle
import app.auth.BluetoothConnectionManager
import app.auth.LogFileSearchResult
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.listeners.CallbackAdapter
import app.velvavio.auth.QrLoginCallback
import app.velvavio.auth.VelvavioAuthClient
import app.ui.LegacyDeviceChangeReceiver
import app.ui.BandAppTask
import app.ui.ColorRes
import app.ui.CursorOverlay
import app.ui.DelayedActionRunnable
import app.ui.shared.LogViewModel
import androidx.lifecycle.ViewModelProvider
import com.quadalor.common.PrefsHelper
import com.quadalor.remotecontrol.BiliOrderVerifyActivity
import com.quadalor.remotecontrol.DeviceChangeReceiver
import com.quadalor.remotecontrol.DouyinCodeVerifyActivity
import com.quadalor.remotecontrol.GestureService
import com.quadalor.remotecontrol.MainEntryActivity
import com.quadalor.ui.dashboard.IssueType
import com.quadalor.xiaomi.MiTwoFactorAuthDialog

class SwitchRunnable(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Each call reads only the two fields and runs exactly one branch, so posting the same
     * instance again repeats that action.
     */
    override fun run() {
        when (kind) {
            2 -> {
                val activity = target as AppCompatActivity
                activity.invalidateOptionsMenu()
            }
            6 -> {
                val dialog = target as MiTwoFactorAuthDialog
                MiTwoFactorAuthDialog.handleResult(dialog)
            }
            10 -> {
                // A second dispose on an RxJava Disposable has no further effect under the
                // Disposable contract.
                val disposable = target as io.reactivex.rxjava3.disposables.Disposable
                disposable.dispose()
            }
            11 -> {
                val manager = target as BluetoothConnectionManager
                manager.stopBleScan()
            }
            18 -> {
                VelvavioAuthClient.deliverLoginFailure(target as QrLoginCallback)
            }
            19 -> {
                val legacyTask = target as LegacyDeviceChangeReceiver
                val activity = legacyTask.activity
                activity.bluetoothManager.requestBandAppList()
                // When cachedCount is zero, this branch stops after requesting the list and does
                // not touch the view model or the service.
                if (activity.cachedCount != 0) {
                    // Uses the activity's own store, factory and creation extras, so get returns
                    // the LogViewModel already kept for this activity and creates one only if none
                    // exists yet.
                    val provider = activity.viewModelStore.let { store ->
                        val factory = activity.defaultViewModelProviderFactory
                        val defaultExtras = activity.defaultViewModelCreationExtras
                        ViewModelProvider(
                            store, factory, defaultExtras
                        )
                    }

                    // The prefix plus the canonical class name gives the same key that
                    // ViewModelProvider.get(Class) builds, so this lookup shares its slot with
                    // plain get(LogViewModel::class.java) calls.
                    val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:"
                    val cls = LogViewModel::class

                    // canonicalName is null only for local or anonymous classes; LogViewModel is
                    // imported by name, so this throw is not reached for it.
                    val name = cls.java.canonicalName
                        ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")

                    val vm = provider.get(key + name, cls.java) as LogViewModel
                    vm.setIssue(IssueType.NONE)
                    Log.d("BAND APP", "Restart Gesture service.")
                    // The stop happens at once, while the posted task runs no sooner than 500 ms
                    // later on the main handler.
                    activity.stopService(Intent(activity, GestureService::class.java))
                    val task = BandAppTask(activity, 0)
                    activity.mainHandler.postDelayed(task, 500L)
                }
            }
            20 -> {
                val receiver = target as DeviceChangeReceiver
                val activity = receiver.activity
                val manager = activity.bandManager
                // A null bandManager skips the whole branch, including the view model reset and
                // the service stop.
                if (manager != null) {
                    manager.requestBandAppList()
                    // Like cachedCount in branch 19, orderVerified decides whether the restart
                    // steps run after the list request.
                    if (activity.orderVerified) {
                        val provider = activity.viewModelStore.let { store ->
                            val factory = activity.defaultViewModelProviderFactory
                            val defaultExtras =
                                activity.defaultViewModelCreationExtras
                            ViewModelProvider(
                                store, factory, defaultExtras
                            )
                        }

                        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:"
                        val cls = LogViewModel::class
                        val name = cls.java.canonicalName
                            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")

                        val vm = provider.get(key + name, cls.java) as LogViewModel
                        vm.setIssue(IssueType.NONE)
                        Log.d("Manage_Band_App", "Restart Gesture service.")
                        activity.stopService(Intent(activity, GestureService::class.java))
                        val task = DelayedActionRunnable(activity, 2)
                        // mainHandler is nullable here, so with a null handler the service stays
                        // stopped and no follow-up task is posted.
                        activity.mainHandler?.postDelayed(task, 500L)
                    }
                }
            }
            21 -> {
                val activity = target as BiliOrderVerifyActivity
                // Starts the same GestureService that branches 19 and 20 stop.
                activity.startService(Intent(activity, GestureService::class.java))
            }
            22 -> {
                val searchResult = target as LogFileSearchResult
                // The wrapped activity must be a BiliOrderVerifyActivity here, while branch 25
                // needs a DouyinCodeVerifyActivity; a mismatch fails at this cast.
                val activity = searchResult.activity as BiliOrderVerifyActivity
                activity.progressBar.visibility = 8
                // Hides the progress bar, shows the failure colour and texts, and re-enables the
                // button so verification can be started again.
                activity.showVerifyStatus(false)
                activity.verifyButton.isEnabled = true
                activity.statusContainer.setBackgroundColor(
                    ContextCompat.getColor(activity, ColorRes.status_bar_failure)
                )
                activity.statusText.setText("订单验证失败")
                activity.messageText.setText("无法连接服务器，请检查网络")
            }
            23 -> {
                val overlay = target as CursorOverlay
                try {
                    val view = overlay.overlayView
                    // Invisible, so the view keeps its layout space; failures are logged, not
                    // rethrown.
                    view.visibility = View.INVISIBLE
                } catch (e: Exception) {
                    Log.e("CursorOverlay", "Hide failed", e)
                }
            }
            24 -> {
                val activity = target as DouyinCodeVerifyActivity
                activity.startService(Intent(activity, GestureService::class.java))
            }
            25 -> {
                val searchResult = target as LogFileSearchResult
                // Mirrors branch 22 step for step, differing only in the activity type and the
                // status text.
                val activity = searchResult.activity as DouyinCodeVerifyActivity
                activity.progressBar.visibility = 8
                activity.showVerifyStatus(false)
                activity.verifyButton.isEnabled = true
                activity.statusContainer.setBackgroundColor(
                    ContextCompat.getColor(activity, ColorRes.status_bar_failure)
                )
                activity.statusText.setText("券码核验失败")
                activity.messageText.setText("无法连接服务器，请检查网络")
            }
            else -> {
                // Every kind not matched above ends here, so a wrong kind with a target of another
                // type fails at this cast.
                val adapter = target as CallbackAdapter
                val activity = adapter.target as MainEntryActivity
                PrefsHelper.setVerifyStatus(activity, 0)
                // The check skips setIssue when the issue is already ORDER_FORMAL_VERIFY_ISSUE.
                if (activity.viewModel.issueType.value != IssueType.ORDER_FORMAL_VERIFY_ISSUE) {
                    activity.viewModel.setIssue(IssueType.ORDER_FORMAL_VERIFY_ISSUE)
                }
            }
        }
    }
}
