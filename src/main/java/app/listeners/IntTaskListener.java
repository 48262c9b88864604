package app.listeners;

import android.util.Log;

import com.xiaomi.xms.wearable.tasks.OnFailureListener;
import com.xiaomi.xms.wearable.tasks.OnSuccessListener;

/**
 * Task listener whose job is chosen by kind: 3 is the JSON parser token that JsonResponseCallback
 * hands to its parsing task (the body is parsed as a JSON object); 23 logs a failed wearable
 * permission check; 27 logs a registered accelerometer message listener.
 */
public final class IntTaskListener implements OnSuccessListener, OnFailureListener {
    public final int kind;

    public IntTaskListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception exception) {
        switch (kind) {
            case 23:
                Log.e("AccelChart", "Failed to check permissions", exception);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 27:
                Log.d("AccelChart", "Success to register message listener");
                break;
            default:
                break;
        }
    }
}
