/*
 * Startup jobs for MainEntryActivity, picked by mode. Mode 0 runs only when verifyStatus is 1. If
 * no first-verify time is stored, it records the current time; if a stored time is rejected by
 * ApkLocator, it verifies the saved order again through ApiClient. Mode 1 lays the guide overlay
 * over the window and places its highlight after layout, and the default mode reloads the
 * dashboard.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadalor.common.PrefsHelper;
import com.quadalor.remotecontrol.MainEntryActivity;

import app.auth.ApiClient;
import com.quadalor.ui.dashboard.DashboardFragment;
import app.listeners.CallbackAdapter;
import app.tasks.DispatchTask;
import app.util.ApkLocator;

public final class MainEntryTask implements Runnable {
    public final int mode;
    public final MainEntryActivity activity;

    public MainEntryTask(MainEntryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (activity.verifyStatus != 1) {
                    break;
                }
                String firstVerifyTime = PrefsHelper.getFirstVerifyTime(activity);
                int offset = 0;
                // The loop only looks for a non-whitespace code point: an empty or all-blank value
                // such as "  " passes offsets 0 and 1, leaves the loop and gets the current time
                // stored.
                while (offset < firstVerifyTime.length()) {
                    int codepoint = firstVerifyTime.codePointAt(offset);
                    if (Character.isWhitespace(codepoint)) {
                        offset += Character.charCount(codepoint);
                    } else {
                        if (!ApkLocator.isValid(firstVerifyTime)) {
                            // The call object is kept on the activity, and CallbackAdapter mode 24
                            // is passed as the callback.
                            activity.orderVerifyCall = ApiClient.verifyOrder(activity, PrefsHelper.getOrderNumber(activity), false, PrefsHelper.getPlatform(activity), new CallbackAdapter(activity, 24));
                        }
                        return;
                    }
                }
                PrefsHelper.setFirstVerifyTime(activity, ApkLocator.currentTime());
                break;
            case 1:
                // 显示引导覆盖层
                activity.guideView = LayoutInflater.from(activity).inflate(LayoutResources.guide_overlay, null);
                ((ViewGroup) activity.getWindow().getDecorView()).addView(activity.guideView);

                // 初始显示第一步
                activity.guideView.findViewById(IdRes.step1).setVisibility(View.VISIBLE);
                activity.guideView.findViewById(IdRes.step2).setVisibility(View.GONE);
                activity.guideView.findViewById(IdRes.step3).setVisibility(View.GONE);

                // 在布局完成后动态调整高亮区域
                DashboardFragment dashboard = activity.getDashboardFragment();
                // Without the dashboard or its button, the overlay still shows, but the highlight
                // is not placed.
                if (dashboard != null) {
                    View targetView = dashboard.rootView.findViewById(IdRes.ib_manage_band_app);

                    if (targetView != null) {
                        ImageView highlightView = activity.guideView.findViewById(IdRes.highlight_view);
                        // Posting to targetView runs DispatchTask mode 11 on the UI thread after
                        // pending layout, when the target's position is known.
                        targetView.post(new DispatchTask(activity, targetView, highlightView, 11));
                    }
                }
                break;
            default:
                activity.reloadDashboard();
                break;
        }
    }
}
