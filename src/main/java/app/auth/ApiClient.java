/*
 * Builds Retrofit clients for the remote service and starts its calls. Each builder makes a fresh
 * OkHttpClient with timeouts in seconds and an AssetStore interceptor. Each also routes callbacks
 * to the shared four-thread executor, which the callback classes reuse for their follow-up work.
 * fetchBandVersions hands its raw reply to JsonResponseCallback. verifyOrder adds a Gson converter
 * so the reply maps to VerifyOrderResponse.
 */
package app.auth;

import android.content.Context;

import com.alibaba.fastjson2.DeviceIdUtil;
import com.quadalor.BandManager.api.RemoteControlService;
import com.quadalor.BandManager.api.VerifyOrderResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.listeners.IntTaskListener;

public abstract class ApiClient {
   /**
    * Retrofit callbacks run on these pool threads, not on Android's main thread, so a caller must
    * switch threads before it touches views.
    */
   public static final ExecutorService executor = Executors.newFixedThreadPool(4);

   /**
    * No converter factory is added, so the calls of this service can only use Retrofit's built-in
    * body types such as ResponseBody.
    */
   public static RemoteControlService createService(int connectTimeout, int readTimeout) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      TimeUnit unit = TimeUnit.SECONDS;
      OkHttpClient client = builder.connectTimeout(connectTimeout, unit).readTimeout(readTimeout, unit).addInterceptor(new AssetStore()).build();
      return new Retrofit.Builder().baseUrl("https://service.example/").client(client).callbackExecutor(executor).build()
            .create(RemoteControlService.class);
   }

   public static void fetchBandVersions(JsonCallback callback) {
      Call versionsCall = createService(15, 30).getAllBandVersions();
      IntTaskListener parser = new IntTaskListener(3);
      versionsCall.enqueue(new JsonResponseCallback(callback, parser));
   }

   /**
    * The flag is sent as the string true or false. The enqueued call is returned so the caller can
    * cancel it.
    */
   public static Call verifyOrder(Context context, String orderId, boolean flag, String extra, Callback callback) {
      String deviceId = DeviceIdUtil.getDeviceId(context);
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      TimeUnit unit = TimeUnit.SECONDS;
      OkHttpClient client = builder.connectTimeout(15, unit).readTimeout(30, unit).addInterceptor(new AssetStore()).build();
      RemoteControlService service = new Retrofit.Builder().baseUrl("https://service.example/").client(client)
            .callbackExecutor(executor).addConverterFactory(GsonConverterFactory.create()).build()
            .create(RemoteControlService.class);
      String flagValue;
      if (flag) {
         flagValue = "true";
      } else {
         flagValue = "false";
      }

      Call<VerifyOrderResponse> call = service.verifyOrderV2(deviceId, orderId, flagValue, extra);
      call.enqueue(callback);
      return call;
   }
}
