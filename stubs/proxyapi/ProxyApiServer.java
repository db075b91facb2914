/*
 * Stand-in for the proxy API server the app asks for its SOCKS proxy (ProxyService: GET proxy?id=&locale=).
 * Answers with a ProxyConfig JSON {"address","port","username","password","id"} for this machine:
 * an empty id gets a new random id with new credentials, a known id gets its credentials back, an
 * unknown id or any other path gets 404. It runs no SOCKS server itself.
 *
 * Run: java stubs/proxyapi/ProxyApiServer.java [httpPort=8080] [socksPort=1080]
 * It binds the loopback address and names it as the proxy address. Uses only JDK classes.
 */
package proxyapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProxyApiServer {

    private final String address;
    private final int socksPort;
    private final SecureRandom random = new SecureRandom();
    /** id -> {username, password} */
    private final Map<String, String[]> issued = new ConcurrentHashMap<>();

    public ProxyApiServer(String address, int socksPort) {
        this.address = address;
        this.socksPort = socksPort;
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int socksPort = args.length > 1 ? Integer.parseInt(args[1]) : 1080;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ProxyApiServer api = new ProxyApiServer(loopback.getHostAddress(), socksPort);
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        server.createContext("/", api::handle);
        server.start();
        System.out.println("proxy API on http://" + loopback.getHostAddress() + ":"
                + server.getAddress().getPort() + "/proxy?id=&locale=");
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod()) || !path.matches(".*/proxy/?")) {
                send(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
            String id = query(exchange.getRequestURI().getRawQuery()).getOrDefault("id", "");
            String[] credentials;
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                credentials = new String[]{"u" + token(6), token(16)};
                issued.put(id, credentials);
            } else {
                credentials = issued.get(id);
                if (credentials == null) {
                    send(exchange, 404, "{\"error\":\"unknown id\"}");
                    return;
                }
            }
            send(exchange, 200, "{\"address\":\"" + address + "\",\"port\":" + socksPort
                    + ",\"username\":\"" + credentials[0] + "\",\"password\":\"" + credentials[1]
                    + "\",\"id\":\"" + id + "\"}");
        } finally {
            exchange.close();
        }
    }

    private String token(int length) {
        String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
