/*
 * Top-level device-list reply: a status code, a message and the result wrapper that holds the
 * devices.
 */
package com.quadalor.xiaomi;

import java.io.Serializable;

// --- 顶层响应 ---
class DeviceListResp implements Serializable {
  int code;
  String message;
  DeviceListResult result;

  public DeviceListResp() {}
}
