package app.facebook.download;

/**
 * The story link that the "Paste link" tab hands to the "Facebook" tab.
 */
public class AppSettings {
    public static String storyLink;

    public static void setStoryLink(String link) {
        storyLink = link;
    }

    public static String getStoryLink() {
        return storyLink;
    }
}
