/*
 * Holds one wallpaper's thumbnail and paths; being Serializable lets it travel in an Intent or
 * Bundle extra.
 */
package wallpaper.model;

import java.io.Serializable;

public class WallpaperItem implements Serializable {


    public String smallThumb;
    public String bigThumb;
    /**
     * parseWallpapers stores the remote big_thumb value here and the derived local file path in
     * bigThumb.
     */
    public String path;


    public String getPath() {
        return path;
    }

    public String getSmallThumb() {
        return smallThumb;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public void setSelected(boolean selected) {

    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLabel(String label) {
    }

    public void setSmallThumb(String smallThumb) {
        this.smallThumb = smallThumb;
    }

    public void setBigThumb(String bigThumb) {
        this.bigThumb = bigThumb;
    }
}
