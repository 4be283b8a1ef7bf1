/*
 * Stand-in for the game's score server (scores.example), which can't be had. It keeps each
 * score sent to /backend/scoresubmission.asp in memory, and answers /backend/globalhighscore.asp
 * with the `top` highest scores kept, highest first, as "name~~score~~" each, padded with
 * "null~~null~~" up to `top`. It also takes requests in proxy form (the whole URL on the request
 * line), so the emulator reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Not part of the suite; start it with: java stubs/scores/ScoreServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private static final List<String[]> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> query = query(exchange);
            synchronized (scores) {
                scores.add(new String[] {query.get("name"), query.get("score")});
            }
            reply(exchange, "");
        });
        server.createContext("/backend/globalhighscore.asp", exchange -> {
            int top = Integer.parseInt(query(exchange).getOrDefault("top", "10"));
            List<String[]> best;
            synchronized (scores) {
                best = new ArrayList<>(scores);
            }
            best.sort(Comparator.comparingInt((String[] entry) -> Integer.parseInt(entry[1])).reversed());
            StringBuilder body = new StringBuilder();
            for (int rank = 0; rank < top; rank++) {
                String[] entry = rank < best.size() ? best.get(rank) : new String[] {"null", "null"};
                body.append(entry[0]).append("~~").append(entry[1]).append("~~");
            }
            reply(exchange, body.toString());
        });
        server.start();
        System.out.println("score server on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] field = pair.split("=", 2);
            query.put(field[0], URLDecoder.decode(field.length > 1 ? field[1] : "", StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
