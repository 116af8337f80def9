/*
 * Stand-in for the game's server that JBF's VersionCheckerThread and ScoreCheckerThread ask over
 * HTTP. The real server is not part of the program; this one runs on this machine, keeps the
 * submitted scores in memory (per game) and answers the version question from its own setting.
 *
 *   java stubs/gameserver/GameServerStub.java [port] [latest version] [download page] [related page]
 *
 * The MIDlet finds it through its JAD attribute "JBF-Server: http://127.0.0.1:<port>/".
 *
 * GET /version?game=G&version=V  ->  "N" when V is the latest version or newer, otherwise "Y"
 *     (or "A" when a related games page is set), then the download page and the related page.
 * GET /score?game=G&top=N[&name=X&score=S]  ->  stores S for X, then the best N scores of G as
 *     lines "rank. name score".
 */
package gameserver;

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

public class GameServerStub {

    private final String latestVersion;
    private final String downloadPage;
    private final String relatedPage;
    private final Map<String, List<Object[]>> scores = new HashMap<>();

    public GameServerStub(String latestVersion, String downloadPage, String relatedPage) {
        this.latestVersion = latestVersion;
        this.downloadPage = downloadPage;
        this.relatedPage = relatedPage;
    }

    public HttpServer start(InetSocketAddress address) throws IOException {
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/version", e -> answer(e, version(query(e))));
        server.createContext("/score", e -> answer(e, score(query(e))));
        server.start();
        return server;
    }

    String version(Map<String, String> q) {
        String state = compare(q.get("version"), latestVersion) >= 0 ? "N" : relatedPage.isEmpty() ? "Y" : "A";
        return state + "\n" + downloadPage + "\n" + relatedPage + "\n";
    }

    synchronized String score(Map<String, String> q) {
        List<Object[]> list = scores.computeIfAbsent(q.get("game"), g -> new ArrayList<>());
        if (q.containsKey("name") && q.containsKey("score")) {
            list.add(new Object[] {q.get("name"), Integer.parseInt(q.get("score"))});
            list.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < Math.min(list.size(), Integer.parseInt(q.get("top"))); i++) {
            out.append(i + 1).append(". ").append(list.get(i)[0]).append(' ').append(list.get(i)[1]).append('\n');
        }
        return out.toString();
    }

    /** Compares dotted versions part by part as numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static Map<String, String> query(HttpExchange e) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = e.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    static void answer(HttpExchange e, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        e.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        e.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        GameServerStub stub = new GameServerStub(args.length > 1 ? args[1] : "1.0.0",
                args.length > 2 ? args[2] : "", args.length > 3 ? args[3] : "");
        stub.start(new InetSocketAddress("127.0.0.1", port));
        System.out.println("Game server stand-in on http://127.0.0.1:" + port + "/");
    }
}
