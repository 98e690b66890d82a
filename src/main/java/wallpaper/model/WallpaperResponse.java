/*
 * Gson model of a wallpaper list response: the data array maps to ImageLink entries with Link and
 * Img_url, and getmore_image_path maps to imagePath.
 */
package wallpaper.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WallpaperResponse {


    @SerializedName("data")
    @Expose
    public ArrayList<ImageLink> items = null;
    @SerializedName("getmore_image_path")
    @Expose
    public String imagePath;

    public ArrayList<ImageLink> getItems() {
        return items;
    }

    public String getImagePath() {
        return imagePath;
    }

    public class ImageLink {

        @SerializedName("Link")
        @Expose
        public String link;
        @SerializedName("Img_url")
        @Expose
        public String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLink() {
            return link;
        }
    }
}
