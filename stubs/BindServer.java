// Stand-in for the maker's bind server, which can't be had: binds a device MAC to one user.
// POST /bindDeviceToUser with form fields deviceMac and userId; answers JSON {"code": ..., "msg": ...}:
// 200 for a new bind or the same user again, 403 when the device belongs to another user,
// 400 when a field is missing. Bindings are kept in memory while it runs.
// Run: java stubs/BindServer.java [port]   (default 8081)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BindServer {
    private static final Map<String, String> owners = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bindDeviceToUser", BindServer::bind);
        server.start();
        System.out.println("bind server on 127.0.0.1:" + port);
    }

    private static void bind(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String mac = form.get("deviceMac");
        String user = form.get("userId");
        int code;
        String msg;
        if (!"POST".equals(exchange.getRequestMethod()) || mac == null || mac.isEmpty()
                || user == null || user.isEmpty()) {
            code = 400;
            msg = "缺少 deviceMac 或 userId";
        } else {
            String owner = owners.putIfAbsent(mac, user);
            if (owner == null || owner.equals(user)) {
                code = 200;
                msg = "设备 " + mac + " 已绑定";
            } else {
                code = 403;
                msg = "设备 " + mac + " 已被其他用户绑定";
            }
        }
        byte[] answer = ("{\"code\":" + code + ",\"msg\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
