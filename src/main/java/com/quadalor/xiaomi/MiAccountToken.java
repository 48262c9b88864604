/*
 * Stored Mi account credentials with two checks: whether a new session can be requested and
 * whether the current one can be used as it is.
 */
package com.quadalor.xiaomi;

import java.io.Serializable;

public class MiAccountToken implements Serializable {
  public String username;
  public String passToken;
  public String serviceToken;
  public String userId;
  public String ssecurity;
  public String psecurity;
  public String cUserId;
  public String deviceId;
  public long savedAt;

  /**
   * Needs passToken, userId and deviceId all non-empty; serviceToken and ssecurity may be missing.
   */
  public boolean canRefresh() {
    return passToken != null && !passToken.isEmpty() &&
        userId != null && !userId.isEmpty() &&
        deviceId != null && !deviceId.isEmpty();
  }

  /**
   * Unlike canRefresh, passToken is not required here.
   */
  public boolean isUsable() {
    return userId != null && !userId.isEmpty() &&
        deviceId != null && !deviceId.isEmpty() &&
        ssecurity != null && !ssecurity.isEmpty() &&
        serviceToken != null && !serviceToken.isEmpty();
  }
}
