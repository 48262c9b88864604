/*
 * Holds the steps of the gesture screen's scene flow as one Runnable, selected by step number,
 * with each step scheduling the next on the right thread. Step 0 rebuilds the mapping rows and
 * posts step 1 to invalidate the table. Step 2 checks login and either starts QR login or runs
 * step 4 on the activity's executor. Step 4 fetches scenes in the background and reports the
 * result back through runOnUiThread. Steps 3, 5 and 6 (the default) only show toasts.
 */
package app.ui;

import android.util.Log;
import android.widget.Toast;

import app.tasks.DeferredUiAction;

import com.quadalor.gesture.ControlType;
import com.quadalor.velvavio.APIErrorV2;
import com.quadalor.remotecontrol.GestureMappingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * GestureMappingActivity 使用的 Runnable，step 值决定执行的操作。
 */
public final class GestureMappingTask implements Runnable {
    public final int step;
    public final GestureMappingActivity activity;

    public GestureMappingTask(GestureMappingActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        GestureMappingActivity activity = this.activity;
        switch (this.step) {
            case 0: {
                if (activity.controlType == ControlType.MI_HOME) {
                    activity.refreshMappingRows();
                    // The invalidate is posted to the table so that it runs after the rebuilt rows
                    // are in place.
                    activity.tableLayout.post(new GestureMappingTask(activity, 1));
                }
                return;
            }
            case 1: {
                activity.tableLayout.invalidate();
                return;
            }
            case 2: {
                try {
                    if (!activity.loginHelper.checkAuthData()) {
                        activity.loginHelper.QRlogin();
                    } else {
                        // The scene fetch blocks, so it runs on the executor instead of the
                        // calling thread.
                        activity.executor.execute(new GestureMappingTask(activity, 4));
                    }
                } catch (Exception e) {
                    Log.e("GestureMapping", "检查登录状态失败", e);
                    // An error while checking login is reported on the UI thread, because toasts
                    // need it.
                    activity.runOnUiThread(new GestureMappingTask(activity, 3));
                }
                return;
            }
            case 3: {
                activity.getClass();
                Toast.makeText(activity, "检查登录状态失败", Toast.LENGTH_SHORT).show();
                return;
            }
            case 4: {
                activity.getClass();
                try {
                    // Runs on the executor thread; saving, logging event 703 and handing the list
                    // to DeferredUiAction 17 happen only after a successful fetch.
                    List scenes = activity.loginHelper.getSceneList();
                    activity.gestureManager.saveMiHomeScenes(scenes);
                    activity.sendGestureLog(703, "米家场景同步成功");
                    activity.runOnUiThread(new DeferredUiAction(17, activity, scenes));
                    // The size call assumes getSceneList returns an ArrayList.
                    Log.d("MiHome", "成功获取场景: " + ((ArrayList) scenes).size() + "个");
                } catch (Exception e2) {
                    Log.e("MiHome", "Scenes sync failed: " + e2);
                    // An APIErrorV2 with code -1 is treated as an expired login: it shows step 5's
                    // toast and restarts QR login, and if that throws, step 6's toast is shown
                    // instead.
                    if (e2 instanceof APIErrorV2 && ((APIErrorV2) e2).code == -1) {
                        activity.runOnUiThread(new GestureMappingTask(activity, 5));
                        try {
                            activity.loginHelper.QRlogin();
                        } catch (Exception e3) {
                            Log.e("MiHome", "Scenes sync failed: " + e3);
                            activity.runOnUiThread(new GestureMappingTask(activity, 6));
                        }
                    } else if (e2 instanceof APIErrorV2) {
                        // Other API errors go to DeferredUiAction 18 and other exceptions to 16,
                        // both on the UI thread.
                        activity.runOnUiThread(new DeferredUiAction(18, activity, (APIErrorV2) e2));
                    } else {
                        activity.runOnUiThread(new DeferredUiAction(16, activity, e2));
                    }
                }
                return;
            }
            case 5: {
                activity.getClass();
                Toast.makeText(activity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                activity.getClass();
                Toast.makeText(activity, "登录启动失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
