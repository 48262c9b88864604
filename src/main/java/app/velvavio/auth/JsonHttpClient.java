package app.velvavio.auth;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP GET whose body is read as a JSON object; call it off the main thread.
 */
public final class JsonHttpClient {
    private JsonHttpClient() {
    }

    /**
     * Returns the parsed body, or null when it is empty; a status other than 2xx throws.
     */
    public static JSONObject fetchJson(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);
        connection.setRequestMethod("GET");
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP error: " + code);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            String body = out.toString(StandardCharsets.UTF_8.name()).trim();
            return body.isEmpty() ? null : JSON.parseObject(body);
        } finally {
            connection.disconnect();
        }
    }
}
