/*
 * Handles the clicks on the code-verification screen, with one instance per button, chosen by an
 * action code. Actions 0 and 1 both finish the activity. Action 2 copies the device ID, and any
 * other code copies the stored order number. The copy actions put the text on the system clipboard
 * under the label "Copied Text" and show a short "copied" toast.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.quadalor.remotecontrol.DouyinCodeVerifyActivity;

/**
 * {@link DouyinCodeVerifyActivity} 的点击监听器。
 * <ul>
 *   <li>case 0：关闭 Activity</li>
 *   <li>case 1：关闭 Activity</li>
 *   <li>case 2：复制设备ID到剪贴板</li>
 *   <li>其他：复制订单号到剪贴板</li>
 * </ul>
 */
public final class DouyinCodeClickListener implements View.OnClickListener {
    public final int action;
    public final DouyinCodeVerifyActivity activity;

    public DouyinCodeClickListener(DouyinCodeVerifyActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DouyinCodeVerifyActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                activity.finish();
                return;
            }
            case 1: {
                activity.finish();
                return;
            }
            case 2: {
                String text3 = activity.deviceId;
                ((ClipboardManager) activity.getSystemService("clipboard"))
                        .setPrimaryClip(ClipData.newPlainText("Copied Text", text3));
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                String text4 = activity.orderNumber;
                ((ClipboardManager) activity.getSystemService("clipboard"))
                        .setPrimaryClip(ClipData.newPlainText("Copied Text", text4));
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
