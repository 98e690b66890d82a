/*
 * Reports true when ConnectivityManager has an active network, judged only by getActiveNetworkInfo
 * returning non-null.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager connectivity = null;
        try {
            connectivity = (ConnectivityManager)
                    ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        }
        return (connectivity.getActiveNetworkInfo() != null);
    }

}
