/*
 * Holds a title, thumbnail and item count; the setters return the instance so an album can be
 * built in one chained expression.
 */
package instagram.model;

public class Album {
    public String title;
    public String thumbnail;
    public int count;

    // Getters and Setters
    public String getThumbnail() { return thumbnail; }
    public String getTitle() { return title; }
    public int getCount() { return count; }

    public Album setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public Album setTitle(String title) {
        this.title = title;
        return this;
    }

    public Album setCount(int count) {
        this.count = count;
        return this;
    }
}
