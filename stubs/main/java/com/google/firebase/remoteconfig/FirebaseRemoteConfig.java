package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Remote Config. There is no config server here: a fetch succeeds but
 * activates nothing new (its result is false), so every key reads as "", as an
 * unset key does in the real one.
 */
public class FirebaseRemoteConfig {
    public static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<>(true, false);
    }

    public String getString(String key) {
        return "";
    }
}
