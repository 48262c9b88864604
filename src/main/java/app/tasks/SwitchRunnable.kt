package app.tasks

import android.content.Intent
import android.util.Log
import androidx.lifecycle.Lifecycle
import app.activity.ActionMenuHolder
import app.activity.PendingRunnableHolder
import app.activityfile.ActivityFileBuffer
import app.auth.BluetoothConnectionManager
import app.auth.LogFileSearchResult
import app.barcode.BarcodeHelper
import app.camera.CameraHolder
import app.compat.OptionsMenuActivity
import app.content.ColorLookup
import app.device.DeviceTaskHolder
import app.device.SettingsPresenterHolder
import app.dropdown.DropdownHost
import app.dropdown.DropdownPresenter
import app.fragment.FragmentStateOwner
import app.listeners.CallbackAdapter
import app.velvavio.auth.ActivityFileHolder
import app.velvavio.auth.VelvavioAuthClient
import app.queue.CommandQueue
import app.reflect.ClassNameHelper
import app.sheet.SheetAnimator
import app.trace.TraceSection
import app.typeface.FontFileMapper
import app.typeface.FontLoadProxy
import app.ui.BandAppLegacyTask
import app.ui.BandAppTask
import app.ui.ColorRes
import app.ui.CursorOverlay
import app.ui.DelayedActionRunnable
import app.ui.shared.LogViewModel
import app.viewmodel.ViewModelLookup
import com.quadalor.common.PrefsHelper
import com.quadalor.remotecontrol.BiliOrderVerifyActivity
import com.quadalor.remotecontrol.DeviceChangeReceiver
import com.quadalor.remotecontrol.DouyinCodeVerifyActivity
import com.quadalor.remotecontrol.GestureService
import com.quadalor.remotecontrol.MainEntryActivity
import com.quadalor.ui.dashboard.IssueType
import com.quadalor.xiaomi.MiTwoFactorAuthDialog
import com.google.android.material.sidesheet.SideSheetBehavior
import com.journeyapps.barcodescanner.BarcodeView

/**
 * Runnable that dispatches on kind: each value casts target to a different type and runs one
 * action on it. A target of the wrong type for its kind throws ClassCastException in run().
 */
