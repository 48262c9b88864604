package auth;

import android.os.Environment;

import java.io.File;

import app.auth.ApiClient;
import app.auth.FileDownloadCallback;
import app.auth.JsonCallback;
import app.rpk.AuthKeyHelper;

import com.google.gson.JsonObject;
import com.quadalor.BandManager.api.BandVersionParser;

import data.AppRepository;
import util.VersionComparer;

/**
 * Version check of the new band-app screen for one model: the newest published band app is
 * downloaded unless the same or a newer one is already among the downloaded rpk files.
 */
public final class BandVersionCallback implements JsonCallback {
    public final AppRepository repository;
    public final String model;

    public BandVersionCallback(AppRepository repository, String model) {
        this.repository = repository;
        this.model = model;
    }

    @Override
    public final void onSuccess(JsonObject json) {
        BandVersionParser.LatestVersion latest = BandVersionParser.getLatestVersion(json, this.model);
        if (latest == null) {
            this.repository.callback.onDownloadError(new Throwable("未找到此款设备的手环应用"));
            return;
        }
        String fileName = "smartcontrol_" + this.model + "_" + latest.versionCode + ".rpk";
        String local = AuthKeyHelper.latestVersion(AuthKeyHelper.getVersionsByModel(AuthKeyHelper.parseRpkFiles(this.repository.context), this.model));
        if (local != null && VersionComparer.compare(latest.versionCode, local) <= 0) {
            // The newest band app is already downloaded.
            this.repository.callback.onDownloaded(new File(this.repository.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName));
            return;
        }
        ApiClient.createService(15, 30).downloadBandApp(this.model, latest.versionCode)
                .enqueue(new FileDownloadCallback(this.repository.callback, this.repository.context, fileName));
    }

    @Override
    public final void onError(Throwable error) {
        this.repository.callback.onDownloadError(error);
    }
}
