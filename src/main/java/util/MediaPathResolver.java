package util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a media store content URI into the file path of its entry, read from the "_data" column.
 * Returns null when the entry is not there.
 */
public class MediaPathResolver {

    public static String getVideoPath(Context context, Uri uri) {
        return getPath(context, uri, MediaStore.Video.Media.DATA);
    }

    public static String getImagePath(Context context, Uri uri) {
        return getPath(context, uri, MediaStore.Images.Media.DATA);
    }

    private static String getPath(Context context, Uri uri, String column) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
            cursor.close();
        }
        return path;
    }
}
