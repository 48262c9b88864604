/*
 * Declares the Retrofit calls for Mi account login and for the encrypted device-list request. Each
 * call returns the raw response body for the caller to parse, and the base URL comes from
 * whichever Retrofit instance builds it.
 */
package com.quadalor.xiaomi;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

// --- Retrofit API 接口 ---
public interface MiService {

  @POST("pass/serviceLoginAuth2")
  @FormUrlEncoded
  Call<ResponseBody> serviceLoginAuth2(@Header("User-Agent") String userAgent, @FieldMap Map<String, String> fields);

  /**
   * The Cookie header carries the session, and the form fields are sent exactly as the caller
   * prepared them.
   */
  @FormUrlEncoded
  @POST("app/v1/source/get_source_list")
  Call<ResponseBody> getDeviceListEncrypted(@Header("Cookie") String cookieHeader, @Header("User-Agent") String userAgent, @FieldMap Map<String, String> encryptedFields);


  /**
   * Fixes sid to miothealth in the path; the overload below takes sid as a query parameter
   * instead.
   */
  @GET("pass/serviceLogin?sid=miothealth&_json=true")
  Call<ResponseBody> serviceLogin(@Header("User-Agent") String userAgent);

  @GET("pass/serviceLogin?_json=true")
  Call<ResponseBody> serviceLogin(@Query("sid") String sid, @Header("User-Agent") String userAgent);
}
