// Stand-in for the game's report server (the host named in DialogReport, not rebuilt). It takes a report's method,
// level, reason and Base64 comment, prints them and answers. Clients reach it as their HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the game's URL stays as it is.
// Start: java -cp target/classes reportserver.ReportServer [port, default 8089]
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class ReportServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service/diggi/service_diggi.php", ReportServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                parameters.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        int status;
        String answer;
        try {
            if (!"report".equals(parameters.get("method"))) {
                throw new IllegalArgumentException("unknown method " + parameters.get("method"));
            }
            String comment = new String(Base64.getDecoder().decode(parameters.getOrDefault("user_comment", "")), StandardCharsets.UTF_8);
            System.out.println("report: level " + Integer.parseInt(parameters.get("level")) + ", reason "
                    + Integer.parseInt(parameters.get("reason")) + ", comment \"" + comment + "\"");
            status = 200;
            answer = "ok";
        } catch (RuntimeException e) {
            status = 400;
            answer = "bad report: " + e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("report server on 127.0.0.1:" + port);
    }
}
