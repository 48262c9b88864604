/*
 * Plain data holder for an authentication response; Gson fills it by field name, and the annotated
 * fields keep their JSON keys even if the Java names change.
 */
package com.quadalor.xiaomi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class AuthResp implements Serializable {
  int code;

  // 业务结果
  String serviceToken;
  String psecurity;
  String ssecurity;
  String result;
  String description;
  String cUserId;
  String notificationUrl;
  // 关键字段
  @SerializedName("passToken")
  String passToken;
  @SerializedName("userId")
  long userId;
  @SerializedName("securityStatus")
  long securityStatus;

  String qs;
  long pwd;
  String location;
  long nonce;
  long child;

  String desc;

  public AuthResp() {}
}
