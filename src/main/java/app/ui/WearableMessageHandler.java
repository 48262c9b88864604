/*
 * Listens to wearable messages and task results for the gesture service, with mode selecting which
 * task result it handles. Incoming messages are UTF-8 JSON whose data_type selects a branch.
 * Accelerometer samples are filtered, standardised and buffered; once 30 samples are held and 500
 * ms have passed since the last hit, they are classified, and a recognised gesture is logged and
 * dispatched. Command, touch, realtime-touch, mode and operation messages are logged and forwarded
 * to GestureService helpers. Task callbacks update the service's retryFlag and pendingFlag, which
 * GestureStartupTask polls, record a granted permission in shared preferences, and report listener
 * unregistration.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quadalor.common.PrefsHelper;
import com.quadalor.gesture.ControlType;
import com.quadalor.gesture.GestureDispatcher;
import com.quadalor.remotecontrol.GestureService;
import com.quadalor.remotecontrol.LogCode;
import com.google.gson.Gson;
import com.xiaomi.xms.wearable.auth.Permission;
import com.xiaomi.xms.wearable.message.OnMessageReceivedListener;
import com.xiaomi.xms.wearable.tasks.OnFailureListener;
import com.xiaomi.xms.wearable.tasks.OnSuccessListener;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class WearableMessageHandler implements OnMessageReceivedListener, OnFailureListener, OnSuccessListener {
    public final int mode;
    public final GestureService service;
    // 上次识别到手势的时间
    public long lastRecognitionTime = 0L;

    /**
     * lastRecognitionTime belongs to each instance, so the 500 ms gap applies only to messages
     * delivered to the same handler.
     */
    public WearableMessageHandler(GestureService gestureService, int mode) {
        this.mode = mode;
        this.service = gestureService;
    }

    @Override
    public void onFailure(Exception exception) {
        // Failure mode 1 is unregistering the message listener and mode 3 the permission check
        // from GestureStartupTask; every other mode, including 4 used for the permission request,
        // takes the request-failure path.
        switch (this.mode) {
            case 1:
                service.sendLog(303, "注销消息接口失败");
                Log.e("Gesture Service", "Failed to unregister receiver listener.", exception);
                return;
            case 3:
                // Setting retryFlag releases the wait in GestureStartupTask mode 1, which then
                // requests permissions if pendingFlag is false.
                service.retryFlag = true;
                Log.e("Gesture Service", "The permissions are not granted.", exception);
                return;
            default:
                GestureService gestureService = service;
                // Clearing pendingFlag keeps GestureStartupTask's default mode waiting, so the
                // message listener is not registered.
                gestureService.pendingFlag = false;
                // The exception text is matched for "app not installed" to detect a missing
                // watch-side app, and log 102 is sent only in that case.
                if (exception.getMessage() != null && exception.getMessage().contains("app not installed")) {
                    LogCode code2 = LogCode.HEALTH_APP_STARTED;
                    gestureService.sendLog(102, "检测到未安装手环端应用");
                }
                Log.e("Gesture Service", "Failed to request permissions.", exception);
        }
        return;
    }

    @Override
    public void onMessageReceived(String nodeId, byte[] data) {
        StringBuilder sb;
        String tag;
        // Bytes are decoded as UTF-8 and parsed as a JSON object; malformed JSON or a missing
        // data_type key throws JSONException, which the catch at the end logs.
        String message = new String(data, StandardCharsets.UTF_8);
        Log.d("Gesture Service", "Received:".concat(message));
        try {
            JSONObject jsonObject = new JSONObject(message);
            String dataType = jsonObject.getString("data_type");
            // data_type strings map to indices 0 to 5; any other value leaves -1, so no branch
            // runs and the message is only logged.
            int idx = -1;
            switch (dataType) {
                case "accel":
                    idx = 0;
                    break;
                case "command":
                    idx = 1;
                    break;
                case "touch":
                    idx = 2;
                    break;
                case "rttouch":
                    idx = 3;
                    break;
                case "mode":
                    idx = 4;
                    break;
                case "operation":
                    idx = 5;
                    break;
            }
            GestureService service = this.service;
            if (idx == 0) {
                JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                // x, y and z first pass through accelFilter.transform and are then narrowed to
                // float for standardisation.
                double[] transformed = service.accelFilter.transform(jsonObject2.getDouble("x"), jsonObject2.getDouble("y"), jsonObject2.getDouble("z"));
                float[] input = new float[]{(float) transformed[0], (float) transformed[1], (float) transformed[2]};
                GestureDispatcher scaler = service.accelScaler;
                scaler.getClass();
                for (int axis = 0; axis < 3; axis++) {
                    // Standardises each axis with the scaler's per-axis means and scales before
                    // the sample is buffered.
                    input[axis] = (input[axis] - scaler.means[axis]) / scaler.scales[axis];
                }
                service.sampleWindow.addSample(input);
                long currentTimeMillis = System.currentTimeMillis();
                // Needs at least 30 buffered samples to fill one 1x30x3 window, and 500 ms since the
                // last recognised gesture.
                if (service.sampleWindow.samples.size() >= 30 && currentTimeMillis - lastRecognitionTime > 500){
                    // The outer array holds a single window, and toWindow supplies the 30x3 block
                    // that becomes its only row.
                    float[][][] input2 = new float[1][30][3];
                    input2[0] = service.sampleWindow.toWindow();
                    int gesture = service.gestureClassifier.classify(input2);
                    // Class 0 counts as no gesture: the buffer and timer are kept, so every
                    // following sample triggers another classification while the buffer holds at
                    // least 30.
                    if (gesture != 0) {
                        // Clearing after a hit means the next attempt needs 30 new samples as well
                        // as the time gap; for example, a hit at 1000 ms blocks classification
                        // until after 1500 ms.
                        service.sampleWindow.samples.clear();
                        lastRecognitionTime = currentTimeMillis;
                    }
                    if (gesture != 0) {
                        sb = new StringBuilder("识别到手势:");
                        String[] labels = service.gestureClassifier.labels;
                        // A class index past the end of the label table logs labels[0] instead.
                        if (gesture < labels.length) {
                            sb.append(labels[gesture]);
                        } else
                            sb.append(labels[0]);

                        service.sendLog(600, sb.toString());
                        GestureDispatcher dispatcher = service.gestureExecutor;
                        // The executor gets the gesture index and the service's current
                        // controlType; with no executor the gesture is only logged.
                        if (dispatcher != null) {
                            dispatcher.execute(gesture, service.controlType);
                        }
                        else {
                            tag = "Gesture Service";
                            Log.d(tag, "没有初始化手势执行器");
                        }
                    }
                }
                return;
            }
            if (idx == 1) {
                String data_str = jsonObject.getString("data");
                sb = new StringBuilder("收到控制命令：");
                sb.append(data_str);
                String logText = sb.toString();
                service.sendLog(600, logText);
                // The raw data string is logged and passed unchanged to messHandle.
                GestureService.messHandle(service, data_str);
                return;
            }
            if (idx == 2) {
                JSONObject touch = jsonObject.getJSONObject("data");
                service.sendLog(600, "收到触摸控制信号.");
                GestureService.handleTouchData(service, touch);
                return;
            }
            if (idx == 3) {
                JSONObject touch2 = jsonObject.getJSONObject("data");
                String param = jsonObject.getString("param");
                // The loop only checks whether param contains a non-whitespace code point; if it
                // does, the realtime-touch log is sent once, and an empty or blank param skips the
                // log. handleRealtimeTouch runs in every case.
                int j = 0;
                while (true) {
                    if (j < param.length()) {
                        int cp = param.codePointAt(j);
                        if (Character.isWhitespace(cp)) {
                            j += Character.charCount(cp);
                        } else {
                            sb = new StringBuilder("实时触摸控制:");
                            sb.append(param);
                            String logText = sb.toString();
                            service.sendLog(600, logText);
                            break;
                        }
                    } else {
                        break;
                    }
                }
                GestureService.handleRealtimeTouch(service, touch2);
                return;
            }
            if (idx == 4) {
                String mode_type = jsonObject.getString("data");
                GestureService.switchControlType(service, mode_type);
                // A non-numeric mode throws NumberFormatException, which the catch below logs,
                // and this happens after the switch has already been applied.
                int parsedModeType = Integer.parseInt(mode_type);
                sb = new StringBuilder("切换到模式：");
                // A code that no ControlType constant carries leaves NONE, so its label is logged.
                ControlType controlType = ControlType.NONE;
                for (ControlType type : ControlType.values()) {
                    if (type.code == parsedModeType) {
                        controlType = type;
                        break;
                    }
                }
                sb.append(controlType.label);
                service.sendLog(600, sb.toString());
                return;
            }
            if (idx == 5) {
                String operation = jsonObject.getString("data");
                String logText = "接收到操作：" + operation;
                service.sendLog(600, logText);
                // Only get_control_type triggers an action, sendControlType; other operations are
                // just logged.
                if ("get_control_type".equals(operation)) {
                    service.sendControlType();
                }
            }
        } catch (JSONException | NumberFormatException e) {
            Log.e("Gesture Service", "Get received data: " + e.getMessage());
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // Success mode 2 is listener unregistration; every other mode falls through to the
        // permission-request success path, whose result is the Permission array.
        switch (this.mode) {
            case 2:
                Void r = (Void) obj;
                Log.d("Gesture Service", "Success to unregister receiver listener.");
                service.sendLog(302, "注销消息接口成功");
                GestureService.setListenerRegistered(false);
                return;
            default:
        }
        Permission[] permissions = (Permission[]) obj;
        GestureService gestureService = service;
        // Setting pendingFlag lets GestureStartupTask's default mode register the message listener
        // and stops mode 1 from requesting again.
        gestureService.pendingFlag = true;
        Context applicationContext = gestureService.getApplicationContext();
        Gson gson = PrefsHelper.gson;
        // The flag is written to the private settings_preferences file with apply, which commits
        // in the background.
        SharedPreferences.Editor edit = applicationContext.getSharedPreferences("settings_preferences", 0).edit();
        edit.putBoolean("perm_authed", true);
        edit.apply();
        Log.d("Gesture Service", "Success to request permissions.");
    }
}
