package app.ui;

import android.content.Intent;
import android.util.Log;

import com.quadalor.remotecontrol.BandAppLegacyActivity;
import com.quadalor.remotecontrol.GestureService;

import app.auth.AuthCodeExtractor;
import app.tasks.DispatchTask;

import java.util.List;

/**
 * Runnable for the band app screen; 0 starts GestureService, 1 reports the uninstall result, 2
 * marks auth keys fetched on the UI thread, and any other action fetches the auth keys.
 */
public class BandAppTask implements Runnable{

	public final BandAppLegacyActivity activity;
	public final int action;
	public BandAppTask(BandAppLegacyActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}
	@Override
    public void run() {
		switch (action) {
			case 0:
				activity.startService(new Intent(activity, GestureService.class));
				break;
			case 1:
				// A null value is treated as a failure, so the success message appears only when
				// the value is explicitly false.
				Boolean isUninstalled = (Boolean) activity.bandViewModel.isAuthKeyReady.getValue();
				activity.bandViewModel.isBtScanning.setValue(false);
				if (isUninstalled == null || isUninstalled) {
					activity.showMessage("应用卸载失败");
				} else {
					activity.showMessage("应用卸载成功");
				}
				break;
			case 2:
				// Posted work can run after the activity is closed; skipping it then avoids
				// updating a finished screen.
				if (activity.isDestroyed() || activity.isFinishing()) {
				 return;
			    }
				activity.bandViewModel.isAuthKeyFetched.setValue(true);
				break;
			default:
				Exception e3 = null;
				List result3 = null;

				try {
				// 发送消息到主线程，通知 UI 开始处理数据
				activity.mainHandler.post(new BandAppTask(activity, 2));

				Log.d("BAND APP", "Start to get auth keys.");

				// 获取蓝牙设备认证码列表
				result3 = AuthCodeExtractor.fetchAuthCodes(activity);

				Log.d("BAND APP", "Finished getting auth keys. Count: " + result3.size());
					} catch (Exception ex3) {
						Log.e("BAND APP", "Error processing auth keys", ex3);
						e3 = ex3;
					}
				// Always posted, even on failure; the result is then null and e3 holds the
				// exception, and on success e3 is null.
				activity.mainHandler.post(new DispatchTask(activity, e3, result3, 6));

				break;
		}
	}
}
