/*
 * Signs a user in through a QR-code flow and then calls an encrypted app API with the resulting
 * session. The session lives in authData, which is saved as JSON in SharedPreferences. QRlogin
 * tries the saved session first (checkAuthData), then refreshToken, and only then asks for a QR
 * login URL, long-polls for the scan and follows the returned location to collect serviceToken.
 * callApi is the one path to the API: it may refresh the session, builds a nonce from random bytes
 * and the minute timestamp, derives a signed nonce from ssecurity, encrypts and signs the form
 * with generateEncParams, and decrypts or gunzips the reply. Network calls block, so these methods
 * must run off the main thread, and UI callbacks are posted through mainHandler.
 */
package app.velvavio.auth;

import app.tasks.DeferredUiAction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quadalor.velvavio.APIErrorV2;
import com.quadalor.velvavio.LoginErrorV2;

import crypto.Rc4Cipher;

import app.listeners.CallbackAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One instance carries all session state in plain mutable fields; authData is the map that every
 * method reads tokens from and writes them into, and saveAuthData is what persists it.
 */
public final class VelvavioAuthClient {

    // 小米登录相关
    public final String locale;
    /**
     * Built once in the constructor from locale. refreshToken sends it with the stored pass token,
     * and handleRet parses the reply as JSON.
     */
    public final String loginUrl;

    /**
     * Used for the settings_preferences store, which holds both velvavio_auth_data and
     * last_refresh_time.
     */
    public final Context context;

    /**
     * Milliseconds since the epoch of the last successful check or refresh, loaded from
     * preferences. 0 means none is recorded, and needsRefresh treats that as due.
     */
    public long lastRefreshTime = 0;
    /**
     * Set while callApi runs its refresh block, so a nested entry skips the refresh instead of
     * starting another; a finally block clears it on every exit path.
     */
    public boolean refreshing = false;

    // 存储认证信息
    public Map <String, Object> authData = new HashMap <>();
    /**
     * Shared by randomString for device ids, pass_o values and user-agent parts.
     */
    public static final SecureRandom random = new SecureRandom();

    /**
     * Lets worker-thread code hand callback work to the main thread, because login and API calls
     * block on the caller's thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A weak reference, so the callback's holder can still be collected; every use checks both the
     * reference and get() for null, and a cleared reference just drops the notification.
     */
    public WeakReference<QrLoginCallback> callbackRef;
    /**
     * Cleared at the start of QRlogin and at the start of each refresh attempt in callApi.
     */
    public final ArrayList<Cookie> cookieStore = new ArrayList<>();

    // HTTP客户端
    public OkHttpClient httpClient;
    /**
     * Recreated by each initHttpClient call and wired into httpClient, so the jar is replaced
     * together with the client.
     */
    public CallbackAdapter cookieJar;

    // 初始化ObjectMapper(只需初始化一次)
    public static final ObjectMapper jsonMapper = new ObjectMapper();

    static {
        // 错误码映射
        final Map <String, String> errorCodes = new HashMap <>();
        errorCodes.put("0", "成功");
        // 通用错误码
        errorCodes.put("-10000", "未知错误");
        errorCodes.put("-10001", "服务不可用");
        errorCodes.put("-10002", "参数无效");
        errorCodes.put("-10003", "资源不足");
        errorCodes.put("-10004", "内部错误");
        errorCodes.put("-10005", "权限不足");
        errorCodes.put("-10006", "执行超时");
        errorCodes.put("-10007", "设备离线或者不存在");
        // HTTP接口错误码
        errorCodes.put("-10020", "未授权OAuth2）");
        errorCodes.put("-10030", "无效的token（HTTP）");
        errorCodes.put("-10040", "无效的消息格式");
        errorCodes.put("-10050", "无效的证书");
        // IOT API相关错误码
        errorCodes.put("-704000000", "未知错误");
        errorCodes.put("-704010000", "未授权（设备可能被删除）");
        errorCodes.put("-704014006", "没找到设备描述");
        errorCodes.put("-704030013", "Property不可读");
        errorCodes.put("-704030023", "Property不可写");
        errorCodes.put("-704030033", "Property不可订阅");
        errorCodes.put("-704040002", "Service不存在");
        errorCodes.put("-704040003", "Property不存在");
        errorCodes.put("-704040004", "Event不存在");
        errorCodes.put("-704040005", "Action不存在");
        errorCodes.put("-704040999", "功能未上线");
        errorCodes.put("-704042001", "Device不存在");
        errorCodes.put("-704042011", "设备离线");
        errorCodes.put("-704053036", "设备操作超时");
        errorCodes.put("-704053100", "设备在当前状态下无法执行此操作");
        errorCodes.put("-704083036", "设备操作超时");
        errorCodes.put("-704090001", "Device不存在");
        errorCodes.put("-704220008", "无效的ID");
        errorCodes.put("-704220025", "Action参数个数不匹配");
        errorCodes.put("-704220035", "Action参数错误");
        errorCodes.put("-704220043", "Property值错误");
        errorCodes.put("-704222034", "Action返回值错误");
        errorCodes.put("-705004000", "未知错误");
        errorCodes.put("-705004501", "未知错误");
        errorCodes.put("-705201013", "Property不可读");
        errorCodes.put("-705201015", "Action执行错误");
        errorCodes.put("-705201023", "Property不可写");
        errorCodes.put("-705201033", "Property不可订阅");
        errorCodes.put("-706012000", "未知错误");
        errorCodes.put("-706012013", "Property不可读");
        errorCodes.put("-706012015", "Action执行错误");
        errorCodes.put("-706012023", "Property不可写");
        errorCodes.put("-706012033", "Property不可订阅");
        errorCodes.put("-706012043", "Property值错误");
        errorCodes.put("-706014006", "没找到设备描述");
    }

    public VelvavioAuthClient(Context context) {
      // Loads lastRefreshTime and any saved authData from settings_preferences, and builds the
      // HTTP client last, once the other fields are set.
      this.context = context;

      // 初始化
      this.locale = "zh_CN";
      // With locale zh_CN the URL ends in _locale=zh_CN; refreshToken is the only method that
      // requests it.
      this.loginUrl = "https://account.xiaomi.com/pass/serviceLogin?_json=true&sid=velvavio&_locale="  + locale;

      // 读取上次刷新时间
      this.lastRefreshTime = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
              .getLong("last_refresh_time", 0);

      // 尝试读取认证信息
        String jsonData = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                .getString("velvavio_auth_data", null);
        // A null, empty or whitespace-only string counts as no saved session. authData then stays
        // the empty map, and checkAuthData fails on it without a network call.
        if (jsonData != null && !jsonData.codePoints().allMatch(Character::isWhitespace)) {
            try {
                // Replaces the empty map wholesale. Saved keys such as ua, deviceId and pass_o are
                // then reused, so the same identifiers are sent again.
                authData = (Map <String, Object>) jsonMapper.readValue(jsonData, Map.class);
                System.out.println("从存储加载AuthData成功");
                this.logAuthData();
            } catch (JsonProcessingException e) {
                System.err.println("解析AuthData失败: " + e.getMessage());
                // A corrupt saved string makes the constructor fail instead of falling back to a
                // fresh login.
                throw new RuntimeException(e);
            }
        } else {
            System.out.println("未找到已保存的AuthData,需要登录");
        }

    // 初始化HTTP客户端并设置Cookie管理
    this.initHttpClient();
  }

