package app.auth;

import android.app.Activity;

import app.tasks.DispatchTask;
import app.tasks.SwitchRunnable;

import com.quadalor.BandManager.api.VerifyOrderResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Verify-order callback of the two order screens. Retrofit calls it on ApiClient's pool, so the
 * result is moved to the UI thread: kind 8 (BiliOrderVerifyActivity) to DispatchTask 9 or
 * SwitchRunnable 22, kind 9 (DouyinCodeVerifyActivity) to DispatchTask 10 or SwitchRunnable 25.
 */
public final class LogFileSearchResult implements Callback<VerifyOrderResponse> {
    public final Activity activity;
    public final String number;
    public final int kind;

    public LogFileSearchResult(Activity activity, String number, int kind) {
        this.activity = activity;
        this.number = number;
        this.kind = kind;
    }

    @Override
    public void onResponse(Call<VerifyOrderResponse> call, Response<VerifyOrderResponse> response) {
        activity.runOnUiThread(new DispatchTask(this, response, number, kind == 8 ? 9 : 10));
    }

    @Override
    public void onFailure(Call<VerifyOrderResponse> call, Throwable t) {
        activity.runOnUiThread(new SwitchRunnable(this, kind == 8 ? 22 : 25));
    }
}
