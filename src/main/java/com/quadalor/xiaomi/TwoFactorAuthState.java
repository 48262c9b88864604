package com.quadalor.xiaomi;

import java.io.Serializable;

/**
 * What a password login needs to resume after the account's security check. It holds the plain
 * password, so it is kept in memory only.
 */
public class TwoFactorAuthState implements Serializable {
  public String notificationUrl;
  public String ssecurity;
  public String cUserId;
  public String location;
  public String passToken;
  public String psecurity;
  public long nonce;
  public long userId;
  public String deviceId;
  public String username;
  public String password;
}
