/*
 * Shows the stored order-verification state for this device. onCreate reads the status,
 * first-verify value, order number and platform from PrefsHelper, gets a device ID, and, for any
 * status other than 0, fills a success panel whose wording depends on the platform. Two underlined
 * "复制" labels and the back, dismiss and verify buttons are all wired to BiliOrderClickListener
 * with codes 0–4. timeoutTask and verifyCall are assigned elsewhere and released in onDestroy.
 * showVerifyStatus switches the panel between its success and failure layouts.
 */
package com.quadalor.remotecontrol;

import app.tasks.SwitchRunnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson2.DeviceIdUtil;

import com.quadalor.common.PrefsHelper;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import retrofit2.Call;

import app.ui.BiliOrderClickListener;
import app.ui.ColorRes;
import app.ui.IdRes;
import app.ui.LayoutResources;

public class BiliOrderVerifyActivity extends AppCompatActivity {
	/**
	 * Read from PrefsHelper in onCreate. 0 hides the status panel, and any other value shows it as
	 * verified.
	 */
	public int status = 0;
	public String orderNumber;
	public String deviceId;
	public String sourceCode;
	/**
	 * Bound to the main looper, so posted tasks run on the UI thread. It is set to null in
	 * onDestroy, so later users must check for null.
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Removed from mainHandler in onDestroy so it cannot fire after the screen is gone.
	 */
	public SwitchRunnable timeoutTask;
	public int retryCount = 0;
	/**
	 * Cancelled in onDestroy if it is still set.
	 */
	public Call verifyCall;

	public LinearLayout statusContainer;
	public ConstraintLayout deviceIdContainer;
	public ConstraintLayout orderNumberContainer;
	public TextView statusText;
	public TextView messageText;
	public TextView deviceIdText;
	public TextView deviceIdCopyButton;
	public TextView orderNumberLabel;
	public TextView orderNumberText;
	public TextView orderNumberCopyButton;
	public ProgressBar progressBar;
	public EditText orderNumberInput;

	public Button verifyButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activity_bili_order_verify);

		statusContainer = findViewById(IdRes.order_verify_status_container);
		deviceIdContainer = findViewById(IdRes.cl_device_id_container);
		orderNumberContainer = findViewById(IdRes.cl_order_num_container);
		statusText = findViewById(IdRes.tv_order_verify_status);
		messageText = findViewById(IdRes.tv_order_verify_message);
		deviceIdText = findViewById(IdRes.tv_device_id);
		deviceIdCopyButton = findViewById(IdRes.tv_device_id_copy);
		orderNumberLabel = findViewById(IdRes.tv_order_number_label);
		orderNumberText = findViewById(IdRes.tv_order_number);
		orderNumberCopyButton = findViewById(IdRes.tv_order_number_copy);
		progressBar = findViewById(IdRes.pb_order_verify);
		orderNumberInput = findViewById(IdRes.et_order_number);
		// All stored values are read before the status branch, which uses them to fill the panel
		// text.
		status = PrefsHelper.getVerifyStatus(this);
		sourceCode = PrefsHelper.getFirstVerifyTime(this);
		orderNumber = PrefsHelper.getOrderNumber(this);
		String platform = PrefsHelper.getPlatform(this);
		deviceId = DeviceIdUtil.getDeviceId(BiliOrderVerifyActivity.this);
		if(status == 0) {
			statusContainer.setVisibility(View.GONE);
		} else {
			showVerifyStatus(true);
			OrderPlatform defaultPlatform = OrderPlatform.BILIBILI;
			// Only "DY" gets the card-voucher wording; every other value, including an empty
			// string or none, gets order wording.
			if("DY".equals(platform)) {
				statusText.setText("此设备已通过卡券核验");
				orderNumberLabel.setText("卡券号：");
			} else {
				statusText.setText("此设备已通过订单验证");
				orderNumberLabel.setText("订单编号：");
			}
			deviceIdText.setText(deviceId);
			orderNumberText.setText(orderNumber);
		}
		SpannableString spannableString = new SpannableString("复制");
		UnderlineSpan underlineSpan = new UnderlineSpan();
		// The span covers both characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
		// edge from being underlined.
		spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		deviceIdCopyButton.setText(spannableString);
		deviceIdCopyButton.setOnClickListener(new BiliOrderClickListener(this, 3));
		// The same spannable instance serves as the text of both copy buttons.
		orderNumberCopyButton.setText(spannableString);
		// Copy codes 3 (device ID) and 4 (order number) are dispatched by BiliOrderClickListener.
		orderNumberCopyButton.setOnClickListener(new BiliOrderClickListener(this, 4));

		ImageView backButton = findViewById(IdRes.iv_backward);
		// Back, dismiss and verify use codes 0, 1 and 2 of the same listener.
		backButton.setOnClickListener(new BiliOrderClickListener(this, 0));

		Button dismissButton = findViewById(IdRes.btn_dismiss);
		dismissButton.setOnClickListener(new BiliOrderClickListener(this, 1));

		verifyButton = findViewById(IdRes.btn_order_verify);
		verifyButton.setOnClickListener(new BiliOrderClickListener(this, 2));
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// timeoutTask is only removed through a live handler, and dropping the handler afterwards
		// makes later post attempts see null.
		if (mainHandler != null) {
			if (timeoutTask != null) {
				mainHandler.removeCallbacks(timeoutTask);
			}
			mainHandler = null;
		}
		if (verifyCall != null) {
			// Cancelling stops an in-flight verification request from continuing after the
			// activity is destroyed.
			verifyCall.cancel();
		}
	}

	/**
	 * true shows the success layout with the device-ID and number rows. false hides those rows,
	 * shows messageText, and uses the failure background color.
	 */
	public final void showVerifyStatus(boolean isNormal) {
		statusContainer.setVisibility(View.VISIBLE);

		if(isNormal) {
			messageText.setVisibility(View.GONE);
			deviceIdContainer.setVisibility(View.VISIBLE);
			orderNumberContainer.setVisibility(View.VISIBLE);
			statusContainer.setBackgroundColor(ContextCompat.getColor(this, ColorRes.status_bar_success));
		} else {
			messageText.setVisibility(View.VISIBLE);
			deviceIdContainer.setVisibility(View.GONE);
			orderNumberContainer.setVisibility(View.GONE);
			statusContainer.setBackgroundColor(ContextCompat.getColor(this, ColorRes.status_bar_failure));
		}
	}
}
