package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the app's own wallpaper and more-apps API (which can't be had here), as
 * com.example.mbitwallpaper.support.APIClient calls it:
 * - GET v4/wallpapers?limit&page&app_id: every category folder of data/wallpapers (sorted by
 *   name, id = position + 1) with its wallpaper_count and page `page` of `limit` of its images;
 * - GET v4/wallpapers/category?limit&page&category_id&app_id: that page of one category;
 * - GET v1/more_apps?app: the apps of data/apps.json, their images under data/apps/.
 * Image paths point at the files that the server serves under /files/.
 */
public class WallpaperApi {
    final ReplacementServer s;

    WallpaperApi(ReplacementServer s) {
        this.s = s;
    }

    public static void register(ReplacementServer s) {
        WallpaperApi api = new WallpaperApi(s);
        s.server.createContext("/v4/wallpapers", api::wallpapers);
        s.server.createContext("/v4/wallpapers/category", api::category);
        s.server.createContext("/v1/more_apps", api::moreApps);
    }

    File[] categories() {
        File[] dirs = new File(s.root, "wallpapers").listFiles(File::isDirectory);
        if (dirs == null) return new File[0];
        Arrays.sort(dirs);
        return dirs;
    }

    JsonObject page(JsonArray data) {
        JsonObject json = new JsonObject();
        json.addProperty("category_image_path", s.fileUrl("wallpapers/"));
        json.addProperty("big_image_path", s.fileUrl("wallpapers/"));
        json.addProperty("small_image_path", s.fileUrl("wallpapers/"));
        json.add("data", data);
        return json;
    }

    /** The category with its images [page * limit, (page + 1) * limit), paths relative to wallpapers/. */
    JsonObject category(File dir, int id, int limit, int page) {
        String[] images = dir.list((d, name) -> name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".jpg"));
        Arrays.sort(images);
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("name", dir.getName());
        category.addProperty("wallpaper_count", images.length);
        JsonArray wallpapers = new JsonArray();
        for (int i = page * limit; i < Math.min(images.length, (page + 1) * limit); i++) {
            JsonObject wallpaper = new JsonObject();
            wallpaper.addProperty("big_thumb", dir.getName() + "/" + images[i]);
            wallpaper.addProperty("small_thumb", dir.getName() + "/" + images[i]);
            wallpapers.add(wallpaper);
        }
        category.add("wallpaper", wallpapers);
        return category;
    }

    void wallpapers(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (!q.containsKey("app_id")) {
            ReplacementServer.send(exchange, 400, "application/json", "{\"error\":\"app_id missing\"}");
            return;
        }
        int limit = number(q.get("limit"), 5), page = number(q.get("page"), 0);
        JsonArray data = new JsonArray();
        File[] dirs = categories();
        for (int i = 0; i < dirs.length; i++) {
            data.add(category(dirs[i], i + 1, limit, page));
        }
        ReplacementServer.send(exchange, 200, "application/json", page(data).toString());
    }

    void category(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        File[] dirs = categories();
        int id = number(q.get("category_id"), 0);
        if (!q.containsKey("app_id") || id < 1 || id > dirs.length) {
            ReplacementServer.send(exchange, 404, "application/json", "{\"error\":\"no such category\"}");
            return;
        }
        JsonArray data = new JsonArray();
        data.add(category(dirs[id - 1], id, number(q.get("limit"), 5), number(q.get("page"), 0)));
        ReplacementServer.send(exchange, 200, "application/json", page(data).toString());
    }

    void moreApps(HttpExchange exchange) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("getmore_image_path", s.fileUrl("apps/"));
        json.add("data", JsonParser.parseString(new String(Files.readAllBytes(new File(s.root, "apps.json").toPath()),
                StandardCharsets.UTF_8)));
        ReplacementServer.send(exchange, 200, "application/json", json.toString());
    }

    static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }
}
