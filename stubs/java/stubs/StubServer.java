/*
 * Stand-in for the servers the code names, which this project does not hold: the device
 * collector (u.collector.example, POST /device/record), the gift server (gift.paysdk.example,
 * POST /cloud/sdk/game_gift_get) and the game's order server (pay.collector.example,
 * GET /pay/order?productId=..&total_fee=..&subject=..). One small HTTP server on the loopback
 * address, port 80 unless given; stubs/hosts maps those names to it.
 * Run: java stubs/java/stubs/StubServer.java [port]
 * The gift server checks signs with the app key in the setting stubs.appKey (-Dstubs.appKey=...).
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    public static final String APP_KEY = System.getProperty("stubs.appKey", "example-app-key");

    /** Every request that came: its form or query fields, and its path under "path". */
    public static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("stub servers on " + server.getAddress());
    }

    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StubServer::handle);
            server.start();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = parse("GET".equals(exchange.getRequestMethod())
                ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        System.out.println(exchange.getRequestMethod() + " " + path + " " + fields);
        int status = 200;
        String answer;
        if (path.equals("/device/record")) {
            answer = "ok";
        } else if (path.equals("/cloud/sdk/game_gift_get")) {
            answer = claimGift(fields);
        } else if (path.equals("/pay/order")) {
            answer = order(fields);
        } else {
            status = 404;
            answer = "not found";
        }
        fields.put("path", path);
        received.add(fields);
        byte[] body = answer.getBytes(UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new TreeMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] field = pair.split("=", 2);
                fields.put(URLDecoder.decode(field[0], UTF_8),
                        field.length > 1 ? URLDecoder.decode(field[1], UTF_8) : "");
            }
        }
        return fields;
    }

    /** The sign is the MD5 of the other fields, sorted, as k=v joined by &, then the app key. */
    private static String claimGift(Map<String, String> fields) {
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!field.getKey().equals("sign")) {
                signed.append(signed.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        if (!md5(signed + APP_KEY).equals(fields.get("sign"))) {
            return "{\"status\":\"fail\",\"msg\":\"bad sign\"}";
        }
        String code = fields.get("gift_id") + "-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        return "{\"status\":\"success\",\"code\":\"" + code + "\"}";
    }

    private static String order(Map<String, String> query) {
        if (!query.containsKey("productId") || !query.containsKey("total_fee")) {
            return "{\"status\":\"fail\"}";
        }
        return "{\"status\":\"success\",\"order_id\":\"" + UUID.randomUUID() + "\",\"subject\":\""
                + query.getOrDefault("subject", "") + "\",\"total_fee\":\"" + query.get("total_fee")
                + "\",\"productId\":\"" + query.get("productId") + "\"}";
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
