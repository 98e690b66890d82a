/*
 * Plain holder of one ad's id, title, image, thumbnail and link fields.
 */
package wallpaper.model;

public class AdItem {
    public String adId;
    public String adTitle;
    public String adImageUrl;
    public String adThumbUrl;
    public String adLink;
}
