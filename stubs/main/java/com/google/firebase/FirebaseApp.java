package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp: the default app of the running application, made once from
 * its context.
 */
public class FirebaseApp {
    public static FirebaseApp defaultApp;
    public final Context context;

    public FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null || defaultApp.context != context.getApplicationContext()) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }
}
