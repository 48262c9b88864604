/*
 * Serializable per-device detail that exposes only its MAC address and token; its other fields are
 * package-private.
 */
package com.quadalor.xiaomi;

import java.io.Serializable;

public class DeviceDetail implements Serializable {
  String token;
  String mac;
  String sn;
  String fw_ver;
  String beaconkey;

  public String getMac() {
    return mac;
  }

  public String getToken() {
    return token;
  }
}
