// Stand-in for the TV (a device on the LAN): answers the remote-control key events that the app
// sends to http://<tv_ip_address>:6095/controller?action=keyevent&keycode=<key> and records each
// key. Tests point the app's tv_ip_address setting at 127.0.0.1.
package stubs.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubs.StandIns;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TvStub implements AutoCloseable {
    public static final int PORT = 6095;

    /** The key codes received, in order. */
    public final List<String> keys = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public TvStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/controller", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"status\":1,\"msg\":\"method not allowed\"}");
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String keycode = query.get("keycode");
        if (!"keyevent".equals(query.get("action")) || keycode == null || keycode.isEmpty()) {
            reply(exchange, 200, "{\"status\":1,\"msg\":\"bad request\"}");
            return;
        }
        keys.add(keycode);
        reply(exchange, 200, "{\"status\":0,\"msg\":\"success\"}");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        StandIns.send(exchange, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
