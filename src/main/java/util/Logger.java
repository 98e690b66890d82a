/*
 * Gates android.util.Log calls behind the static enabled switch, which starts false; error, info
 * and warn print only when it is true.
 */
package util;

import android.util.Log;

public class Logger {
    public static boolean enabled = false;
    public static void debug(String tag, String message) {
        if (!enabled) {
            Log.d(tag, "" + message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            // Joining with an empty string turns a null message into the text null rather than
            // passing null to Log.
            Log.e(tag, "" + message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, "" + message);
        }
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, "" + message);
        }
    }
}
