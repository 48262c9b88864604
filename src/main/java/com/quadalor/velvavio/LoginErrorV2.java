package com.quadalor.velvavio;

/**
 * Failure of the Xiaomi account QR login or token refresh.
 */
public class LoginErrorV2 extends Exception {
    public LoginErrorV2(String message) {
        super(message);
    }
}
