/*
 * Shows the stored voucher-code verification state in the same way as the order screen. onCreate
 * loads status, number, platform and device ID, and for a nonzero status fills the success panel
 * with device ID and stored number. The copy, back and dismiss buttons are wired to
 * DouyinCodeClickListener with codes 0–3, while the verify button goes to ActionClickListener with
 * code 6. onDestroy removes the pending timeout task and cancels verifyCall. showVerifyStatus
 * switches between the success and failure layouts.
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

import app.ui.DouyinCodeClickListener;
import app.ui.ColorRes;
import app.ui.IdRes;
import app.ui.LayoutResources;
import app.ui.shared.ActionClickListener;

/**
 * Field roles match the order screen, but the number row is held in codeContainer, codeText and
 * codeCopyButton.
 */
public class DouyinCodeVerifyActivity extends AppCompatActivity {
	public int status = 0;
	public String orderNumber;
	public String deviceId;
	public String sourceCode;
	/**
	 * Runs posted work on the UI thread. It is set to null in onDestroy, so any later use must
	 * check for null.
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	public SwitchRunnable timeoutTask;
	public int retryCount = 0;
	public Call verifyCall;

	public LinearLayout statusContainer;
	public ConstraintLayout deviceIdContainer;
	public ConstraintLayout codeContainer;
	public TextView statusText;
	public TextView messageText;
	public TextView deviceIdText;
	public TextView deviceIdCopyButton;
	public TextView orderNumberLabel;
	public TextView codeText;
	public TextView codeCopyButton;
	public ProgressBar progressBar;
	public EditText codeInput;

	public Button verifyButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activity_douyin_code_verify);

		statusContainer = findViewById(IdRes.order_verify_status_container);
		deviceIdContainer = findViewById(IdRes.cl_device_id_container);
		// The layout reuses the order-screen view IDs for the code row.
		codeContainer = findViewById(IdRes.cl_order_num_container);
		statusText = findViewById(IdRes.tv_order_verify_status);
		messageText = findViewById(IdRes.tv_order_verify_message);
		deviceIdText = findViewById(IdRes.tv_device_id);
		deviceIdCopyButton = findViewById(IdRes.tv_device_id_copy);
		orderNumberLabel = findViewById(IdRes.tv_order_number_label);
		codeText = findViewById(IdRes.tv_order_number);
		codeCopyButton = findViewById(IdRes.tv_order_number_copy);
		progressBar = findViewById(IdRes.pb_order_verify);
		codeInput = findViewById(IdRes.et_order_number);
		status = PrefsHelper.getVerifyStatus(this);
		sourceCode = PrefsHelper.getFirstVerifyTime(this);
		orderNumber = PrefsHelper.getOrderNumber(this);
		String platform = PrefsHelper.getPlatform(this);
		deviceId = DeviceIdUtil.getDeviceId(DouyinCodeVerifyActivity.this);
		// A status of 0 hides the panel; any other value shows it as verified.
		if(status == 0) {
			statusContainer.setVisibility(View.GONE);
		} else {
			showVerifyStatus(true);
			OrderPlatform defaultPlatform = OrderPlatform.BILIBILI;
			// "DY" selects voucher wording.
			if("DY".equals(platform)) {
				statusText.setText("此设备已通过卡券核验");
				orderNumberLabel.setText("卡券号：");
			} else {
				statusText.setText("此设备已通过订单验证");
				orderNumberLabel.setText("订单编号：");
			}
			deviceIdText.setText(deviceId);
			codeText.setText(orderNumber);
		}
		SpannableString spannableString = new SpannableString("复制");
		UnderlineSpan underlineSpan = new UnderlineSpan();
		// The whole two-character label is underlined, and the one spannable is shared by both
		// copy buttons.
		spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		deviceIdCopyButton.setText(spannableString);
		deviceIdCopyButton.setOnClickListener(new DouyinCodeClickListener(this, 2));
		codeCopyButton.setText(spannableString);
		// Copy codes are 2 (device ID) and 3 (code). They are numbered differently from the order
		// screen's 3 and 4.
		codeCopyButton.setOnClickListener(new DouyinCodeClickListener(this, 3));

		ImageView backButton = findViewById(IdRes.iv_backward);
		backButton.setOnClickListener(new DouyinCodeClickListener(this, 0));

		Button dismissButton = findViewById(IdRes.btn_dismiss);
		dismissButton.setOnClickListener(new DouyinCodeClickListener(this, 1));

		verifyButton = findViewById(IdRes.btn_order_verify);
		// Verification is dispatched through ActionClickListener with code 6, not this screen's
		// DouyinCodeClickListener.
		verifyButton.setOnClickListener(new ActionClickListener(this, 6));
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Removes the pending timeout before releasing the handler, so the task cannot run after
		// destruction.
		if (mainHandler != null) {
			if (timeoutTask != null) {
				mainHandler.removeCallbacks(timeoutTask);
			}
			mainHandler = null;
		}
		if (verifyCall != null) {
			// Cancels an in-flight verification request so it does not keep running for a
			// destroyed screen.
			verifyCall.cancel();
		}
	}

	/**
	 * true shows the ID and code rows on the success color. false hides them and shows messageText
	 * on the failure color.
	 */
	public final void showVerifyStatus(boolean isNormal) {
		statusContainer.setVisibility(View.VISIBLE);

		if(isNormal) {
			messageText.setVisibility(View.GONE);
			deviceIdContainer.setVisibility(View.VISIBLE);
			codeContainer.setVisibility(View.VISIBLE);
			statusContainer.setBackgroundColor(ContextCompat.getColor(this, ColorRes.status_bar_success));
		} else {
			messageText.setVisibility(View.VISIBLE);
			deviceIdContainer.setVisibility(View.GONE);
			codeContainer.setVisibility(View.GONE);
			statusContainer.setBackgroundColor(ContextCompat.getColor(this, ColorRes.status_bar_failure));
		}
	}
}
