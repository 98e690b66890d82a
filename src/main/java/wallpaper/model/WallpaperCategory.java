/*
 * Holds one category as AssetCache.parseCategories fills it from the JSON keys id, name and
 * wallpaper_count; its fields and accessors carry no logic.
 */
package wallpaper.model;

public class WallpaperCategory {


    public String name;
    public int wallpaperCount;
    public int id;


    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getWallpaperCount() {
        return wallpaperCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWallpaperCount(int wallpaperCount) {
        this.wallpaperCount = wallpaperCount;
    }
}
