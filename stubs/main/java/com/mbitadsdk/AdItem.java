package com.mbitadsdk;

/**
 * Stand-in for the ad SDK's AdItem: one house ad (an app to promote) as the ad SDK stores it.
 */
public class AdItem {
    public String packageName = "";
    public String title = "";
    public String subText = "";
    public String primaryText = "";
    public String buttonText = "";
    public String link = "";
    public String logoUrl = "";
    public String imageUrl = "";
    public String adType = "";

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getSubText() {
        return subText;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getLink() {
        return link;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAdType() {
        return adType;
    }
}
