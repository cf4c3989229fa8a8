// Stand-in for the Microsoft Translator V2 HTTP service, run on this machine: it issues tokens for any
// non-empty client id and secret, and, as it cannot translate, answers "[from->to] text".
package mtservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TranslatorService {

    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /**
     * Starts the service on localhost at the given port (0 for a free one); usage: TranslatorService PORT.
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Translator stand-in at http://localhost:" + server.getAddress().getPort() + "/v2/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/OAuth2-13", exchange -> {
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            Map<String, String> form = parse(body.hasNext() ? body.next() : "");
            // Accepts any non-empty id and secret, unlike the real service, which checks them
            // against registered credentials.
            if (form.getOrDefault("client_id", "").isEmpty() || form.getOrDefault("client_secret", "").isEmpty()) {
                reply(exchange, 400, "{\"error\":\"invalid_client\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            // Tokens stay valid until this stub stops, despite expires_in 600, whereas the real
            // service rejects them once that time runs out.
            reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":\"600\"}");
        });
        server.createContext("/v2/Http.svc/Translate", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                reply(exchange, 401, "Invalid token");
                return;
            }
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String text = "[" + query.get("from") + "->" + query.get("to") + "] " + query.get("text");
            reply(exchange, 200, "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">"
                    + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>");
        });
        server.start();
        return server;
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : (encoded == null ? "" : encoded).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
