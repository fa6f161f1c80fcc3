/*
 * Stand-in for the game platform server (not to be had here): a small HTTP server that answers every
 * TeldeRexPlatformService call from its input. Start it in-process with new PlatformServer(port), or with
 * main [port]; the SDK reaches it with region 0 through the JVM's proxy settings (http.proxyHost/http.proxyPort).
 */
package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {
    public static final String WECHAT_APP_ID = "wx0platform0stand0in";

    // token -> user; order id -> order
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    public volatile String lastCall;
    public volatile Headers lastHeaders;
    private final Gson gson = new Gson();
    private final HttpServer server;

    public PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("platform server stand-in on port " + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        lastCall = path.substring(path.lastIndexOf('/') + 1);
        lastHeaders = exchange.getRequestHeaders();
        String accessKeyId = lastHeaders.getFirst("AccessKeyId");
        if (accessKeyId == null || accessKeyId.isEmpty()) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String user = tokens.get(String.valueOf(lastHeaders.getFirst("Authorization")));
        Map<String, Object> answer = new TreeMap<>();
        switch (lastCall) {
            case "login":
                issue(answer, isEmpty(form.get("username")) || isEmpty(form.get("password")) ? null : form.get("username"),
                        1, "username or password is empty");
                break;
            case "refreshtoken":
                tokens.remove(String.valueOf(lastHeaders.getFirst("Authorization")));
                issue(answer, user, 2, "unknown token");
                break;
            case "thirdlogin":
                issue(answer, isEmpty(form.get("token")) ? null : "channel" + form.get("channel") + ":" + form.get("token"),
                        1, "third party token is empty");
                break;
            case "pay":
                order(answer, user, form);
                break;
            case "orderResult":
                Map<?, ?> result = gson.fromJson(form.get("orderInfo"), Map.class);
                Map<String, Object> order = orders.get(String.valueOf(result.get("authCode")));
                if (order == null) {
                    refuse(answer, 3, "unknown order");
                } else {
                    order.put("result", form.get("orderInfo"));
                    answer.put("code", 0);
                }
                break;
            case "checkOrderResult":
                List<Map<String, Object>> pending = new ArrayList<>();
                for (Map<String, Object> each : orders.values()) {
                    if (each.get("user").equals(user) && !each.containsKey("result")) {
                        pending.add(each);
                    }
                }
                answer.put("code", 0);
                answer.put("orders", pending);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void refuse(Map<String, Object> answer, int code, String message) {
        answer.put("code", code);
        answer.put("message", message);
    }

    // a new token for the user, or the refusal when there is no user
    private void issue(Map<String, Object> answer, String user, int code, String message) {
        if (user == null) {
            refuse(answer, code, message);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        answer.put("code", 0);
        answer.put("token", token);
    }

    private void order(Map<String, Object> answer, String user, Map<String, String> form) {
        if (user == null) {
            refuse(answer, 2, "unknown token");
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> order = new ConcurrentHashMap<>(form);
        order.put("user", user);
        String orderInfo;
        switch (form.get("payMethod")) {
            case "2":
                Map<String, String> request = new TreeMap<>();
                request.put("appid", WECHAT_APP_ID);
                request.put("partnerid", "1900000109");
                request.put("prepayid", "wx" + id);
                request.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                request.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                request.put("package", "Sign=WXPay");
                request.put("sign", md5(request.toString()));
                orderInfo = gson.toJson(request);
                break;
            case "4":
                orderInfo = id;
                break;
            default:
                refuse(answer, 3, "unknown pay method");
                return;
        }
        orders.put(id, order);
        answer.put("code", 0);
        answer.put("orderInfo", orderInfo);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
