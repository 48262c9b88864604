/*
 * Routes a click to one of several actions chosen by the integer kind given at construction, and
 * each action casts the stored target to the type it expects. Kind 0 forwards a
 * background-permission event from a dashboard fragment, 2 selects a bottom navigation item, 3
 * ends an action mode, 4 collapses a toolbar action view, 5 starts a latest-version request, 6
 * checks and submits a voucher code, and any other kind queues a gesture mapping task. A target of
 * the wrong type fails with ClassCastException at click time, not at construction.
 */
package app.ui.shared;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.quadalor.remotecontrol.AppUpdateActivity;
import com.quadalor.remotecontrol.DouyinCodeVerifyActivity;
import com.quadalor.remotecontrol.FragmentEventType;
import com.quadalor.remotecontrol.GestureMappingActivity;
import com.quadalor.remotecontrol.OrderPlatform;
import com.quadalor.ui.dashboard.DashboardFragment;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;

import app.listeners.CallbackAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;
import com.google.android.material.navigation.NavigationBarView;

import app.listeners.IntTaskListener;

import app.util.ApkLocator;

import app.auth.ApiClient;
import app.auth.JsonResponseCallback;
import app.auth.LogFileSearchResult;

import retrofit2.Call;

import app.ui.GestureMappingTask;
import app.ui.FragmentEventListener;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick, so it must match the runtime type of target.
     */
    public final int kind;
    public final Object target;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The listener is optional, and with none attached the click is ignored.
                FragmentEventListener eventListener = ((DashboardFragment) this.target).eventListener;
                if (eventListener != null) {
                    eventListener.onFragmentEvent(FragmentEventType.DASHBOARD_BTN_BG_PERM);
                }
                return;
            case 2:
                // Here the clicked view itself must be a navigation item view; its menu item id
                // goes to the parent bar, so the selection runs through the bar's own handling.
                MenuItemImpl itemData = ((NavigationBarItemView) view).getItemData();
                NavigationBarMenuView menuView = (BottomNavigationMenuView) this.target;
                ((NavigationBarView) menuView.getParent()).setSelectedItemId(itemData.getItemId());
                return;
            case 3:
                ((ActionMode) this.target).finish();
                return;
            case 4:
                ((Toolbar) this.target).collapseActionView();
                return;
            case 5:
                AppUpdateActivity appUpdateActivity = (AppUpdateActivity) this.target;
                // The button is disabled before the request is queued, so repeated taps cannot
                // start overlapping version checks.
                appUpdateActivity.checkUpdateButton.setEnabled(false);
                CallbackAdapter clickCallbackAdapter = new CallbackAdapter(this, 21);
                Call latestAppVersion = ApiClient.createService(15, 30).getLatestAppVersion();
                JsonResponseCallback jsonResponseCallback = new JsonResponseCallback(clickCallbackAdapter, new IntTaskListener(3));
                latestAppVersion.enqueue(jsonResponseCallback);
                return;
            case 6:
                DouyinCodeVerifyActivity douyinCodeVerifyActivity = (DouyinCodeVerifyActivity) this.target;
                // Trimming comes first, so surrounding spaces neither fail the digit check nor
                // count toward the length.
                String code = douyinCodeVerifyActivity.codeInput.getText().toString().trim();
                if (isBlank(code)) {
                    douyinCodeVerifyActivity.codeInput.setError("请输卡券号");
                    return;
                } else if (!code.matches("\\d+")) {
                    douyinCodeVerifyActivity.codeInput.setError("请输入正确的卡券号");
                    return;
                } else if (code.length() < 14 || code.length() > 19) {
                    douyinCodeVerifyActivity.codeInput.setError("请输入正确的卡券号");
                    return;
                } else {
                    // z is true only when the activity's source code passes ApkLocator.isValid and
                    // status is not 2; it sets retryCount to 1 or 2 and is also passed on to
                    // verifyOrder.
                    boolean z = ApkLocator.isValid(douyinCodeVerifyActivity.sourceCode) && douyinCodeVerifyActivity.status != 2;
                    if (z) {
                        douyinCodeVerifyActivity.retryCount = 1;
                    } else {
                        douyinCodeVerifyActivity.retryCount = 2;
                    }
                    OrderPlatform orderPlatform = OrderPlatform.BILIBILI;
                    // Shows progress and locks the button while the request runs; the returned
                    // call is kept in verifyCall on the activity.
                    douyinCodeVerifyActivity.progressBar.setVisibility(View.VISIBLE);
                    douyinCodeVerifyActivity.statusContainer.setVisibility(View.GONE);
                    douyinCodeVerifyActivity.verifyButton.setEnabled(false);
                    douyinCodeVerifyActivity.verifyCall = ApiClient.verifyOrder(douyinCodeVerifyActivity, code, z, "DY", new LogFileSearchResult(douyinCodeVerifyActivity, code, 9));
                    return;
                }
            default:
                GestureMappingActivity gestureMappingActivity = (GestureMappingActivity) this.target;
                // The task runs on the activity's executor, not inline in the click handler.
                gestureMappingActivity.executor.execute(new GestureMappingTask(gestureMappingActivity, 2));
                return;
        }
    }

    // True when every code point is whitespace in the sense of Character.isWhitespace.
    private static boolean isBlank(String s) {
        // Steps by code point, so a surrogate pair is tested as one character, and an empty string
        // yields true.
        int length = s.length();
        int i = 0;
        while (i < length) {
            int codePoint = s.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }
}
