package com.quadalor.remotecontrol;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import actions.BackClickListener;

import app.ui.AppInstallGuideTask;
import app.ui.IdRes;
import app.ui.LayoutResources;
import app.ui.shared.ActionClickListener;

/**
 * The app's self-update screen: "check update" asks the server for the latest version, downloads
 * a newer APK with progress (ActionClickListener 5 and CallbackAdapter 21/22) and offers to
 * install it.
 */
public class AppUpdateActivity extends AppCompatActivity {
    public Button checkUpdateButton;
    public ProgressBar progressBar;
    public String versionName = "";
    public String fileName;
    public boolean isDownloading;
    /** The downloaded APK waiting for the install permission. */
    public File pendingApk;

    /** The install dialog's confirm: the running app closes so the installer can replace it. */
    public static void exitAfterConfirm(AppUpdateActivity activity) {
        activity.finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_app_update);
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        if (versionName == null) {
            versionName = "";
        }
        ((TextView) findViewById(IdRes.tv_app_version)).setText("当前版本: V" + versionName);
        progressBar = findViewById(IdRes.pb_download_app);
        checkUpdateButton = findViewById(IdRes.btn_check_update);
        checkUpdateButton.setOnClickListener(new ActionClickListener(this, 5));
        findViewById(IdRes.iv_backward).setOnClickListener(new BackClickListener(this, 5));
    }

    /**
     * Hands the APK to the system installer; without the permission to install apps it first
     * shows the guide to that setting (request 102) and keeps the file.
     */
    public void installApk(File file) throws Exception {
        if (!getPackageManager().canRequestPackageInstalls()) {
            pendingApk = file;
            runOnUiThread(new AppInstallGuideTask(this, 0));
            return;
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && pendingApk != null) {
            if (getPackageManager().canRequestPackageInstalls()) {
                try {
                    installApk(pendingApk);
                } catch (Exception e) {
                    Toast.makeText(this, "安装失败，请重试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "未获得权限，无法安装应用", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
