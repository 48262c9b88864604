/*
 * Drives a band-app management screen: it lists saved band devices, restores the last connected
 * one, and routes button, spinner and download events to helper listeners. onCreate checks that
 * every required view exists and builds the binding. It takes the shared Bluetooth manager from
 * the application, registers three broadcast receivers and attaches observers to each LiveData in
 * BandAppViewModel. It then loads the stored device list and posts a DeviceConnectionUpdater for
 * the saved device. Permission helpers and onRequestPermissionsResult gate device connection.
 * onDestroy undoes the receivers, the scan, the dialog and any queued handler tasks.
 */
package com.quadalor.remotecontrol

import app.tasks.DeferredUiAction
import app.auth.BluetoothConnectionManager
import app.auth.DownloadListener
import androidx.appcompat.app.AppCompatActivity
import binding.ManageBandAppBinding
import androidx.recyclerview.widget.DividerItemDecoration
import data.AppRepository
import app.common.EventReceiver
import app.tasks.SwitchRunnable
import app.ui.ActionClickListener
import app.ui.ActivityStateObserver
import app.ui.DelayedActionRunnable
import app.ui.DeviceConnectionUpdater
import app.ui.DialogClickListener
import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.quadalor.BandManager.DeviceModelHelper
import com.quadalor.BandManager.impl.GBDevice
import com.quadalor.xiaomi.DeviceInfo
import com.quadalor.xiaomi.DeviceListStorage
import java.io.File

/**
 * 新版本的手环应用管理界面
 *
 */
class BandAppNewActivity() : AppCompatActivity(), DownloadListener {
    // 视图绑定
    lateinit var viewBinding: ManageBandAppBinding

    // ViewModel
    lateinit var viewModel: BandAppViewModel

    // 蓝牙连接管理器
    lateinit var bandManager: BluetoothConnectionManager

    // 设备列表监听器
    lateinit var deviceConnector: DeviceConnector

    lateinit var appRepository: AppRepository

    // RecyclerView 适配器
    lateinit var deviceAdapter: DeviceListAdapter
    /**
     * These four references are copied from viewBinding in onCreate, so reading them before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var devicesView: RecyclerView
    lateinit var appsLayout: LinearLayout
    lateinit var installButton: Button
    lateinit var uninstallButton: Button

    // Bluetooth / state
    @JvmField var isConnecting = false
    @JvmField var bluetoothDevice: BluetoothDevice? = null
    @JvmField var mainHandler: Handler? = null
    /**
     * onDestroy removes these two tasks from mainHandler, so code that posts a delayed task must
     * store it here or it can still run after destruction.
     */
    @JvmField var pendingStatusTask: SwitchRunnable? = null
    @JvmField var pendingTask: DelayedActionRunnable? = null
    /**
     * All three receivers are created with the activity and registered in onCreate.
     * bondStateReceiver goes through the system registerReceiver, while the other two use
     * LocalBroadcastManager. Each must be unregistered through the same path it was registered
     * with.
     */
    @JvmField val bondStateReceiver = EventReceiver(this, 3)
    @JvmField val deviceChangedReceiver = DeviceChangeReceiver(this)
    @JvmField val appChangedReceiver = AppStateReceiver(this)

    /**
     * Holds only the most recent dialog from showProgressDialog; onDestroy dismisses it if it is
     * still showing.
     */
    @JvmField var progressDialog: AlertDialog? = null


