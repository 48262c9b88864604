/*
 * Signs a user into an account service over HTTP and then fetches the user's health devices
 * through a signed, RC4-encrypted API call; it can also refresh the session later from a saved
 * token. A single OkHttp client is backed by one CookieManager. Login steps seed device and SDK
 * cookies into it, the server adds session cookies, and the serviceToken is read back from it
 * after the login redirect is followed. Password login first calls serviceLogin to get a _sign,
 * then posts the password digest with it to serviceLoginAuth2, and ends either in a
 * TwoFactorAuthState handoff or in serviceToken and device retrieval. Two-factor completion and
 * token sync rerun parts of this flow from injected or saved credentials, and report through
 * callbacks, while refreshToken returns its token or null.
 */
package com.quadalor.xiaomi;

import app.callbacks.DialogCallback;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MiLoginManager {
    private static final String TAG = "MiLoginManager";

    /**
     * Used as the host in the login form's callback field, and as the URI under which
     * fetchServiceToken looks up the serviceToken cookie.
     */
    public static final String MI_STS_HEALTH_URL = "https://sts-hlth.io.mi.com";
    public static final String MI_HEALTH_URL = "https://hlth.io.mi.com/";
    public static final String ACCOUNT_XIAOMI_COM_URL = "https://account.xiaomi.com";
    public static final String XIAOMI_COM_URL = "https://xiaomi.com";
    public static final String MI_COM_URL = "https://mi.com";

    private final OkHttpClient client;
    private String currentDeviceId;
    /**
     * Every request of client reads and writes this one store, so cookies from logins, injected
     * two-factor headers and refreshes build up across calls on the same manager.
     */
    private final CookieManager cookieManager = new CookieManager();

    public MiLoginManager() {
        // ACCEPT_ALL keeps cookies set by any host along a redirect chain, including the
        // serviceToken set while following location; the default policy rejects cookies whose
        // domain does not match the server that sent them.
        this.cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

        // Bodies carry the password hash and session tokens, so only request lines are logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Both the Retrofit services and fetchServiceToken use this client, so they all send and
        // receive through the same cookie jar.
        this.client = new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(this.cookieManager))
                .addInterceptor(loggingInterceptor)
                .build();
    }

    private String extractCookieValue(String cookieHeader, String name) {
        if (cookieHeader == null || cookieHeader.isEmpty() || name == null) return null;
        String[] parts = cookieHeader.split(";");
        for (String part : parts) {
            part = part.trim();
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            if (eq <= 0) continue;
            String key = part.substring(0, eq).trim();
            if (name.equals(key)) {
                return part.substring(eq + 1).trim();
            }
        }
        return null;
    }

    /**
     * Each cookie is added without a domain, so the store ties it to the host of the given URI;
     * that is why the pair is repeated for all three hosts. The default store replaces an equal
     * cookie, so reseeding on a later login overwrites the earlier values rather than duplicating
     * them.
     */
    private void seedLoginCookies(String username, String deviceId, String sdkVersion) {
        this.cookieManager.getCookieStore().add(URI.create(MI_COM_URL), new HttpCookie("sdkVersion", sdkVersion));
        this.cookieManager.getCookieStore().add(URI.create(MI_COM_URL), new HttpCookie("deviceId", deviceId));
        this.cookieManager.getCookieStore().add(URI.create(XIAOMI_COM_URL), new HttpCookie("sdkVersion", sdkVersion));
        this.cookieManager.getCookieStore().add(URI.create(XIAOMI_COM_URL), new HttpCookie("deviceId", deviceId));
        this.cookieManager.getCookieStore().add(URI.create(ACCOUNT_XIAOMI_COM_URL), new HttpCookie("sdkVersion", sdkVersion));
        this.cookieManager.getCookieStore().add(URI.create(ACCOUNT_XIAOMI_COM_URL), new HttpCookie("deviceId", deviceId));
        // The userId cookie is scoped to the whole parent domain with path "/", and is skipped for
        // a null or empty username.
        if (username != null && !username.isEmpty()) {
            HttpCookie userIdCookie = new HttpCookie("userId", username);
            userIdCookie.setDomain(".xiaomi.com");
            userIdCookie.setPath("/");
            this.cookieManager.getCookieStore().add(URI.create(ACCOUNT_XIAOMI_COM_URL), userIdCookie);
        }
    }

    private void supplementAuthFromHeaders(AuthResp resp, Response<ResponseBody> response) {
        String extPragma = response.headers().get("Extension-Pragma");
        if (extPragma == null || extPragma.isEmpty()) {
            StringBuilder available = new StringBuilder();
            for (String name : response.headers().names()) {
                if (available.length() > 0) available.append(", ");
                available.append(name);
            }
            Log.w(TAG, "Extension-Pragma header missing. Available headers: [" + available + "]");
            return;
        }
        // Only the length is logged, because the header carries ssecurity and psecurity.
        Log.i(TAG, "Extension-Pragma header found, length=" + extPragma.length());
        try {
            JsonObject pragmaJson = JsonParser.parseString(extPragma).getAsJsonObject();
            if ((resp.ssecurity == null || resp.ssecurity.isEmpty())
                    && pragmaJson.has("ssecurity") && !pragmaJson.get("ssecurity").isJsonNull()) {
                resp.ssecurity = pragmaJson.get("ssecurity").getAsString();
                Log.i(TAG, "supplemented ssecurity from Extension-Pragma");
            }
            if ((resp.psecurity == null || resp.psecurity.isEmpty())
                    && pragmaJson.has("psecurity") && !pragmaJson.get("psecurity").isJsonNull()) {
                resp.psecurity = pragmaJson.get("psecurity").getAsString();
                Log.i(TAG, "supplemented psecurity from Extension-Pragma");
            }
            // A nonce of 0 counts as absent. The value is read first as a JSON number and then
            // parsed from its string form; if both fail, it stays 0.
            if (resp.nonce == 0
                    && pragmaJson.has("nonce") && !pragmaJson.get("nonce").isJsonNull()) {
                try {
                    resp.nonce = pragmaJson.get("nonce").getAsLong();
                    Log.i(TAG, "supplemented nonce from Extension-Pragma: " + resp.nonce);
                } catch (Exception e) {
                    try {
                        resp.nonce = Long.parseLong(pragmaJson.get("nonce").getAsString());
                        Log.i(TAG, "supplemented nonce (string) from Extension-Pragma: " + resp.nonce);
                    } catch (Exception e2) {
                        // ignore
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "failed to parse Extension-Pragma, length=" + extPragma.length(), e);
        }
    }

    /**
     * Two-factor cases become a plain failure with a fixed message, so callers of this method only
     * ever see onSuccess or onFail.
     */
    public void login(String username, String password, LoginCallback cb) {
        loginWith2FA(username, password, new LoginWith2FACallback() {
            @Override
            public void onSuccess(List<DeviceInfo> devices) {
                cb.onSuccess(devices);
            }

            @Override
            public void onFail(String error) {
                cb.onFail(error);
            }

            @Override
            public void onTwoFactorRequired(TwoFactorAuthState state) {
                cb.onFail("该账号存在安全限制，无法登录。\n请使用*从小米运动健康日志获取*授权码");
            }
        });
    }

    /**
     * Forwards the state to the callback's onTwoFactorRequired; notifyTwoFactorRequired below
     * exposes this as a public static entry.
     */
    private static void invokeTwoFactorRequired(LoginWith2FACallback cb, TwoFactorAuthState state) {
        cb.onTwoFactorRequired(state);
    }

    public static void notifyTwoFactorRequired(LoginWith2FACallback cb, TwoFactorAuthState state) {
        invokeTwoFactorRequired(cb, state);
    }

    /**
     * Drops the token from the result, and passes a DialogCallback built from cb, with the
     * argument 2, as the two-factor handler of loginWith2FAResult.
     */
    public void loginWith2FA(String username, String password, LoginWith2FACallback cb) {
        loginWith2FAResult(username, password, new LoginResultCallback() {
            @Override
            public void onSuccess(List<DeviceInfo> devices, MiAccountToken token) {
                cb.onSuccess(devices);
            }

            @Override
            public void onFail(String error) {
                cb.onFail(error);
            }
        }, new DialogCallback(cb, 2));
    }

    /**
     * Full password login, run on a new thread. serviceLogin yields _sign, serviceLoginAuth2
     * yields the auth fields, and following location yields the serviceToken used for the device
     * list. Any exception reaches cb.onFail with its message, which can be null.
     */
    public void loginWith2FAResult(String username, String password, LoginResultCallback cb, Consumer<TwoFactorAuthState> twoFactorCallback) {
        new Thread(() -> {
            try {
                String deviceId = MiCrypto.randomDeviceId();
                // This login's later steps read the local deviceId, as a concurrent login on this
                // manager may overwrite the shared currentDeviceId.
                currentDeviceId = deviceId;
                String sdkVersion = "accountsdk-18.8.15";
                // Seeding must come before the first request so that serviceLogin already carries
                // deviceId and sdkVersion.
                seedLoginCookies(username, deviceId, sdkVersion);

                // A Retrofit instance is built for each login on the shared client, so its calls
                // share the manager's cookies.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ACCOUNT_XIAOMI_COM_URL)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                MiService miService = retrofit.create(MiService.class);

                String userAgent = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";

                // The body is JSON prefixed with &&&START&&&, which is stripped before Gson parses
                // it; its _sign must be echoed back in the auth form.
                Response<ResponseBody> resp = miService.serviceLogin(userAgent).execute();
                if (!resp.isSuccessful()) throw new Exception("serviceLogin error");

                String content = resp.body().string().replace("&&&START&&&", "");
                LoginResp loginResp = new Gson().fromJson(content, LoginResp.class);
                String sign = loginResp._sign;

                // The form sends the MiCrypto.md5Hex digest of the password, uppercased, never the
                // password itself.
                String hashHex = MiCrypto.md5Hex(password).toUpperCase();

                // LinkedHashMap keeps the fields in insertion order for the form.
                Map<String, String> form = new LinkedHashMap<>();
                form.put("sid", "miothealth");
                form.put("hash", hashHex);
                form.put("callback", MI_STS_HEALTH_URL + "/healthapp/sts");
                // qs is already percent-encoded; it decodes to "?sid=miothealth&_json=true",
                // matching sid and _json above.
                form.put("qs", "%3Fsid%3Dmiothealth%26_json%3Dtrue");
                form.put("user", username);
                form.put("_sign", sign);
                form.put("_json", "true");

                Response<ResponseBody> authResponse = miService.serviceLoginAuth2(userAgent, form).execute();
                if (!authResponse.isSuccessful()) throw new Exception("登录失败：HTTP " + authResponse.code());
                String authContent = authResponse.body().string().replace("&&&START&&&", "");
                AuthResp authResp = new Gson().fromJson(authContent, AuthResp.class);
                // Runs after the body is parsed so that header values only fill gaps the body
                // left.
                supplementAuthFromHeaders(authResp, authResponse);

                // Code 70016 gets a dedicated wrong-credentials message; any other non-zero code
                // reports the code and the server description.
                if (authResp.code != 0) {
                    if (authResp.code == 70016)
                        throw new Exception("用户名或密码错误，请检查后重试");
                    throw new Exception("登录失败：code=" + authResp.code + ", desc=" + authResp.description);
                }
                // A non-empty notificationUrl means a second verification is needed. The snapshot
                // keeps deviceId, username and password so finalizeTwoFactorAuth can reuse the
                // same device identity and, if needed, redo the password step. When a handler
                // takes the state, cb is not called on this path.
                if (authResp.notificationUrl != null && !authResp.notificationUrl.isEmpty()) {
                    Log.i(TAG, "2FA required, notificationUrl=" + authResp.notificationUrl);
                    TwoFactorAuthState state = new TwoFactorAuthState();
                    state.notificationUrl = authResp.notificationUrl;
                    state.ssecurity = authResp.ssecurity;
                    state.cUserId = authResp.cUserId;
                    state.location = authResp.location;
                    state.passToken = authResp.passToken;
                    state.psecurity = authResp.psecurity;
                    state.nonce = authResp.nonce;
                    state.userId = authResp.userId;
                    state.deviceId = deviceId;
                    state.username = username;
                    state.password = password;
                    if (twoFactorCallback != null) {
                        twoFactorCallback.accept(state);
                    } else {
                        cb.onFail("该账号存在安全限制，无法登录。\n请使用*从小米运动健康日志获取*授权码");
                    }
                    return;
                }
                // ssecurity must be present because fetchDeviceList derives the signing and RC4
                // key from it.
                if (authResp.ssecurity == null || authResp.ssecurity.isEmpty()) {
                    throw new Exception("ssecurity 为空");
                }

                // Following location makes the server set the serviceToken cookie, which
                // fetchServiceToken then reads from the store.
                authResp.serviceToken = fetchServiceToken(authResp.location);

                List<DeviceInfo> devices = fetchDeviceList(authResp);
                MiAccountToken token = buildTokenFromAuth(authResp, username, deviceId);
                cb.onSuccess(devices, token);

            } catch (Exception e) {
                Log.e(TAG, "login failed", e);
                cb.onFail(e.getMessage());
            }
        }).start();
    }

    /**
     * Wrapper that drops the token and reports devices or failure only.
     */
    public void completeTwoFactorAuth(TwoFactorAuthState state, String cookieHeader, LoginCallback cb) {
        completeTwoFactorAuthResult(state, cookieHeader, new LoginResultCallback() {
            @Override
            public void onSuccess(List<DeviceInfo> devices, MiAccountToken token) {
                cb.onSuccess(devices);
            }

            @Override
            public void onFail(String error) {
                cb.onFail(error);
            }
        });
    }

    public void completeTwoFactorAuthResult(TwoFactorAuthState state, String cookieHeader, LoginResultCallback cb) {
        // The work runs on a new thread through LoginResultRunnable, given this manager, the
        // state, cb and the cookie header.
        new Thread(new LoginResultRunnable(this, state, cb, cookieHeader, 0)).start();
    }

    /**
     * Public static bridge that lets code outside this class run the private finalize step on a
     * given manager.
     */
    public static void runFinalizeTwoFactorAuth(MiLoginManager manager, TwoFactorAuthState state, LoginResultCallback cb, String cookieHeader) {
        manager.finalizeTwoFactorAuth(state, cb, cookieHeader);
    }

    /**
     * Resumes a login after the user finished verification elsewhere. The device identity is
     * restored, cookies from the verification page are injected, and serviceLogin is called again.
     * A session-carrying reply goes straight to the serviceToken and device steps. A reply that
     * still carries _sign falls back to the password step, when the state holds credentials.
     */
    private void finalizeTwoFactorAuth(TwoFactorAuthState state, LoginResultCallback cb, String cookieHeader) {
        try {
            if (state == null) {
                cb.onFail("二次验证状态为空");
                return;
            }
            Log.i(TAG, "completeTwoFactorAuth: finalizing 2FA session with cookie");

            // Reusing the state's deviceId keeps the device identity from the first login; a new
            // random id is used only when the state has none.
            String deviceId = state.deviceId != null ? state.deviceId : MiCrypto.randomDeviceId();
            currentDeviceId = deviceId;
            String sdkVersion = "accountsdk-18.8.15";
            seedLoginCookies(state.username, deviceId, sdkVersion);

            if (cookieHeader != null && !cookieHeader.isEmpty()) {
                URI accountUri = URI.create(ACCOUNT_XIAOMI_COM_URL);
                URI xiaomiUri = URI.create(XIAOMI_COM_URL);
                // Each pair is stored under both the account host and the parent-domain URI, with
                // a parent-domain scope set inside injectCookieHeader.
                injectCookieHeader(accountUri, cookieHeader);
                injectCookieHeader(xiaomiUri, cookieHeader);
                Log.i(TAG, "injected 2FA cookies into OkHttp CookieManager, cookie_len=" + cookieHeader.length());
            }

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ACCOUNT_XIAOMI_COM_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            MiService miService = retrofit.create(MiService.class);

            String userAgent = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";

            Response<ResponseBody> svcResp = miService.serviceLogin(userAgent).execute();
            if (!svcResp.isSuccessful()) throw new Exception("serviceLogin error (2FA finalize)");

            String svcContent = svcResp.body().string().replace("&&&START&&&", "");
            LoginResp svcLoginResp = new Gson().fromJson(svcContent, LoginResp.class);
            // A non-empty _sign means the server still wants credentials, so the injected cookies
            // did not establish a session.
            if (svcLoginResp._sign != null && !svcLoginResp._sign.isEmpty()) {
                Log.w(TAG, "serviceLogin returned NeedCredential after 2FA, _sign=" + svcLoginResp._sign);
                if (state.username != null && state.password != null) {
                    Log.i(TAG, "falling back to restart extractor with password");
                    restartExtractorLoginResult(state, miService, svcLoginResp._sign, cb);
                } else {
                    cb.onFail("二次验证似乎未完成，请重试");
                }
                return;
            }

            // The same body is parsed a second time: once logged in, serviceLogin returns the auth
            // fields instead of a sign.
            AuthResp authResp = new Gson().fromJson(svcContent, AuthResp.class);
            supplementAuthFromHeaders(authResp, svcResp);
            Log.i(TAG, "2FA finalize: code=" + authResp.code
                    + " ssecurity_present=" + (authResp.ssecurity != null && !authResp.ssecurity.isEmpty())
                    + " location=" + authResp.location
                    + " notificationUrl=" + authResp.notificationUrl);
            if (authResp.notificationUrl != null && !authResp.notificationUrl.isEmpty()) {
                Log.w(TAG, "2FA still required after finalize, notificationUrl=" + authResp.notificationUrl);
                cb.onFail("二次验证似乎未完成，请在验证页面完成所有步骤后再试");
                return;
            }
            if (authResp.ssecurity == null || authResp.ssecurity.isEmpty()) {
                throw new Exception("ssecurity 为空（2FA finalize 后仍未获取）");
            }
            // location is required because fetchServiceToken builds its request URL from it.
            if (authResp.location == null || authResp.location.isEmpty()) {
                throw new Exception("location 为空（2FA finalize 后仍未获取）");
            }
            Log.i(TAG, "2FA finalize success, got ssecurity and location");

            authResp.serviceToken = fetchServiceToken(authResp.location);

            List<DeviceInfo> devices = fetchDeviceList(authResp);
            MiAccountToken token = buildTokenFromAuth(authResp, state.username, deviceId);
            cb.onSuccess(devices, token);

        } catch (Exception e) {
            Log.e(TAG, "complete 2FA failed", e);
            cb.onFail("二次验证完成后登录失败：" + e.getMessage());
        }
    }

    /**
     * Redoes the password step with the fresh _sign on the caller's MiService, so the request
     * carries the cookies injected after verification. A notificationUrl here is reported as
     * failure rather than opening another two-factor round. The token keeps the state's deviceId.
     */
    private void restartExtractorLoginResult(TwoFactorAuthState state, MiService miService, String sign, LoginResultCallback cb) {
        try {
            String hashHex = MiCrypto.md5Hex(state.password).toUpperCase();

            Map<String, String> form = new LinkedHashMap<>();
            form.put("sid", "miothealth");
            form.put("hash", hashHex);
            form.put("callback", MI_STS_HEALTH_URL + "/healthapp/sts");
            form.put("qs", "%3Fsid%3Dmiothealth%26_json%3Dtrue");
            form.put("user", state.username);
            form.put("_sign", sign);
            form.put("_json", "true");

            String userAgent = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";

            Response<ResponseBody> authResponse = miService.serviceLoginAuth2(userAgent, form).execute();
            String authContent = authResponse.body().string().replace("&&&START&&&", "");
            AuthResp authResp = new Gson().fromJson(authContent, AuthResp.class);
            supplementAuthFromHeaders(authResp, authResponse);

            if (authResp.code != 0) {
                if (authResp.code == 70016) {
                    throw new Exception("用户名或密码错误，请检查后重试");
                }
                throw new Exception("登录失败：code=" + authResp.code + ", desc=" + authResp.description);
            }
            if (authResp.notificationUrl != null && !authResp.notificationUrl.isEmpty()) {
                cb.onFail("二次验证似乎未完成，请在验证页面完成所有步骤后再试");
                return;
            }
            if (authResp.ssecurity == null || authResp.ssecurity.isEmpty()) {
                throw new Exception("ssecurity 为空（restart extractor 后仍未获取）");
            }
            if (authResp.location == null || authResp.location.isEmpty()) {
                throw new Exception("location 为空（restart extractor 后仍未获取）");
            }
            Log.i(TAG, "restart extractor success, got ssecurity and location");

            authResp.serviceToken = fetchServiceToken(authResp.location);

            List<DeviceInfo> devices = fetchDeviceList(authResp);
            MiAccountToken token = buildTokenFromAuth(authResp, state.username, state.deviceId);
            cb.onSuccess(devices, token);

        } catch (Exception e) {
            Log.e(TAG, "restart extractor failed", e);
            cb.onFail("二次验证完成后登录失败：" + e.getMessage());
        }
    }

    /**
     * Splits a "name=value; name=value" header into cookies with parent-domain scope and path "/".
     * Only the first '=' separates name from value, so "a=b=c" gives name "a" and value "b=c".
     * Pairs with no '=' or an empty name are skipped, and pairs HttpCookie rejects, such as
     * reserved or illegal names, are dropped silently.
     */
    private void injectCookieHeader(URI uri, String cookieHeader) {
        if (cookieHeader == null || cookieHeader.isEmpty()) return;
        String[] pairs = cookieHeader.split(";");
        for (String pair : pairs) {
            pair = pair.trim();
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String name = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (name.isEmpty()) continue;
            try {
                HttpCookie hc = new HttpCookie(name, value);
                hc.setDomain(".xiaomi.com");
                hc.setPath("/");
                cookieManager.getCookieStore().add(uri, hc);
            } catch (Exception e) {
                // ignore invalid cookie
            }
        }
    }

    /**
     * Requests location with OkHttp, which follows redirects by default, so cookies set anywhere
     * along the chain land in cookieManager. It then returns the first serviceToken cookie stored
     * for the STS host. If that cookie has a null value, or none exists, it throws.
     */
    private String fetchServiceToken(String location) throws Exception {
        Request follow = new Request.Builder()
                .url(location)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                .header("Content-Type", "application/x-www-form-urlencoded")
                .build();
        // The response body is not needed, only its side effect on the cookie store; closing it
        // releases the connection.
        client.newCall(follow).execute().close();

        List<HttpCookie> cookies = cookieManager.getCookieStore().get(URI.create(MI_STS_HEALTH_URL));
        for (HttpCookie cookie : cookies) {
            if ("serviceToken".equals(cookie.getName())) {
                if (cookie.getValue() != null) {
                    return cookie.getValue();
                }
                break;
            }
        }
        throw new Exception("serviceToken cookie 缺失，请重新登录");
    }

    /**
     * Sends an encrypted device-list request and decrypts the reply. The plain params are signed,
     * every value (the signature included) is RC4-encrypted with a key decoded from the signed
     * nonce, and the encrypted set is signed again. signature and _nonce are then added in the
     * clear. The reply is decrypted with that same key. ssecurity, serviceToken and cUserId are
     * the only AuthResp fields read.
     */
    private List<DeviceInfo> fetchDeviceList(AuthResp authResp) throws IOException, NoSuchAlgorithmException {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MI_HEALTH_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MiService miService = retrofit.create(MiService.class);

        Map<String, String> params = new LinkedHashMap<>();
        // A single page of 50 is requested; no further pages are fetched here.
        params.put("data", "{\"page_size\":50,\"status\":1}");
        String nonce = MiCrypto.generateNonce();
        String signedNonce = MiCrypto.calcSignedNonce(authResp.ssecurity, nonce);
        String signature = MiCrypto.genSignature("/app/v1/source/get_source_list", "POST", signedNonce, params);
        // This first signature covers the plain data and is encrypted along with it in the loop
        // below.
        params.put("rc4_hash__", signature);
        Map<String, String> encParams = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            byte[] input = entry.getValue().getBytes(StandardCharsets.UTF_8);
            byte[] key = MiCrypto.decode(signedNonce);
            byte[] rc4 = MiCrypto.rc4(key, input);
            encParams.put(entry.getKey(), MiCrypto.base64(rc4));
        }
        String sourceListPath = "/app/v1/source/get_source_list";
        // The second signature must be computed over the encrypted values, and before signature
        // and _nonce are added, so neither of those is covered or encrypted.
        String sig2 = MiCrypto.genSignature(sourceListPath, "POST", signedNonce, encParams);
        encParams.put("signature", sig2);
        encParams.put("_nonce", nonce);
        String serviceToken = authResp.serviceToken;
        // The session is sent as an explicit Cookie header built from authResp, so saved or
        // refreshed tokens work without the store; a null cUserId is sent as an empty value.
        String cookie = "cUserId=" + (authResp.cUserId != null ? authResp.cUserId : "") + "; serviceToken=" + serviceToken + "; locale=en_us;";

        String userAgent = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";

        Response<ResponseBody> listResp = miService.getDeviceListEncrypted(cookie, userAgent, encParams).execute();
        String rawResponse = listResp.body().string();
        // The reply is a quoted base64 string, so all quote characters are stripped before
        // decoding.
        String base64 = rawResponse.replaceAll("\"", "");
        byte[] decrypted = MiCrypto.rc4(MiCrypto.decode(signedNonce), MiCrypto.decode(base64));
        String json = new String(decrypted, StandardCharsets.UTF_8);

        DeviceListResp listResponse = new Gson().fromJson(json, DeviceListResp.class);
        // A reply without result throws a NullPointerException, which every caller catches as a
        // failed fetch.
        return listResponse.result.list;
    }

    /**
     * Copies the session fields into a storable token; userId goes through String.valueOf, so a
     * missing value becomes the text "null".
     */
    private MiAccountToken buildTokenFromAuth(AuthResp authResp, String username, String deviceId) {
        MiAccountToken token = new MiAccountToken();
        token.userId = String.valueOf(authResp.userId);
        token.deviceId = deviceId;
        token.ssecurity = authResp.ssecurity;
        token.serviceToken = authResp.serviceToken;
        token.cUserId = authResp.cUserId;
        token.passToken = authResp.passToken;
        token.psecurity = authResp.psecurity;
        token.username = username;
        return token;
    }

    /**
     * Runs synchronously on the caller's thread. It returns null for every server-side rejection
     * (passToken refused, two-factor demanded, ssecurity or location missing) and throws on HTTP
     * or network errors. Placing passToken in the cookie store lets serviceLogin for the given sid
     * succeed without a password.
     */
    public MiAccountToken refreshToken(MiAccountToken token, String sid) throws Exception {
        if (token == null || !token.canRefresh()) {
            Log.w(TAG, "refreshToken: cannot refresh, passToken/userId/deviceId missing");
            return null;
        }

        Log.i(TAG, "refreshToken: refreshing serviceToken with passToken");

        String deviceId = token.deviceId;
        seedLoginCookies(token.username, deviceId, "accountsdk-18.8.15");

        if (token.passToken != null && !token.passToken.isEmpty()) {
            HttpCookie passTokenCookie = new HttpCookie("passToken", token.passToken);
            passTokenCookie.setDomain(".xiaomi.com");
            passTokenCookie.setPath("/");
            this.cookieManager.getCookieStore().add(URI.create(ACCOUNT_XIAOMI_COM_URL), passTokenCookie);
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ACCOUNT_XIAOMI_COM_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MiService miService = retrofit.create(MiService.class);

        // The sid selects the service the passToken is exchanged for.
        String userAgent = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";
        Response<ResponseBody> resp = miService.serviceLogin(sid, userAgent).execute();
        if (!resp.isSuccessful()) {
            throw new Exception("serviceLogin error (refresh)");
        }
        String content = resp.body().string().replace("&&&START&&&", "");
        LoginResp loginResp = new Gson().fromJson(content, LoginResp.class);

        // A non-empty _sign means the server is asking for credentials again, so the passToken is
        // no longer accepted.
        if (loginResp._sign != null && !loginResp._sign.isEmpty()) {
            Log.w(TAG, "refreshToken: passToken no longer accepted, NeedCredential returned");
            return null;
        }

        AuthResp authResp = new Gson().fromJson(content, AuthResp.class);
        supplementAuthFromHeaders(authResp, resp);

        if (authResp.notificationUrl != null && !authResp.notificationUrl.isEmpty()) {
            Log.w(TAG, "refreshToken: 2FA required during refresh, session expired");
            return null;
        }
        if (authResp.ssecurity == null || authResp.ssecurity.isEmpty()) {
            Log.w(TAG, "refreshToken: ssecurity missing after refresh");
            return null;
        }
        if (authResp.location == null || authResp.location.isEmpty()) {
            Log.w(TAG, "refreshToken: location missing after refresh");
            return null;
        }

        authResp.serviceToken = fetchServiceToken(authResp.location);

        // Fields the refresh reply omits fall back to the old token: passToken and psecurity when
        // null or empty, cUserId only when null. deviceId and username are always carried over.
        MiAccountToken newToken = new MiAccountToken();
        newToken.userId = String.valueOf(authResp.userId);
        newToken.deviceId = deviceId;
        newToken.ssecurity = authResp.ssecurity;
        newToken.serviceToken = authResp.serviceToken;
        newToken.cUserId = authResp.cUserId != null ? authResp.cUserId : token.cUserId;
        newToken.passToken = authResp.passToken != null && !authResp.passToken.isEmpty()
                ? authResp.passToken : token.passToken;
        newToken.psecurity = authResp.psecurity != null && !authResp.psecurity.isEmpty()
                ? authResp.psecurity : token.psecurity;
        newToken.username = token.username;

        Log.i(TAG, "refreshToken: success, got new serviceToken");
        return newToken;
    }

    public void syncDevicesWithToken(MiAccountToken token, String sid, SyncCallback cb) {
        // The sync runs on a new thread through LoginResultRunnable.
        new Thread(new LoginResultRunnable(this, token, cb, sid, 1)).start();
    }

    /**
     * Public static bridge to the private sync routine.
     */
    public static void runSyncDevicesWithToken(MiLoginManager manager, MiAccountToken token, SyncCallback cb, String sid) {
        manager.syncDevicesWithTokenInternal(token, cb, sid);
    }

    /**
     * First tries the saved serviceToken. Any failure leads to one passToken refresh and one
     * retry. onSessionExpired is used when the token is incomplete or the refresh yields nothing
     * usable, and onFail when the retry fails. An exception thrown by refreshToken itself reaches
     * the outer catch and is reported through onFail.
     */
    private void syncDevicesWithTokenInternal(MiAccountToken token, SyncCallback cb, String sid) {
        try {
            if (token == null || !token.isUsable()) {
                cb.onSessionExpired("保存的会话数据不完整");
                return;
            }

            Log.i(TAG, "syncDevicesWithToken: trying with saved serviceToken");
            // Only the three fields fetchDeviceList reads are filled.
            AuthResp authResp = new AuthResp();
            authResp.ssecurity = token.ssecurity;
            authResp.cUserId = token.cUserId;
            authResp.serviceToken = token.serviceToken;

            try {
                List<DeviceInfo> devices = fetchDeviceList(authResp);
                Log.i(TAG, "syncDevicesWithToken: success with saved serviceToken");
                // The saved token comes back unchanged here; after a refresh, the new token is
                // passed instead so the caller can store it.
                cb.onSuccess(devices, token);
            } catch (Exception e) {
                Log.w(TAG, "syncDevicesWithToken: API failed with saved token, " + e.getMessage() + ", trying refresh");

                if (!token.canRefresh()) {
                    cb.onSessionExpired("passToken 缺失，无法刷新会话");
                    return;
                }

                MiAccountToken newToken = refreshToken(token, sid);
                if (newToken == null || !newToken.isUsable()) {
                    cb.onSessionExpired("passToken 刷新失败，会话已完全过期");
                    return;
                }

                AuthResp retryAuth = new AuthResp();
                retryAuth.ssecurity = newToken.ssecurity;
                retryAuth.cUserId = newToken.cUserId;
                retryAuth.serviceToken = newToken.serviceToken;

                try {
                    List<DeviceInfo> devices = fetchDeviceList(retryAuth);
                    Log.i(TAG, "syncDevicesWithToken: success with refreshed serviceToken");
                    cb.onSuccess(devices, newToken);
                } catch (Exception e2) {
                    Log.e(TAG, "syncDevicesWithToken: retry failed after refresh", e2);
                    cb.onFail("同步设备失败：" + e2.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "syncDevicesWithToken failed", e);
            cb.onFail("同步设备失败：" + e.getMessage());
        }
    }

    /**
     * Callback of login and completeTwoFactorAuth, which never carries a token.
     */
    public interface LoginCallback {
        void onSuccess(List<DeviceInfo> devices);
        void onFail(String error);
    }

    /**
     * onTwoFactorRequired receives a state that completeTwoFactorAuth or
     * completeTwoFactorAuthResult can later finish.
     */
    public interface LoginWith2FACallback {
        void onSuccess(List<DeviceInfo> devices);
        void onFail(String error);
        void onTwoFactorRequired(TwoFactorAuthState state);
    }

    /**
     * Variant that returns the session token so the caller can persist it for
     * syncDevicesWithToken.
     */
    public interface LoginResultCallback {
        void onSuccess(List<DeviceInfo> devices, MiAccountToken token);
        void onFail(String error);
    }

    /**
     * onSessionExpired means the saved session cannot be recovered and a new login is needed,
     * unlike onFail.
     */
    public interface SyncCallback {
        void onSuccess(List<DeviceInfo> devices, MiAccountToken token);
        void onFail(String error);
        void onSessionExpired(String error);
    }
}
