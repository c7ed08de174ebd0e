// STAND-IN for the shop's payment gateway, an outside server that can't be had here. Not the real
// gateway: a small in-memory server on 127.0.0.1 with the call the app makes and the one a buyer's
// payment stands for.
//   java stubs/Gateway.java <port> <api-key>=<store name> ...
//   GET  /api/mutasi (header X-API-Key)  {"store_name": ..., "data": [paid transactions, newest first]}
//   POST /api/bayar  (header X-API-Key, form body provider=gopay&amount=5000)  records a payment
// An unknown or empty key gets 401.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Gateway {
    private final Map<String, String> stores;
    private final Map<String, List<String>> paid = new HashMap<>();
    private final HttpServer server;
    private final String orderPrefix = "SN" + System.currentTimeMillis() / 1000 + "-";
    private int lastOrder;

    public Gateway(int port, Map<String, String> stores) throws IOException {
        this.stores = stores;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> stores = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] keyAndStore = args[i].split("=", 2);
            stores.put(keyAndStore[0], keyAndStore[1]);
        }
        Gateway gateway = new Gateway(Integer.parseInt(args[0]), stores);
        System.out.println("Gateway stand-in on http://127.0.0.1:" + gateway.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Records a paid transaction for the key's shop, newest first, and returns it as JSON. */
    public synchronized String pay(String apiKey, String provider, long amount) {
        String tx = "{\"order_sn\": \"" + orderPrefix + ++lastOrder + "\", \"provider\": " + quote(provider)
                + ", \"amount\": " + amount + ", \"timestamp\": \""
                + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "\"}";
        paid.computeIfAbsent(apiKey, k -> new ArrayList<>()).add(0, tx);
        return tx;
    }

    private synchronized String mutasi(String apiKey) {
        return "{\"store_name\": " + quote(stores.get(apiKey)) + ", \"data\": ["
                + String.join(", ", paid.getOrDefault(apiKey, List.of())) + "]}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String apiKey = exchange.getRequestHeaders().getFirst("X-API-Key");
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        if (apiKey == null || !stores.containsKey(apiKey)) {
            status = 401;
            body = "{\"error\": \"API key tidak dikenal\"}";
        } else if (route.equals("GET /api/mutasi")) {
            body = mutasi(apiKey);
        } else if (route.equals("POST /api/bayar")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                if (nameAndValue.length == 2) {
                    form.put(nameAndValue[0], URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
                }
            }
            try {
                body = pay(apiKey, form.getOrDefault("provider", "qris"), Long.parseLong(form.getOrDefault("amount", "")));
            } catch (NumberFormatException e) {
                status = 400;
                body = "{\"error\": \"amount harus angka\"}";
            }
        } else {
            status = 404;
            body = "{\"error\": \"tidak ada\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
