/*
 * Sends the gesture service's control type text to its wearable node when run, with static helpers
 * that log the outcome. run reads messageApi and wearNode from the service at call time, so
 * wearNode must already be set when the task executes. Result callbacks are attached to the send
 * task.
 */
package app.ui;

import android.util.Log;

import com.quadalor.remotecontrol.GestureService;
import com.xiaomi.xms.wearable.message.MessageApi;

import failures.IntFailureListener;
import legacy.auth.LegacyAuthCallback;

public final class ControlTypeSender implements Runnable {
    public final GestureService service;
    public final String message;

    public ControlTypeSender(GestureService gestureService, String message) {
        this.service = gestureService;
        this.message = message;
    }

    public static void handleSendFailure(Exception exception) {
        logSendFailure(exception);
    }

    /**
     * The result argument is not part of the log line; only the sent text is reported.
     */
    public static void handleSendSuccess(String message, Void result) {
        logSendSuccess(message, result);
    }

    private static void logSendSuccess(String message, Void result) {
        Log.d("Gesture Service", "Success to send control type : " + message);
    }

    private static void logSendFailure(Exception exception) {
        Log.d("Gesture Service", "Failed to send control type: " + exception.getMessage());
    }

    @Override
    public final void run() {
        GestureService gestureService = this.service;
        // getBytes uses the platform default charset, which on Android is UTF-8.
        MessageApi messageApi = gestureService.messageApi;

        // Uses service's node ID and the current message
        messageApi.sendMessage(gestureService.wearNode.id, this.message.getBytes())
                .addOnSuccessListener(new LegacyAuthCallback(this.message))
                .addOnFailureListener(new IntFailureListener(11));
    }
}
