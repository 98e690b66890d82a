package app.notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's notifications: clears them once the app is opened.
 */
public class NotificationHelper {

    public static void cancelNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
