/*
 * Handles the latest-version JSON for one known model on the legacy screen. It downloads the
 * package when the JSON lists a version for the model and either nothing is installed or the
 * listed version is newer. Otherwise it clears the needs-latest flag and tells the user either
 * that no band app exists for this device or that the installed one is already current.
 */
package app.ui;

import android.util.Log;

import app.auth.JsonCallback;
import com.quadalor.BandManager.api.BandVersionParser;
import com.quadalor.remotecontrol.BandAppLegacyActivity;
import com.google.gson.JsonObject;

import app.rpk.AuthKeyHelper;
import util.VersionComparer;

public final class SingleModelVersionListener implements JsonCallback {
    public final BandAppLegacyActivity activity;
    public final String model;

    public SingleModelVersionListener(BandAppLegacyActivity activity, String model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public final void onError(Throwable error) {
        this.activity.bandViewModel.setNeedsLatestApp(false);
        Log.e("FetchLatestBandApps", "Error: " + error.getMessage());
    }

    @Override
    public final void onSuccess(JsonObject jsonObject) {
        String model = this.model;
        BandVersionParser.LatestVersion latestVersion = BandVersionParser.getLatestVersion(jsonObject, model);
        BandAppLegacyActivity activity = this.activity;
        // When the installed list is known, the listed version is compared with the newest
        // installed version for this model.
        if (activity.installedApps != null) {
            String installedVersion = AuthKeyHelper.latestVersion(AuthKeyHelper.getVersionsByModel(activity.installedApps, model));
            if (latestVersion == null) {
                activity.bandViewModel.setNeedsLatestApp(false);
                activity.showMessage("未找到此款设备的手环应用");
            } else if (installedVersion == null || VersionComparer.compare(latestVersion.versionCode, installedVersion) > 0) {
                BandAppLegacyActivity.downloadRpk(activity, model, latestVersion.versionCode);
            } else {
                activity.bandViewModel.setNeedsLatestApp(false);
                activity.showMessage("当前已是最新版本");
            }
        } else if (latestVersion != null) {
            BandAppLegacyActivity.downloadRpk(activity, model, latestVersion.versionCode);
        } else {
            activity.bandViewModel.setNeedsLatestApp(false);
            activity.showMessage("未找到此款设备的手环应用");
        }
    }
}
