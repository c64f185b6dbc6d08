// Stand-in for the offer network's feed, which can't be had here. /offers?category=N answers the
// offers of category N in offers.txt beside this file as a JSON array, {feed} in them made this
// server's address; /thumb.png is a placeholder thumbnail; any other path is a plain offer page.
// Run from the project's root: java stubs/feed/FeedStub.java [port]
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;

public class FeedStub {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getQuery();
            byte[] body = ("<h1>Offer page " + path + "</h1>").getBytes("UTF-8");
            if (path.equals("/offers") && query != null && query.matches("category=\\d+")) {
                StringJoiner offers = new StringJoiner(",", "[", "]");
                for (String line : Files.readAllLines(Path.of("stubs/feed/offers.txt"))) {
                    if (line.startsWith(query.substring(9) + " ")) offers.add(line.substring(line.indexOf(' ') + 1));
                }
                body = offers.toString().replace("{feed}", "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes("UTF-8");
            } else if (path.equals("/thumb.png")) {
                body = Files.readAllBytes(Path.of("stubs/feed/thumb.png"));
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Offer feed stand-in on http://localhost:" + port + "/offers?category=N");
    }
}
