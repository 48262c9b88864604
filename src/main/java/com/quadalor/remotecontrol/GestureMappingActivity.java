/*
 * Shows and edits a table that maps each recognized gesture to an action for the chosen control
 * type, and handles a QR-code login flow. On create it reads the current control type from the
 * shared GestureConfigManager, checks the matching toggle button and builds the rows through
 * refreshMappingRows. Switching type first saves the current mappings, persists the new type and
 * rebuilds the rows. The auth client reports back through the QrLoginCallback methods, which show
 * or dismiss the single QR dialog, and a successful login queues a task on a single-thread
 * executor.
 */
package com.quadalor.remotecontrol;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.gesture.ControlType;
import com.quadalor.gesture.GestureConfigManager;
import com.quadalor.gesture.GestureMapping;
import com.quadalor.gesture.MiHomeScene;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.zxing.WriterException;

import graphics.QrCodeEncoder;

import app.velvavio.auth.QrLoginCallback;
import app.velvavio.auth.VelvavioAuthClient;
import app.ui.GestureItemSelectedListener;
import app.ui.GestureMappingClickListener;
import app.ui.GestureMappingTask;
import app.ui.IdRes;
import app.ui.LayoutResources;
import app.ui.shared.ActionClickListener;
import app.ui.shared.ControlModeListener;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GestureMappingActivity extends AppCompatActivity implements QrLoginCallback {

    /**
     * Gesture ids at or below this value are shown with an empty index cell.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Holds GestureMapping objects loaded for controlType; each row's spinner listener gets one of
     * them, and saveConfig writes this same list back.
     */
    public List mappings; // List<GestureMapping>
    public TableLayout tableLayout;
    public Button saveButton;
    /**
     * Local copy of the manager's current type, used to pick which mappings to load and save and
     * which spinner options to show.
     */
    public ControlType controlType;
    public GestureConfigManager gestureManager;
    public Button syncButton;
    public VelvavioAuthClient loginHelper;
    public ExecutorService executor;
    public Dialog qrCodeDialog;

    /**
     * Broadcasts a log entry carrying the code, the text and the current time in milliseconds.
     */
    public final void sendGestureLog(int code, String text) {
        long timeStamp = System.currentTimeMillis();
        Intent intent = new Intent("com.quadalor.remotecontrol.action.GESTURE_LOG");
        intent.putExtra("LOG_CODE", code);
        intent.putExtra("LOG_TEXT", text);
        intent.putExtra("LOG_TIME_STAMP", timeStamp);

        // Android 14 及以上发送显式广播
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // API 34
            // On API 34 and above the intent is limited to this app's own package, so only
            // receivers in this package get it.
            intent.setPackage(getPackageName());
        }

        sendBroadcast(intent);
    }

    public final void dismissQrDialog() {
        if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
            qrCodeDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showQrCode starts from a fresh
        // dialog.
        qrCodeDialog = null;
    }

    @Override
    public final void showQrCode(String qrCode) {
        // Dismisses any earlier dialog first, so at most one QR dialog is on screen.
        dismissQrDialog();

        qrCodeDialog = new Dialog(this);
        View qrView = LayoutInflater.from(this).inflate(LayoutResources.dialog_qrcode, null);
        qrCodeDialog.setContentView(qrView);
        qrCodeDialog.setCancelable(true);
        qrCodeDialog.setCanceledOnTouchOutside(true);

        ImageView qrImageView = qrView.findViewById(IdRes.iv_dialog_qrcode);
        try {
            Bitmap qrBitmap = QrCodeEncoder.encodeQrCode(
                qrCode);
            qrImageView.setImageBitmap(qrBitmap);

            // The window is sized to its content and centred after the bitmap is set.
            Window window = qrCodeDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                window.setAttributes(layoutParams);
            }

        } catch (WriterException e) {
            Log.e("MiHome", "二维码生成失败:" + e);
            // Error: Failed to generate QR code
            Toast.makeText(this, "二维码生成失败", Toast.LENGTH_SHORT).show();
            // The dialog is dismissed and the method returns before show, so a failed encoding
            // never displays an empty dialog.
            qrCodeDialog.dismiss();
            return;
        }
        qrCodeDialog.show();
    }

    @Override
    public final void onLoginSuccess() {
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();

        sendGestureLog(702, "米家账号登录成功");

        dismissQrDialog();

        // The task runs on the single-thread executor, so tasks run one at a time in the order
        // they are submitted.
        executor.execute(new GestureMappingTask(this, 4));
    }

    @Override
    public final void onLoginFailed(int errorCode, String errorMessage) {
        Toast.makeText(this, "登录失败：" + errorCode + " - " + errorMessage, Toast.LENGTH_SHORT).show();

        dismissQrDialog();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_gesture_mapping);

        tableLayout = findViewById(IdRes.table_layout);
        saveButton = findViewById(IdRes.btn_save);

        gestureManager = GestureConfigManager.getInstance(this);

        findViewById(IdRes.iv_backward).setOnClickListener(new GestureMappingClickListener(this, 0));
        loginHelper = new VelvavioAuthClient(this);
        // The client holds this activity only through a weak reference, so it does not keep a
        // finished activity in memory.
        loginHelper.callbackRef = new WeakReference<>(this);

        // 初始化单线程线程池
        executor = Executors.newSingleThreadExecutor();
        syncButton = findViewById(IdRes.btn_velvavio_sync); // 绑定同步按钮

        MaterialButtonToggleGroup btGroup = findViewById(IdRes.btgGestureControl);

        // The toggle is checked before its listener is added below, so setting the initial state
        // does not trigger a type switch.
        controlType = gestureManager.currentControlType;
        switch (controlType) {
            case MOBILE -> btGroup.check(IdRes.btn_mobile);
            case TV -> btGroup.check(IdRes.btn_tv);
            case MI_HOME -> {
                btGroup.check(IdRes.btn_velvavio);
                // The sync button is made visible only for the MI_HOME type; for the other types
                // it keeps the visibility set in the layout.
                syncButton.setVisibility(View.VISIBLE);
            }
        }
        btGroup.addOnButtonCheckedListener(new ControlModeListener(this, 1));
        syncButton.setOnClickListener(new ActionClickListener(this, 7));

        // Must run after tableLayout and controlType are set, since it reads both.
        refreshMappingRows();

        saveButton.setOnClickListener(new GestureMappingClickListener(this, 1));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (executor != null && !executor.isShutdown()) {
            // shutdown stops new tasks from being accepted; a task already submitted may still
            // finish after the activity is destroyed.
            executor.shutdown();
        }

        if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
            qrCodeDialog.dismiss();
        }

        if (loginHelper != null) {
            // Replacing the reference with an empty one leaves the client with no reference to
            // this destroyed activity.
            loginHelper.callbackRef = new WeakReference<>(null);
        }
    }

    public final void switchControlType(ControlType newControlType) {
        // Saves the rows under the old type before controlType changes; otherwise the edits would
        // be lost when the rows are reloaded.
        saveConfig();

        controlType = newControlType;
        GestureConfigManager manager = gestureManager;
        // The preference is written only when the type actually changes; apply writes it
        // asynchronously.
        if (manager.currentControlType != newControlType) {
            manager.currentControlType = newControlType;
            manager.context.getSharedPreferences("gesture_config", MODE_PRIVATE).edit()
                .putInt("current_control_type", manager.currentControlType.code).apply();
            Log.d("GestureConfigManager", "控制类型已切换到: ".concat(newControlType.label));
        }
        refreshMappingRows();
    }

    public final void refreshMappingRows() {
        // 保留第一行表头，移除其余行
        for (int i = tableLayout.getChildCount() - 1; i >= 1; i--) {
            tableLayout.removeViewAt(i);
        }

        // Replaces the list with a fresh load, so spinner choices not yet saved are dropped.
        mappings = gestureManager.loadMappings(controlType);
        for (int i = 0; i < mappings.size(); i++) {
            GestureMapping mapping = (GestureMapping) mappings.get(i);

            TableRow tableRow = new TableRow(this);
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(rowParams);

            if (mapping != null && mapping.isValid()) {
                TextView indexTextView = new TextView(this);
                int displayId = mapping.gestureId;

                // For example, id 3 shows as "3." and id 0 or a negative id shows an empty cell.
                String displayIdStr = (displayId > DEFAULT_VALUE) ? String.valueOf(displayId) : "";
                indexTextView.setText(displayIdStr.isEmpty() ? "" : displayIdStr + ".");
                indexTextView.setPadding(16, 16, 16, 16);
                tableRow.addView(indexTextView);

                TextView gestureTextView = new TextView(this);
                String displayTextName = mapping.gestureName;
                displayTextName = (displayTextName != null) ? displayTextName : "";
                // A null or empty gesture name is shown as "未知手势".
                String displayText = displayTextName.isEmpty() ? "未知手势" : displayTextName;
                gestureTextView.setText(displayText);
                gestureTextView.setPadding(16, 16, 16, 16);
                tableRow.addView(gestureTextView);

                Spinner spinner = new Spinner(this);
                spinner.setPadding(16, 16, 16, 16);

                List<String> options = new ArrayList<>();
                switch (controlType) {
                    case MI_HOME -> {
                        // In this mode index 0 is a placeholder, followed by each non-null scene
                        // name in the manager's list order; a null scene list gives only the
                        // placeholder.
                        options.add("选择场景");
                        String displayName;
                        List scenes = gestureManager.miHomeScenes;
                        ArrayList<MiHomeScene> miHomeScenes = new ArrayList<>((scenes != null)
                            ? scenes : new ArrayList<>());
                        for (MiHomeScene scene : miHomeScenes) {
                            displayName = (scene != null) ? scene.name : null;
                            if (displayName != null) {
                                options.add(displayName);
                            } else {
                                Log.w("GestureMapping", "发现空的场景显示名称");
                            }
                        }
                    }
                    case MOBILE -> {
                        options.add("无操作");
                        options.add("屏幕上滑");
                        options.add("屏幕下滑");
                        options.add("屏幕左滑");
                        options.add("屏幕右滑");
                        options.add("侧滑返回");
                        options.add("屏幕中间单击");
                        options.add("屏幕中间双击");
                    }
                    case TV -> {
                        options.add("无操作");
                        options.add("上键");
                        options.add("下键");
                        options.add("左键");
                        options.add("右键");
                        options.add("音量减");
                        options.add("音量加");
                        options.add("确定");
                        options.add("返回");
                        options.add("主页");
                        options.add("菜单");
                        options.add("开电视");
                        options.add("关电视");
                    }
                    default -> options.add("无操作");
                }

                if (options.isEmpty()) {
                    options.add("无操作");
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    options);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);

                // A null or empty label becomes "无操作", so the check below never finds an empty
                // label.
                String commandLabel = (mapping.commandLabel != null
                    && !mapping.commandLabel.isEmpty())
                    ? mapping.commandLabel : "无操作";
                if (commandLabel == null || commandLabel.isEmpty()) {
                    commandLabel = (controlType == mapping.controlType) ? "已配置" : "无操作";
                }

                // Finds the option whose text equals the label exactly. For example, a TV mapping
                // labelled "确定" selects index 7.
                int selectedIndex = -1;
                for (int j = 0; j < options.size(); j++) {
                    if (options.get(j).equals(commandLabel)) {
                        selectedIndex = j;
                        break;
                    }
                }

                if (selectedIndex >= 0) {
                    spinner.setSelection(selectedIndex);
                } else if (controlType == ControlType.MI_HOME
                    && controlType == mapping.controlType) {
                    // In MI_HOME mode a label that matches no scene, such as "无操作", falls back to
                    // the placeholder at index 0; every other unmatched case also selects index 0.
                    spinner.setSelection(0);
                } else {
                    spinner.setSelection(switch (controlType) {
                        case MOBILE, TV -> 0;
                        default -> 0;
                    });
                }

                // The listener receives the mapping object that is also held in mappings.
                spinner.setOnItemSelectedListener(new GestureItemSelectedListener(this, mapping));

                tableRow.addView(spinner);
            } else {
                // A null or invalid mapping gets a red error cell and no spinner, so that row
                // cannot be edited.
                Log.e("GestureMapping", "尝试创建无效的映射行: " + i);

                TextView errorTextView = new TextView(this);
                errorTextView.setText("数据加载错误");
                errorTextView.setPadding(16, 16, 16, 16);
                errorTextView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tableRow.addView(errorTextView);
            }

            tableLayout.addView(tableRow);
        }
    }

    public final void saveConfig() {
        // Writes the whole current list under the current controlType and reports the outcome in a
        // short toast.
        boolean success = gestureManager.saveMappings(controlType, mappings);

        if (success) {
            Toast.makeText(this, "配置已保存", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
