/*
 * Hosts the app's bottom-navigation screens (dashboard and settings) and keeps the gesture service
 * in step with the stored order-verification status. onCreate runs first and creates the handler,
 * the shared LogViewModel, the gesture-log receiver and the settings listener. onResume re-reads
 * the verification status each time and then stops, restarts or starts GestureService, writing
 * what it finds into the view model. Fragments report button presses through onFragmentEvent,
 * which opens dialogs and activities or sends commands to the service. A three-step dashboard
 * guide is driven by nextStep through guideStep and guideView, and onDestroy undoes what onCreate
 * and onResume registered or posted.
 */
package com.quadalor.remotecontrol

import app.tasks.DeferredUiAction
import base.MainHandler
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson2.DeviceIdUtil
import com.quadalor.common.PrefsHelper
import com.quadalor.ui.dashboard.DashboardFragment
import com.quadalor.ui.dashboard.IssueType
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.common.EventReceiver
import retrofit2.Call
import app.tasks.DispatchTask
import app.ui.CopyableDialog
import app.ui.DialogClickHandler
import app.ui.FragmentEventListener
import app.ui.MainEntryDialogListener
import app.ui.MainEntryTask
import app.ui.PrefsChangeListener
import app.ui.PrivacyPolicyDialog
import app.ui.IpAddressClickListener
import app.ui.IpSettingsDialog
import app.ui.shared.LogViewModel

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class MainEntryActivity : AppCompatActivity(), FragmentEventListener {

    companion object {
        /**
         * Passed to the MainEntryTask that onResume posts 600 ms after each resume.
         */
        const val DEFAULT_MODE = 0

        @JvmStatic
        fun formatLogLine(ts: Long, msg: String): String {
            // The zone is required because an Instant has no hour or minute fields of its own, and
            // formatting HH without a zone throws. A timestamp that falls at 14:03:07.250 local
            // time with msg "ok" gives ">> 14:03:07.250: ok". A new formatter is built on every
            // call.
            val formatter = DateTimeFormatter.ofPattern("HH:mm:ss.SSS").withZone(ZoneId.systemDefault())
            val time = formatter.format(Instant.ofEpochMilli(ts))
            return ">> $time: $msg"
        }
    }

    /**
     * Set only in onCreate on API 29 and above, so onResume tests isInitialized before using it.
     */
    lateinit var viewModel: LogViewModel
    /**
     * Stays null when onCreate returns early below API 29; onDestroy null-checks it, while
     * onResume and the restart event use it with !!.
     */
    var handler: MainHandler? = null
    /**
     * Cancelled in onDestroy when set; nothing in this activity assigns it.
     */
    @JvmField var orderVerifyCall: Call<*>? = null
    /**
     * Guide overlay whose step1, step2 and step3 children nextStep switches; it is detached from
     * its parent at step 3 and in onDestroy, and nextStep dereferences it with !!, so it must be
     * set before the guide's first step.
     */
    @JvmField var guideView: View? = null
    /**
     * Only 1, 2 and 3 have branches in nextStep; any other value makes nextStep do nothing.
     */
    var guideStep: Int = 1
    /**
     * Read from settings_preferences in onCreate (0 when absent) and copied into
     * viewModel.modeState.
     */
    @JvmField var gestureCommandType: Int = 0

    /**
     * Both the prefs and the listener are kept in fields so onDestroy can unregister the same
     * instance; SharedPreferences does not hold a strong reference to its listeners, so the field
     * also keeps the listener alive.
     */
    var settingsPrefs: SharedPreferences? = null
    var settingsListener: PrefsChangeListener? = null
    /**
     * Replaced on every onResume; onDestroy removes it from the handler.
     */
    var hideGuideTask: MainEntryTask? = null
    /**
     * Posted on the nav host view in onCreate only while the guide has not been shown, and removed
     * from that same view in onDestroy.
     */
    var guideTask: MainEntryTask? = null
    /**
     * 0 is the value on which onResume stops the gesture service and sets an order issue; onCreate
     * may store 2 through PrefsHelper.
     */
    @JvmField var verifyStatus: Int = 0
    /**
     * Only tested for containing a non-whitespace character, so "" and "   " count as no order
     * number.
     */
    var orderNumber: String = ""

    /**
     * Registered in onCreate for the GESTURE_LOG action and unregistered in onDestroy.
     */
    val gestureLogReceiver: EventReceiver = EventReceiver(this, 4)

    /**
     * Only the dashboard is top-level here, so from any other destination the nav controller pops
     * back; when it has nothing to pop, the default handling runs.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main_entry)
        val topLevelDestinations = HashSet<Int>()
        topLevelDestinations.add(R.id.navigation_dashboard)
        val appBarConfiguration = AppBarConfiguration.Builder(topLevelDestinations).build()
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * The primary navigation fragment is tried first. Otherwise the first child that is a
     * DashboardFragment and is added, not hidden, attached to a window and VISIBLE is returned.
     * The result is null when the nav host is missing or no child qualifies, and nextStep then
     * does nothing.
     */
    fun getDashboardFragment(): DashboardFragment? {
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main_entry) as NavHostFragment?
            ?: return null
        val childFragmentManager = navHost.childFragmentManager
        val fragment = childFragmentManager.primaryNavigationFragment
        if (fragment is DashboardFragment) return fragment
        for (candidate in childFragmentManager.fragments) {
            if (candidate is DashboardFragment &&
                candidate.isAdded &&
                !candidate.isHidden &&
                candidate.view != null &&
                candidate.view!!.windowToken != null &&
                candidate.view!!.visibility == View.VISIBLE
            ) {
                return candidate
            }
        }
        return null
    }

    fun openBackgroundPermSettings() {
        // The flag is written before the activity starts; the KTX edit block applies
        // asynchronously by default.
        getSharedPreferences("settings_preferences", MODE_PRIVATE).edit { putBoolean("bk_perm_enabled", true) }
        startActivity(Intent(this, BackgroundPermSettingActivity::class.java))
    }

    fun setIssueIfNone(issue: IssueType) {
        // Writes only when the current issue is NONE, so an issue already shown is never replaced;
        // a null value also fails the test and leaves it unchanged.
        if (viewModel.issueType.getValue() == IssueType.NONE) viewModel.setIssue(issue)
    }

    fun showAccessibilityGuide() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_access_perm_guide, null)

        // The negative button has no listener and only dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle("开启无障碍权限").setView(view)
            .setPositiveButton("去开启", MainEntryDialogListener(this, 1))
            .setNegativeButton("取消", null).show()
    }

    fun showMessage(message: String) {
        // Posting through runOnUiThread lets background code call this; on the UI thread the
        // action runs at once.
        runOnUiThread(DeferredUiAction(19, this, message))
    }

    /**
     * Runs after the gesture service was stopped for a restart: clears the states the old service
     * reported and starts it again.
     */
    fun reloadDashboard() {
        viewModel.loadingState.setValue(false)
        viewModel.flagState.setValue(false)
        startGestureService()
    }

    fun startGestureService() {
        Log.d("MainEntryActivity", "Start Gesture service.")
        // startService on a running service does not create a second instance; the service
        // receives another start command.
        Intent(this, GestureService::class.java).also {
            startService(it)
        }
    }

    /**
     * Advances the dashboard guide by one step per call. Step 1 shows step2 and hands the
     * dashboard's issueLayout and the highlight view to a DispatchTask. Step 2 stops and hides the
     * highlight and shows step3. Step 3 saves the QR code image to the gallery, marks the guide as
     * shown and detaches the overlay, so a later call finds guideStep still 3 but no overlay.
     */
    fun nextStep(view: View) {
        // Without a visible dashboard the step is not advanced.
        val dFragment = getDashboardFragment() ?: return
        when (guideStep) {
            1 -> {
                guideView!!.findViewById<View>(R.id.step1)!!.visibility = View.GONE
                guideView!!.findViewById<View>(R.id.step2)!!.visibility = View.VISIBLE
                guideView!!.findViewById<View>(R.id.step3)!!.visibility = View.GONE
                guideStep = 2
                val issueLayout = dFragment.view!!.findViewById<View>(R.id.issueLayout)
                if (issueLayout != null) {
                    val highlightView = guideView!!.findViewById<ImageView>(R.id.highlight_view)
                    // post queues the task on the view's thread, so it runs after this click
                    // handler has returned rather than inside it.
                    issueLayout.post(DispatchTask(this, issueLayout, highlightView, 11))
                }
            }

            2 -> {
                val highlightView = guideView!!.findViewById<ImageView>(R.id.highlight_view)!!
                highlightView.clearAnimation()
                // INVISIBLE keeps the highlight's layout space, unlike GONE.
                highlightView.visibility = View.INVISIBLE
                guideView!!.findViewById<View>(R.id.step1)!!.visibility = View.GONE
                guideView!!.findViewById<View>(R.id.step2)!!.visibility = View.GONE
                guideView!!.findViewById<View>(R.id.step3)!!.visibility = View.VISIBLE
                guideStep = 3
            }

            3 -> {
                val bitmap = (findViewById<ImageView>(R.id.qr_code_image)!!.drawable as BitmapDrawable).bitmap
                // The current millisecond count keeps names apart, for example 1234 gives
                // "IMG_1234.jpg".
                val fileName = "IMG_${System.currentTimeMillis()}.jpg"
                val contentValues = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    // RELATIVE_PATH exists from API 29, which matches the version gate in
                    // onCreate; the file lands under Pictures/MyApp.
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MyApp")
                }
                // insert can return null; the saveUri!! below then throws inside the try and the
                // failure toast is shown.
                val saveUri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
                )
                try {
                    contentResolver.openOutputStream(saveUri!!).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out!!)
                        Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                }

                // The flag is set whether or not saving succeeded, so onCreate does not post the
                // guide again.
                val sharedPrefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
                sharedPrefs.edit { putBoolean("dashboard_guide_shown", true) }

                if (guideView != null && guideView!!.parent != null) {
                    (guideView!!.parent as ViewGroup).removeView(guideView)
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "悬浮窗权限已授予", Toast.LENGTH_SHORT).show()
                PrefsHelper.setCursorEnabled(this, true)
            } else {
                Toast.makeText(this, "悬浮窗权限被拒绝", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Devices below API 29 get a non-cancelable exit dialog and onCreate returns before
        // handler, viewModel or the receiver are set up, so onResume first checks that viewModel
        // was set, and handler stays null.
        if (Build.VERSION.SDK_INT < 29) {
            AlertDialog.Builder(this)
                .setTitle("系统不兼容")
                .setMessage("如果您已购买此应用，可以在平台直接退款。\n您的设备系统版本过低，应用无法运行，请使用 Android 10 或更高版本的设备。")
                .setPositiveButton("退出应用", MainEntryDialogListener(this, 0))
                .setCancelable(false)
                .show()
            return
        }

        // Created before anything posts to it; onResume and the restart event rely on it being
        // non-null.
        handler = MainHandler(this)

        // Privacy policy check
        if (!getSharedPreferences("PrivacyPrefs", MODE_PRIVATE).getBoolean("hasAgreed", false)) {
            val fm = supportFragmentManager
            if (!getSharedPreferences("PrivacyPrefs", MODE_PRIVATE).getBoolean("hasAgreed", false)) {
                val dialog = PrivacyPolicyDialog()
                dialog.setCancelable(false)
                dialog.show(fm, "PrivacyPolicyDialog")
            }
        }

        // Layout inflation
        val inflatedView = layoutInflater.inflate(R.layout.activity_main_entry, null, false)
        val rootView = inflatedView as ConstraintLayout

        val navHostId = R.id.nav_host_fragment_activity_main_entry
        if (inflatedView.findViewById<FragmentContainerView>(navHostId) == null) {
            throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(navHostId)))
        }

        val navViewId = R.id.nav_view
        val navView = inflatedView.findViewById<BottomNavigationView>(navViewId)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(navViewId)))

        setContentView(rootView)

        // ViewModel setup
        val store = this.viewModelStore
        val factory = this.defaultViewModelProviderFactory
        val extras = this.defaultViewModelCreationExtras
        // The key repeats the library's default key format, so this yields the same
        // activity-scoped LogViewModel that other code gets through the default provider, and it
        // survives configuration changes.
        val provider = ViewModelProvider(store, factory, extras)
        val canonicalName = LogViewModel::class.java.canonicalName
        viewModel = if (canonicalName != null) {
            val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName"
            provider.get(key, LogViewModel::class.java)
        } else {
            throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        }

        // BroadCastReceiver
        val intentFilter = IntentFilter("com.quadalor.remotecontrol.action.GESTURE_LOG")
        // No permission is required of senders and the null scheduler means onReceive runs on the
        // main thread.
        ContextCompat.registerReceiver(this, gestureLogReceiver, intentFilter, null, null, 4)
        Log.d("BroadCastReceiver", "BroadCastReceiver is registered.")

        // AppBarConfiguration
        val bottomNavView = findViewById<BottomNavigationView>(R.id.nav_view)
        val navControllerIds = intArrayOf(R.id.navigation_settings, R.id.navigation_dashboard)
        val appBarIds: MutableSet<Int> = HashSet()
        for (topLevelId in navControllerIds) {
            appBarIds.add(topLevelId)
        }

        // NavigationUI setup
        val fragmentSupportManager = this.supportFragmentManager
        val containerId = R.id.nav_host_fragment_activity_main_entry
        // Bottom navigation selection is linked to the nav controller only when the nav host
        // fragment is found.
        val navHostFragment = fragmentSupportManager.findFragmentById(containerId) as NavHostFragment?
        navHostFragment?.let {
            val navController = it.navController
            NavigationUI.setupWithNavController(navView, navController)
        }

        // Settings + state init
        verifyStatus = PrefsHelper.getVerifyStatus(this)
        orderNumber = PrefsHelper.getOrderNumber(this)

        // When the stored status is 0 but the order_verified flag is true and the order number has
        // a non-whitespace character, status 2 is stored. The verifyStatus field keeps 0 here;
        // onResume re-reads it right after onCreate.
        if (verifyStatus == 0) {
            val prefs = applicationContext.getSharedPreferences("settings_preferences", MODE_PRIVATE)
            if (prefs.getBoolean("order_verified", false)) {
                for (ch in orderNumber) {
                    if (!Character.isWhitespace(ch)) {
                        PrefsHelper.setVerifyStatus(this, 2)
                        break
                    }
                }
            }
        }

        val prefs = applicationContext.getSharedPreferences("settings_preferences", MODE_PRIVATE)
        gestureCommandType = prefs.getInt(" gesture_command_type", 0)

        // Register SharedPreferences listener
        settingsPrefs = getSharedPreferences("settings_preferences", MODE_PRIVATE)
        // Kept in settingsListener so onDestroy can unregister it.
        val prefsListener = PrefsChangeListener(this, 2)
        settingsListener = prefsListener
        settingsPrefs?.registerOnSharedPreferenceChangeListener(prefsListener)

        // Set initial ViewModel state
        viewModel.issueInput.setValue("小米运动健康")
        viewModel.loadingState.setValue(false)
        viewModel.statusText.setValue("手环或手表")
        viewModel.flagState.setValue(false)
        viewModel.modeState.setValue(gestureCommandType)
        viewModel.setIssue(IssueType.NONE)

        // Battery optimization check
        val powerManager = applicationContext.getSystemService(POWER_SERVICE) as PowerManager
        // True when the app is not exempt from battery optimization, for example a fresh install
        // usually gives true.
        val isBypassBatteryDisabled: Boolean = !(powerManager.isIgnoringBatteryOptimizations(applicationContext.packageName))
        viewModel.visibleState.setValue(isBypassBatteryDisabled)

        // Dashboard guide
        val appPrefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        // The guide task is posted 600 ms after creation on the nav host view, and only until step
        // 3 of nextStep has stored dashboard_guide_shown.
        if (!appPrefs.getBoolean("dashboard_guide_shown", false)) {
            val task = MainEntryTask(this, 1)
            guideTask = task
            findViewById<View>(R.id.nav_host_fragment_activity_main_entry)!!.postDelayed(task, 600L)
        }
    }

    public override fun onDestroy() {
        super.onDestroy()

        // The outer catch swallows any failure so the destroy log line always runs.
        try {
            try {
                // Below API 29 onCreate returned before registering, and unregisterReceiver then
                // throws IllegalArgumentException, which is logged.
                this.unregisterReceiver(this.gestureLogReceiver)
            } catch (e: IllegalArgumentException) {
                Log.e("MainEntryActivity", "Failed to unregisterReceiver:" + e.message)
            }

            val handler = this.handler
            if (handler != null) {
                // A null token clears every pending callback and message on this handler,
                // including the restart and hide tasks onResume posted.
                handler.removeCallbacksAndMessages(null)
                val task = this.hideGuideTask
                if (task != null) {
                    handler.removeCallbacks(task)
                }
            }

            val call = this.orderVerifyCall
            call?.cancel()

            val prefs = this.settingsPrefs
            if (prefs != null) {
                val listener = this.settingsListener
                if (listener != null) {
                    prefs.unregisterOnSharedPreferenceChangeListener(listener)
                }
            }

            val guide = this.guideTask
            if (guide != null) {
                // Removed from the same view it was posted on in onCreate.
                findViewById<View>(R.id.nav_host_fragment_activity_main_entry)!!.removeCallbacks(guide)
            }

            val view = this.guideView
            // Detaching the overlay keeps it from holding the destroyed activity's view tree.
            if (view != null && view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }
        } catch (e: Exception) {
            // silently catch
        }

        Log.d("MainEntryActivity", "MainEntryActivity is destroyed.")
    }

    override fun onResume() {
        super.onResume()
        // Below API 29 onCreate stopped at the exit dialog and set up no view model.
        if (!::viewModel.isInitialized) return
        Log.d("MainEntryActivity", "GestureService.isRunning : ${GestureService.serviceActive}")

        // Read again on each resume because other screens can change it while this activity is
        // paused.
        this@MainEntryActivity.verifyStatus = PrefsHelper.getVerifyStatus(this)
        // With status 0 the issue depends on the order number: "" or "  " gives
        // ORDER_NOT_VERIFIED, "A1" gives ORDER_FORMAL_VERIFY_ISSUE. A running service is stopped,
        // and the early return skips the hide task below.
        if (verifyStatus == 0) {
            orderNumber = PrefsHelper.getOrderNumber(this)
            var hasNonWhitespace = false
            for (ch in orderNumber) {
                if (!Character.isWhitespace(ch)) { hasNonWhitespace = true; break }
            }
            if (!hasNonWhitespace) {
                viewModel.setIssue(IssueType.ORDER_NOT_VERIFIED)
            } else {
                viewModel.setIssue(IssueType.ORDER_FORMAL_VERIFY_ISSUE)
            }
            if (GestureService.serviceActive) {
                Log.d("MainEntryActivity", "Stop Gesture service.")
                val gestureIntent = Intent(this, GestureService::class.java)
                stopService(gestureIntent)
            }
            return
        }

        // Once verified, stale order issues are cleared; any other issue is left as it is.
        val currentIssue = viewModel.issueType.getValue() as IssueType?
        if (currentIssue == IssueType.ORDER_FORMAL_VERIFY_ISSUE || currentIssue == IssueType.ORDER_NOT_VERIFIED) {
            viewModel.setIssue(IssueType.NONE)
        }

        // Three cases. The service is running but its listener is unregistered or control is
        // unavailable: it is stopped and MainEntryTask(2) is posted 500 ms later. The service is
        // running and healthy: its readiness and node name are copied into the view model and it
        // gets another start command. The service is not running: the issue is cleared and it is
        // started.
        if (GestureService.serviceActive) {
            if (!GestureService.listenerRegistered || !GestureService.controlAvailable) {
                viewModel.setIssue(IssueType.NONE)
                Log.d("MainEntryActivity", "Restart Gesture service.")
                Log.d("MainEntryActivity", "Stop Gesture service.")
                val stopIntent = Intent(this, GestureService::class.java)
                stopService(stopIntent)
                val task = MainEntryTask(this, 2)
                // The restart is posted 500 ms after stopService instead of starting at once.
                this.handler!!.postDelayed(task, 500L)
            } else {
                val readyState = GestureService.wearReady
                viewModel.loadingState.setValue(readyState)
                val nodeName = GestureService.connectedNodeName
                // A null or empty node name leaves the previous status text and flag unchanged.
                if (nodeName != null && nodeName.isNotEmpty()) {
                    viewModel.statusText.setValue(nodeName)
                    viewModel.flagState.setValue(true)
                }
                startGestureService()
            }
        } else {
            viewModel.setIssue(IssueType.NONE)
            startGestureService()
        }

        // Every resume posts a fresh task and overwrites hideGuideTask; earlier ones remain queued
        // on the handler until they run or onDestroy clears them.
        val hideTask = MainEntryTask(this, DEFAULT_MODE)
        this.hideGuideTask = hideTask
        this.handler!!.postDelayed(hideTask, 600L)
    }

    override fun onFragmentEvent(event: FragmentEventType) {
        // DASHBOARD_START_BAND_APP and SETTINGS_REQUEST_BK_PERM have no return, which does not
        // matter because no code follows the when.
        when (event) {
            FragmentEventType.DASHBOARD_BTN_CURSOR_OVERLAY -> {
                // The current state is read straight from the cursor_enabled key; the flipped
                // value is written through PrefsHelper.setCursorEnabled.
                val prefs = getSharedPreferences("settings_preferences", MODE_PRIVATE)
                if (prefs.getBoolean("cursor_enabled", false)) {
                    PrefsHelper.setCursorEnabled(this, false)
                    showMessage("已关闭光标显示")
                } else {
                    PrefsHelper.setCursorEnabled(this, true)
                    showMessage("光标显示已开启")
                }
                return
            }
            FragmentEventType.DASHBOARD_BTN_BG_PERM -> {
                openBackgroundPermSettings()
                return
            }
            FragmentEventType.DASHBOARD_ORDER_VERIFY -> {
                showOrderVerifyDialog()
                return
            }

            FragmentEventType.DASHBOARD_ACCESS_PERM_GUIDE -> {
                val accessibilityManager = applicationContext.getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager?
                if (accessibilityManager != null) {
                    // -1 sets every feedback-type bit, so enabled services of any type are listed;
                    // only an id equal to the given component string counts as enabled.
                    val enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(-1)
                    if (enabledServices != null) {
                        for (serviceInfo in enabledServices) {
                            if (serviceInfo.id == "com.quadalor.remotecontrol/.AppControlService") {
                                showMessage("无障碍权限已开启")
                                return
                            }
                        }
                    }
                }
                showAccessibilityGuide()
                return
            }

            FragmentEventType.DASHBOARD_MESSAGE_API_REG_GUIDE -> {
                val view = LayoutInflater.from(this).inflate(R.layout.dialog_msg_api_guide, null)

                AlertDialog.Builder(this)
                    .setTitle("结束应用运行指引")
                    .setView(view)
                    .setPositiveButton("退出指引", null)
                    .show()
                return
            }

            FragmentEventType.DASHBOARD_START_BAND_APP -> {
                // The intent carries command 1 to the service.
                Log.d("MainEntryActivity", "Start Gesture service with command: 1.")
                val gestureIntent = Intent(this, GestureService::class.java)
                gestureIntent.putExtra("command", 1)
                startService(gestureIntent)
                showMessage("启动手环端应用")
            }

            // Both events open the same screen.
            FragmentEventType.DASHBOARD_MANAGE_BAND_APP, FragmentEventType.APP_MANAGEMENT_NEW_START -> {
                Log.d("MainEntryActivity", "Start activity for mange band app")
                val intent = Intent(this, BandAppNewActivity::class.java)
                startActivity(intent)
                return
            }

            FragmentEventType.APP_MANAGEMENT_START -> {
                startActivity(Intent(this, BandAppLegacyActivity::class.java))
                return
            }

            FragmentEventType.SETTINGS_USAGE_QRCODE -> {
                AlertDialog.Builder(this)
                    .setTitle("安装和使用视频")
                    .setView(R.layout.usage_qrcode_dialog)
                    .setPositiveButton("确定", null).show()
                return
            }

            FragmentEventType.SETTINGS_ORDER_VERIFY -> {
                showOrderVerifyDialog()
                return
            }

            FragmentEventType.SETTINGS_ACCESS_PERM_GUIDE -> {
                showAccessibilityGuide()
                return
            }

            FragmentEventType.SETTINGS_REQUEST_BK_PERM -> {
                openBackgroundPermSettings()
            }

            FragmentEventType.SETTINGS_RESTART_GESTURE_SERVICE -> {
                verifyStatus = PrefsHelper.getVerifyStatus(this)

                // With status 0 nothing happens and no message is shown.
                if (verifyStatus != 0) {
                    this.viewModel.setIssue(IssueType.NONE)
                    Log.d("MainEntryActivity", "Restart Gesture service.")
                    Log.d("MainEntryActivity", "Stop Gesture service.")
                    stopService(Intent(this, GestureService::class.java))
                    val loadTask = MainEntryTask(this, 2)
                    this.handler!!.postDelayed(loadTask, 500L)
                    showMessage("服务已重启，请在查看[控制台]")
                }
                return
            }

            FragmentEventType.SETTINGS_GESTURE_TRAINING, FragmentEventType.SETTINGS_BUTTONS_MAPPING -> {
                // Both events only show a message.
                showMessage("此功能会在后续版本推出")
                return
            }

            FragmentEventType.SETTINGS_GESTURE_CUSTOMIZE, FragmentEventType.MI_HOME_LOGIN -> {
                startActivity(Intent(this, GestureMappingActivity::class.java))
                return
            }

            FragmentEventType.SETTINGS_APP_UPDATE -> {
                startActivity(Intent(this, AppUpdateActivity::class.java))
                return
            }

            FragmentEventType.SETTINGS_FAQ -> {
                startActivity(Intent(this, FaqActivity::class.java))
                return
            }

            // Opens the TV IP dialog at 95 % of the screen width, for example 1080 px gives 1026
            // px, with a height that wraps content. The dialog's view fields are filled in before
            // anything reads them. A saved IP is shown in a success-colored status bar; an empty
            // or missing one leaves the bar as the layout defines it.
            FragmentEventType.SETTINGS_TV_SETTING -> {

                val dialog = IpSettingsDialog(this)
                dialog.setContentView(R.layout.dialog_tv_settings)

                val metrics = resources.displayMetrics
                val screenWidth = metrics.widthPixels

                val dialogWidth = (screenWidth.toDouble() * 0.95).toInt()

                dialog.window?.let { window ->
                    val wlp = window.attributes
                    wlp.width = dialogWidth
                    wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    window.attributes = wlp
                }

                val btnSave = dialog.findViewById<Button>(R.id.btn_save_ip) as Button
                val btnClose = dialog.findViewById<Button>(R.id.btn_dismiss_dialog) as Button
                dialog.apply {
                    ipInput = findViewById<EditText>(R.id.et_ip_input)
                    statusText = findViewById<TextView>(R.id.tv_setting_status)
                    statusBar = findViewById<LinearLayout>(R.id.tv_setting_status_container)
                }

                val backgroundDrawable = dialog.ipInput.background
                val appContext = dialog.context

                val prefs = appContext.getSharedPreferences("settings_preferences", MODE_PRIVATE)
                // The "" default means a missing key does not trip the !!.
                val savedTvIp = prefs.getString("tv_ip_address", "")!!

                if (savedTvIp.isNotEmpty()) {
                    val statusText = "当前IP：" + savedTvIp
                    dialog.apply {
                        statusBar.visibility = View.VISIBLE
                        statusBar.setBackgroundColor(
                            ContextCompat.getColor(context, R.color.status_bar_success))
                        dialog.statusText.text = statusText
                    }
                }

                // Both buttons share one listener class, told apart by the code 0 or 1.
                btnSave.setOnClickListener(IpAddressClickListener(dialog, 0))
                btnClose.setOnClickListener(IpAddressClickListener(dialog, 1))

                dialog.show()
                return
            }

            FragmentEventType.SETTINGS_PRIVACY_POLICY -> {
                startActivity(Intent(this, PrivacyPolicyActivity::class.java))
                return
            }

            FragmentEventType.SETTINGS_OTHER_PERMISSIONS -> {
                startActivity(Intent(this, OtherPermissionsActivity::class.java))
                return
            }

            else -> {}
        }
    }

    /**
     * Shows the order verification dialog at full screen width. The order number and device id are
     * stored in the dialog's title and text before the views read them. Status 0 hides the status
     * container and leaves the rest as laid out. Any other status shows a success-colored
     * container, a label chosen by platform ("DY" against anything else) and underlined copy links
     * wired to handler codes 2 and 3.
     */
    private fun showOrderVerifyDialog() {
        val copyableDialog = CopyableDialog(this)
        copyableDialog.setContentView(R.layout.dialog_order_verify)

        val metrics = resources.displayMetrics
        val dialogWindow = copyableDialog.window
        val screenWidth = metrics.widthPixels
        dialogWindow?.let {
            val layoutParams = dialogWindow.attributes
            layoutParams.width = screenWidth
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialogWindow.attributes = layoutParams
        }

        val statusContainer = copyableDialog.findViewById<LinearLayout>(R.id.order_verify_status_container) as LinearLayout
        val deviceIdContainer = copyableDialog.findViewById<ConstraintLayout>(R.id.cl_device_id_container) as ConstraintLayout
        val orderNumContainer = copyableDialog.findViewById<ConstraintLayout>(R.id.cl_order_num_container) as ConstraintLayout
        val statusText = copyableDialog.findViewById<TextView>(R.id.tv_order_verify_status) as TextView
        val statusDesc = copyableDialog.findViewById<TextView>(R.id.tv_order_verify_message) as TextView
        val deviceIdText = copyableDialog.findViewById<TextView>(R.id.tv_device_id) as TextView
        val deviceIdCopy = copyableDialog.findViewById<TextView>(R.id.tv_device_id_copy) as TextView
        val orderNumLabel = copyableDialog.findViewById<TextView>(R.id.tv_order_number_label) as TextView
        val orderNumText = copyableDialog.findViewById<TextView>(R.id.tv_order_number) as TextView
        val orderNumCopy = copyableDialog.findViewById<TextView>(R.id.tv_order_number_copy) as TextView
        val biliVerifyBtn = copyableDialog.findViewById<Button>(R.id.btn_bili_order_verify) as Button
        val douyinCodeBtn = copyableDialog.findViewById<Button>(R.id.btn_douyin_code_verify) as Button

        biliVerifyBtn.setOnClickListener(DialogClickHandler(copyableDialog, 0))
        douyinCodeBtn.setOnClickListener(DialogClickHandler(copyableDialog, 1))

        val verifyStatus = PrefsHelper.getVerifyStatus(copyableDialog.context)
        // title holds the order number and text the device id; both are read back into the views
        // below.
        copyableDialog.title = PrefsHelper.getOrderNumber(copyableDialog.context)
        val platformId = PrefsHelper.getPlatform(copyableDialog.context)
        copyableDialog.text = DeviceIdUtil.getDeviceId(copyableDialog.context)

        if (verifyStatus == 0) {
            statusContainer.visibility = View.GONE
        } else {
            statusContainer.visibility = View.VISIBLE
            statusDesc.visibility = View.GONE
            deviceIdContainer.visibility = View.VISIBLE
            orderNumContainer.visibility = View.VISIBLE

            statusContainer.setBackgroundColor(
                ContextCompat.getColor(copyableDialog.context, R.color.status_bar_success))

            val platform = OrderPlatform.BILIBILI
            // Only an exact "DY" selects the voucher wording; any other value, including null,
            // takes the order wording.
            if (platformId == "DY") {
                statusText.text = "此设备已通过卡券核验"
                orderNumLabel.text = "卡券号："
            } else {
                statusText.text = "此设备已通过订单验证"
                orderNumLabel.text = "订单编号："
            }

            deviceIdText.text = copyableDialog.text
            orderNumText.text = copyableDialog.title
            val copyText = SpannableString("复制")
            // The underline spans the whole word, from 0 to its length; the same spannable is
            // given to both copy views.
            copyText.setSpan(UnderlineSpan(), 0, copyText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            deviceIdCopy.text = copyText
            deviceIdCopy.setOnClickListener(DialogClickHandler(copyableDialog, 2))
            orderNumCopy.text = copyText
            orderNumCopy.setOnClickListener(DialogClickHandler(copyableDialog, 3))
        }

        copyableDialog.show()
    }
}
