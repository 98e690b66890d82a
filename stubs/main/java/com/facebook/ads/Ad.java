package com.facebook.ads;

/**
 * Stand-in for Audience Network's Ad (Facebook Audience Network SDK): the ad a callback is about.
 */
public interface Ad {
    void destroy();
}