  public static void deliverLoginUrl(final QrLoginCallback cb, final String loginUrl, final String qr) {
    // Shows loginUrl as the QR content, the same value QRlogin posts to showQrCode.
    cb.showQrCode(loginUrl);
  }

  public static void deliverResponseError(final QrLoginCallback cb, final Response response, final String message) {
    // Reports the HTTP status code, not a service code, together with the given text.
    cb.onLoginFailed(response.code(), message);
  }

  public static void deliverLoginFailure(final QrLoginCallback cb) {
    // Uses -2, the same code QRlogin posts when the long poll gets no response at all.
    cb.onLoginFailed(-2, "Failed to login");
  }

  public static byte[] gunzip(final byte[] compressed) throws IOException {
    // Empty input returns an empty array instead of reaching GZIPInputStream, which needs a header
    // to read.
    if (compressed.length == 0) {
      return new byte[0];
    }

    try (
        final var bis = new ByteArrayInputStream(compressed);
        final var gzis = new GZIPInputStream(bis);
        final var bos = new ByteArrayOutputStream()) {
      final var buffer = new byte[1024];
          // Reads in 1 KiB chunks until read returns -1 at the end of the stream.
          for (int len; (len = gzis.read(buffer)) != -1; ) {
        bos.write(buffer, 0, len);
      }
      return bos.toByteArray();
    } catch (IOException e) {
      // Truncated or non-GZIP input is rethrown as an IOException with a readable message and the
      // original as its cause.
      throw new IOException("GZIP解压失败", e);
    }
  }

  /**
   * 解密米家接口返回的数据
   *
   * @param enc_key 加密密钥的Base64字符串
   * @param encData 要解密的Base64编码字符串
   * @return 解密后的数据
   * @throws IllegalArgumentException 当密钥为null或空时抛出
   * @throws RuntimeException     当解密过程出现异常时
   */
  public static byte[] rc4Decrypt(final String enc_key, final String encData) {
    // 输入验证
    if (enc_key == null || enc_key.isEmpty()) {
      throw new IllegalArgumentException("RC4解密密钥不能为空");
    }
    // An empty payload returns before any key is decoded. Otherwise both strings are Base64
    // without line wrapping; in callApi the key is the signed nonce from computeSignedNonce.
    if (encData.isEmpty()) {
      return new byte[0];
    }
    try {
      final byte[] keyBytes = Base64.decode(enc_key, Base64.NO_WRAP);
      final var cipher = new Rc4Cipher(keyBytes);
      // 跳过1024字节的初始化
      final var initBuffer = new byte[1024];
      // Running the cipher over 1024 zero bytes only advances the keystream. rc4Encrypt discards
      // the same amount, so both sides start at keystream byte 1024, and because each call builds
      // a fresh cipher, every value lines up the same way.
      cipher.crypt(initBuffer);
      // 解密数据
      final byte[] decodedData = Base64.decode(encData, Base64.NO_WRAP);
      // RC4 is symmetric, so this same crypt call decrypts here and encrypts in rc4Encrypt.
      return cipher.crypt(decodedData);
    } catch (Exception e) {
      Log.e("MiHome", "RC4解密失败" + e);
      // Any failure becomes a RuntimeException, including malformed Base64, which Base64.decode
      // rejects with IllegalArgumentException.
      throw new RuntimeException("RC4解密失败", e);
    }
  }


  /**
   * 使用RC4算法加密数据
   *
   * @param encKey   加密密钥 (不能为null)
   * @param data     要加密的数据 (可以为null)
   * @return Base64编码的加密结果
   * @throws IllegalArgumentException 当encKey为空时抛出
   * @throws RuntimeException         当加密过程出现异常时
   */
  public static String rc4Encrypt(final String encKey, final String data) {
    // 输入验证
    if (encKey.isEmpty()) {
      // Only emptiness is checked here; generateEncParams already rejects a null or empty
      // signedNonce before it calls this method.
      throw new IllegalArgumentException("RC4加密密钥不能为空");
    }

    try {
      // 处理null情况
      final var safeData = data == null ? "" : data;
      // A null value is encrypted as the empty string. Its ciphertext is empty, so the Base64
      // result is also the empty string.
      final byte[] keyBytes = Base64.decode(encKey, Base64.NO_WRAP);
      final var cipher = new Rc4Cipher(keyBytes);
      // 跳过1024字节的初始化
      final var initBuffer = new byte[1024];
      // This is the same 1024-byte discard as in rc4Decrypt; changing one side without the other
      // breaks the round trip.
      cipher.crypt(initBuffer);
      // 加密数据
      final byte[] encrypted = cipher.crypt(safeData.getBytes(StandardCharsets.UTF_8));
      // 转换为Base64字符串（无换行符）
      return new String(Base64.encode(encrypted, Base64.NO_WRAP), StandardCharsets.UTF_8);
    } catch (Exception e) {
      Log.e("MiHome", "RC4加密失败" + e);
      throw new RuntimeException("RC4加密失败", e);
    }
  }

  /**
   * 计算请求签名 (SHA-1, Base64)
   */
  public static String signRequest(final String uri, final String secret,
                             final TreeMap<String, ?> params) {
    // Builds the text method&uri&key=value...&secret and hashes it. Because params is a TreeMap,
    // keys join in sorted order: uri /x, params {b=2, a=1} and secret s give POST&/x&a=1&b=2&s.
    try {
      final var sb = new ArrayList<String>();
      sb.add("POST".toUpperCase());
      sb.add(uri);

      for (final var entry : params.entrySet()) {
        final var key = entry.getKey();
        final var value = entry.getValue();
        // 确保null安全
        sb.add(key + "=" + (value != null ? value.toString() : ""));
      }
      // The secret goes last, after every parameter pair.
      sb.add(secret);

      final var signStr = String.join("&", sb);
      final var digest = MessageDigest.getInstance("SHA-1");
      final var hash = digest.digest(signStr.getBytes(StandardCharsets.UTF_8));
      // SHA-1 gives 20 bytes, which Base64 without wrapping turns into 28 characters.
      return new String(Base64.encode(hash, Base64.NO_WRAP), StandardCharsets.UTF_8);
    } catch (NoSuchAlgorithmException e) {
      Log.e("MiHome", "SHA-1算法不存在" + e);
      throw new RuntimeException("SHA-1算法不存在", e);
    }
  }

  /**
   * 生成指定长度的随机字符串
   *
   * @param len      随机字符串长度
   * @param alphabet 可选字符集
   * @return 生成的随机字符串
   */
  public static String randomString(final int len, final String alphabet) {
    // Each character is picked independently and uniformly by index from alphabet. len 0 gives an
    // empty string, and an empty alphabet throws from nextInt(0).
    final var sb = new StringBuilder(len);
    for (int i = 0; i < len; i++) {
      sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
    }
    return sb.toString();
  }

