/*
 * Retrofit interface to the app's backend: form-encoded POSTs that verify an order for a device,
 * GETs for the newest app version and all band versions, and streamed downloads of band and app
 * packages. Each method only builds a Call, which the caller must execute or enqueue.
 */
package com.quadalor.BandManager.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface RemoteControlService {

    @FormUrlEncoded
    @POST("/api/order/verify-v2/")
    Call<VerifyOrderResponse> verifyOrderV2(
            @Field("device_id") String deviceId,
            @Field("order_number") String orderNumber,
            @Field("temp") String ignored,
            @Field("platform") String platform
    );

    @FormUrlEncoded
    @POST("/api/order/verify/")
    Call<VerifyOrderResponse> verifyOrder(
            @Field("device_id") String deviceId,
            @Field("order_number") String orderNumber
    );

    @GET("/api/app/versions/latest/")
    Call<ResponseBody> getLatestAppVersion();

    @GET("/api/band/all_versions/")
    Call<ResponseBody> getAllBandVersions();

    @GET("/api/band/download/{model}/{version}/")
    @Streaming
    Call<ResponseBody> downloadBandApp(
            @Path("model") String model,
            @Path("version") String version
    );

    @GET("/api/app/download/{version}/")
    @Streaming
    Call<ResponseBody> downloadApp(@Path("version") String version);
}
