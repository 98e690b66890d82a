/*
 * Answers each media scan at once through the media store provider's scan_file call, so callbacks
 * run on the calling thread before scanFile returns, unlike the device, whose scanner service
 * answers later.
 */
package stub.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's media scanner behind android.media.MediaScannerConnection (host side,
 * a Robolectric shadow named in src/test/resources/robolectric.properties): Robolectric's own one
 * never calls back. Each scan asks the media store stand-in (MediaStoreProvider's "scan_file" call)
 * for the row of that path, adding one if none, and answers the callback with the row's URI.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {
    @RealObject
    private MediaScannerConnection realObject;
    private boolean connected;

    private static Uri scan(Context context, String path, String mimeType) {
        Bundle extras = new Bundle();
        extras.putString(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Bundle out = context.getContentResolver().call(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                MediaStoreProvider.SCAN_FILE_CALL, path, extras);
        return out == null ? null : out.getParcelable(Intent.EXTRA_STREAM);
    }

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (int i = 0; i < paths.length; i++) {
            Uri uri = scan(context, paths[i], mimeTypes != null && i < mimeTypes.length ? mimeTypes[i] : null);
            if (callback != null) {
                callback.onScanCompleted(paths[i], uri);
            }
        }
    }

    /**
     * Calls onMediaScannerConnected at once and binds no scanner service.
     */
    @Implementation
    protected void connect() {
        connected = true;
        MediaScannerConnection.MediaScannerConnectionClient client = ReflectionHelpers.getField(realObject, "mClient");
        if (client != null) {
            client.onMediaScannerConnected();
        }
    }

    @Implementation
    protected void scanFile(String path, String mimeType) {
        Context context = ReflectionHelpers.getField(realObject, "mContext");
        Uri uri = scan(context, path, mimeType);
        MediaScannerConnection.MediaScannerConnectionClient client = ReflectionHelpers.getField(realObject, "mClient");
        if (client != null) {
            client.onScanCompleted(path, uri);
        }
    }

    @Implementation
    protected void disconnect() {
        connected = false;
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }
}
