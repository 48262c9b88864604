/*
 * Stand-in for the Xiaomi account QR login (https://account.xiaomi.com: serviceLogin, longPolling)
 * and the Mi Home cloud (https://api.velvavio.tech/app), for tests. A small HTTP(S) server on
 * 127.0.0.1 built on the JDK's com.sun.net.httpserver, for one test account. The QR login waits on
 * the long poll until the test confirms or refuses it; the session cookie and passToken it hands out
 * are then accepted. Cloud calls are checked and answered as VelvavioAuthClient.callApi expects:
 * fields RC4-encrypted with the signed nonce (SHA-256 of ssecurity and nonce, 1024 keystream bytes
 * dropped) and signed with SHA-1; a nonce whose minute count (big-endian, after 8 random bytes) is
 * more than 5 minutes off is refused. Replies are RC4-encrypted the same way and Base64-encoded,
 * those over 256 bytes gzip-compressed before that. It holds the account's homes, scenes and
 * devices (with one property each, siid 2 / piid 1) and records each scene run.
 */
package stubs.mihome;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;

import stubs.StandIns;

import static stubs.StandIns.RANDOM;
import static stubs.StandIns.cookies;
import static stubs.StandIns.parseForm;
import static stubs.StandIns.randomBytes;
import static stubs.StandIns.rc4;

public final class MiHomeCloud {
    private static final String ACCOUNT = "https://account.xiaomi.com";
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    public final long userId = 1000000001L;
    public final String cUserId = "cUser" + UUID.randomUUID().toString().substring(0, 8);
    public final String passToken = "pass" + UUID.randomUUID();
    public final String serviceToken = "svc" + UUID.randomUUID();
    public final String ssecurity = Base64.getEncoder().encodeToString(randomBytes(16));

    /** Homes by id: {"id", "name", "uid"}. */
    public final Map<String, Map<String, Object>> homes = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Manual scenes by home id: {"scene_id", "name"}. */
    public final Map<String, List<Map<String, Object>>> scenes = Collections.synchronizedMap(new HashMap<>());
    /** Devices: {"did", "name", "model", "isOnline", "value"} (value = property siid 2 / piid 1). */
    public final List<Map<String, Object>> devices = Collections.synchronizedList(new ArrayList<>());
    /** Every scene run, as {scene_id, home_id}. */
    public final List<String[]> sceneRuns = Collections.synchronizedList(new ArrayList<>());
    /** Every cloud path called, in order. */
    public final List<String> apiCalls = Collections.synchronizedList(new ArrayList<>());

    /** null while the QR code waits to be scanned; then true (confirmed) or false (refused). */
    private Boolean scanResult;
    private String ticket;

