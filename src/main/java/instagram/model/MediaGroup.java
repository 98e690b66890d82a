/*
 * Groups MediaItems under a folderId. PreviewPagerAdapter finds a page's group by comparing
 * folderId with the item's cachedPath, and serializes whole lists of groups with Gson.
 */
package instagram.model;

import java.util.ArrayList;

public class MediaGroup {

    public ArrayList<MediaItem> items;
    public String title;
    public String folderId;
    public String thumbnail;
    public String path;

    public MediaGroup() {
        // Starts with an empty list, so getItems returns non-null unless setItems is given null.
        items = new ArrayList<>();
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPath() {
        return path;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
