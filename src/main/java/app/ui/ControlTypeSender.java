package app.ui;

import android.util.Log;

import com.quadalor.remotecontrol.GestureService;
import com.xiaomi.xms.wearable.message.MessageApi;

import failures.IntFailureListener;
import legacy.auth.LegacyAuthCallback;

/**
 * Sends the control type string to the watch node; results are only logged.
 */
public final class ControlTypeSender implements Runnable {
    public final GestureService service;
    public final String message;

    public ControlTypeSender(GestureService gestureService, String str) {
        this.service = gestureService;
        this.message = str;
    }

    public static void handleSendFailure(Exception exception) {
        logSendFailure(exception);
    }

    public static void handleSendSuccess(String str, Void obj) {
        logSendSuccess(str, obj);
    }

    private static void logSendSuccess(String str, Void obj) {
        Log.d("Gesture Service", "Success to send control type : " + str);
    }

    private static void logSendFailure(Exception exception) {
        Log.d("Gesture Service", "Failed to send control type: " + exception.getMessage());
    }

    @Override
    public final void run() {
        GestureService gestureService = this.service;
        MessageApi messageApi = gestureService.messageApi;

        // Uses service's node ID and the current message
        messageApi.sendMessage(gestureService.wearNode.id, this.message.getBytes())
                .addOnSuccessListener(new LegacyAuthCallback(this.message))
                .addOnFailureListener(new IntFailureListener(11));
    }
}
