// Stand-in for the TaldaLia server, on 127.0.0.1 (the channel config's TALDALIA_SERVER_URL names it):
// POST /user/getToken, form body channelID, subChannelID, extension (the UC sid):
//   sdkUserID = first 16 hex digits of MD5(sid), userID = "TL" + sdkUserID, username = "uc_" + sdkUserID,
//   token = MD5(userID + "|" + sdkUserID + "|" + sid);
//   reply {"state":1,"data":{"userID","sdkUserID","username","token"}}, or {"state":0,"msg"} with no sid.
// POST /pay/getSign, form body = the fields to sign:
//   sign = lowercase hex MD5 of the fields sorted by key, written k=v and joined by &;
//   reply {"sign":"<md5>","order_id":"<cpOrderId>"}.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public class TaldaLiaServer {
    private HttpServer server;

    public TaldaLiaServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/user/getToken", exchange -> reply(exchange, getToken(form(exchange))));
        server.createContext("/pay/getSign", exchange -> reply(exchange, getSign(form(exchange))));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    static String getToken(Map<String, String> form) {
        String sid = form.get("extension");
        if (sid == null || sid.isEmpty()) {
            return "{\"state\":0,\"msg\":\"no sid\"}";
        }
        String sdkUserID = md5(sid).substring(0, 16);
        String userID = "TL" + sdkUserID;
        String token = md5(userID + "|" + sdkUserID + "|" + sid);
        return "{\"state\":1,\"data\":{\"userID\":\"" + userID + "\",\"sdkUserID\":\"" + sdkUserID
                + "\",\"username\":\"uc_" + sdkUserID + "\",\"token\":\"" + token + "\"}}";
    }

    static String getSign(Map<String, String> form) {
        StringJoiner text = new StringJoiner("&");
        form.forEach((k, v) -> text.add(k + "=" + v));
        String orderId = form.getOrDefault("cpOrderId", "");
        return "{\"sign\":\"" + md5(text.toString()) + "\",\"order_id\":\"" + orderId.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
