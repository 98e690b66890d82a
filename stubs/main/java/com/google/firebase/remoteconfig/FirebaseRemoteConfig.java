package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, one for each app. The config server can't be had here: its
 * values for this app are handed over by the host side (serve). A fetch takes them and activates
 * them, its result telling whether they differ from the values active before; until the host has
 * served them, the fetch stays in flight. getString gives the active value, "" for a key it doesn't
 * hold, as the real one does.
 */
public class FirebaseRemoteConfig {
    public static FirebaseRemoteConfig instance;
    public final FirebaseApp app;
    public Map<String, String> server;
    public Map<String, String> active = new HashMap<>();
    public final List<Task<Boolean>> inFlight = new ArrayList<>();

    public FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null || instance.app != FirebaseApp.defaultApp) {
            instance = new FirebaseRemoteConfig(FirebaseApp.defaultApp);
        }
        return instance;
    }

    /** The config server's side: its values for this app reach the fetches. */
    public synchronized void serve(Map<String, String> values) {
        server = values;
        for (Task<Boolean> fetch : inFlight) {
            fetch.setResult(true, activate());
        }
        inFlight.clear();
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Task<Boolean> fetch = new Task<>();
        if (server == null) {
            inFlight.add(fetch);
        } else {
            fetch.setResult(true, activate());
        }
        return fetch;
    }

    boolean activate() {
        boolean changed = !server.equals(active);
        active = new HashMap<>(server);
        return changed;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
