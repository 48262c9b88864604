package com.quadalor.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The small screens the settings tab opens: web pages, other permissions, background-permission guides. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void policyAndFaqPagesLoadTheirAddressAndHideProgressWhenDone() {
        PrivacyPolicyActivity policy = Robolectric.setupActivity(PrivacyPolicyActivity.class);
        assertEquals("https://vendor.example/privacy-policy/", shadowOf(policy.webView).getLastLoadedUrl());
        // A full progress report of 100 through the chrome client is what hides the progress bar.
        shadowOf(policy.webView).getWebChromeClient().onProgressChanged(policy.webView, 100);
        assertEquals(View.GONE, policy.progressBar.getVisibility());
        // Back walks the page history first, and leaves the screen only without one.
        shadowOf(policy.webView).setCanGoBack(true);
        policy.onBackPressed();
        assertEquals(1, shadowOf(policy.webView).getGoBackInvocations());
        assertTrue(!policy.isFinishing());
        // The toolbar back icon finishes the screen even while the page still has history to go
        // back to.
        policy.findViewById(R.id.iv_backward).performClick();
        assertTrue(policy.isFinishing());

        FaqActivity faq = Robolectric.setupActivity(FaqActivity.class);
        WebView faqPage = faq.findViewById(R.id.webview_faq);
        assertEquals("https://remote-help.example/faq/", shadowOf(faqPage).getLastLoadedUrl());
        shadowOf(faqPage).getWebChromeClient().onProgressChanged(faqPage, 100);
        assertEquals(View.GONE, faq.progressBar.getVisibility());
    }

    @Test
    public void otherPermissionsShowsWriteSettingsStateAndOpensItsPage() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // Set before the activity is built, so its first render already reads the refused
        // write-settings state.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The controller is kept so the return from system settings can be played later with pause
        // and resume.
        ActivityController<OtherPermissionsActivity> controller = Robolectric.buildActivity(OtherPermissionsActivity.class).setup();
        OtherPermissionsActivity activity = controller.get();
        assertEquals("未开启", ((TextView) activity.findViewById(R.id.tvPermissionStatus)).getText().toString());
        Button toggle = activity.findViewById(R.id.btnToggle);
        assertEquals("去开启", toggle.getText().toString());
        toggle.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());

        // Granted in system settings: coming back shows it, with one row only.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Resuming must rebuild the row from the current mode; a count of 1 shows the old row is
        // replaced, not added to.
        controller.pause().resume();
        assertEquals(1, activity.permissionContainer.getChildCount());
        assertEquals("已开启", ((TextView) activity.findViewById(R.id.tvPermissionStatus)).getText().toString());
        assertEquals("去关闭", ((Button) activity.findViewById(R.id.btnToggle)).getText().toString());
    }

    @Test
    public void backgroundPermissionGuidesOpenTheirSettingsAndGoBack() {
        Intent battery = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "BatteryOptimization";
        // Robolectric's package manager resolves no intent by default, so a settings activity is
        // registered for the battery optimisation action.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(battery, settingsApp);
        BackgroundPermSettingActivity activity = Robolectric.setupActivity(BackgroundPermSettingActivity.class);

        // Rows 0, 1 and 2 are the battery, auto-start and process-lock guides, in list order.
        openGuide(activity, 0);
        assertEquals("忽略电池优化设置", guideText(activity, R.id.tv_title));
        activity.findViewById(R.id.btn_action).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(battery.getAction(), opened.getAction());
        // The battery settings page has to be started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        activity.findViewById(R.id.iv_back).performClick();
        // Closing a guide is posted work, so the looper is run before the visibility checks.
        idle();
        assertEquals(View.VISIBLE, activity.mainContent.getVisibility());
        assertEquals(View.GONE, activity.fragmentContainer.getVisibility());

        openGuide(activity, 1);
        assertEquals("应用自启动设置", guideText(activity, R.id.tv_title));
        activity.findViewById(R.id.btn_action).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());
        activity.onBackPressed();
        idle();

        openGuide(activity, 2);
        assertEquals("后台进程锁定", guideText(activity, R.id.tv_title));
        // The process-lock guide has no settings page to open, so its action button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_action).getVisibility());
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.mainContent.getVisibility());
        // Only once every guide is closed does the backward icon leave the whole screen.
        activity.findViewById(R.id.iv_backward).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens one guide by tapping its list row and checks that the main content is hidden behind
     * it.
     */
    private static void openGuide(BackgroundPermSettingActivity activity, int row) {
        RecyclerView list = activity.recyclerView;
        // A RecyclerView binds no rows until it is measured and laid out, and
        // findViewHolderForAdapterPosition gives null for unbound rows, so a phone-sized pass is
        // forced here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        assertEquals(View.GONE, activity.mainContent.getVisibility());
    }

    private static String guideText(BackgroundPermSettingActivity activity, int id) {
        // Searches the guide's container only, so views with the same id in the main content are
        // not matched.
        return ((TextView) activity.fragmentContainer.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the work posted to the main thread, such as fragment changes, that the next checks
        // depend on.
        ShadowLooper.idleMainLooper();
    }
}
