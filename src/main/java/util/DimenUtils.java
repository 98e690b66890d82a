package util;

import android.content.Context;

/**
 * Converts between density-independent pixels and screen pixels.
 */
public class DimenUtils {

    /**
     * For example, 4dp on a screen of density 2.0 gives 8 pixels.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