    /** Listens on 127.0.0.1:port; with an SSLContext it speaks HTTPS, as the app's https:// URLs need. */
    public MiHomeCloud(int port, SSLContext ssl) throws IOException {
        server = StandIns.listen(port, ssl, this::handle, java.util.concurrent.Executors.newCachedThreadPool());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void addHome(String homeId, String name) {
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("id", homeId);
        home.put("name", name);
        home.put("uid", userId);
        homes.put(homeId, home);
        scenes.put(homeId, Collections.synchronizedList(new ArrayList<>()));
    }

    public void addScene(String homeId, String sceneId, String name) {
        Map<String, Object> scene = new LinkedHashMap<>();
        scene.put("scene_id", sceneId);
        scene.put("name", name);
        scenes.get(homeId).add(scene);
    }

    public void addDevice(String did, String name, String model, boolean online) {
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("did", did);
        device.put("name", name);
        device.put("model", model);
        device.put("isOnline", online);
        device.put("value", false);
        devices.add(device);
    }

    /** The account owner scans the QR code and confirms (now, or the next one shown): the long poll gets the tokens. */
    public synchronized void confirmLogin() {
        scanResult = true;
        notifyAll();
    }

    /** The account owner refuses the login (now, or the next one shown): the long poll gets an error. */
    public synchronized void refuseLogin() {
        scanResult = false;
        notifyAll();
    }

    /** Handles one request; public so that a test can mount it in a server shared by several stand-ins. */
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/app/")) {
                handleApi(exchange, path.substring(4));
            } else if (path.equals("/pass/serviceLogin")) {
                serviceLogin(exchange);
            } else if (path.equals("/longPolling/loginUrl")) {
                newTicket(exchange, query);
            } else if (path.equals("/longPolling/lp")) {
                longPoll(exchange, query.get("ticket"));
            } else if (path.equals("/sts")) {
                sts(exchange, query.get("ticket"));
            } else {
                send(exchange, 404, "not found");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            send(exchange, 503, "interrupted");
        } finally {
            exchange.close();
        }
    }

    /** A known passToken gets code 0 and the session location; otherwise the QR login parameters. */
    private void serviceLogin(HttpExchange exchange) throws IOException {
        Map<String, String> cookies = cookies(exchange);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (passToken.equals(cookies.get("passToken"))) {
            String stsTicket = issueTicket(true);
            reply.put("code", 0);
            reply.put("ssecurity", ssecurity);
            reply.put("location", ACCOUNT + "/sts?ticket=" + stsTicket);
        } else {
            reply.put("code", 70016);
            reply.put("location", ACCOUNT + "/fe/service/login?_sign=" + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(randomBytes(12)) + "&sid=velvavio&qs=%253Fsid%253Dvelvavio&callback=" + "https%3A%2F%2Faccount.xiaomi.com%2Fsts");
        }
        sendJson(exchange, "&&&START&&&" + JSON.writeValueAsString(reply));
    }

    private void newTicket(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (!"velvavio".equals(query.get("sid")) || query.get("_sign") == null) {
            sendJson(exchange, "&&&START&&&{\"code\":10017,\"desc\":\"参数错误\"}");
            return;
        }
        String id;
        synchronized (this) {
            ticket = UUID.randomUUID().toString();
            id = ticket;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("loginUrl", ACCOUNT + "/longPolling/login?ticket=" + id);
        reply.put("qr", ACCOUNT + "/longPolling/qr?ticket=" + id);
        reply.put("lp", ACCOUNT + "/longPolling/lp?ticket=" + id);
        sendJson(exchange, "&&&START&&&" + JSON.writeValueAsString(reply));
    }

    /** Waits up to 60 s for confirmLogin / refuseLogin. */
    private void longPoll(HttpExchange exchange, String id) throws IOException, InterruptedException {
        Boolean result;
        synchronized (this) {
            long end = System.currentTimeMillis() + 60000;
            while (id != null && id.equals(ticket) && scanResult == null && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            result = id != null && id.equals(ticket) ? scanResult : null;
            scanResult = null;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (result == null) {
            reply.put("code", 700);
            reply.put("desc", "二维码已过期");
        } else if (!result) {
            reply.put("code", 70016);
            reply.put("desc", "用户拒绝登录");
        } else {
            reply.put("code", 0);
            reply.put("psecurity", Base64.getEncoder().encodeToString(randomBytes(16)));
            reply.put("nonce", RANDOM.nextInt(Integer.MAX_VALUE));
            reply.put("ssecurity", ssecurity);
            reply.put("passToken", passToken);
            reply.put("userId", userId);
            reply.put("cUserId", cUserId);
            reply.put("location", ACCOUNT + "/sts?ticket=" + issueTicket(true));
        }
        sendJson(exchange, "&&&START&&&" + JSON.writeValueAsString(reply));
    }

    private final List<String> stsTickets = Collections.synchronizedList(new ArrayList<>());

    private String issueTicket(boolean valid) {
        String id = UUID.randomUUID().toString();
        if (valid) {
            stsTickets.add(id);
        }
        return id;
    }

    /** The session location: sets the serviceToken cookie and answers "ok", once per ticket. */
    private void sts(HttpExchange exchange, String id) throws IOException {
        if (id == null || !stsTickets.remove(id)) {
            send(exchange, 401, "invalid ticket");
            return;
        }
        exchange.getResponseHeaders().add("Set-Cookie", "serviceToken=" + serviceToken + "; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "yetAnotherServiceToken=" + serviceToken + "; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "userId=" + userId + "; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "cUserId=" + cUserId + "; Path=/");
        send(exchange, 200, "ok");
    }

    private void handleApi(HttpExchange exchange, String uri) throws IOException {
        apiCalls.add(uri);
        if (!serviceToken.equals(cookies(exchange).get("serviceToken"))) {
            sendJson(exchange, "{\"code\":3,\"message\":\"auth err\"}");
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String nonce = form.get("_nonce");
        if (nonce == null) {
            sendJson(exchange, "{\"code\":-2,\"message\":\"missing nonce\"}");
            return;
        }
        byte[] nonceBytes = Base64.getDecoder().decode(nonce);
        long minutes = new BigInteger(1, Arrays.copyOfRange(nonceBytes, 8, nonceBytes.length)).longValue();
        if (Math.abs(minutes - System.currentTimeMillis() / 60000) > 5) {
            sendJson(exchange, "{\"code\":-4,\"message\":\"invalid nonce\"}");
            return;
        }
        String signedNonce = signedNonce(nonce);
        TreeMap<String, String> encrypted = new TreeMap<>(form);
        String signature = encrypted.remove("signature");
        encrypted.remove("ssecurity");
        encrypted.remove("_nonce");
        TreeMap<String, String> plain = new TreeMap<>();
        for (Map.Entry<String, String> e : encrypted.entrySet()) {
            plain.put(e.getKey(), new String(rc4(signedNonce, Base64.getDecoder().decode(e.getValue())), StandardCharsets.UTF_8));
        }
        String hash = plain.remove("rc4_hash__");
        if (!sign(uri, signedNonce, encrypted).equals(signature) || !sign(uri, signedNonce, plain).equals(hash)) {
            sendJson(exchange, "{\"code\":-3,\"message\":\"invalid signature\"}");
            return;
        }
        Map<String, Object> data = JSON.readValue(plain.getOrDefault("data", "{}"), Map.class);
        Map<String, Object> reply = new LinkedHashMap<>();
        Object result = answer(uri, data);
        if (result == null) {
            reply.put("code", -1);
            reply.put("message", "unknown request: " + uri);
        } else {
            reply.put("code", 0);
            reply.put("message", "ok");
            reply.put("result", result);
        }
        byte[] json = JSON.writeValueAsBytes(reply);
        if (json.length > 256) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(json);
            }
            json = zipped.toByteArray();
        }
        byte[] body = rc4(signedNonce, json);
        sendJson(exchange, Base64.getEncoder().encodeToString(body));
    }

    /** The result of one cloud call, or null when the call or its arguments are not known. */
    private Object answer(String uri, Map<String, Object> data) {
        Map<String, Object> result = new LinkedHashMap<>();
        switch (uri) {
            case "/v2/message/v2/check_new_msg":
                result.put("has_new_msg", false);
                return result;
            case "/v2/homeroom/gethome_merged":
                result.put("homelist", new ArrayList<>(homes.values()));
                result.put("has_more", false);
                return result;
            case "/appgateway/miot/appsceneservice/AppSceneService/GetSimpleSceneList": {
                List<Map<String, Object>> list = scenes.get(String.valueOf(data.get("home_id")));
                if (list == null) {
                    return null;
                }
                List<Map<String, Object>> copy = new ArrayList<>();
                for (Map<String, Object> scene : list) {
                    copy.add(new LinkedHashMap<>(scene));
                }
                result.put("manual_scene_info_list", copy);
                return result;
            }
            case "/appgateway/miot/appsceneservice/AppSceneService/NewRunScene": {
                List<Map<String, Object>> list = scenes.get(String.valueOf(data.get("home_id")));
                if (list == null) {
                    return null;
                }
                for (Map<String, Object> scene : list) {
                    if (scene.get("scene_id").equals(data.get("scene_id"))) {
                        sceneRuns.add(new String[]{(String) data.get("scene_id"), (String) data.get("home_id")});
                        result.put("success", true);
                        return result;
                    }
                }
                return null;
            }
            case "/home/device_list":
                result.put("list", new ArrayList<>(devices));
                return result;
            case "/miotspec/prop/get":
            case "/miotspec/prop/set": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> param : (List<Map<String, Object>>) data.getOrDefault("params", Collections.emptyList())) {
                    Map<String, Object> item = new LinkedHashMap<>(param);
                    Map<String, Object> device = null;
                    for (Map<String, Object> d : devices) {
                        if (d.get("did").equals(param.get("did"))) {
                            device = d;
                        }
                    }
                    boolean known = device != null && Integer.valueOf(2).equals(param.get("siid")) && Integer.valueOf(1).equals(param.get("piid"));
                    item.put("code", known ? 0 : -704040003);
                    if (known && uri.endsWith("set")) {
                        device.put("value", param.get("value"));
                    } else if (known) {
                        item.put("value", device.get("value"));
                    }
                    out.add(item);
                }
                result.put("list", out);
                return result;
            }
            default:
                return null;
        }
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

    /** Base64 SHA-1 of "POST&uri&k=v&...&signedNonce", fields in key order. */
    private static String sign(String uri, String signedNonce, TreeMap<String, String> fields) {
        List<String> parts = new ArrayList<>();
        parts.add("POST");
        parts.add(uri);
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

    private static void sendJson(HttpExchange exchange, String body) throws IOException {
        StandIns.send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        StandIns.send(exchange, code, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }
}