    /**
     * 计算签名 nonce
     *
     * @param secret 密钥 (Base64)
     * @param nonce  nonce (Base64)
     * @return 签名后的 nonce
     */
    public static String computeSignedNonce(final String secret, final String nonce) {
        // 输入验证
        if (
                secret == null || secret.isEmpty() ||  // 检查 secret 是否为 null 或空
                        nonce.isEmpty()             // 检查 nonce 是否为空
        ) {
            // Both inputs are Base64 text. The hash input is the decoded secret bytes followed by
            // the decoded nonce bytes, not the text itself.
            throw new IllegalArgumentException("secret 和 nonce 不能为空");
        }

        try {
            // 获取摘要
            final var digest = MessageDigest.getInstance("SHA-256");

            // 先解码再更新
            byte[] secretBytes = Base64.decode(secret, Base64.DEFAULT);
            digest.update(secretBytes);

            byte[] nonceBytes = Base64.decode(nonce, Base64.DEFAULT);
            digest.update(nonceBytes);

            // 执行哈希计算并返回 Base64 编码结果
            byte[] hashBytes = digest.digest();
            // The 32-byte digest encodes to 44 characters. Base64.DEFAULT appends a line break,
            // which trim removes so the result works as an RC4 key and as a signing secret.
            return new String(Base64.encode(hashBytes, Base64.DEFAULT), StandardCharsets.UTF_8).trim();

        } catch (final NoSuchAlgorithmException e) {
            Log.e("MiHome", "SHA-256算法不存在" + e);
            throw new RuntimeException("SHA-256算法不存在", e);
        }
    }

    /**
     * 进行二维码登录
     */
    public final void QRlogin() throws LoginErrorV2, IOException {
        // Makes blocking network calls, so it must be called off the main thread. The saved
        // session is tried first, then a refresh, and only then a new QR login.
        this.cookieStore.clear();

        // checkAuthData makes a live API call, so returning here means the stored session actually
        // answered.
        if (this.checkAuthData()) {
            return;
        }
        // 尝试刷新token
        final var refreshResult = this.refreshToken();
        // A successful refresh is recognised only by code 0 together with that exact message.
        // Otherwise refreshToken returned the location query parameters, which have no code and so
        // read as -1.
        if (((Number)refreshResult.getOrDefault("code", -1)).intValue() == 0
                && "刷新Token成功".equals(refreshResult.getOrDefault(
                          "message", ""))) {
            this.saveAuthData();
            System.out.println("刷新Token成功,无需登录");
            return;
        }
        // Those query parameters, together with the fields added here, become the query of the
        // login-URL request, so this request carries what the refresh redirect handed back.
        refreshResult.put("theme", "");
        refreshResult.put("bizDeviceType", "");
        refreshResult.put("_hasLogo", "false");
        refreshResult.put("_qrsize", "240");
        // _dc is the current time in milliseconds.
        refreshResult.put("_dc", String.valueOf(System.currentTimeMillis()));

        // 构建URL
        final var urlBuilder = Objects.requireNonNull(
                                         HttpUrl.parse("https://account.xiaomi.com/longPolling/loginUrl")).newBuilder();
        for (final var entry : refreshResult.entrySet()) {
            // String.valueOf turns each value into text, so every entry becomes a query parameter.
            urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        final var url = urlBuilder.build();

        // 构建请求头
        final var headers = new Headers.Builder()
                .add("User-Agent", this.getUserAgent())
                .add("Content-Type", "application/x-www-form-urlencoded")
                .add("Connection", "keep-alive")
                .build();

        // 构建请求头和请求实体
        final var request = new Request.Builder()
                .url(url)
                .headers(headers)
                .get()
                .build();
        // 发送HTTP请求
        final Map result;
        try (final var response = this.httpClient.newCall(request).execute()) {
            // Passing true makes a nonzero service code notify the callback and throw
            // LoginErrorV2.
            result = this.handleRet(response, true);
        }
        // 获取登录链接和二维码
        final var loginUrl = (String) result.get("loginUrl");
        // loginUrl is what the callback shows as a QR code; qr is only printed.
        final var qr = (String) result.get("qr");
        System.out.println("请使用米家APP扫描二维码: " + loginUrl);
        System.out.println("也可以访问链接查看二维码图片: " + qr);
        if (this.callbackRef != null) {
            final var cb = this.callbackRef.get();
          if (cb != null) {
            // Posted to the main looper because this method runs on a worker thread.
            this.mainHandler.post(() -> cb.showQrCode(loginUrl));
          }
        }

        // 长轮询等待扫码结果
        final String longPollingUrl = (String) result.get("lp");

        // 创建独立的OkHttpClient实例
        var tempClientBuilder = this.httpClient.newBuilder();
        // Built from httpClient, so the cookie jar and redirect settings are shared, but with
        // 120-second connect and read timeouts so the long poll can wait for the scan.
        var tempClient = tempClientBuilder
                                     .connectTimeout(120, TimeUnit.SECONDS)
                                     .readTimeout(120, TimeUnit.SECONDS)
                                     .writeTimeout(30, TimeUnit.SECONDS)
                                     .build();
        final var pollRequest = new Request.Builder().url(longPollingUrl).headers(headers).get().build();
        Response pollResponse = null;
        final Map pollResult;
        try {
            // Blocks until the user scans the code or the server ends the poll.
            pollResponse = tempClient.newCall(pollRequest).execute();
            pollResult = this.handleRet(pollResponse, true);
        } catch (final Throwable e) {
            // A null pollResponse means execute itself threw, so the user is told that login
            // failed. If handleRet threw instead, it has already notified, and only the response
            // needs closing.
            if (pollResponse == null) {
              if (this.callbackRef != null) {
                final var cb = this.callbackRef.get();
                if (cb != null) {
                  this.mainHandler.post(() -> cb.onLoginFailed(-2, "Failed to login"));
                }
              }
            } else {
              pollResponse.close();
            }
            // The original exception is rethrown, so the caller sees the network failure or the
            // LoginErrorV2.
            throw e;
        }
        pollResponse.close();

        for (
          final var key : Arrays.asList("psecurity", "nonce", "ssecurity",
                                        "passToken", "userId", "cUserId")) {
            if (pollResult != null) {
                // Copies the session keys from the poll reply. A key missing there is stored as
                // null, and containsKey in checkAuthData still counts it as present.
                this.authData.put(key, pollResult.get(key));
            }
        }

        // handleRet returns null only when the response had no body.
        Objects.requireNonNull(pollResult);
        // location is requested with the shared httpClient, so its cookie jar and redirect
        // following apply.
        final String location = (String) pollResult.get("location");

        // 访问location获取serviceToken
        final var locationRequest = new Request.Builder().url(
          Objects.requireNonNull(location)).headers(headers).get().build();

        try (final var locationResponse = this.httpClient.newCall(
                   locationRequest).execute()) {

            // 在locationResponse处理完成后，立即输出响应头
            final var responseHeaders = locationResponse.headers().toMultimap();
            System.out.println("=== Callback Response Headers ===");
            for (final var header : responseHeaders.entrySet()) {
                System.out.println(header.getKey() + ": "
                        + ("Set-Cookie".equalsIgnoreCase(header.getKey()) ? "***" : header.getValue()));
            }

            // 查找Set-Cookie（注意大小写兼容）
            List<String> cookies = null;
            for (final var headerEntry : responseHeaders.entrySet()) {
                // Takes the first Set-Cookie entry found, matching the header name in any letter
                // case.
                if (headerEntry.getKey() != null && headerEntry.getKey().equalsIgnoreCase("Set-Cookie")) {
                    cookies = headerEntry.getValue();
                    break;
                }
            }

            if (cookies != null) {
                System.out.println("=== 手动解析Cookies（备份） ===");
                for (final String cookie : cookies) {
                    // Keeps the part before the first ';' and splits it at the first '='. For
                    // example, serviceToken=ab=c; Path=/ yields the name serviceToken and the
                    // value ab=c.
                    final String[] parts = cookie.split(";")[0].split("=", 2);
                    if (parts.length == 2) {
                        final String name = parts[0].trim();
                        final String value = parts[1].trim();

                        // Only the first 20 characters of each value are printed.
                        System.out.println("Cookie: " + name + " = " + value.substring(0, Math.min(20, value.length())) + "...");

                        // 避免覆盖CookieJar已有的值（优先CookieJar）
                        if (!this.authData.containsKey(name)) {
                            this.authData.put(name, value);
                        }
                    }
                }
            }

            // 关闭响应
            locationResponse.close();
        }

        // 检查是否成功获取serviceToken
        if (!this.authData.containsKey("serviceToken")) {
            // Without serviceToken no API call can run, because callApi refuses to start without
            // it.
            System.err.println("错误: 未能获取serviceToken!");
            System.err.println("当前authData包含的keys: " + this.authData.keySet());
            throw new LoginErrorV2("登录失败：未能获取serviceToken");
        }

        // 设置过期时间
        this.authData.put("expireTime",
                          System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));

        // 保存认证信息
        this.saveAuthData();

        // The saved copy already holds expireTime, which is now plus 30 days (2,592,000,000 ms),
        // and the saveTime that saveAuthData adds.
        System.out.println("登录成功");
        System.out.println("=== 登录后AuthData ===");
        this.logAuthData();
        // The client is rebuilt after saving, so later calls go through a new cookie jar and
        // client.
        this.initHttpClient();

        if (this.callbackRef != null) {
            final var cb = this.callbackRef.get();
            if (cb != null) {
              // Posts a DeferredUiAction built with this client and the callback to the main
              // thread.
              this.mainHandler.post(new DeferredUiAction(6, this, cb));
            }
        }
    }

