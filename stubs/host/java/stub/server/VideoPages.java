package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for Facebook's video pages (which can't be had here), as
 * app.downloader.VideoDownloader reads them:
 * - GET videos/<id>[/]: the page data/facebook/videos/<id>.html, with "${server}" in it replaced by
 *   this server's address, so that the video address that it carries (its og:video tag) points at a
 *   file that the server serves under /files/; an unknown id answers 404.
 */
public class VideoPages {

    public static void register(ReplacementServer s) {
        s.server.createContext("/videos/", exchange -> page(s, exchange));
    }

    static void page(ReplacementServer s, HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/videos/".length()).replace("/", "");
        File page = new File(s.root, "facebook/videos/" + id + ".html");
        if (id.isEmpty() || id.contains("..") || !page.isFile()) {
            ReplacementServer.send(exchange, 404, "text/html", "<html><body>Page Not Found</body></html>");
            return;
        }
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        ReplacementServer.send(exchange, 200, "text/html; charset=utf-8", html.replace("${server}", s.url()));
    }
}
