package app.model;

import android.net.Uri;

/**
 * One saved video of the Facebook saver list, as FacebookLinkFragment.queryVideos reads it from
 * the media store: the author field holds the size and the description the resolution.
 */
public class VideoInfo {
    public String duration;
    public String author;
    public String description;
    public String title;
    public Uri videoUri;
    public String thumbnail;

    public String getDuration() { return duration; }
    public String getTitle() { return title; }
    public Uri getVideoUri() { return videoUri; }
    public String getThumbnail() { return thumbnail; }

    public void setDuration(String duration) { this.duration = duration; }
    public void setAuthor(String author) { this.author = author; }
    public void setDescription(String description) { this.description = description; }
    public void setTitle(String title) { this.title = title; }
    public void setVideoUri(Uri videoUri) { this.videoUri = videoUri; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
}
