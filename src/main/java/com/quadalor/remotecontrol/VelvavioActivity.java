/*
 * Test screen that logs in to an account by QR code and then sends device requests from its
 * buttons. onCreate builds a VelvavioAuthClient whose weak callbackRef points back here, so login
 * results arrive through onLoginSuccess, onLoginFailed and showQrCode. It also restores a saved
 * session from shared preferences into loginSession. Each button hands off to a
 * VelvavioClickListener chosen by selector number. At most one QR dialog exists at a time, and
 * onDestroy closes it, stops the executor and clears the client's callback.
 */
package com.quadalor.remotecontrol;

import data.LoginSession;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.listeners.CallbackAdapter;
import app.velvavio.auth.QrLoginCallback;
import app.velvavio.auth.VelvavioAuthClient;
import app.ui.IdRes;
import app.ui.LayoutResources;
import app.ui.VelvavioClickListener;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.google.zxing.WriterException;

import graphics.QrCodeEncoder;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 米家账号扫码登录及设备控制测试界面。
 */
public class VelvavioActivity extends AppCompatActivity implements QrLoginCallback {
    public VelvavioAuthClient velvavioHelper;
    /**
     * The QR dialog currently in use, or null; dismissQrDialog always resets it to null.
     */
    public Dialog qrDialog;
    public EditText userNameInput;
    public EditText passwordInput;
    // 显示结果的 TextView
    public TextView resultView;
    public Button loginButton, testOnlineButton;
    /**
     * 获取米家设备
     */
    public Button devicesButton;
    /**
     * 获取和设置设备属性值
     */
    public Button propButton, setPropsButton;
    /**
     * 方向键按钮
     */
    public Button keyUpButton, keyDownButton, keyLeftButton, keyRightButton;
    /**
     * One background thread for this screen's work. It is shut down in onDestroy, and after that
     * any submitted task is rejected.
     */
    public ExecutorService executor;
    /**
     * Wraps the restored session with selector 14. It stays null when no saved serviceToken was
     * found at startup.
     */
    public CallbackAdapter loginSession;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_velvavio);

        // The callback reference is weak, so the client does not keep this activity alive through
        // it.
        velvavioHelper = new VelvavioAuthClient(this);
        // 设置 Helper 的回调此 Activity 为监听器
        velvavioHelper.callbackRef = new WeakReference<>(this);
        executor = Executors.newSingleThreadExecutor();

        loginButton = findViewById(IdRes.btnVelvavioLogin);
        devicesButton = findViewById(IdRes.btnGetDevices);
        propButton = findViewById(IdRes.btnGetProp);
        setPropsButton = findViewById(IdRes.btnSetProps);
        Button doActionButton = findViewById(IdRes.btnDoAction);
        keyUpButton = findViewById(IdRes.btnKeyUp);
        keyDownButton = findViewById(IdRes.btnKeyDown);
        keyLeftButton = findViewById(IdRes.btnKeyLeft);
        keyRightButton = findViewById(IdRes.btnKeyRight);
        testOnlineButton = findViewById(IdRes.btnTestOnline);
        userNameInput = findViewById(IdRes.etUserName);
        passwordInput = findViewById(IdRes.etPassword);
        resultView = findViewById(IdRes.tvResult);

        // --- 检查登录状态并更新按钮 ---
        SharedPreferences prefs = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        String savedJson = prefs.getString("velvavio_auth_data", null);
        // When nothing is saved, parsing is skipped and authData stays null.
        JSONObject authData = savedJson != null ? JSON.parseObject(savedJson) : null;

        // VelvavioAuthClient saves its auth data here after a login; a saved serviceToken means
        // the account is logged in.
        if (authData != null && authData.containsKey("serviceToken")) {
            loginButton.setText("Already Logged In!");

            String userId = authData.getString("userId");
            String deviceId = authData.getString("deviceId");
            String securityToken = authData.getString("ssecurity");
            String serviceToken = authData.getString("serviceToken");

            // The four saved values are copied into a LoginSession, with ssecurity stored as
            // securityToken; a missing key becomes null.
            LoginSession sessionData = new LoginSession();
            sessionData.userId = userId;
            sessionData.deviceId = deviceId;
            sessionData.securityToken = securityToken;
            sessionData.serviceToken = serviceToken;
            this.loginSession = new CallbackAdapter(sessionData, 14);
        }

        // Selectors 0 to 4 choose each button's action. The four direction keys below share one
        // listener with selector 5 and are told apart by tags 1 to 4.
        loginButton.setOnClickListener(new VelvavioClickListener(this, 0));
        devicesButton.setOnClickListener(new VelvavioClickListener(this, 1));
        propButton.setOnClickListener(new VelvavioClickListener(this, 2));
        setPropsButton.setOnClickListener(new VelvavioClickListener(this, 3));
        testOnlineButton.setOnClickListener(new VelvavioClickListener(this, 4));

        // 定义方向键的 Tag
        keyUpButton.setTag(1);
        keyDownButton.setTag(2);
        keyLeftButton.setTag(3);
        keyRightButton.setTag(4);

        // 统一方向键监听器
        VelvavioClickListener directionKeyListener = new VelvavioClickListener(this, 5);

        // 统一绑定监听器
        keyUpButton.setOnClickListener(directionKeyListener);
        keyDownButton.setOnClickListener(directionKeyListener);
        keyLeftButton.setOnClickListener(directionKeyListener);
        keyRightButton.setOnClickListener(directionKeyListener);
    }

    /**
     * 登录成功回调。
     */
    @Override
    public final void onLoginSuccess() {
        // Success and failure both close the QR dialog, whether it is still showing or already
        // gone.
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        // 登录成功后，关闭弹出窗口
        dismissQrDialog();
    }

    /**
     * 登录失败回调。
     */
    @Override
    public final void onLoginFailed(int errorCode, String errorMessage) {
        Toast.makeText(this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
        // 登录失败后，关闭弹出窗口
        dismissQrDialog();
    }

    /**
     * 收到登录二维码回调。
     */
    @Override
    public final void showQrCode(String qrUrl) {
        // Any earlier dialog is closed first, so a repeated QR callback replaces the old dialog
        // instead of stacking a new one.
        dismissQrDialog();
        // 创建并显示二维码弹窗
        qrDialog = new Dialog(this);
        View dialogView = LayoutInflater.from(this).inflate(LayoutResources.dialog_qrcode, null);
        qrDialog.setContentView(dialogView);

        // 设置弹窗属性
        qrDialog.setCancelable(true);
        qrDialog.setCanceledOnTouchOutside(true);

        ImageView qrCodeImageView = dialogView.findViewById(IdRes.iv_dialog_qrcode);
        // If encoding fails, the dialog is dismissed without ever being shown, and qrDialog keeps
        // that unshown dialog until the next dismissQrDialog call.
        try {
            // 调用 QrCodeEncoder 生成二维码
            Bitmap qrBitmap = QrCodeEncoder.encodeQrCode(qrUrl);
            qrCodeImageView.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            Toast.makeText(this, "二维码生成失败", Toast.LENGTH_SHORT).show();
            qrDialog.dismiss();
            return;
        }

        // 设置弹窗的大小
        Window window = qrDialog.getWindow();
        if (window != null) {
            // The window attributes are set before show(), so the dialog opens centred and sized
            // to its content.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = android.view.Gravity.CENTER;
            window.setAttributes(params);
        }

        qrDialog.show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // 在Activity销毁时关闭二维码弹窗
        dismissQrDialog();
        // 关闭线程池
        if (executor != null && !executor.isShutdown()) {
            // shutdownNow interrupts a running task and drops queued ones instead of waiting for
            // them.
            executor.shutdownNow();
        }
        // 清理 Helper 的回调引用
        if (velvavioHelper != null) {
            // The empty reference makes callbackRef.get() return null from now on, so this
            // destroyed activity is no longer reached through it.
            velvavioHelper.callbackRef = new WeakReference<>(null);
        }
    }

    /**
     * Works whether or not a dialog exists or is showing, and always leaves qrDialog null.
     */
    public final void dismissQrDialog() {
        if (qrDialog != null && qrDialog.isShowing()) {
            qrDialog.dismiss();
        }
        qrDialog = null;
    }
}
