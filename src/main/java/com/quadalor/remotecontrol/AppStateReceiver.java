/*
 * Turns device-app broadcasts into view-model state and user messages for BandAppNewActivity. The
 * action type extra chooses the case: 0 carries the installed app list and sets whether a matching
 * app is present, 1 reports sync progress and errors, and 2 reports an authentication result.
 * Status codes 3 and 4 in case 1, and code 1 in case 2, open a dialog whose last sentence is a
 * clickable help link. Other non-null messages go to the activity's status line.
 */
package com.quadalor.remotecontrol;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import text.MessageUtils;

import app.ui.AppNameMatcher;
import app.ui.FaqLinkSpan;

import apps.AppInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppStateReceiver extends BroadcastReceiver {
    public final BandAppNewActivity activity;

    public AppStateReceiver(BandAppNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.quadalor.BandManager.gbdevice.action.device_app_changed".equals(intent.getAction())) {
            // The default of -1 matches no branch, so an intent without this extra is ignored.
            int actionType = intent.getIntExtra("device_app_action_type", -1);
            if (actionType == 0) {
                int count = intent.getIntExtra("app_count", 0);
                if (count > 0) {
                    List<AppInfo> apps = new ArrayList<>();
                    // Apps arrive as numbered extra pairs. With a count of 2 the keys are
                    // app_name0, app_id0, app_name1 and app_id1, and a missing pair still adds an
                    // AppInfo with null fields.
                    for (int i = 0; i < count; i++) {
                        String name = intent.getStringExtra("app_name" + i);
                        String id = intent.getStringExtra("app_id" + i);
                        apps.add(new AppInfo(id, name));
                    }
                    // The device counts as linked as soon as any one app passes AppNameMatcher
                    // with selector 1.
                    Boolean hasTargetApp = !apps.isEmpty() && apps.stream().anyMatch(new AppNameMatcher(this, 1));
                    // 直接更新LiveData，自动触发UI刷新
                    this.activity.viewModel.linkedData.setValue(hasTargetApp);
                } else if (count == 0) {
                    // Only an explicit zero clears the linked flag; a negative count leaves it
                    // unchanged.
                    this.activity.viewModel.linkedData.setValue(false);
                }
            } else if (actionType == 1) {
                String appMsg = intent.getStringExtra("app_msg");
                int statusCode = intent.getIntExtra("app_status", 0);
                // Status 2 starts syncing, 0 leaves the flag untouched and every other code ends
                // it. So codes 3 and 4 stop syncing before their error dialog appears.
                if (statusCode == 2) {
                    this.activity.viewModel.syncingData.setValue(true);
                } else if (statusCode != 0) {
                    this.activity.viewModel.syncingData.setValue(false);
                }
                if (statusCode == 4 || statusCode == 3) {
                    String text = MessageUtils.concat(appMsg, "\n\n如果多次尝试仍有问题，请参考【设置】-【常见问题以及解决方案】");
                    SpannableString spannableString = new SpannableString(text);
                    int start = text.indexOf("常见问题以及解决方案");
                    // The phrase searched for is 10 characters long, so adding 10 to its start
                    // makes the span cover exactly the link text.
                    int end = start + 10;
                    spannableString.setSpan(new FaqLinkSpan(this, 0), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle("错误").setMessage(spannableString).setPositiveButton("关闭", null).create();
                    dialog.show();
                    // The dialog's message view is only created by show(), so the movement method
                    // that makes the span clickable is set after the dialog is displayed.
                    TextView textView = dialog.findViewById(android.R.id.message);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                } else if (appMsg != null) {
                    this.activity.postStatus(appMsg);
                }
            } else if (actionType == 2) {
                String msg = intent.getStringExtra("auth_result");
                int code = intent.getIntExtra("auth_code", 0);
                if (code == 1) {
                    String text = MessageUtils.concat(msg, "\n\n请在重新登录小米账号获取设备信息，再连接设备；\n仍有问题，请参考【设置】-【常见问题以及解决方案】");
                    SpannableString spannableString = new SpannableString(text);
                    int start = text.indexOf("常见问题以及解决方案");
                    int end = start + 10;
                    // Same dialog as the sync error, but FaqLinkSpan gets selector 1, and the text
                    // asks the user to sign in again before reconnecting.
                    spannableString.setSpan(new FaqLinkSpan(this, 1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle("连接错误").setMessage(spannableString).setPositiveButton("关闭", null).create();
                    dialog.show();
                    TextView textView = dialog.findViewById(android.R.id.message);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                } else if (msg != null) {
                    this.activity.postStatus(msg);
                }
            }
        }
    }
}