    // Order tracking
    @JvmField var orderVerified = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent, so root is the layout's top view; it is later cast to
        // LinearLayout, which throws ClassCastException if the layout changes its root type.
        val root = layoutInflater.inflate(R.layout.activity_manage_band_app, null, false)
        // 按顺序查找布局中必需的视图，缺失时抛出异常
        fun <T : View> requireView(id: Int): T =
                ViewBindings.findChildViewById<T>(root, id)
                        ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
        // Every lookup throws NullPointerException naming the resource when the view is missing,
        // so the first absent view in this order is the one reported. Calls whose result is
        // discarded still enforce that the view exists.
        val installBtn = requireView<Button>(R.id.btn_app_install)
        val uninstallBtn = requireView<Button>(R.id.btn_app_uninstall)
        val loginAccountBtn = requireView<Button>(R.id.btn_login_account)
        requireView<ImageButton>(R.id.btn_sync)
        val backwardView = requireView<ImageView>(R.id.iv_backward)
        val appsOfDeviceLayout = requireView<LinearLayout>(R.id.ll_apps_of_device)
        requireView<LinearLayout>(R.id.ll_fragment_header)
        val rootLayout = root as LinearLayout
        requireView<ProgressBar>(R.id.pb_bt_searching)
        val connectingBar = requireView<ProgressBar>(R.id.pb_connecting_to_device)
        val downloadingBar = requireView<ProgressBar>(R.id.pb_downloading_band_app)
        requireView<ProgressBar>(R.id.pb_install_band_app)
        requireView<ProgressBar>(R.id.pb_obtaining_auth_key)
        val devicesRv = requireView<RecyclerView>(R.id.rv_bt_devices)
        val versionSpinner = requireView<Spinner>(R.id.spinner_app_version)
        requireView<ScrollView>(R.id.sv_app_management)
        requireView<TextView>(R.id.textViewAppHeader)
        requireView<TextView>(R.id.tv_app_name)
        val downloadLatest = requireView<TextView>(R.id.tv_download_latest_app)
        requireView<TextView>(R.id.tv_get_auth_key)
        requireView<TextView>(R.id.tv_get_devices)
        val noDevices = requireView<TextView>(R.id.tv_no_devices)
        val noDevicesConnected = requireView<TextView>(R.id.tv_no_devices_connected)
        viewBinding = ManageBandAppBinding(
                installButton = installBtn,
                uninstallButton = uninstallBtn,
                loginAccountButton = loginAccountBtn,
                backwardButton = backwardView,
                appsOfDevice = appsOfDeviceLayout,
                connectingProgress = connectingBar,
                downloadingProgress = downloadingBar,
                devicesRecycler = devicesRv,
                appVersionSpinner = versionSpinner,
                downloadLatestText = downloadLatest,
                noDevicesText = noDevices,
                noDevicesConnectedText = noDevicesConnected
        )
        // Set only after every lookup succeeded, so a broken layout fails before anything is
        // shown.
        setContentView(rootLayout)

