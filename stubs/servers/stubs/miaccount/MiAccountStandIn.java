/*
 * Stand-in for the Xiaomi account password sign-in (https://account.xiaomi.com, sid miothealth),
 * its service-token redirect (https://sts-hlth.io.mi.com/healthapp/sts) and the Xiaomi Health
 * cloud device list (https://hlth.io.mi.com/app/v1/source/get_source_list), for tests. A small
 * HTTP(S) server on 127.0.0.1 built on the JDK's com.sun.net.httpserver, for one test account:
 * serviceLogin hands out a _sign (or, with a known passToken cookie, the session); serviceLoginAuth2
 * checks the MD5 of the password (a wrong one gets code 70016) and, when the test asks for it,
 * first sends the account to a two-factor page, where the right code sets the passToken cookie.
 * The redirect sets the serviceToken cookie. The device list call is checked and answered as
 * MiLoginManager.fetchDeviceList expects: fields RC4-encrypted with the signed nonce (SHA-256 of
 * ssecurity and nonce, 1024 keystream bytes dropped) and signed with SHA-1; the reply is the
 * RC4-encrypted JSON, Base64-encoded and quoted. The list holds the account's one band.
 */
package stubs.miaccount;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import stubs.StandIns;

import static stubs.StandIns.RANDOM;
import static stubs.StandIns.cookies;
import static stubs.StandIns.parseForm;
import static stubs.StandIns.randomBytes;
import static stubs.StandIns.rc4;

public final class MiAccountStandIn {
    private static final String ACCOUNT = "https://account.xiaomi.com";
    private static final String STS = "https://sts-hlth.io.mi.com/healthapp/sts";
    private static final String DEVICE_LIST = "/app/v1/source/get_source_list";
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    public final String username;
    private final String passwordHash;
    public final long userId = 1000000002L;
    public final String cUserId = "cUser" + UUID.randomUUID().toString().substring(0, 8);
    public final String ssecurity = Base64.getEncoder().encodeToString(randomBytes(16));
    public final String serviceToken = "svc" + UUID.randomUUID();
    /** The account's one band: name, model, MAC and auth token. */
    public final Map<String, Object> band = new LinkedHashMap<>();

    /** When set, a right password first leads to the two-factor page, whose form takes this code. */
    public volatile String twoFactorCode;
    /** Every path asked for, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private final Set<String> signs = Collections.synchronizedSet(new java.util.HashSet<>());
    private final Set<String> passTokens = Collections.synchronizedSet(new java.util.HashSet<>());
    private final Set<String> twoFactorTickets = Collections.synchronizedSet(new java.util.HashSet<>());
    private final Set<String> stsTickets = Collections.synchronizedSet(new java.util.HashSet<>());

    /** Listens on 127.0.0.1:port; with an SSLContext it speaks HTTPS, as the app's https:// URLs need. */
    public MiAccountStandIn(int port, SSLContext ssl, String username, String password,
                            String bandName, String bandModel, String bandMac, String bandToken) throws IOException {
        this.username = username;
        this.passwordHash = md5Hex(password);
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("token", bandToken);
        detail.put("mac", bandMac);
        detail.put("sn", "SN" + bandMac.replace(":", ""));
        detail.put("fw_ver", "1.0.0");
        band.put("name", bandName);
        band.put("model", bandModel);
        band.put("identifier", UUID.randomUUID().toString());
        band.put("sid", "miothealth");
        band.put("status", 1);
        band.put("detail", detail);
        server = StandIns.listen(port, ssl, this::handle, java.util.concurrent.Executors.newCachedThreadPool());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Handles one request; public so that a test can mount it in a server shared by several stand-ins. */
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(path);
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        try {
            switch (path) {
                case "/pass/serviceLogin":
                    serviceLogin(exchange);
                    break;
                case "/pass/serviceLoginAuth2":
                    serviceLoginAuth2(exchange, parseForm(body(exchange)));
                    break;
                case "/identity/authStart":
                    twoFactorPage(exchange, query.get("ticket"));
                    break;
                case "/identity/authVerify":
                    twoFactorVerify(exchange, parseForm(body(exchange)));
                    break;
                case "/healthapp/sts":
                    sts(exchange, query.get("ticket"));
                    break;
                case DEVICE_LIST:
                    deviceList(exchange);
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    /** A known passToken cookie gets the session (code 0, ssecurity, location); otherwise a fresh _sign. */
    private void serviceLogin(HttpExchange exchange) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        String passToken = cookies(exchange).get("passToken");
        if (passToken != null && passTokens.contains(passToken)) {
            reply.put("code", 0);
            putSession(reply, passToken);
        } else {
            String sign = Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(12));
            signs.add(sign);
            reply.put("code", 70016);
            reply.put("_sign", sign);
            reply.put("sid", "miothealth");
            reply.put("qs", "%3Fsid%3Dmiothealth%26_json%3Dtrue");
            reply.put("callback", STS);
        }
        sendJson(exchange, "&&&START&&&" + GSON.toJson(reply));
    }

    /** Checks the _sign, the user and the password hash; ssecurity, psecurity and nonce go in Extension-Pragma. */
    private void serviceLoginAuth2(HttpExchange exchange, Map<String, String> form) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (form.get("_sign") == null || !signs.remove(form.get("_sign")) || !"miothealth".equals(form.get("sid"))) {
            reply.put("code", 10017);
            reply.put("description", "参数错误");
        } else if (!username.equals(form.get("user")) || !passwordHash.equals(form.get("hash"))) {
            reply.put("code", 70016);
            reply.put("description", "用户名或密码不正确");
        } else if (twoFactorCode != null) {
            String ticket = UUID.randomUUID().toString();
            twoFactorTickets.add(ticket);
            reply.put("code", 0);
            reply.put("securityStatus", 16);
            reply.put("notificationUrl", ACCOUNT + "/identity/authStart?ticket=" + ticket);
        } else {
            String passToken = "pass" + UUID.randomUUID();
            passTokens.add(passToken);
            reply.put("code", 0);
            reply.put("passToken", passToken);
            putSession(reply, passToken);
            reply.remove("ssecurity");
            Map<String, Object> pragma = new LinkedHashMap<>();
            pragma.put("ssecurity", ssecurity);
            pragma.put("psecurity", Base64.getEncoder().encodeToString(randomBytes(16)));
            pragma.put("nonce", RANDOM.nextInt(Integer.MAX_VALUE));
            exchange.getResponseHeaders().add("Extension-Pragma", GSON.toJson(pragma));
        }
        sendJson(exchange, "&&&START&&&" + GSON.toJson(reply));
    }

