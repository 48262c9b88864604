package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.IdRes;
import app.ui.LayoutResources;

/**
 * The views of fragment_app_management, looked up once.
 */
public final class FragmentAppManagementBinding {
    public final View root;
    public final RecyclerView rvAuthKeys;
    public final TextView tvAuthKeyGuide;
    public final Button btnGetAuthKey;
    public final ProgressBar pbObtainingAuthKey;
    public final RecyclerView rvBtDevices;
    public final Spinner spinnerAppVersion;
    public final View indicatorDevices;
    public final View indicatorDeviceConnection;
    public final TextView tvCurrentDevice;
    public final TextView tvCurrentConnectionStatus;
    public final TextView tvDevicesStatus;
    public final Button btnSearchDevices;
    public final View indicatorAuthKey;
    public final TextView tvNoAuthKey;
    public final TextView tvAuthKeyStatus;
    public final ProgressBar pbBtSearching;
    public final TextView tvNoDevicesConnected;
    public final Button btnCurrentDeviceConnect;
    public final Button btnCurrentDeviceDisconnect;
    public final Button btnQuickAppInstall;
    public final Button btnQuickAppUninstall;
    public final TextView tvDownloadLatestApp;
    public final LinearLayout llCurrentManagement;
    public final LinearLayout llCurrentDevice;
    public final ProgressBar pbDownloadingBandApp;
    public final ImageView ivBackward;
    public final TextView tvNoDevices;

    private FragmentAppManagementBinding(View root) {
        this.root = root;
        rvAuthKeys = root.findViewById(IdRes.rv_auth_keys);
        tvAuthKeyGuide = root.findViewById(IdRes.tv_auth_key_guide);
        btnGetAuthKey = root.findViewById(IdRes.btn_get_auth_key);
        pbObtainingAuthKey = root.findViewById(IdRes.pb_obtaining_auth_key);
        rvBtDevices = root.findViewById(IdRes.rv_bt_devices);
        spinnerAppVersion = root.findViewById(IdRes.spinner_app_version);
        indicatorDevices = root.findViewById(IdRes.indicator_devices);
        indicatorDeviceConnection = root.findViewById(IdRes.indicator_device_connection);
        tvCurrentDevice = root.findViewById(IdRes.tv_current_device);
        tvCurrentConnectionStatus = root.findViewById(IdRes.tv_current_connection_status);
        tvDevicesStatus = root.findViewById(IdRes.tv_devices_status);
        btnSearchDevices = root.findViewById(IdRes.btn_search_devices);
        indicatorAuthKey = root.findViewById(IdRes.indicator_auth_key);
        tvNoAuthKey = root.findViewById(IdRes.tv_no_auth_key);
        tvAuthKeyStatus = root.findViewById(IdRes.tv_auth_key_status);
        pbBtSearching = root.findViewById(IdRes.pb_bt_searching);
        tvNoDevicesConnected = root.findViewById(IdRes.tv_no_devices_connected);
        btnCurrentDeviceConnect = root.findViewById(IdRes.btn_current_device_connect);
        btnCurrentDeviceDisconnect = root.findViewById(IdRes.btn_current_device_disconnect);
        btnQuickAppInstall = root.findViewById(IdRes.btn_quick_app_install);
        btnQuickAppUninstall = root.findViewById(IdRes.btn_quick_app_uninstall);
        tvDownloadLatestApp = root.findViewById(IdRes.tv_download_latest_app);
        llCurrentManagement = root.findViewById(IdRes.ll_current_management);
        llCurrentDevice = root.findViewById(IdRes.ll_current_device);
        pbDownloadingBandApp = root.findViewById(IdRes.pb_downloading_band_app);
        ivBackward = root.findViewById(IdRes.iv_backward);
        tvNoDevices = root.findViewById(IdRes.tv_no_devices);
    }

    public View getRoot() {
        return root;
    }

    public static FragmentAppManagementBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentAppManagementBinding(inflater.inflate(LayoutResources.fragment_app_management, parent, attachToParent));
    }
}
