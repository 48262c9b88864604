package app.velvavio.auth;

/**
 * Screen that runs the QR login: VelvavioAuthClient posts these on the main thread.
 */
public interface QrLoginCallback {
    /** The login URL to show as a QR code for the Mi Home app to scan. */
    void showQrCode(String url);

    void onLoginSuccess();

    void onLoginFailed(int code, String message);
}