        // Main-looper handler used for the restore task below and for the pending tasks cleared in
        // onDestroy.
        mainHandler = Handler(Looper.getMainLooper())
        viewModel = ViewModelProvider(this).get(BandAppViewModel::class.java)
        // Throws if the application is not a RemoteControlApplication. The manager is created only
        // when the application holds none, so later activities reuse the same instance.
        val app = application as RemoteControlApplication
        if (app.bluetoothConnectionManager == null) {
            app.bluetoothConnectionManager = BluetoothConnectionManager(app.applicationContext)
        }
        bandManager = app.bluetoothConnectionManager!!
        deviceConnector = DeviceConnector(this)
        appRepository = AppRepository(this)
        devicesView = viewBinding.devicesRecycler
        appsLayout = viewBinding.appsOfDevice
        installButton = viewBinding.installButton
        uninstallButton = viewBinding.uninstallButton
        // Device and app change events arrive as in-process local broadcasts, while bond-state
        // changes come from the system broadcast registered just below.
        val deviceFilter = IntentFilter("com.quadalor.BandManager.gbdevice.action.device_changed")
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceChangedReceiver, deviceFilter)
        val appFilter = IntentFilter("com.quadalor.BandManager.gbdevice.action.device_app_changed")
        LocalBroadcastManager.getInstance(this).registerReceiver(appChangedReceiver, appFilter)
        val bondFilter = IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED")
        registerReceiver(bondStateReceiver, bondFilter)
        viewBinding.backwardButton.setOnClickListener(ActionClickListener(this, 0))
        viewBinding.loginAccountButton.setOnClickListener(ActionClickListener(this, 1))
        installButton.setOnClickListener(ActionClickListener(this, 2))
        uninstallButton.setOnClickListener(ActionClickListener(this, 3))
        viewBinding.downloadLatestText.setOnClickListener(AppInstallClickListener(this))
        // The adapter starts empty with selectedIndex -1 for no selection and the same "未连接" text
        // that the ViewModel status starts with.
        deviceAdapter = DeviceListAdapter().apply {
            devices = ArrayList()
            selectedIndex = -1
            connectionState = "未连接"
        }
        devicesView.run {
            layoutManager = LinearLayoutManager(this@BandAppNewActivity)
            adapter = deviceAdapter
            addItemDecoration(DividerItemDecoration(this@BandAppNewActivity, LinearLayoutManager.VERTICAL))
        }
        deviceAdapter.listener = deviceConnector
        // Two separate observers are attached to devices, so both receive every list update.
        viewModel.devices.observe(this, ActivityStateObserver(this, 0))

        viewModel.devices.observe(this, ActivityStateObserver(this, 1))

        viewModel.selectedDevice.observe(this, ActivityStateObserver(this, 2))

        viewModel.busy.observe(this, ActivityStateObserver(this, 3))

        viewModel.connecting.observe(this, ActivityStateObserver(this, 4))

        viewModel.status.observe(this, ActivityStateObserver(this, 5))

        viewModel.appList.observe(this, ActivityStateObserver(this, 6))

        viewBinding.appVersionSpinner.onItemSelectedListener = AppSpinnerListener(this)
        viewModel.syncing.observe(this, ActivityStateObserver(this, 7))

        viewModel.verifying.observe(this, ActivityStateObserver(this, 8))

        viewModel.linked.observe(this, ActivityStateObserver(this, 9))

        // Only a non-empty stored list is pushed, so with no saved devices the ViewModel keeps its
        // initial empty list.
        val devices = DeviceListStorage.loadDeviceList(this)
        if (devices.isNotEmpty()) {
            viewModel.setDevices(devices)
        }
        // return@run leaves only this block, so order_verified below is still loaded whenever
        // restoration stops early.
        run {
            if (devices.isEmpty()) {
                Log.d("Manage_Band_App", "restoreLastDeviceState: no devices in list")
                return@run
            }
            val prefs = applicationContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
            val lastDeviceRaw = prefs.getString("last_connected_device", null)
            if (lastDeviceRaw == null || lastDeviceRaw.isEmpty()) {
                Log.d("Manage_Band_App", "restoreLastDeviceState: no last-connected device saved")
                return@run
            }
            // The saved value is '|'-separated with the MAC in the second field. For example,
            // "Band|aa:bb:cc:dd:ee:ff" splits into two parts, and parts[1] normalizes to
            // "AABBCCDDEEFF". A value without '|' has one part and is rejected.
            val parts = lastDeviceRaw.split(Regex("\\|")).dropLastWhile { it.isEmpty() }
            if (parts.size < 2) {
                Log.d("Manage_Band_App", "restoreLastDeviceState: bad last-device format: $lastDeviceRaw")
                return@run
            }
            val deviceMac = normalizeMac(parts[1])
            Log.d("Manage_Band_App", "restoreLastDeviceState: looking for last device mac=$deviceMac")
            var matchIndex = -1
            // The first device whose normalized MAC matches wins. Devices with no detail or no MAC
            // normalize to null and are skipped.
            for (i in devices.indices) {
                val device = devices[i]
                val mac = normalizeMac(device.deviceDetail?.mac)
                Log.d("Manage_Band_App", "restoreLastDeviceState: device[$i] mac=$mac")
                if (mac != null && mac == deviceMac) {
                    matchIndex = i
                    break
                }
            }
            if (matchIndex == -1) {
                Log.d("Manage_Band_App", "restoreLastDeviceState: last device not found in current list")
                return@run
            }
            Log.d("Manage_Band_App", "restoreLastDeviceState: found at position $matchIndex, selecting it")
            val gbDevice: GBDevice? = bandManager.currentDevice
            // True only when the manager's current device reports connected and its address
            // normalizes to the same MAC. A selected device that is merely remembered therefore
            // shows as not connected.
            val isReallyOn = gbDevice != null && gbDevice.isConnected() && deviceMac == normalizeMac(gbDevice.address)
            Log.d("Manage_Band_App", "restoreLastDeviceState: gbDevice=${gbDevice?.let { "${it.address} state=${it.state}" } ?: "null"} stillConnected=$isReallyOn")
            // Posted rather than run directly, so the update runs in a later main-thread message,
            // after onCreate returns.
            mainHandler?.post(DeviceConnectionUpdater(this@BandAppNewActivity, devices, matchIndex, isReallyOn, viewBinding))
        }
        val prefs = applicationContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
        orderVerified = prefs.getBoolean("order_verified", false)
    }

    /**
     * On API 31 and later, both BLUETOOTH_SCAN and BLUETOOTH_CONNECT are needed; below that, fine
     * location is needed. 0 is PackageManager.PERMISSION_GRANTED, and the first missing permission
     * returns false.
     */
    fun hasBluetoothPermissions(): Boolean {
        val perms = ArrayList<String>()
        if (Build.VERSION.SDK_INT >= 31) {
            perms.add("android.permission.BLUETOOTH_SCAN")
            perms.add("android.permission.BLUETOOTH_CONNECT")
        } else {
            perms.add("android.permission.ACCESS_FINE_LOCATION")
        }
        for (p in perms) {
            if (ContextCompat.checkSelfPermission(this, p) != 0) return false
        }
        return true
    }

    /**
     * Asks only for permissions not yet granted. When all are granted, no request is made and
     * onRequestPermissionsResult is not called for this code.
     */
    fun requestBluetoothPermissions(requestCode: Int) {
        val required = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= 31) {
            required.add("android.permission.BLUETOOTH_SCAN")
            required.add("android.permission.BLUETOOTH_CONNECT")
        } else {
            required.add("android.permission.ACCESS_FINE_LOCATION")
        }
        val denied = required.filter { p ->
            ContextCompat.checkSelfPermission(this, p) != 0
        }
        if (denied.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, denied.toTypedArray(), requestCode)
        }
    }

    /**
     * The dialog ignores back presses and outside touches, so it must be dismissed in code. The !!
     * throws if dialog_progress lacks tv_status.
     */
    fun showProgressDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null)
        dialogView.findViewById<TextView>(R.id.tv_status)!!.text = message
        builder.setView(dialogView).setCancelable(false)
        progressDialog = builder.create().apply {
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    fun postStatus(text: String) {
        // runOnUiThread runs the action at once when already on the main thread and posts it
        // otherwise, so this can be called from any thread.
        runOnUiThread(DeferredUiAction(12, this, text))
    }

    /**
     * Download callbacks are routed through runOnUiThread so the follow-up work touches views on
     * the main thread whichever thread reports completion.
     */
    override fun onDownloaded(file: File) {
        runOnUiThread(DelayedActionRunnable(this,  3))
    }

    /**
     * Progress values are ignored; only start, finish and error reach this activity.
     */
    override fun onProgress(progress: Int) {}

    override fun onDownloadError(e: Throwable) {
        runOnUiThread(DeferredUiAction(13, this, e))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receivers are non-null vals, so each let block always runs.
        bondStateReceiver?.let {
            unregisterReceiver(it)
        }
        deviceChangedReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        appChangedReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        // isInitialized covers an onCreate that failed before bandManager was set. The scan is
        // stopped only while Bluetooth permissions are still held.
        if (::bandManager.isInitialized && hasBluetoothPermissions()) {
            bandManager.stopBleScan()
        }
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        // Clearing mainHandler makes later mainHandler?.post calls do nothing.
        mainHandler?.let {
            pendingStatusTask?.let { task -> it.removeCallbacks(task) }
            pendingTask?.let { task -> it.removeCallbacks(task) }
            mainHandler = null
        }
        Log.d("Manage_Band_App", "onDestroy is called")
    }

    override fun onDownloadStart() {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A cancelled request comes back with no results and grants nothing.
        if (grantResults.isEmpty()) return
        // Any result other than 0 (granted) counts as a denial. Request codes 1001 and 1002 then
        // show a dialog offering settings or exit, and every code returns without continuing.
        for (result in grantResults) {
            if (result != 0) {
                if (requestCode == 1001 || requestCode == 1002) {
                    AlertDialog.Builder(this).setTitle("权限被拒绝").setMessage("设备连接需要蓝牙相关权限，请前往设置中授权").setPositiveButton("去设置", DialogClickListener(this, 0)).setNegativeButton("退出", DialogClickListener(this, 1)).show()
                }
                return
            }
        }
        // Only 1001 resumes connecting once everything is granted; a fully granted 1002 has no
        // follow-up here.
        if (requestCode == 1001) {
            deviceConnector.onPermissionGranted()
        }
    }

    companion object {
        @JvmStatic
        fun normalizeMac(s: String?): String? {
            if (s == null) {
                return null
            }
            return s.replace(":", "").uppercase()
        }
    }

    /**
     * 搜索连接设备的 ViewModel
     *
     */
    class BandAppViewModel : ViewModel() {
        /**
         * Each pair of names refers to one MutableLiveData object, so a value set through either
         * name reaches observers registered under both.
         */
        @JvmField val devicesData = MutableLiveData<List<DeviceInfo>>(ArrayList())
        @JvmField val devices = devicesData
        @JvmField val selectedDeviceData = MutableLiveData<DeviceInfo>()
        @JvmField val selectedDevice = selectedDeviceData
        @JvmField val busyData = MutableLiveData(false)
        @JvmField val busy = busyData
        @JvmField val connectingData = MutableLiveData(false)
        @JvmField val connecting = connectingData
        @JvmField val statusData = MutableLiveData("未连接")
        @JvmField val status = statusData
        @JvmField val linkedData = MutableLiveData(false)
        @JvmField val linked = linkedData
        @JvmField val syncingData = MutableLiveData(false)
        @JvmField val syncing = syncingData
        @JvmField val verifyingData = MutableLiveData(false)
        @JvmField val verifying = verifyingData
        @JvmField val appListData = MutableLiveData<List<Any>>(ArrayList())
        @JvmField val appList = appListData
        @JvmField val selectedAppData = MutableLiveData<Any>()
        @JvmField val selectedApp = selectedAppData

        /**
         * An out-of-range index or a null list leaves the current selection unchanged instead of
         * clearing it. The value setter must run on the main thread.
         */
        fun selectDevice(index: Int) {
            val list = devicesData.value
            if (list != null && index >= 0 && index < list.size) {
                val device = list[index]
                selectedDeviceData.value = device
            }
        }
        fun setStatus(s: String) {
            statusData.value = s
        }

        /**
         * Marks each device's supported flag from its model on the passed objects themselves
         * before publishing the list. A null list is ignored, so the previous list stays.
         */
        fun setDevices(devices: List<DeviceInfo>?) {
            if (devices != null) {
                for (d in devices) {
                    d.setSupported(DeviceModelHelper.isSupportedModel(d.model))
                }
                devicesData.value = devices
            }
        }
    }

}
