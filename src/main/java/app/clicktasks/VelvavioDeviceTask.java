package app.clicktasks;

import android.util.Log;

import com.quadalor.remotecontrol.VelvavioActivity;

import app.ui.VelvavioClickListener;
import app.velvavio.auth.VelvavioAuthClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test-button work of VelvavioActivity, chosen by mode: 15 reads the first device's power property
 * (siid 2, piid 1), 16 sets it on, 17 lists each device as online or offline. The reply is shown in
 * the result view.
 */
public final class VelvavioDeviceTask implements Runnable {
    public final VelvavioClickListener listener;
    public final int mode;

    public VelvavioDeviceTask(VelvavioClickListener listener, int mode) {
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void run() {
        VelvavioActivity activity = listener.activity;
        VelvavioAuthClient client = activity.velvavioHelper;
        String text;
        try {
            HashMap<String, Object> query = new HashMap<>();
            query.put("getVirtualModel", false);
            query.put("getHuamiDevices", 0);
            List<Map<String, Object>> devices = (List<Map<String, Object>>) client.callApi("/home/device_list", query, true)
                    .getOrDefault("list", Collections.emptyList());
            switch (mode) {
                case 15:
                case 16: {
                    if (devices.isEmpty()) {
                        text = "没有设备";
                        break;
                    }
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("did", devices.get(0).get("did"));
                    param.put("siid", 2);
                    param.put("piid", 1);
                    if (mode == 16) {
                        param.put("value", true);
                    }
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("params", Collections.singletonList(param));
                    text = String.valueOf(client.callApi(mode == 15 ? "/miotspec/prop/get" : "/miotspec/prop/set", data, true));
                    break;
                }
                default: {
                    StringBuilder sb = new StringBuilder();
                    for (Map<String, Object> device : devices) {
                        sb.append(device.get("name")).append(": ")
                                .append(Boolean.TRUE.equals(device.get("isOnline")) ? "在线" : "离线").append('\n');
                    }
                    text = sb.toString();
                }
            }
        } catch (Exception e) {
            Log.e("Velvavio", "Device request failed", e);
            text = "请求失败: " + e.getMessage();
        }
        String result = text;
        activity.runOnUiThread(() -> activity.resultView.setText(result));
    }
}
