/*
 * Builds a background-permission settings screen: a vertical list of three action items and a back
 * button, each wired to a BackgroundPermClickListener with its own code (0–2 for the items, 3 for
 * back). openPermissionSettings maps a type of 1, 2 or 3 to a system settings screen; when a
 * launch fails it falls back to the app details page or a toast. showDetailFragment swaps the list
 * pane for a fragment container and pushes the fragment onto the back stack. onBackPressed uses
 * the container's visibility to decide whether to pop that stack, restore the list pane, or leave
 * the activity.
 */
package com.quadalor.remotecontrol;

import app.ui.shared.LogListAdapter;

import guide.BaseGuideFragment;
import guide.GuideHost;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.ui.BackgroundPermListener;
import app.ui.BackgroundPermClickListener;
import app.ui.ActionItem;
import app.ui.IdRes;
import app.ui.LayoutResources;

/**
 * mainContent and fragmentContainer are shown one at a time, and their visibility records which
 * pane is active.
 */
public class BackgroundPermSettingActivity extends AppCompatActivity implements GuideHost {
	public LinearLayout mainContent;
	public FrameLayout fragmentContainer;
	public RecyclerView recyclerView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before any findViewById call in this method, or those
		// lookups return null.
		setContentView(LayoutResources.activity_background_perm);
		// 初始化视图
		mainContent = findViewById(IdRes.main_content);
		fragmentContainer = findViewById(IdRes.fragment_container);
		// 初始化 Fragment 管理器并监听变化
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A listener is registered on each onCreate, so a recreated activity registers a fresh one
		// with its own FragmentManager.
		BackgroundPermListener backStackListener = new BackgroundPermListener(this);
		fragmentManager.addOnBackStackChangedListener(backStackListener);
		// 初始化recyclerView
		recyclerView = findViewById(IdRes.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// 初始化返回按钮
		ImageView backButton = findViewById(IdRes.iv_backward);
		// Code 3 keeps the back button separate from the list items, which use codes 0, 1 and 2.
		backButton.setOnClickListener(new BackgroundPermClickListener(this, 3));
		// 数据
		ArrayList<ActionItem> dataList = new ArrayList<>();
		dataList.add(new ActionItem("忽略电池优化", new BackgroundPermClickListener(this, 0)));
		dataList.add(new ActionItem("允许应用自启动", new BackgroundPermClickListener(this, 1)));
		dataList.add(new ActionItem("后台进程锁定", new BackgroundPermClickListener(this, 2)));
		// The adapter shows the items in insertion order, so list position 0 is the item built
		// with code 0, and so on.
		LogListAdapter adapter = new LogListAdapter(dataList);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * 打开设置页面
	 */
	public final void openPermissionSettings(int type) {
		// Arrow-style cases do not fall through, and any type outside 1–3 hits the empty default
		// and does nothing.
		switch (type) {
			case 1 -> {
				Context context = this.getApplicationContext();
				try {
					Intent batteryOptimizationIntent = new Intent();
					batteryOptimizationIntent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
					// resolveActivity returns null when no installed activity handles the action,
					// so the fallback runs instead of an ActivityNotFoundException being thrown.
					if (batteryOptimizationIntent.resolveActivity(context.getPackageManager()) != null) {
						// Started from the application context rather than the activity, which
						// needs a new task.
						batteryOptimizationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(batteryOptimizationIntent);
					} else {
						openAppDetailsFallback();
					}
				} catch (Exception e) {
					// Any exception during resolution or launch also ends in the app-details
					// fallback.
					openAppDetailsFallback();
				}
			}
			case 2 -> {
				try {
					Intent intent = new Intent();
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					// The "package:" URI points the details screen at this app's own package.
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(this, "当前设备不支持此设置项，请参考手机厂商指南", Toast.LENGTH_LONG).show();
				}
			}
			case 3 -> {
				try {
					Intent intentflow = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
					// An explicit component is set, so if that package or activity is not on the
					// device, startActivity throws and the toast below is shown.
					intentflow.setClassName("com.miui.securitycenter", "com.miui.appmanager.AppManagerMainActivity");
					startActivity(intentflow);
				} catch (Exception e) {
					Toast.makeText(this, "当前设备不支持此设置项，请参考手机厂商指南", Toast.LENGTH_LONG).show();
				}
			}
			default -> {
			}
		}
	}

	/**
	 * 打开系统应用详情设置页面作为备选方案
	 */
	public final void openAppDetailsFallback() {
		try {
			// Opens the same details screen as case 2. If that also fails, the user is told to
			// look in system settings by hand.
			Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "请手动到系统设置中查找", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 显示详情 Fragment
	 */
	public final void showDetailFragment(BaseGuideFragment fragment) {
		// The panes are swapped before the transaction because commit only schedules the fragment
		// change.
		mainContent.setVisibility(View.GONE);
		fragmentContainer.setVisibility(View.VISIBLE);
		FragmentManager fragmentManager = getSupportFragmentManager();
		androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in the container before adding the new one.
		transaction.replace(IdRes.fragment_container, fragment, null);
		// Recording the transaction lets the back key pop it. Each call adds one more
		// "setting_detail" entry.
		transaction.addToBackStack("setting_detail");
		transaction.commit();
	}

	/**
	 * 处理返回键
	 */
	@Override
	public final void onBackPressed() {
		if (fragmentContainer.getVisibility() == View.VISIBLE) {
			int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
			// The pop is asynchronous, and this branch does not itself restore mainContent.
			if (backStackCount > 0) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				// Pops only the top entry.
				fragmentManager.popBackStack();
			} else {
				// The container is visible but the stack is empty, so the list pane is restored
				// without leaving the activity.
				mainContent.setVisibility(View.VISIBLE);
				fragmentContainer.setVisibility(View.GONE);
			}
		} else {
			// The list pane is showing, so the default back handling runs.
			super.onBackPressed();
		}
	}
}
