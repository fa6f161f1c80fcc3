/*
 * Stand-in for the game platform server (not to be had here): answers every TeldeRexPlatformService call from
 * its input, over HTTPS with the javax.net.ssl.keyStore key (pom.xml), behind a CONNECT proxy on port.
 */
package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public class PlatformServer {
    public static final String WECHAT_APP_ID = "wx0platform0stand0in";

    // token -> user; order id (MyCard's auth code) -> order
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    public volatile String lastCall;
    public volatile Headers lastHeaders;
    private final Gson gson = new Gson();
    private final HttpsServer server;
    private final ServerSocket proxy;

    public PlatformServer(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::tunnel).start();
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        server.stop(0);
        proxy.close();
    }

    // takes a CONNECT request (sent in one write), answers 200 and tunnels the bytes to the server
    private void tunnel() {
        try {
            while (true) {
                Socket client = proxy.accept();
                Socket tunnel = new Socket("127.0.0.1", server.getAddress().getPort());
                client.getInputStream().read(new byte[8192]);
                client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                pipe(client, tunnel);
                pipe(tunnel, client);
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private static void pipe(Socket from, Socket to) {
        new Thread(() -> {
            try (to) {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException closed) {
                // one side is gone
            }
        }).start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        lastHeaders = exchange.getRequestHeaders();
        lastCall = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String token = String.valueOf(lastHeaders.getFirst("Authorization"));
        String user = tokens.get(token);
        Map<String, Object> answer = new TreeMap<>();
        answer.put("code", 0);
        if (isEmpty(lastHeaders.getFirst("AccessKeyId"))) {
            exchange.sendResponseHeaders(403, -1);
            return;
        } else if (lastCall.equals("login")) {
            boolean refused = isEmpty(form.get("username")) || isEmpty(form.get("password"));
            issue(answer, refused ? null : form.get("username"), "username or password is empty");
        } else if (lastCall.equals("refreshtoken")) {
            tokens.remove(token);
            issue(answer, user, "unknown token");
        } else if (lastCall.equals("thirdlogin")) {
            boolean refused = isEmpty(form.get("token"));
            issue(answer, refused ? null : "channel" + form.get("channel") + ":" + form.get("token"), "third party token is empty");
        } else if (lastCall.equals("pay")) {
            order(answer, user, form);
        } else if (lastCall.equals("orderResult")) {
            Map<String, Object> order = orders.get(String.valueOf(gson.fromJson(form.get("orderInfo"), Map.class).get("authCode")));
            if (order == null) {
                refuse(answer, 3, "unknown order");
            } else {
                order.put("result", form.get("orderInfo"));
            }
        } else if (lastCall.equals("checkOrderResult")) {
            List<Object> pending = new ArrayList<>();
            for (Map<String, Object> order : orders.values()) {
                if (order.get("user").equals(user) && !order.containsKey("result")) {
                    pending.add(order);
                }
            }
            answer.put("orders", pending);
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void refuse(Map<String, Object> answer, int code, String message) {
        answer.put("code", code);
        answer.put("message", message);
    }

    // a new token for the user; no user: refused with code 1, or 2 for a token
    private void issue(Map<String, Object> answer, String user, String refusal) {
        if (user == null) {
            refuse(answer, refusal.endsWith("token") ? 2 : 1, refusal);
        } else {
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            answer.put("token", token);
        }
    }

    private void order(Map<String, Object> answer, String user, Map<String, String> form) {
        String id = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> request = new TreeMap<>();
        if (user == null) {
            refuse(answer, 2, "unknown token");
            return;
        } else if (form.get("payMethod").equals("2")) {
            request.put("appid", WECHAT_APP_ID);
            request.put("partnerid", "1900000109");
            request.put("prepayid", "wx" + id);
            request.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            request.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            request.put("package", "Sign=WXPay");
            // The sign here is the map's hash code in upper-case hex, unlike WeChat Pay, which
            // expects an MD5 or HMAC-SHA256 signature over the sorted parameters and the merchant
            // key.
            request.put("sign", Integer.toHexString(request.hashCode()).toUpperCase());
            answer.put("orderInfo", gson.toJson(request));
        } else if (form.get("payMethod").equals("4")) {
            answer.put("orderInfo", id);
        } else {
            refuse(answer, 3, "unknown pay method");
            return;
        }
        Map<String, Object> order = new ConcurrentHashMap<>(form);
        order.put("user", user);
        orders.put(id, order);
    }
}
