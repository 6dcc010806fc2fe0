/*
 * Stand-in for the app's ad server (stubs/), the backend at 基础配置.adReport, which can't be had
 * here. It keeps every ad record and status that it receives, prints one line per request, and
 * answers /ads/rewardVerify with success only for a verified reward whose ad record it holds.
 */
package adstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServerStub {
    public static final List<JSONObject> records = Collections.synchronizedList(new ArrayList<>());
    public static final List<JSONObject> statuses = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    /** Listens on this machine, on the port of baseUrl; a second call finds it running. */
    public static synchronized void start(String baseUrl) throws IOException {
        if (server != null) {
            return;
        }
        int port = URI.create(baseUrl).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ads/record", exchange -> {
            records.add(receive(exchange));
            answer(exchange, true);
        });
        server.createContext("/ads/status", exchange -> {
            statuses.add(receive(exchange));
            answer(exchange, true);
        });
        server.createContext("/ads/rewardVerify", exchange -> {
            JSONObject body = receive(exchange);
            answer(exchange, body.getBooleanValue("verify") && hasRecord(body.getString("uuid")));
        });
        server.start();
    }

    private static boolean hasRecord(String uuid) {
        synchronized (records) {
            for (JSONObject record : records) {
                if (uuid != null && uuid.equals(record.getString("uuid"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject receive(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.printf("ad server: %s apkname=%s authorization=%s body=%s%n", exchange.getRequestURI().getPath(),
                exchange.getRequestHeaders().getFirst("apkname"), exchange.getRequestHeaders().getFirst("authorization"), body);
        JSONObject json = JSON.parseObject(body);
        return json != null ? json : new JSONObject();
    }

    private static void answer(HttpExchange exchange, boolean success) throws IOException {
        JSONObject answer = new JSONObject();
        answer.put("success", success);
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
