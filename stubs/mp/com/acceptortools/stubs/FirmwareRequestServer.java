/*
 * Stand-in for the vendor's firmware request service, which can't be had here: a small HTTP
 * server on a loopback port that takes the posted form and keeps its values. Constants'
 * FIRMWARE_REQUEST_URL is pointed at it in runs and tests.
 */
package mp.com.acceptortools.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class FirmwareRequestServer {
    /** Each request received, as its form fields. */
    public final BlockingQueue<Map<String, String>> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public FirmwareRequestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new ConcurrentHashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
            }
            requests.add(form);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/firmware-request";
    }

    public void stop() {
        server.stop(0);
    }
}