    /**
     * 获取设备ID
     *
     * @return 16位的ASCII字符串
     */
    public final String getDeviceId() {
        // The id is cached in authData on first use but only persisted by the next saveAuthData.
        // It is 16 characters drawn from a 64-symbol alphabet and is sent both in the refresh
        // cookie and as PassportDeviceId.
        if (this.authData.containsKey("deviceId")) {
            return (String) this.authData.get("deviceId");
        } else {
            final String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-";
            final String deviceId = randomString(16, chars);
            this.authData.put("deviceId", deviceId);
            return deviceId;
        }
    }

    /**
     * 获取 home owner uid
     *
     * @param home_id home id
     * @return home owner uid
     * @throws APIErrorV2 api错误
     */
    public final long getOwnerUid(String home_id) throws APIErrorV2, LoginErrorV2, IOException {
        // Fetches the whole home list on every call and returns the uid of the first home whose id
        // equals home_id by equals, so ids must come back as strings to match.
        for (Map <String, Object> home : (List <Map <String, Object>>) this.getHomeList()) {
            Objects.requireNonNull(home.get("id"));
          if (home.get("id").equals(home_id)) {
                Objects.requireNonNull(home.get("uid"));
              // uid is read through Number because a JSON number may be parsed as Integer or Long.
              return ((Number) home.get("uid")).longValue();
          }
        }
        // Thrown with code -1 when no home matches, including when the list is empty.
        throw new APIErrorV2(-1, "未找到 home_id=" + home_id + " 的家庭信息");
    }

    /**
     * 获取家庭列表
     *
     * @return 家庭列表
     * @throws APIErrorV2 api错误
     */
    public final List getHomeList() throws APIErrorV2, LoginErrorV2, IOException {
        HashMap <String, Object> data = new HashMap <>();

        // These values are serialised into the single data form field that callApi encrypts.
        data.put("fg", true);
        data.put("fetch_share", true);
        data.put("fetch_share_dev", true);
        data.put("fetch_cariot", true);
        data.put("limit", 300);
        data.put("app_ver", 7);
        data.put("plat_form", 0);

        // Passing true lets callApi run its 24-hour refresh check first.
        final Map <String, Object> result = this.callApi("/v2/homeroom/gethome_merged", data, true);

        // homelist is taken from the result object of the reply and is null if that key is
        // missing.
        return (List <?>) result.get("homelist");
    }

    /**
     * 刷新Token
     *
     * @return 刷新结果, 或 location 中的查询参数
     */
    public final HashMap <String, Object> refreshToken() {
        // 构建请求头
        final var headers = new Headers.Builder()
                .add("User-Agent", this.getUserAgent())
                .add("Connection", "keep-alive")
                .add("Content-Type", "application/x-www-form-urlencoded")
                .build();

        // 构建cookies
        final String deviceId = this.getDeviceId();
        // get or random str
        final String passO;
        // pass_o is reused if present, so the refresh cookie and the user agent carry the same
        // value. Otherwise 16 hex characters are generated and stored.
        if (this.authData.containsKey("pass_o")) {
            passO = (String) this.authData.get("pass_o");
        } else {
            final String chars = "0123456789abcdef";
            passO = randomString(16, chars);
            this.authData.put("pass_o", passO);
        }
        // Missing passToken, userId or cUserId values are sent as empty values.
        final var cookieHeader = String.format("deviceId=%s;pass_o=%s;passToken=%s;userId=%s;cUserId=%s;uLocale=%s;",
                                           deviceId,
                                           passO,
                                           this.authData.getOrDefault("passToken", ""),
                                           this.authData.getOrDefault("userId", ""),
                                           this.authData.getOrDefault("cUserId", ""),
                                           this.locale);

        // 构建请求
        final var request = new Request.Builder()
                .url(this.loginUrl)
                .headers(headers)
                .addHeader("Cookie", cookieHeader)
                .get()
                .build();

        // 发送HTTP请求
        try (final Response response = this.httpClient.newCall(request).execute()) {
            // 解析响应
            final var result = this.handleRet(response, false);

            // 获取location URL
            final String locationUrl = (String) result.get("location");
            // handleRet was called with false, so a nonzero code returns normally and leads to the
            // query-parameter branch below.
            System.out.println("Location URL: " + locationUrl);
            System.out.println("Service Data Code: " + result.get("code"));
            // A missing code reads as 0, which takes the branch that follows location.
            final var code = (Number) result.getOrDefault("code", 0);
            if (code.intValue() == 0) {
                System.out.println("Token有效，准备访问location完成刷新...");
                // The location request goes through the shared client, following redirects with
                // its cookie jar. Success needs status 200 and the exact body ok.
                final var locationRequest = new Request.Builder()
                        .url(locationUrl)
                        .headers(headers)
                        .build();
                // Only a serviceToken set by this location response counts as a refresh, so the
                // saved one is dropped first.
                this.authData.remove("serviceToken");
                // 发送请求到location
                try (final Response locationResponse = this.httpClient.newCall(locationRequest).execute()) {
                    // 获取响应内容
                    final var locationBody = Objects.requireNonNull(locationResponse.body()).string();
                    final var statusCode = locationResponse.code();
                    locationResponse.close();
                    System.out.println("Location响应状态码: " + statusCode);
                    System.out.println("Location响应内容: " + locationBody);
                    if (statusCode == 200 && "ok".equals(locationBody)) {
                        // 检查CookieJar中是否有serviceToken
                        if (this.authData.containsKey("serviceToken")) {
                            System.out.println("★ 成功通过CookieJar获取到serviceToken!");
                            // 更新ssecurity
                            this.authData.put("ssecurity", result.get("ssecurity"));
                            // 返回成功响应
                            final var successResult = new HashMap<String, Object>();
                            // This is the shape QRlogin and callApi test for: code 0 together with
                            // this exact message.
                            successResult.put("code", 0);
                            successResult.put("message", "刷新Token成功");
                            return successResult;

                        } else {
                            // Falls through to the query-parameter return, so callers treat this
                            // as a failed refresh.
                            System.err.println("警告: 响应为ok但未获取到serviceToken，尝试从响应头解析...");
                        }
                    }
                }
            }
            //  获取 query 参数
            final var uri = URI.create(locationUrl);
            // Reached when the code was nonzero or the location call did not finish the refresh. A
            // null locationUrl makes URI.create throw, and the catch below wraps that.
            final var query = uri.getQuery();
            final var params = new HashMap<String, Object>();
            if (query != null) {
                for (final String param : query.split("&")) {
                    // Splits at the first '=' so a value keeps any later '='. A part without '='
                    // is dropped, so a=1&b=x=y&c gives {a=1, b=x=y}.
                    final var pair = param.split("=", 2);
                    if (pair.length == 2) {
                        params.put(pair[0], pair[1]);
                    }
                }
            }
            // This map has no code key, so callers read its code as -1.
            return params;
        } catch (
                final Exception e) {
            Log.e("MiHome", "Failed to call location: " + e);
            e.printStackTrace();
            // Every failure here, including a LoginErrorV2 from handleRet, becomes a
            // RuntimeException, so callers never see the checked types from this method.
            throw new RuntimeException("Location请求失败: " + e.getMessage(), e);
        }
    }

