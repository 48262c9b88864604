package com.quadalor.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.quadalor.xiaomi.DeviceInfo;
import com.quadalor.xiaomi.DeviceListStorage;
import com.quadalor.xiaomi.MiLoginManager;
import com.quadalor.xiaomi.MiTwoFactorAuthDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubs.miaccount.MiAccountStandIn;

/**
 * Drives the login dialog against MiAccountStandIn over TLS on the JDK providers.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginDialogTest {
    private MiAccountStandIn account;
    private BandAppNewActivity activity;

    @Before
    public void setUp() throws Exception {
        // Robolectric has no Android keystore: a plain in-memory one stands in for it (see below).
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new FakeAndroidKeyStore());
        // Login succeeds only with this username and password. The account holds one band.
        account = new MiAccountStandIn(443, serverSsl(), "tester@example.com", "secret",
                "Xiaomi Smart Band 9 1A2B", "xiaomi.watch.n66", "AA:BB:CC:DD:EE:01", "band-auth-token");
        // Built after the provider is in place, so keys made during setup use it.
        activity = Robolectric.buildActivity(BandAppNewActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        account.stop();
        // The provider is process-wide and is removed here. FakeAndroidKeyStore.KEYS is static and
        // not cleared, so keys from earlier tests remain.
        Security.removeProvider("AndroidKeyStore");
    }

    @Test
    public void loginSavesAndShowsTheBandAndRemembersTheCredentials() throws Exception {
        LoginDialog dialog = login("tester@example.com", "secret", true);
        waitFor(() -> !dialog.isShowing());
        List<DeviceInfo> saved = DeviceListStorage.loadDeviceList(activity);
        // The saved device carries the band's MAC from the account.
        assertEquals("AA:BB:CC:DD:EE:01", saved.get(0).getDeviceDetail().getMac());
        assertEquals(1, activity.deviceAdapter.getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_devices).getVisibility());
        LoginDialog again = openDialog();
        // The remembered password fills in after the dialog opens, so the test waits for it.
        waitFor(() -> again.passwordInput.getText().length() > 0);
        assertEquals("tester@example.com", again.usernameInput.getText().toString());
        assertEquals("secret", again.passwordInput.getText().toString());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreTold() throws Exception {
        LoginDialog dialog = login("", "", false);
        // Empty fields are reported at once, without waiting for any request.
        assertEquals("请输入账号和密码", dialog.statusText.getText().toString());
        assertEquals(View.VISIBLE, dialog.statusContainer.getVisibility());
        dialog.usernameInput.setText("tester@example.com");
        dialog.passwordInput.setText("wrong");
        dialog.findViewById(R.id.btn_login_confirm).performClick();
        waitFor(() -> dialog.statusText.getText().toString().contains("用户名或密码错误"));
        // A wrong password keeps the dialog open and saves no device.
        assertTrue(dialog.isShowing());
        assertTrue(DeviceListStorage.loadDeviceList(activity).isEmpty());
    }

    @Test
    public void twoFactorStepCompletesTheLogin() throws Exception {
        // With a code set, the account asks for a second factor before finishing the login.
        account.twoFactorCode = "246810";
        LoginDialog dialog = login("tester@example.com", "secret", false);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MiTwoFactorAuthDialog);
        MiTwoFactorAuthDialog check = (MiTwoFactorAuthDialog) ShadowDialog.getLatestDialog();
        WebView page = check.findViewById(R.id.wv_two_factor);
        String url = shadowOf(page).getLastLoadedUrl();
        // The user enters the code on the check page; the browser keeps the cookies it sets.
        HttpsURLConnection form = (HttpsURLConnection) new URL("https://account.xiaomi.com/identity/authVerify").openConnection();
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            // Takes everything after "ticket=" (7 characters), so the ticket must be the URL's
            // last parameter.
            out.write(("ticket=" + url.substring(url.indexOf("ticket=") + 7) + "&code=246810").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, form.getResponseCode());
        for (Map.Entry<String, List<String>> header : form.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    // Keeps only the name=value part before the first ';'. Cookies go under the
                    // URL the login manager reads from.
                    CookieManager.getInstance().setCookie(MiLoginManager.ACCOUNT_XIAOMI_COM_URL, cookie.split(";")[0]);
                }
            }
        }
        // Robolectric's WebView loads no page, so the finished callback is fired by hand to let
        // the dialog continue.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        waitFor(() -> !dialog.isShowing());
        assertEquals(1, activity.deviceAdapter.getItemCount());
        // The device list is fetched only after the second factor.
        assertTrue(account.calls.contains("/app/v1/source/get_source_list"));
    }

    private LoginDialog openDialog() {
        activity.findViewById(R.id.btn_login_account).performClick();
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    private LoginDialog login(String user, String password, boolean remember) throws Exception {
        LoginDialog dialog = openDialog();
        // Fields are filled only after the dialog has set prefs.
        waitFor(() -> dialog.prefs != null);
        dialog.usernameInput.setText(user);
        dialog.passwordInput.setText(password);
        dialog.rememberCheckBox.setChecked(remember);
        dialog.findViewById(R.id.btn_login_confirm).performClick();
        return dialog;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before each check, so a condition already met returns at once. Fails with
            // "timed out" after 20 s.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The stand-ins' server key (src/test/resources/stubs.p12, which the test JVM trusts). */
    static SSLContext serverSsl() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // A relative path, so tests must run with the module as working directory.
        try (InputStream in = new FileInputStream("src/test/resources/stubs.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        return ssl;
    }

    /**
     * Robolectric has no "AndroidKeyStore": this provider keeps AES keys in memory under their
     * KeyGenParameterSpec alias, and the JDK's own AES/GCM uses them.
     */
    public static final class FakeAndroidKeyStore extends Provider {
        /**
         * Shared by every Store and Generator instance. Concurrent because keys may be made and
         * read off the main thread.
         */
        static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

        public FakeAndroidKeyStore() {
            super("AndroidKeyStore", "1.0", "in-memory key store for tests");
            // Only a key store and an AES key generator are offered, so ciphers come from the
            // other installed providers.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static final class Generator extends KeyGeneratorSpi {
            private String alias;
            /**
             * Used when the generator is initialised without a spec.
             */
            private int size = 256;

            @Override
            protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
                // Any spec other than KeyGenParameterSpec throws ClassCastException.
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
                size = ((KeyGenParameterSpec) params).getKeySize();
            }

            @Override
            protected void engineInit(SecureRandom random) {
            }

            @Override
            protected void engineInit(int keySize, SecureRandom random) {
                // The alias is left as is. If no spec ever set it, generating throws
                // NullPointerException, since ConcurrentHashMap rejects null keys.
                size = keySize;
            }

            @Override
            protected SecretKey engineGenerateKey() {
                // size is in bits: 256 gives 32 bytes.
                byte[] bytes = new byte[size / 8];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                // Replaces any key already stored under the alias.
                KEYS.put(alias, key);
                return key;
            }
        }

        public static final class Store extends KeyStoreSpi {
            @Override
            public Key engineGetKey(String alias, char[] password) {
                // The password is ignored, and an unknown alias gives null.
                return KEYS.get(alias);
            }

            @Override
            public Certificate[] engineGetCertificateChain(String alias) {
                // Keys are kept without certificates or creation dates.
                return null;
            }

            @Override
            public Certificate engineGetCertificate(String alias) {
                return null;
            }

            @Override
            public Date engineGetCreationDate(String alias) {
                return null;
            }

            @Override
            public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
                KEYS.put(alias, key);
            }

            @Override
            public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
                // Only Key objects can be stored, not encoded bytes or certificates.
                throw new UnsupportedOperationException();
            }

            @Override
            public void engineSetCertificateEntry(String alias, Certificate cert) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void engineDeleteEntry(String alias) {
                KEYS.remove(alias);
            }

            @Override
            public Enumeration<String> engineAliases() {
                return Collections.enumeration(KEYS.keySet());
            }

            @Override
            public boolean engineContainsAlias(String alias) {
                return KEYS.containsKey(alias);
            }

            @Override
            public int engineSize() {
                return KEYS.size();
            }

            @Override
            public boolean engineIsKeyEntry(String alias) {
                return KEYS.containsKey(alias);
            }

            @Override
            public boolean engineIsCertificateEntry(String alias) {
                return false;
            }

            @Override
            public String engineGetCertificateAlias(Certificate cert) {
                return null;
            }

            @Override
            public void engineStore(OutputStream stream, char[] password) {
            }

            @Override
            public void engineLoad(InputStream stream, char[] password) {
            }
        }
    }
}
