/*
 * Plain data holder for one media entry, with a getter and setter per field and no logic of its
 * own.
 */
package instagram.model;

public class MediaItem {
    public String thumbUrl;
    /**
     * PreviewPagerAdapter parses this with Uri.parse, both for the existence check and as the
     * Glide load source, and passes it on as the s_path extra.
     */
    public String bigUrl;
    public String fileName;
    public String originalUrl;
    /**
     * Compared with MediaGroup.folderId to find the group that holds this item.
     */
    public String cachedPath;
    public String mediaName;
    public String mediaUrl;
    public String extra;
    public String downloadPath ;
    /**
     * Like video, this defaults to false until its setter runs.
     */
    public boolean downloaded;
    /**
     * Picks whether the video icon shows and, below Android 10, whether the video or the image
     * path resolver is used.
     */
    public boolean video;

    public String localPath;

    public String getLocalPath() {
        return localPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getBigUrl() {
        return bigUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getCachedPath() {
        return cachedPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isVideo() {
        return video;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setCachedPath(String cachedPath) {
        this.cachedPath = cachedPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }


}
