package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Stands in for Instagram's post pages (which can't be had here), as MainActivitySaverInstagram
 * reads them:
 * - GET p/<shortcode>/?__a=1 (also reel/ and tv/): the post's JSON (graphql.shortcode_media) built
 *   from the folder data/posts/<shortcode>/: post.json gives the id, the owner's username and the
 *   caption, profile.png the owner's picture; every other name is one media item, in name order:
 *   <name>.mp4 a video whose preview image is <name>.png, else <name>.png an image. A folder with
 *   several items answers them under edge_sidecar_to_children. The files are served under /files/.
 * - an unknown post answers 404 with the page-not-found text in its body.
 */
public class PostPages {

    public static void register(ReplacementServer s) {
        for (String kind : new String[]{"/p/", "/reel/", "/tv/"}) {
            s.server.createContext(kind, exchange -> page(s, kind, exchange));
        }
    }

    static void page(ReplacementServer s, String kind, HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring(kind.length()).replace("/", "");
        File folder = new File(s.root, "posts/" + code);
        if (code.isEmpty() || code.contains("..") || !new File(folder, "post.json").isFile()) {
            ReplacementServer.send(exchange, 404, "text/html", "<html><body><h2>Page Not Found</h2></body></html>");
            return;
        }
        ReplacementServer.send(exchange, 200, "application/json; charset=utf-8", media(s, code, folder).toString());
    }

    static JsonObject media(ReplacementServer s, String code, File folder) throws IOException {
        JsonObject post = JsonParser.parseString(new String(Files.readAllBytes(new File(folder, "post.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        String id = post.get("id").getAsString();
        TreeSet<String> names = new TreeSet<>();
        for (String file : folder.list()) {
            if (!file.equals("post.json") && !file.equals("profile.png")) {
                names.add(file.substring(0, file.lastIndexOf('.')));
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (String name : names) {
            items.add(item(s, code, folder, name, names.size() == 1 ? id : id + "_" + (items.size() + 1)));
        }

        JsonObject media = new JsonObject();
        media.addProperty("__typename", items.size() > 1 ? "GraphSidecar" : items.get(0).get("__typename").getAsString());
        media.addProperty("id", id);
        media.addProperty("shortcode", code);
        JsonObject owner = new JsonObject();
        owner.addProperty("username", post.get("username").getAsString());
        owner.addProperty("profile_pic_url", s.fileUrl("posts/" + code + "/profile.png"));
        media.add("owner", owner);
        JsonArray captionEdges = new JsonArray();
        if (post.has("caption") && !post.get("caption").getAsString().isEmpty()) {
            JsonObject node = new JsonObject();
            node.addProperty("text", post.get("caption").getAsString());
            JsonObject edge = new JsonObject();
            edge.add("node", node);
            captionEdges.add(edge);
        }
        JsonObject caption = new JsonObject();
        caption.add("edges", captionEdges);
        media.add("edge_media_to_caption", caption);
        media.add("is_video", items.get(0).get("is_video"));
        media.add("display_resources", items.get(0).get("display_resources"));
        if (items.get(0).has("video_url")) {
            media.add("video_url", items.get(0).get("video_url"));
        }
        if (items.size() > 1) {
            JsonArray edges = new JsonArray();
            for (JsonObject item : items) {
                JsonObject edge = new JsonObject();
                edge.add("node", item);
                edges.add(edge);
            }
            JsonObject sidecar = new JsonObject();
            sidecar.add("edges", edges);
            media.add("edge_sidecar_to_children", sidecar);
        }
        JsonObject shortcodeMedia = new JsonObject();
        shortcodeMedia.add("shortcode_media", media);
        JsonObject root = new JsonObject();
        root.add("graphql", shortcodeMedia);
        return root;
    }

    /** One media item: its image (a video's preview) as the display resource, a video's file. */
    static JsonObject item(ReplacementServer s, String code, File folder, String name, String id) throws IOException {
        boolean video = new File(folder, name + ".mp4").isFile();
        File image = new File(folder, name + ".png");
        JsonObject resource = new JsonObject();
        resource.addProperty("src", s.fileUrl("posts/" + code + "/" + image.getName()));
        try (RandomAccessFile in = new RandomAccessFile(image, "r")) {
            in.seek(16);
            resource.addProperty("config_width", in.readInt());
            resource.addProperty("config_height", in.readInt());
        }
        JsonArray resources = new JsonArray();
        resources.add(resource);
        JsonObject item = new JsonObject();
        item.addProperty("__typename", video ? "GraphVideo" : "GraphImage");
        item.addProperty("id", id);
        item.addProperty("is_video", video);
        item.add("display_resources", resources);
        if (video) {
            item.addProperty("video_url", s.fileUrl("posts/" + code + "/" + name + ".mp4"));
        }
        return item;
    }
}