class SwitchRunnable(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Font loading for emoji. Callbacks are read and invoked under loader.lock, so a
                // callback cleared concurrently is never called after it is nulled.
                val loader = target as EmojiFontLoader
                synchronized(loader.lock) {
                    // If no callback is registered there is nobody to report to, so the fetch is
                    // skipped entirely.
                    if (loader.callback == null) return
                }

                try {
                    val result = loader.fetchFonts()
                    val resultCode = result.resultCode
                    if (resultCode == 2) {
                        // Only takes the lock; nothing else is done for this result code.
                        synchronized(loader.lock) {
                        }
                    }
                    // Any non-zero result code, including 2, is routed to the catch block and
                    // reported through onFailed.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
                    }

                    // Both trace sections are closed in finally blocks so begin/end stay paired
                    // even when building the typeface or reading metadata throws.
                    val emojiData: EmojiMetadataHolder = try {
                        TraceSection.begin("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface = FontLoadProxy.PROVIDER_IMPL.create(
                            loader.context,
                            arrayOf(result),
                            0
                        )
                        val buffer = FontFileMapper.map(loader.context, result.uri)
                        // A null buffer or typeface becomes an exception, so onLoaded only ever
                        // receives a fully built holder.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            TraceSection.begin("EmojiCompat.MetadataRepo.create")
                            EmojiMetadataHolder(typeface, MetadataReader.read(buffer))
                        } finally {
                            TraceSection.end()
                        }
                    } finally {
                        TraceSection.end()
                    }

                    synchronized(loader.lock) {
                        val callback = loader.callback
                        callback?.onLoaded(emojiData)
                    }
                    // release() runs on both the success and failure paths.
                    loader.release()
                } catch (error: Throwable) {
                    synchronized(loader.lock) {
                        val callback = loader.callback
                        callback?.onFailed(error)
                    }

                    loader.release()
                }
            }
            1 -> {
                val owner = target as FragmentStateOwner
                val stateHolder = owner.stateHolder
                val savedState = owner.savedState
                // savedState is cleared after restoring so the same state is not applied twice.
                stateHolder.stateManager.restore(savedState)
                owner.savedState = null
            }
            2 -> {
                val activity = target as OptionsMenuActivity
                activity.invalidateOptionsMenu()
            }
            3 -> {
                val holder = target as PendingRunnableHolder
                val pending = holder.pendingRunnable
                if (pending != null) {
                    pending.run()
                    // The pending runnable is cleared only after it returns; if it throws, it
                    // stays set.
                    holder.pendingRunnable = null
                }
            }
            4 -> {
                val holder = target as ActionMenuHolder
                ActionMenuHolder.refresh(holder)
            }
            5 -> {
                val lifecycleOwner = target as androidx.lifecycle.D_2
                val count = lifecycleOwner.e
                val registry = lifecycleOwner.i

                // A count of zero marks the pause as dispatched and sends ON_PAUSE; ON_STOP below
                // is only sent once that flag is set and d is also zero.
                if (count == 0) {
                    lifecycleOwner.f = true
                    registry.e(Lifecycle.Event.ON_PAUSE)
                }

                if (lifecycleOwner.d == 0 && lifecycleOwner.f) {
                    registry.e(Lifecycle.Event.ON_STOP)
                    lifecycleOwner.g = true
                }
            }
            6 -> {
                val dialog = target as MiTwoFactorAuthDialog
                MiTwoFactorAuthDialog.handleResult(dialog)
            }
            7 -> {
                val picker = target as com.google.android.material.timepicker.e_2
                picker.m()
            }
            8 -> {
                val queue = target as CommandQueue
                BarcodeHelper.release((queue.view as BarcodeView))
            }
            9 -> {
                val holder = target as CameraHolder
                val controller = holder.controller
                // The running flag is cleared before stop() so code observing it sees the
                // controller as stopped first.
                controller.running = false
                controller.stop()
            }
            10 -> {
                val disposable = target as io.reactivex.rxjava3.disposables.a_2
                disposable.dispose()
            }
            11 -> {
                val manager = target as BluetoothConnectionManager
                manager.stopBleScan()
            }
            12 -> {
                val animator = target as SheetAnimator
                animator.pending = false
                val sheet = animator.sheet as SideSheetBehavior<*>
                val dragHelper = sheet.i
                // While the drag helper is still settling, settle is re-run toward the target
                // state; otherwise the state is set directly only when h equals 2.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    animator.settle(animator.targetState)
                } else if (sheet.h == 2) {
                    sheet.r(animator.targetState)
                }
            }
            13 -> {
                val host = target as DropdownHost
                host.updatePopup(true)
            }
            14 -> {
                val presenter = target as DropdownPresenter
                val isShowing = presenter.dropdown.isPopupShowing
                presenter.updatePopup(isShowing)
                // Remembers the popup state passed to updatePopup for later comparison.
                presenter.lastShowing = isShowing
            }
            15 -> {
                val holder = target as SettingsPresenterHolder
                holder.presenter.progressListener.callback = null
            }
            16 -> {
                val holder = target as DeviceTaskHolder
                val task = holder.task

                task.progressListener.callback = null

                // Resets the progress display to 0 out of 100 before sending.
                task.controller().update(false, 0, 100)

                val device = task.device
                if (device != null && device.isReady()) {
                    // With a command pending, the device is disconnected and sent to before the
                    // second send below, so the transport is sent twice in that case.
                    if (device.pendingCommand != null) {
                        device.disconnect()
                        device.send(task.transport)
                    }
                    device.send(task.transport)
                }
            }
            17 -> {
                val fileBuffer = target as ActivityFileBuffer
                val bufferedBytes = fileBuffer.buffer.size()
                ActivityFileBuffer.logger.log(
                    bufferedBytes,
                    "Timed out waiting for activity file with {} bytes in the buffer"
                )
                // Fires on timeout: logs how many bytes were buffered, then releases the buffer.
                fileBuffer.release()
            }
            18 -> {
                VelvavioAuthClient.deliverLoginFailure(target as ActivityFileHolder)
            }
            19 -> {
                val legacyTask = target as BandAppLegacyTask
                val activity = legacyTask.activity
                activity.bluetoothManager.requestBandAppList()
                if (activity.cachedCount != 0) {
                    val provider = activity.viewModelStore.let { store ->
                        val factory = activity.defaultViewModelProviderFactory
                        val defaultExtras = activity.defaultViewModelCreationExtras
                        ViewModelLookup(
                            store, factory, defaultExtras
                        )
                    }

                    // Key format matches the ViewModelProvider default key prefix plus canonical
                    // class name, so the same LogViewModel instance other callers get by default
                    // is returned.
                    val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:"
                    val cls = LogViewModel::class

                    // Classes without a canonical name cannot form the key, hence the exception.
                    val name = ClassNameHelper.canonicalName(cls)
                        ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")

                    val vm = provider.get(cls, key + name) as LogViewModel
                    vm.setIssue(IssueType.NONE)
                    Log.d("BAND APP", "Restart Gesture service.")
                    // The gesture service is stopped here and a task restarts it 500 ms later on
                    // the main handler.
                    activity.stopService(Intent(activity, GestureService::class.java))
                    val task = BandAppTask(activity, 0)
                    activity.mainHandler.postDelayed(task, 500L)
                }
            }
            20 -> {
                val receiver = target as DeviceChangeReceiver
                val activity = receiver.activity
                val manager = activity.bandManager
                if (manager != null) {
                    manager.requestBandAppList()
                    if (activity.orderVerified) {
                        val provider = activity.viewModelStore.let { store ->
                            val factory = activity.defaultViewModelProviderFactory
                            val defaultExtras =
                                activity.defaultViewModelCreationExtras
                            ViewModelLookup(
                                store, factory, defaultExtras
                            )
                        }

                        // Same default-key lookup as kind 19, reached only when the order is
                        // verified and a band manager exists.
                        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:"
                        val cls = LogViewModel::class
                        val name = ClassNameHelper.canonicalName(cls)
                            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")

                        val vm = provider.get(cls, key + name) as LogViewModel
                        vm.setIssue(IssueType.NONE)
                        Log.d("Manage_Band_App", "Restart Gesture service.")
                        activity.stopService(Intent(activity, GestureService::class.java))
                        val task = DelayedActionRunnable(activity, 2)
                        activity.mainHandler.postDelayed(task, 500L)
                    }
                }
            }
            21 -> {
                val activity = target as BiliOrderVerifyActivity
                activity.startService(Intent(activity, GestureService::class.java))
            }
            22 -> {
                val searchResult = target as LogFileSearchResult
                val activity = searchResult.activity as BiliOrderVerifyActivity
                // 8 is View.GONE; the bar is hidden and the button re-enabled so the user can
                // retry.
                activity.progressBar.visibility = 8
                activity.showVerifyStatus(false)
                activity.verifyButton.isEnabled = true
                activity.statusContainer.setBackgroundColor(
                    ColorLookup.getColor(activity, ColorRes.status_bar_failure)
                )
                activity.statusText.setText("订单验证失败")
                activity.messageText.setText("无法连接服务器，请检查网络")
            }
            23 -> {
                val overlay = target as CursorOverlay
                try {
                    val view = overlay.overlayView
                    // 4 is View.INVISIBLE, so the view keeps its layout space; failures are
                    // logged, not rethrown.
                    view.visibility = 4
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
                val activity = searchResult.activity as DouyinCodeVerifyActivity
                activity.progressBar.visibility = 8
                activity.showVerifyStatus(false)
                activity.verifyButton.isEnabled = true
                activity.statusContainer.setBackgroundColor(
                    ColorLookup.getColor(activity, ColorRes.status_bar_failure)
                )
                activity.statusText.setText("券码核验失败")
                activity.messageText.setText("无法连接服务器，请检查网络")
            }
            else -> {
                val adapter = target as CallbackAdapter
                val activity = adapter.target as MainEntryActivity
                // Any kind above 25 lands here: resets the stored verify status to 0 and raises
                // the formal-verify issue only if it is not already set, avoiding a redundant
                // update.
                PrefsHelper.setVerifyStatus(activity, 0)
                if (activity.viewModel.issueType.d() != IssueType.ORDER_FORMAL_VERIFY_ISSUE) {
                    activity.viewModel.setIssue(IssueType.ORDER_FORMAL_VERIFY_ISSUE)
                }
            }
        }
    }
}