    /**
     * 获取场景列表
     *
     * @return 场景列表
     */
    public final List getSceneList() throws APIErrorV2, LoginErrorV2, IOException {

        final List <Object> result = new ArrayList <>();
        final var homeList = this.getHomeList();
        // Fetches the home list once, then for each home calls getOwnerUid, which fetches it
        // again, and then the scene API. n homes therefore cost n+1 home-list requests and n scene
        // requests.
        for (final var home : (List <Map <String, Object>>) homeList) {
            // The id is cast to String, the same form getOwnerUid compares against.
            final String homeId =  (String) home.get("id");
            final var data = new HashMap <String, Object>();
            data.put("app_version", 12);
            data.put("get_type", 2);
            data.put("home_id", homeId);
            data.put("owner_uid", this.getOwnerUid(homeId));
            final var sceneResponse =
                    this.callApi("/appgateway/miot/appsceneservice/AppSceneService/GetSimpleSceneList", data, true);
            List sceneList = null;
            // A reply without manual_scene_info_list adds nothing for that home.
            if (sceneResponse != null && sceneResponse.containsKey("manual_scene_info_list")) {
                sceneList = (List) sceneResponse.get("manual_scene_info_list");
                if (sceneList != null) {
                    for (final var scene : (List <Map <String, Object>>) sceneList) {
                        // Each scene is tagged with its home_id, so the caller has the pair that
                        // runScene takes.
                        scene.put("home_id", homeId);
                    }
                }
            }
            if (sceneList == null) {
                sceneList = new ArrayList <>();
            }
            // Scenes from all homes are flattened into one list, in home-list order.
            result.addAll(sceneList);
        }
        return result;
    }

    /**
     * 获取 User Agent
     *
     * @return User Agent
     */
    public final String getUserAgent() {
        // Built once and cached under ua. saveAuthData persists it, so the same agent string and
        // identifiers are sent across restarts.
        if (this.authData.containsKey("ua")) {
            return (String) this.authData.get("ua");
        } else {
            final String chars1 = "0123456789ABCDEF";
            final String agentId = randomString(40, chars1);

            final String chars2 = "0123456789ABCDEF";
            final String androidId = randomString(32, chars2);

            final String chars3 = "0123456789ABCDEF";
            final String requestId = randomString(32, chars3);

            final String chars4 = "0123456789ABCDEF";
            final String sessionId = randomString(40, chars4);

            // With locale zh_CN this is CN; a locale without an underscore would throw here.
            final var country = this.locale.split("_")[1];

            // get or random str
            final String passO;
            // This is the same pass_o rule as in refreshToken; whichever of the two methods runs
            // first creates the value.
            if (this.authData.containsKey("pass_o")) {
                passO = (String) this.authData.get("pass_o");
            } else {
                final String chars = "0123456789abcdef";
                passO = randomString(16, chars);
                this.authData.put("pass_o", passO);
            }

            // The four random parts are 40, 32, 32 and 40 uppercase hex characters, and agentId
            // appears twice in the string.
            final var ua = "Android-15-11.0.701-Xiaomi-23046RP50C-OS2.0.212.0.VMYCNXM-"
                                   + agentId + "-" + country + "-" + requestId + "-" + androidId
                                   + "-SmartHome-MI_APP_STORE-" + agentId + "|" + sessionId + "|"
                                   + passO + "-64";
            this.authData.put("ua", ua);
            return ua;
        }
    }

    /**
     * 解析响应内容
     *
     * @param response     HTTP响应对象
     * @param checkSuccess 是否检查代码为0
     * @return 解析后的数据
     * @throws LoginErrorV2 If the response code is not 200, it will throw LoginErrorV2 error
     */
    public final Map handleRet(final Response response, final boolean checkSuccess) throws LoginErrorV2, IOException {
      // 检查HTTP状态码
      if (response.code() != 200) {
          // For any status other than 200, the body text becomes the error message, the callback
          // gets the status code, and LoginErrorV2 is thrown.
          final var errorText = Objects.requireNonNull(response.body()).string();
          final QrLoginCallback cb;
        if (this.callbackRef != null) {
          cb = this.callbackRef.get();
        } else {
          cb = null;
        }
        if (cb != null) {
          this.mainHandler.post(() -> cb.onLoginFailed(response.code(), errorText));
        }
        response.code();
        throw new LoginErrorV2(errorText);
      }

      // 解析JSON
      Map result = null;
      if (response.body() != null) {
      // The body can be read only once, so it is captured as a string before parsing.
      var responseBody = Objects.requireNonNull(response.body()).string();
      // 处理特殊的miio响应格式
      responseBody = responseBody.replace("&&&START&&&", "");
      // Removing the marker lets a prefixed reply such as &&&START&&&{"code":0} parse as plain
      // JSON.
      result = (Map) jsonMapper.readValue(responseBody, Map.class);
      }

      if (result == null) {
          // Returns null only when there was no body; QRlogin then fails at its requireNonNull.
          return null;
      }

      // 检查返回码
      if (checkSuccess && ((Number) result.getOrDefault("code", 0)).intValue() != 0) {
          // A missing code counts as success. On failure the message is desc, or 未知错误 when desc is
          // absent, and the numeric code goes to the callback.
          final var errorMsg = (String) result.getOrDefault("desc", "未知错误" );
          Objects.requireNonNull(result.get("code"));
          final int code = ((Number) result.get("code")).intValue();
          final QrLoginCallback cb;
        if (this.callbackRef != null) {
          cb = this.callbackRef.get();
        } else {
          cb = null;
        }
        if (cb != null) {
          this.mainHandler.post(() -> cb.onLoginFailed(code, errorMsg));
        }
        throw new LoginErrorV2(errorMsg);
      }

      // The returned map is the parse of the whole reply, not only its result field.
      return result;
    }

