/*
 * Wraps the device list inside the response; list stays null when nothing fills it.
 */
package com.quadalor.xiaomi;

import java.io.Serializable;
import java.util.List;

// --- result 包裹 ---
class DeviceListResult implements Serializable {
  List<DeviceInfo> list; // 设备列表

  public DeviceListResult() {}
}
