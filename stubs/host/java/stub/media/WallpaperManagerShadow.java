package stub.media;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's wallpaper service (host side): Robolectric 4.18.1's own
 * WallpaperManager shadow names a class of API 36 that sdk 35 lacks, so it does not load here.
 * Registered for the start and every test in robolectric.properties; keeps the last wallpaper set.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    public static Bitmap wallpaper;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = fullImage;
        return 1;
    }
}
