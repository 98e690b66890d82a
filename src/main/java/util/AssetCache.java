/*
 * Saves JSON strings as files under two folders in the app's private data directory, reads them
 * back, and turns category and wallpaper JSON arrays into model lists. Writers get their folder
 * from the path helpers, which create it if missing. Readers build the same paths themselves, so
 * reading never creates a folder. Every I/O or parse failure is caught: writes are dropped, reads
 * return null, and parsers return null rather than a partial list.
 */
package util;

import android.content.Context;

import com.example.mbitwallpaper.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wallpaper.model.WallpaperCategory;
import wallpaper.model.WallpaperItem;

public class AssetCache {
    /**
     * The ads file lives in the theme folder; the named and offline files live in the wallpaper
     * folder.
     */
    public static String themeFolder = "asset_theam";
    public static String wallpaperFolder = "asset_wallpaper";

    public static String offlineJsonFile = "all_wallpaper_offline_json_story.json";

    /**
     * Uses the application instance rather than a caller's context. mkdir creates one level, which
     * is enough because the data directory already exists.
     */
    public static String getThemeFolderPath() {
        String path = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + themeFolder;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdir();
        }
        Logger.debug("WWW", "AssetRootPath = " + path);
        return folder.getAbsolutePath().toString();
    }

    public static String getWallpaperFolderPath(Context context) {
        String path = context.getApplicationInfo().dataDir + "/" + wallpaperFolder;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdir();
        }
        Logger.debug("WWW", "AssetRootPath = " + path);
        return folder.getAbsolutePath().toString();
    }

    public static void saveAdsJson(String jsonData) {

        FileWriter writer = null;
        try {
            // FileWriter replaces any existing file, so each save overwrites the previous JSON
            // entirely.
            writer = new FileWriter(getThemeFolderPath() + "/ads_json.json");
            writer.write(jsonData);
            writer.flush();
            writer.close();
            Logger.debug("WWW", "mCreateAndSaveTabJsonFile() called Save Done");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void saveWallpaperJson(Context context, String jsonData, String name) {

        FileWriter writer = null;
        try {
            String path = getWallpaperFolderPath(context);
            // The name becomes the file name with .json added, e.g. name 3 writes 3.json;
            // readWallpaperJson must be given the same name.
            writer = new FileWriter(path + "/" + name +".json");
            writer.write(jsonData);
            writer.flush();
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static void saveOfflineJson(Context context, String jsonData) {

        FileWriter writer = null;
        try {
            String path = getWallpaperFolderPath(context);
            writer = new FileWriter(path + "/" + offlineJsonFile);
            writer.write(jsonData);
            writer.flush();
            writer.close();
            Logger.debug("WWW", "mCreateAndSaveTabJsonFile() called Save Done");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String readAdsJson() {
        FileInputStream fis = null;
        String jsonData = null;
        try {

            File file = new File(getThemeFolderPath() + "/ads_json.json");
            fis = new FileInputStream(file);
            // The buffer is sized by available(), which for a local file is its remaining length,
            // and filled by one read. A missing file throws, and null is returned.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            jsonData = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return jsonData;

    }
    public static String readWallpaperJson(Context context, String name) {
        FileInputStream fis = null;
        String jsonData = null;
        try {
            // Built directly instead of through getWallpaperFolderPath, so a read before any save
            // finds no file and returns null without creating the folder.
            String path = context.getApplicationInfo().dataDir + "/" + wallpaperFolder;
            File file = new File(path + "/" + name + ".json");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            jsonData = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return jsonData;

    }
    public static String readOfflineJson(Context context) {
        FileInputStream fis = null;
        String jsonData = null;
        try {
            String path = context.getApplicationInfo().dataDir + "/" + wallpaperFolder;
            File file = new File(path + "/" + offlineJsonFile);
            fis = new FileInputStream(file);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            jsonData = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return jsonData;

    }

    public static ArrayList<WallpaperCategory> parseCategories(String json) {
        ArrayList<WallpaperCategory> list = new ArrayList<>();
        try {
            // Null input yields null, not an empty list; an empty array yields an empty list.
            if (json != null) {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    WallpaperCategory category = new WallpaperCategory();
                    // Each object needs id, name and wallpaper_count; a missing or mistyped key
                    // throws JSONException and discards everything parsed so far. Example:
                    // [{"id":3,"name":"Sky","wallpaper_count":12}] gives one category with id 3
                    // and count 12.
                    category.setId(object.getInt("id"));
                    category.setName(object.getString("name"));
                    category.setWallpaperCount(object.getInt("wallpaper_count"));
                    list.add(category);

                }
            } else {

                return null;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }


    public static ArrayList<WallpaperItem> parseWallpapers(String json, String path) {
        ArrayList<WallpaperItem> list = new ArrayList<>();
        // The storage folder is resolved, and created if absent, before json is checked, even when
        // json is null.
        StoragePath storagePath = new StoragePath();
        File storageFolder = new File(storagePath.getStoragePath());
        String storageDir = storageFolder.getAbsolutePath();
        try {
            if (json != null) {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    WallpaperItem wallpaperItem = new WallpaperItem();
                    wallpaperItem.setSmallThumb(object.getString("small_thumb"));
                    wallpaperItem.setLabel("abc");

                    String bigThumb = object.getString("big_thumb");
                    // path keeps the remote big_thumb value, while bigThumb is rewritten to where
                    // that file would sit locally.
                    wallpaperItem.setPath(bigThumb);


                    // Keeps the text after the last slash, so img/a.jpg gives a.jpg. With no
                    // slash, lastIndexOf is -1 and the whole string is kept. getAbsolutePath above
                    // drops the trailing separator of getStoragePath, so joining adds exactly one.
                    String fileName = bigThumb.substring(bigThumb.lastIndexOf("/") + 1);
                    wallpaperItem.setBigThumb(storageDir + File.separator + fileName);

                    list.add(wallpaperItem);

                }
            } else {

                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }


}