    /**
     * 初始化HTTP客户端
     */
    public final void initHttpClient() {

        // Called by the constructor and again after a QR login; each call replaces both cookieJar
        // and httpClient.
        this.cookieJar = new CallbackAdapter(this, 15);

        // Redirects are followed automatically, including moves from HTTP to HTTPS, so a location
        // URL resolves in a single execute call.
        final var builder = new OkHttpClient.Builder()
                                    .connectTimeout(30, TimeUnit.SECONDS)
                                    .readTimeout(30, TimeUnit.SECONDS)
                                    .writeTimeout(30, TimeUnit.SECONDS)
                                    // 1. 自动管理Cookie
                                    .cookieJar(this.cookieJar)
                                    // 跟随重定向
                                    .followRedirects(true)
                                    .followSslRedirects(true);

        this.httpClient = builder.build();
    }

    /**
     * 验证AuthData是否有效
     *
     * @return 如果AuthData有效返回true否则返回false
     */
    public final boolean checkAuthData() {
        // 如果authData为空直接返回false
        if (this.authData.isEmpty()) {
            // An empty map, as after a first install, fails without a network call.
            System.err.println("authData为空");
            return false;
        }

        // 检查必要字段
        final var keys = Arrays.asList("ua", "ssecurity", "userId", "cUserId", "serviceToken");
        // All five keys must be present. A key stored with a null value still passes this
        // containsKey test.
        for (final var key : keys) {
            if (!this.authData.containsKey(key)) {
                System.err.println("缺少必需字段: " + key);
                return false;
            }
        }

        // 打印调试信息
        System.out.println("=== AuthData检查 ===");
        for (final var key : keys) {
            final var value = this.authData.get(key);
            final var valueStr = value == null ? "null" : value.toString();
            // 截断长字符串避免日志过长
            final var displayValue = valueStr.length() > 20 ? valueStr.substring(0, 20) + "..." : valueStr;
            System.out.println(key + ": " + displayValue);
        }

        // 尝试调用API验证token有效性
        try {
            // begin_at is the current time in seconds minus one hour, so 1,000,000 s becomes
            // 996,400.
            final var beginAt = System.currentTimeMillis() / 1000-3600;
            final var data = new HashMap<String, Object>();
            data.put("begin_at", beginAt);

            // Passing false keeps callApi out of its refresh block, which itself calls
            // checkAuthData. The reply is not inspected, so any call that does not throw counts as
            // valid.
            final var response = this.callApi("/v2/message/v2/check_new_msg", data, false);

            return true;
        } catch (final Exception e) {
            final var message = e.getMessage();
            System.err.println("Token验证失败: " + message);
            // Any exception reads as an invalid session, including a missing-key APIErrorV2 or a
            // network failure.
            return false;
        }
    }

    /**
     * 打印认证信息 (敏感字段截断)
     */
    public final void logAuthData() {
        System.out.println("=== AuthData调试信息 ===");
        for (final var entry : this.authData.entrySet()) {
            final var key = entry.getKey();
            final var value = entry.getValue();

            final String displayValue;
            if (value == null) {
                displayValue = "null";
            } else if (key.contains("Token") || key.contains("security") || key.contains("nonce")) {
                // 对敏感信息进行截断
                final var strValue = value.toString();
                // Keys containing Token, security or nonce show only their first and last five
                // characters when longer than ten, so abcdefghijkl prints as abcde...hijkl; values
                // of ten characters or fewer print in full.
                displayValue = strValue.length() > 10 ?
                                       strValue.substring(0, 5) + "..." + strValue.substring(strValue.length() - 5) :
                                       strValue;
            } else {
                displayValue = value.toString();
            }

            System.out.println(key + ": " + displayValue);
        }
        System.out.println("====================");
    }

    /**
     * Token是否过期
     *
     * @param currentTimeMillis 当前时间戳(毫秒)
     * @return true表示需要刷新 false表示不需要刷新
     */
    public final boolean needsRefresh(final long currentTimeMillis) {
        // 如果从未刷新过 需要刷新
        if (this.lastRefreshTime == 0) {
            // 0 means no refresh is recorded, so the first call reports a refresh as due.
            return true;
        }
        // 计算时间差(毫秒)
        final var timeDiff = currentTimeMillis - this.lastRefreshTime;
        // 判断是否超过24小时
        final var needsRefresh = timeDiff > TimeUnit.HOURS.toMillis(24);

        // 24 hours is 86,400,000 ms. 25 hours since the last refresh gives 90,000,000 ms, printed
        // as 1500 minutes, and needs a refresh; exactly 24 hours does not, since the test is
        // strictly greater.
        System.out.println("距离上次刷新: " + timeDiff / 1000 / 60 + "分钟, 需要刷新: " + needsRefresh);

        return needsRefresh;
    }