    private void putSession(Map<String, Object> reply, String passToken) {
        String ticket = UUID.randomUUID().toString();
        stsTickets.add(ticket);
        reply.put("ssecurity", ssecurity);
        reply.put("userId", userId);
        reply.put("cUserId", cUserId);
        reply.put("location", STS + "?ticket=" + ticket);
    }

    /** The security check page: a form for the code sent to the account's phone. */
    private void twoFactorPage(HttpExchange exchange, String ticket) throws IOException {
        if (ticket == null || !twoFactorTickets.contains(ticket)) {
            send(exchange, 401, "text/plain", "invalid ticket");
            return;
        }
        send(exchange, 200, "text/html", "<html><body><form method=\"post\" action=\"/identity/authVerify\">"
                + "<input type=\"hidden\" name=\"ticket\" value=\"" + ticket + "\"/>"
                + "<input name=\"code\"/><button type=\"submit\">验证</button></form></body></html>");
    }

    /** The right code ends the check: the passToken cookie is set for .xiaomi.com. */
    private void twoFactorVerify(HttpExchange exchange, Map<String, String> form) throws IOException {
        String ticket = form.get("ticket");
        if (ticket == null || !twoFactorTickets.contains(ticket) || twoFactorCode == null || !twoFactorCode.equals(form.get("code"))) {
            send(exchange, 403, "text/html", "<html><body>验证码错误</body></html>");
            return;
        }
        twoFactorTickets.remove(ticket);
        String passToken = "pass" + UUID.randomUUID();
        passTokens.add(passToken);
        exchange.getResponseHeaders().add("Set-Cookie", "passToken=" + passToken + "; Domain=.xiaomi.com; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "userId=" + userId + "; Domain=.xiaomi.com; Path=/");
        send(exchange, 200, "text/html", "<html><body>验证成功</body></html>");
    }

    /** The session redirect: sets the serviceToken cookie and answers "ok", once per ticket. */
    private void sts(HttpExchange exchange, String ticket) throws IOException {
        if (ticket == null || !stsTickets.remove(ticket)) {
            send(exchange, 401, "text/plain", "invalid ticket");
            return;
        }
        exchange.getResponseHeaders().add("Set-Cookie", "serviceToken=" + serviceToken + "; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "cUserId=" + cUserId + "; Path=/");
        send(exchange, 200, "text/plain", "ok");
    }

    private void deviceList(HttpExchange exchange) throws IOException {
        if (!serviceToken.equals(cookies(exchange).get("serviceToken"))) {
            send(exchange, 401, "application/json", "{\"code\":401,\"message\":\"auth err\"}");
            return;
        }
        Map<String, String> form = parseForm(body(exchange));
        String nonce = form.get("_nonce");
        if (nonce == null) {
            send(exchange, 400, "application/json", "{\"code\":-2,\"message\":\"missing nonce\"}");
            return;
        }
        String signedNonce = signedNonce(nonce);
        TreeMap<String, String> encrypted = new TreeMap<>(form);
        String signature = encrypted.remove("signature");
        encrypted.remove("_nonce");
        TreeMap<String, String> plain = new TreeMap<>();
        for (Map.Entry<String, String> e : encrypted.entrySet()) {
            plain.put(e.getKey(), new String(rc4(signedNonce, Base64.getDecoder().decode(e.getValue())), StandardCharsets.UTF_8));
        }
        String hash = plain.remove("rc4_hash__");
        if (!sign(signedNonce, encrypted).equals(signature) || !sign(signedNonce, plain).equals(hash)) {
            send(exchange, 403, "application/json", "{\"code\":-3,\"message\":\"invalid signature\"}");
            return;
        }
        Map<String, Object> data = GSON.fromJson(plain.getOrDefault("data", "{}"), Map.class);
        List<Object> list = new ArrayList<>();
        if (data != null && ((Number) data.getOrDefault("page_size", 0)).intValue() > 0) {
            list.add(band);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", list);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("message", "ok");
        reply.put("result", result);
        byte[] body = rc4(signedNonce, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        sendJson(exchange, "\"" + Base64.getEncoder().encodeToString(body) + "\"");
    }

    private String signedNonce(String nonce) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(Base64.getDecoder().decode(ssecurity));
            digest.update(Base64.getDecoder().decode(nonce));
            return Base64.getEncoder().encodeToString(digest.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 SHA-1 of "POST&path&k=v&...&signedNonce", fields in key order. */
    private static String sign(String signedNonce, TreeMap<String, String> fields) {
        List<String> parts = new ArrayList<>();
        parts.add("POST");
        parts.add(DEVICE_LIST);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            parts.add(e.getKey() + "=" + e.getValue());
        }
        parts.add(signedNonce);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(String.join("&", parts).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body);
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        StandIns.send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
