package app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import apps.AppInfo;

import com.quadalor.remotecontrol.BandAppLegacyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The band's app list, install progress and auth results for the legacy screen.
 * isAuthKeyReady holds whether the band has this app's companion installed.
 */
public final class BandAppStatusReceiver extends BroadcastReceiver {
    public final BandAppLegacyActivity activity;

    public BandAppStatusReceiver(BandAppLegacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int actionType = intent.getIntExtra("device_app_action_type", -1);
        if (actionType == 0) {
            int count = intent.getIntExtra("app_count", 0);
            List<AppInfo> apps = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                apps.add(new AppInfo(intent.getStringExtra("app_id" + i), intent.getStringExtra("app_name" + i)));
            }
            this.activity.bandViewModel.isAuthKeyReady.setValue(apps.stream().anyMatch(new AppNameMatcher(this, 0)));
        } else if (actionType == 1) {
            String appMsg = intent.getStringExtra("app_msg");
            int statusCode = intent.getIntExtra("app_status", 0);
            if (statusCode == 4 || statusCode == 3) {
                showError("错误", appMsg + "\n\n如果多次尝试仍有问题，请参考【设置】-【常见问题以及解决方案】", 0);
            } else if (appMsg != null && statusCode != 2) {
                this.activity.showMessage(appMsg);
            }
        } else if (actionType == 2) {
            String msg = intent.getStringExtra("auth_result");
            if (intent.getIntExtra("auth_code", 0) == 1) {
                showError("连接错误", msg + "\n\n请重新获取授权码后再连接设备；\n仍有问题，请参考【设置】-【常见问题以及解决方案】", 1);
            } else if (msg != null) {
                this.activity.showMessage(msg);
            }
        }
    }

    // The FAQ phrase at the end of the text becomes a link to the FAQ screen.
    private void showError(String title, String text, int kind) {
        SpannableString spannableString = new SpannableString(text);
        int start = text.indexOf("常见问题以及解决方案");
        spannableString.setSpan(new HelpLinkSpan(this, kind), start, start + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(title).setMessage(spannableString).setPositiveButton("关闭", null).create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
