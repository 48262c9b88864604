/*
 * Runs one of several deferred steps chosen by taskType, casting its three untyped arguments to
 * whatever that branch expects. Branches 3 to 5 hand a response or login result to static helpers
 * in JsonResponseCallback and VelvavioAuthClient. Branch 6 applies fetched auth keys to
 * BandAppLegacyActivity and persists them, and branches 7 and 8 continue a LoginDialog login
 * through two-factor steps. Branches 9 and 10 render an order or coupon verification result and,
 * on success, store it and schedule a SwitchRunnable; any other value animates a guide highlight
 * in MainEntryActivity. Callers must pass first, second and third in the order and types the
 * chosen branch casts them to, or run throws ClassCastException.
 */
package app.tasks

import app.view.ViewLocator

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import android.widget.ImageView

import com.quadalor.BandManager.api.ResponseParser
import com.quadalor.BandManager.api.VerifyOrderResponse
import com.quadalor.common.PrefsHelper
import com.quadalor.remotecontrol.BandAppLegacyActivity
import com.quadalor.remotecontrol.BiliOrderVerifyActivity
import com.quadalor.remotecontrol.DouyinCodeVerifyActivity
import com.quadalor.remotecontrol.GestureService
import com.quadalor.remotecontrol.LoginDialog
import com.quadalor.remotecontrol.MainEntryActivity
import com.quadalor.remotecontrol.OrderPlatform
import com.quadalor.xiaomi.MiLoginManager
import com.quadalor.xiaomi.MiTwoFactorAuthDialog
import com.quadalor.xiaomi.TwoFactorAuthState

import app.auth.JsonCallback
import app.auth.JsonResponseCallback
import app.auth.LogFileSearchResult
import app.callbacks.DialogCallback
import app.velvavio.auth.QrLoginCallback
import app.velvavio.auth.VelvavioAuthClient
import app.ui.DrawableRes
import app.ui.IdRes
import app.ui.MiLoginResultCallback
import app.ui.TwoFactorVerifyCallback

import app.util.ApkLocator

import app.listeners.IntTaskListener

import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Carries a branch selector and three loosely typed arguments so one Runnable type can hold many
 * different jobs; nothing is checked until run casts the fields.
 */
class DispatchTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val taskType: Int,
) : Runnable {
    override fun run() {
        // Each branch reads first, second and third with unchecked casts, so a mismatched argument
        // fails here at run time rather than when the task is built.
        when (taskType) {
            3 -> {
                val responseBody = second as ResponseBody
                val callback = third as JsonCallback
                // The listener, body and callback pass straight through; parsing and error
                // handling are up to JsonResponseCallback.parseJsonBody.
                JsonResponseCallback.parseJsonBody(first as IntTaskListener, responseBody, callback)
            }
            4 -> {
                val loginCallback = first as QrLoginCallback
                val response = second as Response
                // third is nullable here, so the delivered error message may be absent.
                val message = third as String?
                VelvavioAuthClient.deliverResponseError(loginCallback, response, message)
            }
            5 -> {
                val loginCallback = first as QrLoginCallback
                val loginUrl = second as String
                val authCode = third as String?
                VelvavioAuthClient.deliverLoginUrl(loginCallback, loginUrl, authCode)
            }
            6 -> {
                val activity = first as BandAppLegacyActivity
                val exception = second as Exception?
                val authKeys = third as ArrayList<String>?

                try {
                    // Returns early for a finishing or destroyed activity, but the finally block
                    // still clears busy, so a late result cannot leave the activity marked busy.
                    if (activity.isDestroyed || activity.isFinishing) return

                    // A non-null exception wins over any keys passed with it: the error text is
                    // shown and the keys are ignored.
                    if (exception != null) {
                        activity.showMessage("获取授权码失败: ${exception.message}")
                        return
                    }

                    // A null or empty key list changes nothing apart from the resets in the
                    // finally block.
                    if (authKeys != null && authKeys.isNotEmpty()) {
                        val authKeysLiveData = activity.bandViewModel.authKeys
                        // The current list is cleared in place and then assigned back, because
                        // LiveData.setValue notifies observers even for the same object, so they
                        // see the empty list before the new keys are added.
                        val currentList = authKeysLiveData.value as MutableList<appmanagement.AuthKey>?
                        if (currentList != null) {
                            currentList.clear()
                            authKeysLiveData.value = currentList
                        }

                        activity.bandViewModel.addAuthKeys(authKeys)
                        // The first key becomes the selection, matching authKeys[0], which is also
                        // saved as the last used key below.
                        activity.bandViewModel.selectAuthKeyAt(0)

                        // The full list is stored as JSON under band_auth_keys in auth_prefs;
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background.
                        val prefs: SharedPreferences = activity.applicationContext.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
                        val json: String = PrefsHelper.gson.toJson(authKeys)
                        prefs.edit().putString("band_auth_keys", json).apply()
                        PrefsHelper.setBandLastAuthKeys(activity.applicationContext, authKeys[0])
                    }
                } finally {
                    // Runs on every exit path, including both early returns above.
                    activity.busy = false
                    if (!activity.isDestroyed) {
                        // Set back to false on every outcome, success or failure, unless the
                        // activity is already destroyed.
                        activity.bandViewModel.isAuthKeyFetched.value = false
                    }
                }
            }
            7 -> {
                val dialog = first as LoginDialog
                val loginManager = MiLoginManager()
                val deviceId = second as String
                // The device id and token go both to the login call and to the result callback, so
                // the call and its callback see the same values.
                val loginToken = third as String?
                loginManager.loginWith2FAResult(
                    deviceId,
                    loginToken,
                    MiLoginResultCallback(dialog, deviceId, loginToken),
                    DialogCallback(dialog, loginToken, 3)
                )
            }
            8 -> {
                val dialog = first as LoginDialog
                val context = dialog.getContext()
                val phoneNumber = third as String?
                val initialState = second as TwoFactorAuthState
                // The callback keeps the LoginDialog, the initial state and the phone number so it
                // can act on the user's answer; the dialog is built with the LoginDialog's
                // context.
                val callback = TwoFactorVerifyCallback(dialog, initialState, phoneNumber)
                MiTwoFactorAuthDialog(context, initialState, callback).show()
            }
            9 -> {
                val holder = first as LogFileSearchResult
                val activity = holder.activity as BiliOrderVerifyActivity
                // Skips all UI work if the activity is finishing or destroyed, so a late network
                // reply touches no views of a dead screen.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // The progress bar is hidden and the button re-enabled before any outcome is
                    // examined, so every result leaves the form usable again.
                    activity.progressBar.setVisibility(View.GONE)
                    activity.verifyButton.setEnabled(true)
                    val response = second as retrofit2.Response<*>

                    // Three outcomes: a 2xx whose body status is "verified" succeeds; a 2xx with
                    // any other status or no body fails with a message; a non-2xx reply is
                    // classified by the status parsed from its error body.
                    if (response.isSuccessful) {
                        val verifyResponse = response.body() as VerifyOrderResponse?
                        if (verifyResponse != null) {
                            // The literal is the receiver, so a null status simply compares
                            // unequal and takes the failure path.
                            if ("verified".equals(verifyResponse.getStatus())) {
                                activity.showVerifyStatus(true)
                                activity.statusText.setText("订单验证通过")
                                activity.orderNumberLabel.setText("订单编号：")
                                // third must be a non-null String here; it is shown as the order
                                // number and also kept on the activity.
                                activity.orderNumberText.setText(third as String)
                                activity.orderNumber = third
                                activity.deviceIdText.setText(activity.deviceId)
                                PrefsHelper.setVerifyStatus(activity, activity.retryCount)

                                // Mode 0 is MODE_PRIVATE; the order number and the platform tag
                                // "BZ" go to settings_preferences in two separate apply calls.
                                activity.getSharedPreferences("settings_preferences", 0)
                                    .edit()
                                    .putString("order_number", third as String?)
                                    .apply()
                                OrderPlatform.BILIBILI
                                activity.getSharedPreferences("settings_preferences", 0)
                                    .edit()
                                    .putString("platform", "BZ")
                                    .apply()

                                // A first verify time is written only while status is 0 and the
                                // stored value is empty or all whitespace. The loop steps by code
                                // point and stops at the first non-whitespace one: "  " reaches
                                // the end and stores the current time, while " x" stops at x and
                                // keeps the old value.
                                if (activity.status == 0) {
                                    val storedTime = PrefsHelper.getFirstVerifyTime(activity)
                                    var index = 0
                                    while (true) {
                                        if (index >= storedTime.length) {
                                            PrefsHelper.setFirstVerifyTime(activity, ApkLocator.currentTime())
                                            break
                                        }
                                        val codePoint = storedTime.codePointAt(index)
                                        if (!Character.isWhitespace(codePoint)) break
                                        index += Character.charCount(codePoint)
                                    }
                                }

                                // Assigned after the check above, so that check sees the previous
                                // status.
                                activity.status = activity.retryCount

                                Log.d("BILI_ORDER_VERIFY", "Restart Gesture service.")
                                // The service is only stopped here; the next step is the
                                // SwitchRunnable posted 500 ms later on the main handler.
                                activity.stopService(Intent(activity, GestureService::class.java))

                                val switchTask = SwitchRunnable(activity, 21)
                                // Saved in timeoutTask before posting, so the activity's field
                                // already refers to the pending switch by the time it can run.
                                activity.timeoutTask = switchTask
                                activity.mainHandler.postDelayed(switchTask, 500L)
                            } else {
                                activity.showVerifyStatus(false)
                                activity.statusText.setText("订单验证失败, 请稍后再试")
                                activity.messageText.setText(verifyResponse.getMessage())
                            }
                        } else {
                            activity.showVerifyStatus(false)
                            activity.statusText.setText("订单验证失败")
                            activity.messageText.setText("结果返回空")
                        }
                    } else {
                        activity.showVerifyStatus(false)
                        // Any failure while reading or parsing the error body lands in the catch
                        // and shows the generic failure text; a null error body leaves the status
                        // texts unchanged.
                        try {
                            val responseError = response.errorBody()
                            if (responseError != null) {
                                val status = ResponseParser.parseStatus(responseError.string())
                                // order_not_exist and duplicate_verify get their own texts; any
                                // other status, including null, gets the generic text.
                                if ("order_not_exist".equals(status)) {
                                    activity.statusText.setText("无效订单号")
                                    activity.messageText.setText("未查找到相关订单，请确认订单编号是否正确（如有问题请联系客服）")
                                } else if ("duplicate_verify".equals(status)) {
                                    activity.statusText.setText("绑定冲突")
                                    activity.messageText.setText("该订单号已绑定其他设备，请更换新订单号")
                                } else {
                                    activity.statusText.setText("订单验证失败")
                                    activity.messageText.setText("订单验证失败，请检查订单号，稍后再试")
                                }
                            }
                        } catch (ex: Exception) {
                            activity.statusText.setText("订单验证失败")
                            activity.messageText.setText("订单验证失败，请检查订单号，稍后再试")
                            Log.e("VerifyOrderActivity", "Error getting error body", ex)
                        }
                    }
                }
            }
            10 -> {
                val holder = first as LogFileSearchResult
                val activity = holder.activity as DouyinCodeVerifyActivity
                // Follows branch 9 for DouyinCodeVerifyActivity, with coupon-code texts, the
                // platform tag "DY", switch code 24 and one extra server status.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.progressBar.setVisibility(View.GONE)
                    activity.verifyButton.setEnabled(true)
                    val response = second as retrofit2.Response<*>

                    if (response.isSuccessful) {
                        val verifyResponse = response.body() as VerifyOrderResponse?
                        if (verifyResponse != null) {
                            if ("verified".equals(verifyResponse.getStatus())) {
                                activity.showVerifyStatus(true)
                                activity.statusText.setText("券码核验通过")
                                activity.orderNumberLabel.setText("卡券号：")
                                // The code goes into codeText here, where branch 9 uses
                                // orderNumberText.
                                activity.codeText.setText(third as String)
                                activity.orderNumber = third
                                activity.deviceIdText.setText(activity.deviceId)
                                PrefsHelper.setVerifyStatus(activity, activity.retryCount)

                                activity.getSharedPreferences("settings_preferences", 0)
                                    .edit()
                                    .putString("order_number", third as String?)
                                    .apply()
                                OrderPlatform.BILIBILI
                                activity.getSharedPreferences("settings_preferences", 0)
                                    .edit()
                                    .putString("platform", "DY")
                                    .apply()

                                if (activity.status == 0) {
                                    val storedTime = PrefsHelper.getFirstVerifyTime(activity)
                                    var index = 0
                                    while (true) {
                                        if (index >= storedTime.length) {
                                            PrefsHelper.setFirstVerifyTime(activity, ApkLocator.currentTime())
                                            break
                                        }
                                        val codePoint = storedTime.codePointAt(index)
                                        if (!Character.isWhitespace(codePoint)) break
                                        index += Character.charCount(codePoint)
                                    }
                                }

                                activity.status = activity.retryCount

                                Log.d("DOUYIN_ORDER_VERIFY", "Restart Gesture service.")
                                activity.stopService(Intent(activity, GestureService::class.java))

                                val switchTask = SwitchRunnable(activity, 24)
                                activity.timeoutTask = switchTask
                                activity.mainHandler.postDelayed(switchTask, 500L)
                            } else {
                                activity.showVerifyStatus(false)
                                activity.statusText.setText("券码核验失败！")
                                activity.messageText.setText(verifyResponse.getMessage())
                            }
                        } else {
                            activity.showVerifyStatus(false)
                            activity.statusText.setText("券码核验失败")
                            activity.messageText.setText("结果返回空")
                        }
                    } else {
                        activity.showVerifyStatus(false)
                        try {
                            val responseError = response.errorBody()
                            if (responseError != null) {
                                // The error body is closed after parsing. If parsing throws, it is
                                // closed first, and any failure from close is attached as
                                // suppressed before rethrowing; a rethrown Exception reaches the
                                // outer catch, but an Error escapes run.
                                try {
                                    val status = ResponseParser.parseStatus(responseError.string())
                                    if ("order_not_exist".equals(status)) {
                                        activity.statusText.setText("无效券码")
                                        activity.messageText.setText("此卡券号无效，请确认卡券号是否正确（如有问题请联系客服）")
                                    } else if ("duplicate_verify".equals(status)) {
                                        activity.statusText.setText("绑定冲突")
                                        activity.messageText.setText("该卡券号已绑定其他设备，请更换新卡券号")
                                    } else if ("invalid_order_number".equals(status)) {
                                        activity.statusText.setText("请使用【卡券号】验证")
                                        activity.messageText.setText("请使用【卡券号】验证，获取步骤见页面底部")
                                    } else {
                                        activity.statusText.setText("券码核验失败")
                                        activity.messageText.setText("券码核验失败，请检查卡券号，稍后再试")
                                    }
                                } catch (failure: Throwable) {
                                    try {
                                        responseError.close()
                                    } catch (suppressed: Throwable) {
                                        failure.addSuppressed(suppressed)
                                    }
                                    throw failure
                                }
                                responseError.close()
                            }
                        } catch (ex: Exception) {
                            activity.statusText.setText("券码核验失败")
                            activity.messageText.setText("券码核验失败，请检查卡券号，稍后再试")
                            Log.e("VerifyOrderActivity", "Error getting error body", ex)
                        }
                    }
                }
            }
            else -> {
                // Any taskType not listed above takes this path, so it must receive a
                // MainEntryActivity, an optional target view and the mask ImageView.
                val activity = first as MainEntryActivity
                val targetView = second as View?
                val mask = third as ImageView
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val overlay = activity.guideView
                    // Does anything only while guideView exists and is attached to a parent.
                    if (overlay != null && overlay.getParent() != null) {
                        try {
                            // targetView!! throws on null, and the catch below turns that into the
                            // fallback animation.
                            val rect = ViewLocator.getViewRect(activity, targetView!!)
                            Log.d("GuideOverlay", "目标位置: ${rect.toShortString()}")
                            // The highlight extends 10px beyond the target on every side
                            val width = rect.width() + 20
                            val height = rect.height() + 20
                            val params = FrameLayout.LayoutParams(width, height)
                            // For example, a 100×40 target at left 50, top 200 gives a 120×60 mask
                            // with margins 40 and 190.
                            params.leftMargin = rect.left - 10
                            params.topMargin = rect.top - 10
                            mask.setLayoutParams(params)
                            mask.setVisibility(View.VISIBLE)
                            mask.setBackgroundResource(DrawableRes.highlight_transparent)
                            // Clears any earlier animation on the mask before the new set starts.
                            mask.clearAnimation()
                            // Passing true makes both child animations share the set's
                            // interpolator.
                            val animationSet = AnimationSet(true)
                            // Pulses to 1.15x around the centre without end, reversing each cycle.
                            val scaleAnim = android.view.animation.ScaleAnimation(
                                1.0f, 1.15f, 1.0f, 1.15f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f
                            )
                            scaleAnim.setDuration(800L)
                            scaleAnim.setRepeatCount(Animation.INFINITE)
                            scaleAnim.setRepeatMode(Animation.REVERSE)
                            // The alpha swings between 0.7 and 0.4 on the same 800 ms reversing
                            // cycle as the scale, so the fading and the pulsing stay in step.
                            val alphaAnim = android.view.animation.AlphaAnimation(0.7f, 0.4f)
                            alphaAnim.setDuration(800L)
                            alphaAnim.setRepeatCount(Animation.INFINITE)
                            alphaAnim.setRepeatMode(Animation.REVERSE)
                            animationSet.addAnimation(scaleAnim)
                            animationSet.addAnimation(alphaAnim)
                            mask.startAnimation(animationSet)
                        } catch (ex: Exception) {
                            Log.e("GuideOverlay", "定位错误", ex)
                            // The fallback animates the overlay's own highlight_view rather than
                            // the mask, growing it from nothing to full size about its centre over
                            // 300 ms; if the overlay lacks that view, the !! throws out of run.
                            val guideView = overlay.findViewById<ImageView>(IdRes.highlight_view)!!
                            val fallbackAnim = android.view.animation.ScaleAnimation(
                                0.0f, 1.0f, 0.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f
                            )
                            fallbackAnim.setDuration(300L)
                            guideView.startAnimation(fallbackAnim)
                            guideView.setVisibility(View.VISIBLE)
                        }
                    }
                }
            }
        }
    }
}
