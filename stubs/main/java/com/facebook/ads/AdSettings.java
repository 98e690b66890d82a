package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdSettings (Facebook Audience Network SDK): the test ad type.
 */
public class AdSettings {
    public static TestAdType testAdType = TestAdType.DEFAULT;

    public enum TestAdType {
        DEFAULT("DEFAULT");

        public final String adTypeString;

        TestAdType(String adTypeString) {
            this.adTypeString = adTypeString;
        }

        public String getAdTypeString() {
            return adTypeString;
        }
    }

    public static void setTestAdType(TestAdType type) {
        testAdType = type;
    }
}
