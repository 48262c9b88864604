/*
 * One preference listener type shared by three hosts, where kind decides which host the context is
 * cast to: 0 for AppControlService, 1 for GestureService, and anything else for MainEntryActivity.
 * Each branch reacts only to its own keys and copies the new value into fields of that host; other
 * keys are ignored. A kind that does not match the real context type fails with a
 * ClassCastException at the cast.
 */
package app.ui;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import com.quadalor.gesture.ControlType;
import com.quadalor.gesture.MultiControlExecutor;
import com.quadalor.remotecontrol.AppControlService;
import com.quadalor.remotecontrol.GestureService;
import com.quadalor.remotecontrol.MainEntryActivity;

import app.velvavio.auth.VelvavioAuthClient;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final ContextWrapper context;

    public PrefsChangeListener(ContextWrapper context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void onSharedPreferenceChanged(
        SharedPreferences sharedPreferences,
        String key
    ) {
        switch (kind) {
            case 0:
                AppControlService service = ((AppControlService) context);
                if ("cursor_enabled".equals(key)) {
                    // A removed key reads as false, which turns the cursor off.
                    service.cursorEnabled = sharedPreferences.getBoolean(key, false);
                    Log.d("AppControlService", "Cursor enabled changed: " + service.cursorEnabled);
                }
                break;
            case 1:
                GestureService service1 = ((GestureService) context);
                // Null preferences or a null key, which Android passes when preferences are
                // cleared, end the branch early.
                if (sharedPreferences == null || key == null)  break;
                switch (key) {
                    case (" gesture_command_type"):
                        int intValue = sharedPreferences.getInt(key, 0);
                        // Stored 0 maps to MOBILE, 1 to TV, and any other value, such as 2 or -1,
                        // to MI_HOME; the new type is then sent on.
                        if (intValue == 0) {
                            service1.controlType = ControlType.MOBILE;
                        } else if (intValue == 1) {
                            service1.controlType = ControlType.TV;
                        } else {
                            service1.controlType = ControlType.MI_HOME;
                        }
                        service1.sendControlType();
                        break;
                    case "velvavio_auth_data":
                        // New auth data rebuilds the controller and executor and registers them
                        // for MI_HOME, but only once gestureExecutor exists.
                        if (service1.gestureExecutor != null) {
                            service1.miHomeController = new VelvavioAuthClient(service1);
                            service1.commandExecutor = new MultiControlExecutor(service1.miHomeController, 0);
                            service1.commandExecutor.callback = service1;
                            service1.gestureExecutor.register(ControlType.MI_HOME, service1.commandExecutor);
                        }
                    break;
                    case "tv_ip_address":
                        // Removing the address leaves an empty string.
                        service1.tvConfig.ipAddress = sharedPreferences.getString(key, "");
                        break;
                }
                break;
            default:
                MainEntryActivity activity = (MainEntryActivity) context;
                if (key != null && key.equals(" gesture_command_type") && sharedPreferences != null) {
                    activity.gestureCommandType = sharedPreferences.getInt(key, 0);
                    activity.viewModel.modeState.setValue(activity.gestureCommandType);
                }
                break;
        }
    }
}