    /**
     * 调用米家API (RC4加密请求, 必要时解密响应)
     */
    public final Map <String, Object> callApi(final String uri, final HashMap <String, Object> data,
                                         final boolean debug) throws APIErrorV2, LoginErrorV2, IOException {
        // 验证认证信息是否存在
        if (!this.authData.containsKey("serviceToken") || !this.authData.containsKey("ssecurity")) {
            // Both tokens are required: the cookie carries serviceToken, and the nonce signing and
            // encryption use ssecurity.
            System.err.println("错误: 缺少必需的认证信息!");
            System.err.println("serviceToken存在: " + this.authData.containsKey("serviceToken"));
            System.err.println("ssecurity存在: " + this.authData.containsKey("ssecurity"));
            throw new APIErrorV2(-1, "缺少认证信息,请重新登录");
        }

        // 检查是否需要刷新Token
        final var currentTime = System.currentTimeMillis();
        // The refresh block runs only when the third argument is true and more than 24 hours have
        // passed since lastRefreshTime. checkAuthData passes false, so its own probe call cannot
        // recurse into this block.
        if (debug && this.needsRefresh(currentTime) ) {

            final var currentTime2 = System.currentTimeMillis();

            if (!this.needsRefresh(currentTime2)) {
                System.out.println("Token 仍在有效期内，跳过刷新");
            } else if (!this.refreshing) {
                this.refreshing = true;

              try {
                  this.cookieStore.clear();

                  // A session that still answers only updates lastRefreshTime. Otherwise
                  // refreshToken must return code 0 with its success message, or LoginErrorV2
                  // tells the caller to log in again.
                  if (!this.checkAuthData()) {
                      final var refreshResult = this.refreshToken();
                      if (((Number) refreshResult.getOrDefault("code", -1)).intValue() == 0
                              && "刷新Token成功".equals(refreshResult.getOrDefault("message", ""))) {
                          this.saveAuthData();
                          // lastRefreshTime is written to both the field and preferences, so the
                          // 24-hour window survives restarts.
                          this.lastRefreshTime = currentTime2;
                          this.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit()
                                  .putLong("last_refresh_time", currentTime2).apply();
                          System.out.println("Token刷新成功并保存");
                      } else {
                          System.err.println("刷新Token失败: " + refreshResult);
                          throw new LoginErrorV2("刷新Token失败,请重新登录");
                      }
                  } else {
                      System.out.println("Token 有效,无需刷新");
                      this.lastRefreshTime = currentTime2;
                      this.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit()
                              .putLong("last_refresh_time", currentTime2).apply();
                  }
              } finally {
                  this.refreshing = false;
              }
            } else {
                // A nested entry while refreshing is set goes on with the existing tokens.
                System.out.println("Token 刷新正在进行中，请稍后");
            }
        }

        // 准备请求参数
        final var url = "https://api.velvavio.tech/app" + uri;
        // The only plain parameter is data, the JSON of the caller's map; for the home list that
        // is a JSON object containing "limit":300 among its fields.
        final Map<String, String> params = new HashMap<>();

        // 将数据转换为JSON字符串
        try {
            final String dataJson = jsonMapper.writeValueAsString(data);
            params.put("data", dataJson);

            System.out.println("=== API请求 ===");
            System.out.println("URI: " + uri);
            System.out.println("Data: " + dataJson);

        } catch (final JsonProcessingException e) {
            // Serialisation errors are reported as IOException, one of the method's declared
            // failure types.
            throw new IOException("JSON序列化失败", e);
        }

        // 生成nonce
        final String b64Nonce;
        try {
            final long currentTimeMillis = System.currentTimeMillis();

            // 生成64位随机数
            final SecureRandom random = new SecureRandom();
            byte[] randomBytes = new byte[8]; // 64位 = 8字节
            random.nextBytes(randomBytes);
            // Eight random bytes are read as a big-endian long and then written back big-endian,
            // so randomBytesNonce holds the same eight bytes.
            long random64bits = ByteBuffer.wrap(randomBytes)
                                        .order(ByteOrder.BIG_ENDIAN)
                                        .getLong();

            // 将随机数转换为8字节 (大端)
            ByteBuffer randomBuffer = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
            randomBuffer.putLong(random64bits);
            byte[] randomBytesNonce = randomBuffer.array();

            // 时间戳(分钟) 所需的最少字节数
            long timeInMinutes = currentTimeMillis / 60000;
            // Keeps only the bytes the minute count needs: 71 minus the leading zeros, divided by
            // 8, rounds the bit length up to whole bytes. 255 has 56 leading zeros and needs 1
            // byte; 300 has 55 and needs 2.
            int byteCount = timeInMinutes == 0 ? 1 : (71 - Long.numberOfLeadingZeros(timeInMinutes)) / 8;

            // 手动将 long 值转换为字节数组
            ByteBuffer timeBuffer = ByteBuffer.allocate(byteCount).order(ByteOrder.BIG_ENDIAN);
            // The byte holding bits i*8 and up goes to index byteCount-1-i, so the highest byte
            // comes first (big-endian), as the server reads it.
            for (int i = byteCount - 1; i >= 0; i--) {
                timeBuffer.put(byteCount - 1 - i, (byte) (timeInMinutes >> (i * 8)));
            }
            // For 300 minutes, which is 0x012C, the array is {0x01, 0x2C}.
            byte[] timeBuffer_array = timeBuffer.array();

            // 合并随机数和时间戳
            ByteBuffer combinedBytes = ByteBuffer.allocate(randomBytesNonce.length + timeBuffer_array.length);
            combinedBytes.put(randomBytesNonce);
            combinedBytes.put(timeBuffer_array);
            // The nonce is the 8 random bytes followed by the minute bytes; with 2 minute bytes,
            // the 10 bytes encode to 16 Base64 characters.
            byte[] finalBytes = combinedBytes.array();

            // 编码为 Base64
            byte[] base64Bytes = Base64.encode(finalBytes, Base64.NO_WRAP);
            b64Nonce = new String(base64Bytes, StandardCharsets.UTF_8);

        } catch (Exception e) {
            Log.e("MiHome", "Failed to generate Nonce" + e);
            throw new RuntimeException("生成Nonce失败", e);
        }

        // The signed nonce is the RC4 key and signing secret for this request, and also the key
        // for decrypting its reply.
        final String b64SignedNonce = computeSignedNonce((String) this.authData.get("ssecurity"), b64Nonce);

        // 2.创建输入映射
        final Map<String, String> params2 = params;

        // 3.创建加密参数
        final Map<String, String> signedParams = generateEncParams(
                                                         uri, b64SignedNonce, b64Nonce, params2,
                                                         (String) this.authData.get("ssecurity"));

        // 4.1准备请求头
        // Prepare Cookie
        final var cookieHeader = String.format(
  "cUserId=%s;yetAnotherServiceToken=%s;serviceToken=%s;timezone_id=%s;timezone=%s;is_daylight=%d;dst_offset=%d;channel=MI_APP_STORE;countryCode=%s;PassportDeviceId=%s;locale=%s",
                                                  this.authData.getOrDefault("cUserId", ""),
                                                  this.authData.getOrDefault("serviceToken", ""),
                                                  this.authData.getOrDefault("serviceToken", ""),
                                                  ZoneId.systemDefault().getId(),
                                                  ZonedDateTime.now().format(DateTimeFormatter.ofPattern("'GMT'XXX")),
                                                  TimeZone.getDefault().inDaylightTime(new Date()) ? 1 : 0,
                                                  TimeZone.getDefault().getDSTSavings(),
                                                  this.locale.split("_")[1],
                                                  this.getDeviceId(),
                                                  this.locale);

        // The cookie built above sends serviceToken under two names. It also carries the system
        // zone id, the zone offset in the form GMT+08:00, a 1 or 0 daylight flag, the DST saving
        // in milliseconds, and CN taken from locale zh_CN.
        System.out.println("=== 构建请求头 ===");
        System.out.println("cUserId: " + this.authData.get("cUserId"));
        System.out.println("serviceToken: " + (this.authData.get("serviceToken") == null ? "null" : "***"));
        System.out.println("deviceId: " + this.getDeviceId());
        final var tokenForLog = String.valueOf(this.authData.getOrDefault("serviceToken", ""));
        // An empty token would make replace insert *** between every character, so in that case
        // the cookie is logged unchanged.
        System.out.println("Cookie: " + (tokenForLog.isEmpty() ? cookieHeader : cookieHeader.replace(tokenForLog, "***")));

            // 4.2 Prepare Headers
        final Headers authHeaders = new Headers.Builder()
            .add("User-Agent", this.getUserAgent())
            .add("accept-encoding", "identity")
            .add("Content-Type", "application/x-www-form-urlencoded")
            .add("miot-encrypt-algorithm", "ENCRYPT-RC4")
            .add("x-xiaomi-protocal-flag-cli", "PROTOCAL-HTTP2")
            .add("Cookie", cookieHeader)
            .build();

        // 5.准备表单数据
        final FormBody.Builder bodyFormBuilder = new FormBody.Builder(StandardCharsets.UTF_8);
        // Form fields come from generateEncParams in key order: each encrypted field, plus
        // signature, ssecurity and _nonce.
        for (Map.Entry<String, String> entry : signedParams.entrySet()) {
            bodyFormBuilder.add(entry.getKey(), entry.getValue());
        }
        final FormBody formBody = bodyFormBuilder.build();

        // 6.创建HTTP请求
        Request authRequest = new Request.Builder()
            .url(url)
            .headers(authHeaders)
            .post(formBody)
            .build();

        // 7.发送请求并获取响应
        String responseText;
        int statusCode;
        // The body is read in full before close, because it cannot be read afterwards; the status
        // is kept for logging.
        try (Response response = this.httpClient.newCall(authRequest).execute()) {
            responseText = Objects.requireNonNull(response.body()).string();
            statusCode = response.code();
            response.close();
        }

        // 打印响应信息
        System.out.println("Response Status: " + statusCode);
        System.out.println("Response Body: " + responseText.substring(0, Math.min(200, responseText.length())));

        // 8.尝试解析JSON响应
        Map result;
        try {
            // A body that parses as JSON is used directly; anything else is treated as Base64 RC4
            // ciphertext.
            result = (Map) jsonMapper.readValue(responseText, Map.class);
        } catch (JsonProcessingException e) {
            // 9.如果不是标准JSON，则进行解密
            String decrypted = "";
            String ssecurity = (String) this.authData.get("ssecurity");
            // 输入验证
            if (ssecurity == null || ssecurity.isEmpty() || b64Nonce.isEmpty()) {
                throw new IllegalArgumentException("ssecurity/nonce 不能为空");
            }

            // An empty body leaves decrypted as the empty string, and the final parse then throws.
            if (!responseText.isEmpty()) {
                try {
                    // Recomputes the same signed nonce that encrypted the request, so the reply is
                    // decrypted with the request's key.
                    String signedNonce = computeSignedNonce(ssecurity, b64Nonce);
                    byte[] decodedData = rc4Decrypt(signedNonce, responseText);
                    // 先尝试当普通字符串
                    try {
                        // GZIP data starts with the magic bytes 1f 8b; it is decompressed below.
                        if (decodedData.length > 1 && decodedData[0] == (byte) 0x1f && decodedData[1] == (byte) 0x8b) {
                            // Throwing here sends GZIP data to the catch below, where it is
                            // decompressed before being decoded as UTF-8.
                            throw new IOException("GZIP");
                        }
                        decrypted = new String(decodedData, StandardCharsets.UTF_8);
                    } catch (Exception e1) {
                        // 再尝试当 GZIP 数据
                        byte[] unzippedData = gunzip(decodedData);
                        decrypted = new String(unzippedData, StandardCharsets.UTF_8);
                    }
                } catch (Exception e1) {
                    Log.e("MiHome", "解密失败" + e1);
                    // Decryption, Base64 and GZIP failures all surface as RuntimeException.
                    throw new RuntimeException("解密失败", e1);
                }
            }
            System.out.println("Decrypted Response: " + decrypted.substring(0, Math.min(200, decrypted.length())));

            // A decrypted body that is still not JSON throws JsonProcessingException, which is an
            // IOException.
            result = (Map) jsonMapper.readValue(decrypted, Map.class);
        }

        // 10. 检查返回码
        final var code = ((Number) result.getOrDefault("code", 0)).intValue();
        // Only code 0, or no code at all, together with a result key succeeds. A Map result is
        // returned, and any other result type gives an empty map.
        if (code == 0 && result.containsKey("result")) {
            // 11. 返回result字段
            var returnResult = result.get("result");
            if (returnResult instanceof Map) {
                return (Map) returnResult;
            } else {
                return Collections.emptyMap();
            }
        } else {
            // 12. 处理错误
            final var message = (String) result.getOrDefault("message", result.getOrDefault("desc", "未知错误"));
            // message is preferred, then desc, then 未知错误. A code-0 reply without result also ends
            // up here and throws with code 0.
            final var errorCode = ((Number) result.getOrDefault("code", -1)).intValue();
            System.err.println("API错误: code=" + errorCode + ", message=" + message);
            throw new APIErrorV2(errorCode, message);
        }
    }

