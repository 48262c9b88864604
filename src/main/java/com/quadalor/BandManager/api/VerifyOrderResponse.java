package com.quadalor.BandManager.api;

/**
 * Body of POST /api/order/verify-v2/, mapped by Gson: status "verified" means the order or voucher
 * is bound to this device; message says why it was not.
 */
public class VerifyOrderResponse {
    /**
     * Filled by Gson through reflection; a field absent from the body stays null.
     */
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
