package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Replacement server (a stand-in, not the app's real servers, which can't be had here): a small
 * JDK HttpServer on a free port of this machine that answers the app's own API (wallpapers, more
 * apps), post pages and video pages from the data folder stubs/data, and serves that folder's files
 * under /files/.
 */
public class ReplacementServer {
    public final File root;
    public final HttpServer server;

    public ReplacementServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/", this::serveFile);
        WallpaperApi.register(this);
        VideoPages.register(this);
        PostPages.register(this);
        server.start();
    }

    /** The data folder of this checkout: stubs/data. */
    public static ReplacementServer start() throws IOException {
        return new ReplacementServer(new File(System.getProperty("stub.data", "stubs/data")).getAbsoluteFile());
    }

    /** "http://127.0.0.1:port/" */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** The address at which a file of the data folder is served. */
    public String fileUrl(String relativePath) {
        return url() + "files/" + relativePath;
    }

    public void stop() {
        server.stop(0);
    }

    void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(root, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not Found");
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    public static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
