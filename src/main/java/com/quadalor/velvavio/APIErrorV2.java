package com.quadalor.velvavio;

/**
 * Error returned by a Mi Home cloud API call; code -1 means the login is missing or expired.
 */
public class APIErrorV2 extends Exception {
    public final int code;

    public APIErrorV2(int code, String message) {
        super(message);
        this.code = code;
    }
}
