/*
 * Sends HTTP requests to baseUrl plus a path: a GET when there is no body, and a POST with a UTF-8
 * text body otherwise. Any status other than 200 and any I/O error give null. The connection is
 * closed in every case. init must run first so that baseUrl is set.
 */
package um.network;

import android.content.Context;

import com.unblock.proxy.unlimitedvpn.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's two server calls. Each returns the answer's body as text, or null when the request
 * fails. The server's base address is the string resource api_base_url.
 */
public class ApiClient {

    private static String baseUrl;

    public static void init(Context context) {
        // Paths are appended directly, so the resource must end with a slash for "lines" to become
        // its own path segment.
        baseUrl = context.getString(R.string.api_base_url);
    }

    /**
     * Fetches the line configs, a JSON array.
     */
    public static String fetchConfigs() {
        return request("lines", null);
    }

    /**
     * Posts the feedback text as it is.
     */
    public static String postFeedback(String content) {
        return request("feedback", content);
    }

    private static String request(String path, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            // Ten seconds each for connecting and reading. A timeout is an IOException, so it also
            // gives null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Only 200 counts as success; other 2xx statuses return null too.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // Reads 4 KB chunks until the end of the stream, then decodes the whole body at
                // once, so a multibyte UTF-8 character split across two chunks stays intact.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
