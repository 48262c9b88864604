/*
 * Handles the latest-version JSON for the legacy band-app screen by starting package downloads for
 * the models of the bonded devices. Each device's model is found from its Bluetooth name. A
 * download starts only when the JSON lists a version for that model and, if the installed package
 * list is known, that version is newer than the installed one. When no download starts, or the
 * request fails, the needs-latest flag is cleared.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import app.auth.JsonCallback;
import com.quadalor.BandManager.api.BandVersionParser;
import com.quadalor.BandManager.device.DeviceType;
import com.quadalor.remotecontrol.BandAppLegacyActivity;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Iterator;

import app.rpk.AuthKeyHelper;
import util.VersionComparer;

public final class LegacyLatestVersionListener implements JsonCallback {
    public final BandAppLegacyActivity activity;

    public LegacyLatestVersionListener(BandAppLegacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(Throwable error) {
        this.activity.bandViewModel.setNeedsLatestApp(false);
        Log.e("FetchLatestBandApps", "Error: " + error.getMessage());
    }

    @Override
    public final void onSuccess(JsonObject jsonObject) {
        // Set once any download starts. If none does, the needs-latest flag is cleared after the
        // loop.
        boolean found = false;
        // Models already downloaded for, so two bands of one model get one download.
        HashSet<String> models = new HashSet<>();
        BandAppLegacyActivity activity = this.activity;
        // With no bonded candidates nothing runs, and the needs-latest flag is left as it was.
        if (activity.bondedCandidates != null) {
            if (activity.installedApps != null) {
                // Only download models whose installed version is missing or older
                Iterator it = activity.bondedCandidates.iterator();
                while (it.hasNext()) {
                    String model = DeviceType.detectType(((BluetoothDevice) it.next()).getName()).getCoordinator().getModel();
                    BandVersionParser.LatestVersion latestVersion = BandVersionParser.getLatestVersion(jsonObject, model);
                    String installedVersion = AuthKeyHelper.latestVersion(AuthKeyHelper.getVersionsByModel(activity.installedApps, model));
                    // models.add comes last, so a model is recorded only once it qualifies. For
                    // example, two bands of one model with 1.0 installed and 1.2 listed yield a
                    // single download of 1.2.
                    if (latestVersion != null && (installedVersion == null || VersionComparer.compare(latestVersion.versionCode, installedVersion) > 0) && models.add(model)) {
                        BandAppLegacyActivity.downloadRpk(activity, model, latestVersion.versionCode);
                        found = true;
                    }
                }
                if (!found) {
                    activity.bandViewModel.setNeedsLatestApp(false);
                    return;
                }
                return;
            }
            // Without an installed list there is nothing to compare against, so every model with a
            // listed version is downloaded once.
            Iterator it2 = activity.bondedCandidates.iterator();
            while (it2.hasNext()) {
                String model2 = DeviceType.detectType(((BluetoothDevice) it2.next()).getName()).getCoordinator().getModel();
                BandVersionParser.LatestVersion latestVersion2 = BandVersionParser.getLatestVersion(jsonObject, model2);
                if (latestVersion2 != null && models.add(model2)) {
                    BandAppLegacyActivity.downloadRpk(activity, model2, latestVersion2.versionCode);
                    found = true;
                }
            }
            if (!found) {
                activity.bandViewModel.setNeedsLatestApp(false);
            }
        }
    }
}
