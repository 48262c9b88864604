/*
 * Handles the clicks on the order-verification screen, with one instance per button, told apart by
 * the action code given to the constructor. Two actions close the activity and two copy a stored
 * string to the clipboard. The verify action checks the typed order number on the UI thread, sets
 * the activity's retry count and locks the UI. It then calls ApiClient.verifyOrder and keeps the
 * returned call in the activity's verifyCall field.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import app.auth.ApiClient;
import app.auth.LogFileSearchResult;
import app.util.ApkLocator;

import com.quadalor.remotecontrol.BiliOrderVerifyActivity;
import com.quadalor.remotecontrol.OrderPlatform;

/**
 * B站订单验证页面点击监听器。
 * <p>
 * <b>case 0</b>：关闭页面（finish）。<br>
 * <b>case 1</b>：关闭页面（finish）。<br>
 * <b>case 2</b>：验证订单 -- 发起 API 请求。<br>
 * <b>case 3</b>：复制设备 ID。<br>
 * <b>其他</b>：复制订单号。
 */
public final class BiliOrderClickListener implements View.OnClickListener {
    public final int action;
    public final BiliOrderVerifyActivity activity;

    public BiliOrderClickListener(BiliOrderVerifyActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BiliOrderVerifyActivity activity = this.activity;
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
                // The input is trimmed, but trim() only strips characters up to U+0020, so the
                // loop below still has to reject input made only of other Unicode whitespace.
                String orderNumber = activity.orderNumberInput.getText().toString().trim();
                int pos = 0;
                int len = orderNumber.length();
                boolean validChar = false;
                // Walks by code point so a surrogate pair counts as one character, and stops at
                // the first non-whitespace one.
                while (pos < len) {
                    int ch = orderNumber.codePointAt(pos);
                    if (!Character.isWhitespace(ch)) {
                        validChar = true;
                        break;
                    }
                    pos += Character.charCount(ch);
                }
                if (!validChar) {
                    activity.orderNumberInput.setError("请输入内容");
                } else if (orderNumber.matches("\\d{16}")) {
                    try {
                        long id = Long.parseLong(orderNumber);
                        // Only values above 7000000000000000 pass: 8000000000000000 is accepted,
                        // while 7000000000000000 and 6999999999999999 get the correct-number
                        // error.
                        if (id > 7000000000000000L && id < 10000000000000000L) {
                            // Soft verification needs a valid source code and a status other than
                            // 2; it sets retryCount to 1, and otherwise retryCount is 2.
                            boolean softVerify = ApkLocator.isValid(activity.sourceCode) && activity.status != 2;
                            if (softVerify) {
                                activity.retryCount = 1;
                            } else {
                                activity.retryCount = 2;
                            }
                            OrderPlatform platform = OrderPlatform.BILIBILI;
                            // Shows the progress bar, hides the previous status and disables the
                            // verify button before the request starts.
                            activity.progressBar.setVisibility(View.VISIBLE);
                            activity.statusContainer.setVisibility(View.GONE);
                            activity.verifyButton.setEnabled(false);
                            activity.verifyCall = ApiClient.verifyOrder(activity, orderNumber, softVerify, "BZ",
                                    new LogFileSearchResult(activity, orderNumber, 8));
                        } else {
                            activity.orderNumberInput.setError("请输入正确的订单编号");
                        }
                    } catch (NumberFormatException e) {
                        activity.orderNumberInput.setError("请输入正确的订单编号");
                    }
                } else {
                    activity.orderNumberInput.setError("订单号错误，请检查订单号");
                }
                return;
            }
            case 3: {
                // Copies the activity's device ID under the clip label "Copied Text" and confirms
                // with a short toast; the default branch does the same with the stored order
                // number, not the typed one.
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
