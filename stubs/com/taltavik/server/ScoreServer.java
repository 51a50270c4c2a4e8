// Stand-in for the game's score server and error-report server, which can't be had. It keeps each
// player's name and best score in memory, answers the score request as HighScoreView expects
// (30 "name|score|" pairs, then "rank|") and prints each error report it receives.
// Start: mvn -q exec:java -Dexec.mainClass=com.taltavik.server.ScoreServer -Dexec.args=8080
package com.taltavik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private final Map<String, String> names = new HashMap<String, String>();
    private final Map<String, Integer> scores = new HashMap<String, Integer>();
    public final List<String> reports = new ArrayList<String>();
    private final HttpServer server;

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/scores", this::scores);
        server.createContext("/reports", this::report);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void scores(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String uuid = query.get("UUID");
        int score = Integer.parseInt(query.getOrDefault("score", "0"));
        names.put(uuid, query.getOrDefault("fname", "Player"));
        scores.put(uuid, Math.max(score, scores.getOrDefault(uuid, 0)));
        List<String> ranked = new ArrayList<String>(scores.keySet());
        ranked.sort((a, b) -> scores.get(b) - scores.get(a));
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            answer.append(i < ranked.size() ? names.get(ranked.get(i)) + "|" + scores.get(ranked.get(i)) + "|" : "Player|0|");
        }
        answer.append(ranked.indexOf(uuid) + 1).append("|");
        reply(exchange, answer.toString());
    }

    private void report(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("Error report: " + body);
        synchronized (reports) {
            reports.add(body);
        }
        reply(exchange, "OK");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ScoreServer(port);
        System.out.println("Score and report server on http://127.0.0.1:" + port + "/scores and /reports");
    }
}
