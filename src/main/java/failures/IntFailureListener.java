package failures;

import app.ui.ControlTypeSender;

import com.xiaomi.xms.wearable.tasks.OnFailureListener;

/**
 * Wearable task failure handler whose job is chosen by kind: 11 is a failed control type send.
 */
public final class IntFailureListener implements OnFailureListener {
    public final int kind;

    public IntFailureListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception exception) {
        // Kinds other than 11 ignore the failure.
        switch (kind) {
            case 11:
                ControlTypeSender.handleSendFailure(exception);
                break;
            default:
                break;
        }
    }
}