    /**
     * 生成加密请求参数 (签名、RC4加密各字段, 附加 ssecurity 和 nonce)
     */
    private static TreeMap<String, String> generateEncParams(final String path, final String signedNonce,
                                                             final String nonce, final Map<String, String> params,
                                                             final String ssecurity) {
        // Works in three passes: stringify and sign the plain parameters, RC4-encrypt every value,
        // then sign the encrypted set.
        if (signedNonce == null || signedNonce.isEmpty() || ssecurity == null || ssecurity.isEmpty()) {
            throw new IllegalArgumentException("signedNonce/ssecurity 不能为空");
        }
        try {
            // The TreeMap copy fixes the key order that signRequest relies on.
            final var sortedParams = new TreeMap<String, Object>(params);
            final var plainParams = new TreeMap<String, String>();
            for (final var entry : sortedParams.entrySet()) {
                final var value = entry.getValue();
                plainParams.put(entry.getKey(), value == null ? "" : value.toString());
            }
            // rc4_hash__ is the signature over the plain values, and the next pass encrypts it
            // like any other field.
            plainParams.put("rc4_hash__", signRequest(path, signedNonce, sortedParams));
            final var encParams = new TreeMap<String, String>();
            for (final var entry : plainParams.entrySet()) {
                // Each value gets its own cipher inside rc4Encrypt, so every field starts at the
                // same keystream position.
                encParams.put(entry.getKey(), rc4Encrypt(signedNonce, entry.getValue()));
            }
            // signature covers the encrypted values, including the encrypted rc4_hash__, and is
            // added in plain form.
            encParams.put("signature", signRequest(path, signedNonce, new TreeMap<>(encParams)));
            encParams.put("ssecurity", ssecurity);
            // ssecurity and _nonce are added after signing and are not encrypted, so neither
            // signature covers them.
            encParams.put("_nonce", nonce);
            return encParams;
        } catch (Exception e) {
            Log.e("MiHome", "生成加密参数失败" + e);
            throw new RuntimeException("生成加密参数失败", e);
        }
    }

    /**
     * 执行场景
     *
     * @param sceneId 场景 ID
     * @param homeId  家庭 ID
     * @throws APIErrorV2 api错误
     */
    public final void runScene(final String sceneId, final String homeId) throws APIErrorV2, LoginErrorV2, IOException {
        // Looks up owner_uid through getOwnerUid, which costs one home-list request before the
        // scene call.
        final var data = new HashMap<String, Object>();
        data.put("scene_id", sceneId);
        data.put("scene_type", 2);
        // phone_id is the four-letter text null, not a JSON null.
        data.put("phone_id", "null");
        data.put("home_id", homeId);
        data.put("owner_uid", this.getOwnerUid(homeId));
        // Only failures matter here; the reply is not used.
        this.callApi("/appgateway/miot/appsceneservice/AppSceneService/NewRunScene", data, true);
    }

    /**
     * 保存认证信息
     * <p>
     * 将当前设备的认证信息保存到持久化存储中
     */
    public final void saveAuthData() {
        // 记录保存时的时间戳
        final var saveTime = System.currentTimeMillis();
        // saveTime is stored inside authData itself, so it is persisted and reloaded along with
        // the tokens.
        this.authData.put("saveTime", saveTime);

        String jsonStr = null;
        try {
            jsonStr = jsonMapper.writeValueAsString(
            this.authData);
        } catch (JsonProcessingException e) {
            Log.e("MiHome", "Failed to convert to json:" + e );
        }
        // 仅在 JSON 字符串非空且不只包含空白字符时保存
       if (jsonStr != null && !jsonStr.codePoints().allMatch(Character::isWhitespace)) {
           // apply writes asynchronously. If serialisation failed, jsonStr stays null and the copy
           // saved earlier is kept.
           this.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit()
                   .putString("velvavio_auth_data", jsonStr).apply();
       }
    }

}
