/*
 * Sends a form-encoded POST of an e-mail, a device and a request type to
 * Constants.FIRMWARE_REQUEST_URL on a background thread. The caller gets no result; only the
 * status code or the failure is logged.
 */
package mp.com.acceptortools.utils;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Posts a latest-firmware request to the firmware request service, off the main thread.
 */
public class PostDataHelper {
    private static final String CLASSTAG = PostDataHelper.class.getSimpleName();

    public static void execute(String email, String device, String requestType) {
        // Each call gets its own executor thread, so the caller returns at once; Android forbids
        // network I/O on the main thread.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // Each value is URL-encoded so that & or = inside it cannot split fields; "a b@c"
                // becomes "a+b%40c".
                byte[] body = ("email=" + URLEncoder.encode(email, "UTF-8")
                        + "&device=" + URLEncoder.encode(device, "UTF-8")
                        + "&type=" + URLEncoder.encode(requestType, "UTF-8")).getBytes(StandardCharsets.UTF_8);
                HttpURLConnection connection = (HttpURLConnection) new URL(Constants.FIRMWARE_REQUEST_URL).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                // Reading the status waits for the server's answer; the response body is never
                // read.
                Log.i(CLASSTAG, "Firmware request answered " + connection.getResponseCode());
                connection.disconnect();
            } catch (IOException e) {
                Log.e(CLASSTAG, "Firmware request failed", e);
            }
        });
    }
}
