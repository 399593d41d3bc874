/*
 * Stand-in for the app's server, which cannot be had: plain JDK, on this machine only.
 * GET  /lines     answers the line configs it was started with (the file's JSON array, as it is).
 * POST /feedback  keeps the posted text (printed, and held for the tests) and answers {"code":0},
 *                 or a non-zero code and a message when the text is empty.
 * By hand: java stubs/server/LineServer.java PORT LINES_FILE
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LineServer {

    private final HttpServer server;
    private final byte[] lines;
    private final List<String> feedbacks = new CopyOnWriteArrayList<>();

    public LineServer(int port, Path linesFile) throws IOException {
        lines = Files.readAllBytes(linesFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/lines", exchange -> answer(exchange, lines));
        server.createContext("/feedback", this::onFeedback);
        server.start();
    }

    private void onFeedback(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        feedbacks.add(text);
        System.out.println("feedback: " + text);
        String body = text.isEmpty() ? "{\"code\":1,\"message\":\"empty feedback\"}" : "{\"code\":0}";
        answer(exchange, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The feedback texts received, in order. */
    public List<String> feedbacks() {
        return feedbacks;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new LineServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("serving " + args[1] + " on 127.0.0.1:" + args[0]);
    }
}
