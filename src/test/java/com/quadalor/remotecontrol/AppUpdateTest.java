package com.quadalor.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubs.appserver.AppServer;

/** AppUpdateActivity against the app's server stand-in: version check, APK download with progress, install. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppServer server;
    private final byte[] apk = new byte[200_000];

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        File appDir = folder.newFolder("apps");
        Files.write(new File(appDir, "smartcontrol-1.0.apk").toPath(), new byte[1]);
        Files.write(new File(appDir, "smartcontrol-1.2.apk").toPath(), apk);
        server = OrderVerifyTest.startAppServer(appDir);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void checksLatestVersionAndDownloadsApk() throws Exception {
        AppUpdateActivity activity = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.checkUpdateButton.performClick();
        Intent install = null;
        for (int i = 0; i < 300 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "smartcontrol-1.2.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals(100, activity.progressBar.getProgress());
        assertTrue(activity.checkUpdateButton.isEnabled());
    }
}
