/*
 * Loads remembered login credentials in two steps. Action 0 opens an encrypted preferences file
 * keyed by an Android Keystore alias, stores it in the dialog's prefs field, and then posts action
 * 1 to the UI thread. Action 1 fills the username and password fields from those prefs. A
 * permanently invalidated key is deleted and regenerated, and any other error triggers a retry
 * with the library's default master key. Action 1 depends on prefs being settled, which posting it
 * at the end of action 0 ensures.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.text.TextUtils;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import com.quadalor.remotecontrol.LoginDialog;
import app.tasks.DeferredUiAction;

public final class SecureCredentialsLoader implements Runnable {
    public final int action;
    public final LoginDialog loginDialog;

    public SecureCredentialsLoader(LoginDialog loginDialog, int action) {
        this.action = action;
        this.loginDialog = loginDialog;
    }

    @Override
    public final void run() {
        LoginDialog loginDialog = this.loginDialog;
        switch (this.action) {
            case 0:
                KeyStore keyStore = null;
                try {
                    keyStore = KeyStore.getInstance("AndroidKeyStore");
                    // load(null) prepares the keystore for use. The key is generated only when the
                    // alias is missing, so an existing key keeps decrypting values stored earlier.
                    keyStore.load(null);
                    if (!keyStore.containsAlias("secure_login_key")) {
                        LoginDialog.generateSecureLoginKey();
                    }
                    Context context = loginDialog.getContext();
                    // AES256_SIV encrypts preference names deterministically so they can still be
                    // looked up, and AES256_GCM encrypts the values.
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme prefKeyEncryptionScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
                    EncryptedSharedPreferences.PrefValueEncryptionScheme prefValueEncryptionScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;
                    SharedPreferences sharedPreferences = EncryptedSharedPreferences.create("secure_login_credentials", "secure_login_key", context, prefKeyEncryptionScheme, prefValueEncryptionScheme);
                    loginDialog.prefs = sharedPreferences;
                } catch (GeneralSecurityException | IOException e) {
                    // Only an exception whose cause is KeyPermanentlyInvalidatedException takes
                    // the recovery path. The exception's own type is not checked.
                    if (e.getCause() instanceof KeyPermanentlyInvalidatedException) {
                        // Recreate the invalidated key and drop the stored credentials
                        try {
                            KeyStore keyStore2 = KeyStore.getInstance("AndroidKeyStore");
                            keyStore2.load(null);
                            keyStore2.deleteEntry("secure_login_key");
                            LoginDialog.generateSecureLoginKey();
                            // The exception came before prefs was assigned in this run, so entries
                            // are removed only through a store opened earlier, if any.
                            SharedPreferences sharedPreferences2 = loginDialog.prefs;
                            if (sharedPreferences2 != null) {
                                sharedPreferences2.edit().remove("username").remove("password").apply();
                            }
                        } catch (Exception e2) {
                            // ignore
                        }
                    } else {
                        // For other errors the user is told, then storage is retried with a
                        // different key alias. If that also fails, prefs stays null and no
                        // credentials are loaded.
                        // This runs on a background thread, so the toast is shown from the UI thread.
                        loginDialog.activity.runOnUiThread(new DeferredUiAction(12, loginDialog.activity, "安全存储初始化失败"));
                        loginDialog.prefs = null;
                        try {
                            // getOrCreate returns the alias of a default AES256-GCM master key and
                            // creates that key if it does not exist.
                            String fallbackKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                            Context context = loginDialog.getContext();
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme prefKeyEncryptionScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
                            EncryptedSharedPreferences.PrefValueEncryptionScheme prefValueEncryptionScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;
                            SharedPreferences sharedPreferences3 = EncryptedSharedPreferences.create("secure_login_credentials", fallbackKeyAlias, context, prefKeyEncryptionScheme, prefValueEncryptionScheme);
                            loginDialog.prefs = sharedPreferences3;
                        } catch (Exception fallbackException) {
                            Log.e("Security", "安全存储不可用", fallbackException);
                            loginDialog.prefs = null;
                        }
                    }
                }
                // Action 1 is posted after every path, so the form is filled, or left blank, once
                // prefs is final.
                SecureCredentialsLoader uiTask = new SecureCredentialsLoader(loginDialog, 1);
                loginDialog.activity.runOnUiThread(uiTask);
                return;
            default:
                // With prefs null, nothing is filled and the form stays blank.
                if (loginDialog.prefs != null) {
                    String username = loginDialog.prefs.getString("username", "");
                    String password = loginDialog.prefs.getString("password", "");
                    if (!TextUtils.isEmpty(username)) {
                        loginDialog.usernameInput.setText(username);
                        // A saved username ticks the remember box. A saved password on its own
                        // fills the field but leaves the box unticked.
                        loginDialog.rememberCheckBox.setChecked(true);
                    }
                    if (!TextUtils.isEmpty(password)) {
                        loginDialog.passwordInput.setText(password);
                    }
                }
                return;
        }
    }
}
