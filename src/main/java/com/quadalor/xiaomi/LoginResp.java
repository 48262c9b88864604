package com.quadalor.xiaomi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class LoginResp implements Serializable {

  @SerializedName("_sign")
  String _sign;

  public LoginResp() {}
}
