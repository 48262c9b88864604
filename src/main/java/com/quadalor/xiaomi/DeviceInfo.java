/*
 * Describes one device in the device list and is written to disk by Java serialization together
 * with its detail, so DeviceDetail must stay Serializable as well.
 */
package com.quadalor.xiaomi;

import java.io.Serializable;

// --- 单个设备信息 ---
public class DeviceInfo implements Serializable {
  String name;
  // 设备 model
  String model;
  String identifier;
  String sid;
  long updateTime;
  long createTime;
  DeviceDetail detail;
  int status;
  /**
   * The connection and support flags are the only fields with setters, so they can be changed
   * after the list is loaded.
   */
  boolean isConnected;
  boolean isSupported;

  public boolean getSupported() {
    return isSupported;
  }

  public void setSupported(boolean supported) {
    isSupported = supported;
  }

  public boolean getIsConnected() {
    return isConnected;
  }

  public void setIsConnected(boolean connected) {
    isConnected = connected;
  }

  public String getName() {
    return name;
  }

  public DeviceDetail getDeviceDetail() {
    return detail;
  }

  public String getModel() {
    return model;
  }
}
