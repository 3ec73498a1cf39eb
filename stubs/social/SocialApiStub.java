/*
 * Stand-in for the Facebook Graph API and the VK API, which can't be reached here: a small HTTP server on loopback
 * that serves POST /me/feed and POST /method/wall.post, keeps each post in memory under its access token, answers the
 * new post's id in each network's form, and answers an error where the access token or the message is missing.
 */
package social;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialApiStub {

    private final HttpServer server;
    private final Map<String, List<String>> posts = new HashMap<>();
    private int lastPostId;

    /**
     * Starts the server on the given loopback port, 0 for a free one
     */
    public SocialApiStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Integer id = post(exchange);
                if (exchange.getRequestURI().getPath().equals("/me/feed")) {
                    answer(exchange, id == null ? 400 : 200, id == null ? "{\"error\":{\"message\":\"access_token and message are required\"}}" : "{\"id\":\"1_" + id + "\"}");
                } else {
                    answer(exchange, 200, id == null ? "{\"error\":{\"error_msg\":\"access_token and message are required\"}}" : "{\"response\":{\"post_id\":" + id + "}}");
                }
            }
        };
        server.createContext("/me/feed", handler);
        server.createContext("/method/wall.post", handler);
        server.start();
    }

    /**
     * @return base URL of the server
     */
    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /**
     * @return messages posted with the access token
     */
    public synchronized List<String> posts(String accessToken) {
        return new ArrayList<>(posts.getOrDefault(accessToken, new ArrayList<String>()));
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Keeps the form's message under its access token
     * @return id of the new post, or null where the access token or the message is missing
     */
    private synchronized Integer post(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            // Any non-empty access_token counts as valid here, unlike Facebook and VK, which
            // reject a token they did not issue.
            if (parts.length == 2 && !parts[1].isEmpty()) {
                form.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        if (!form.containsKey("access_token") || !form.containsKey("message")) {
            return null;
        }
        posts.putIfAbsent(form.get("access_token"), new ArrayList<String>());
        posts.get(form.get("access_token")).add(form.get("message"));
        return ++lastPostId;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
