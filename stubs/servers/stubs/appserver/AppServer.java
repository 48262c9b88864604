/*
 * Stand-in for the app's own server (https://service.example/, RemoteControlService), for tests.
 * A small HTTP(S) server on 127.0.0.1 built on the JDK's com.sun.net.httpserver. Order and voucher
 * verification (it is the licence server) always refuses: it knows no orders, so it answers 404
 * with status "order_not_exist". App versions and APK downloads come from a folder of
 * smartcontrol-<version>.apk files; band-app versions and rpk downloads from a folder holding one
 * folder per band model with <version>.rpk files, released at the files' modification times.
 */
package stubs.appserver;

import com.sun.net.httpserver.HttpExchange;
import stubs.StandIns;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import static stubs.StandIns.send;

public final class AppServer implements HttpHandler {
    private static final Pattern APK = Pattern.compile("smartcontrol-(.+)\\.apk");
    private static final Pattern RPK = Pattern.compile("(.+)\\.rpk");

    private final HttpServer server;
    private final File appDir;
    private final File bandDir;
    /** The form of every verification request received (device_id, order_number, temp, platform). */
    public final List<Map<String, String>> verifyRequests = Collections.synchronizedList(new ArrayList<>());

    /** Listens on 127.0.0.1:port; with an SSLContext it speaks HTTPS, as the app's https:// URL needs. */
    public AppServer(int port, SSLContext ssl, File appDir, File bandDir) throws IOException {
        this.appDir = appDir;
        this.bandDir = bandDir;
        server = StandIns.listen(port, ssl, this, null);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String route = String.join("/", path);
        try {
            if (route.equals("api/order/verify-v2") || route.equals("api/order/verify")) {
                verifyRequests.add(readForm(exchange));
                send(exchange, 404, "application/json",
                        "{\"status\": \"order_not_exist\", \"message\": \"order not found\"}".getBytes(StandardCharsets.UTF_8));
            } else if (route.equals("api/app/versions/latest")) {
                String latest = latestAppVersion();
                if (latest == null) {
                    send(exchange, 404, "application/json", "{\"status\": \"not_found\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json",
                            ("{\"release_number\": \"" + latest + "\"}").getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.length == 4 && route.startsWith("api/app/download/")) {
                sendFile(exchange, new File(appDir, "smartcontrol-" + path[3] + ".apk"), "application/vnd.android.package-archive");
            } else if (route.equals("api/band/all_versions")) {
                send(exchange, 200, "application/json", bandVersions().getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 5 && route.startsWith("api/band/download/")) {
                sendFile(exchange, new File(new File(bandDir, path[3]), path[4] + ".rpk"), "application/octet-stream");
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        return StandIns.parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The highest dotted version among the APK files, or null when there is none. */
    private String latestAppVersion() {
        String latest = null;
        for (File file : listFiles(appDir)) {
            Matcher m = APK.matcher(file.getName());
            if (m.matches() && (latest == null || compareVersions(m.group(1), latest) > 0)) {
                latest = m.group(1);
            }
        }
        return latest;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** {"<model>": [{"version_code", "release_date", "description"}, ...], ...} from the model folders. */
    private String bandVersions() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder json = new StringBuilder("{");
        for (File model : listFiles(bandDir)) {
            if (!model.isDirectory()) {
                continue;
            }
            if (json.length() > 1) {
                json.append(", ");
            }
            json.append('"').append(model.getName()).append("\": [");
            boolean first = true;
            for (File rpk : listFiles(model)) {
                Matcher m = RPK.matcher(rpk.getName());
                if (!m.matches()) {
                    continue;
                }
                json.append(first ? "" : ", ").append("{\"version_code\": \"").append(m.group(1))
                        .append("\", \"release_date\": \"").append(format.format(new Date(rpk.lastModified())))
                        .append("\", \"description\": \"").append(model.getName()).append(' ').append(m.group(1)).append("\"}");
                first = false;
            }
            json.append(']');
        }
        return json.append('}').toString();
    }

    private static List<File> listFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        List<File> list = new ArrayList<>();
        if (files != null) {
            Collections.addAll(list, files);
            list.sort(null);
        }
        return list;
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
