/*
 * Runs one of two actions on the gesture service, chosen by mode. Mode 0 shows text as a short
 * toast through the service context. Any other mode treats text as a key code and sends it over
 * HTTP to a TV at the IP stored in the service's tvConfig. That request is made through
 * JsonHttpClient.fetchJson, which returns the parsed reply, so the task blocks its thread until
 * the reply or an exception arrives.
 */
package app.ui;

import android.util.Log;
import android.widget.Toast;

import strings.MessageUtils;
import app.velvavio.auth.JsonHttpClient;
import com.alibaba.fastjson2.JSONObject;
import com.quadalor.remotecontrol.GestureService;

public final class TvCommandTask implements Runnable {
    public final int mode;
    public final GestureService service;

    public final String text;

    public TvCommandTask(GestureService gestureService, String text, int mode) {

        this.mode = mode;
        this.service = gestureService;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                GestureService service = this.service;
                service.getClass();
                Toast.makeText(service, this.text, Toast.LENGTH_SHORT).show();
                return;
            default:
                GestureService service2 = this.service;
                String ip = service2.tvConfig.ipAddress;
                // The pattern requires exactly four dot-separated groups of digits, so a hostname
                // or an address with a port is rejected and only logged.
                if (ip != null && !ip.isEmpty() && ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
                    // The MessageUtils helpers join the scheme, the stored IP and the fixed
                    // port-and-path suffix; the key code text is then appended as it is.
                    StringBuilder urlBuilder = MessageUtils.chain(MessageUtils.appendBoth(new StringBuilder("http://"), service2.tvConfig.ipAddress, ":6095/controller?action=keyevent&keycode="));
                    String keyCode = this.text;
                    String url = urlBuilder.append(keyCode).toString();
                    try {
                        JSONObject jsonResponse = JsonHttpClient.fetchJson(url);
                        // Success needs a JSON reply whose status is 0; a null reply or any other
                        // status only produces a failure log line.
                        if (jsonResponse != null && jsonResponse.getIntValue("status") == 0) {
                            Log.d("GESTURE RECOG", "TV command:" + keyCode + " is executed successfully.");
                            service2.sendLog(601, "执行电视控制命令: ".concat(keyCode));
                        } else {
                            Log.d("GESTURE RECOG", "TV Command:" + keyCode + " failed");
                        }
                    } catch (Exception e) {
                        Log.e("GESTURE RECOG", "Exception when sending TV command.", e);
                    }
                } else {
                    Log.e("Gesture Service", "Invalid IP address");
                }
        }
    }
}
