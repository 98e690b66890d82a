/*
 * Deletes a MediaStore item. When the system refuses for lack of permission, it asks the user to
 * confirm through a system prompt started by the caller's ActivityResultLauncher. setContext must
 * be called first, usually chained after create(). The prompt's outcome reaches only the
 * launcher's callback, never a return value here.
 */
package util;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import java.util.ArrayList;

public class MediaDeleter {

    public Context context;

    public static MediaDeleter create() {
        return new MediaDeleter();
    }


    public void deleteMedia(ActivityResultLauncher<IntentSenderRequest> launcher, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // Exceptions other than SecurityException propagate to the caller.
            contentResolver.delete(uri, null, null);
        } catch (SecurityException e) {

            PendingIntent pendingIntent = null;
            // Android 11 and later build a delete request for the URI, and Android 10 uses the
            // intent carried by a RecoverableSecurityException. On older versions, or with a plain
            // SecurityException on 10, no intent exists and the failure is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ArrayList<Uri> collection = new ArrayList<>();
                collection.add(uri);
                pendingIntent = MediaStore.createDeleteRequest(contentResolver, collection);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (e instanceof RecoverableSecurityException) {
                    RecoverableSecurityException exception = (RecoverableSecurityException) e;
                    pendingIntent = exception.getUserAction().getActionIntent();
                }
            }

            if (pendingIntent != null) {
                IntentSender sender = pendingIntent.getIntentSender();
                launcher.launch(new IntentSenderRequest.Builder(sender).build());

            }
        }
    }

    /**
     * Returns true when delete returned without throwing, whatever row count it reported. Returns
     * false when a confirmation prompt was launched or none was possible.
     */
    public boolean deleteMediaWithResult(ActivityResultLauncher<IntentSenderRequest> launcher, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            contentResolver.delete(uri, null, null);
            return true;
        } catch (SecurityException e) {

            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ArrayList<Uri> collection = new ArrayList<>();
                collection.add(uri);
                pendingIntent = MediaStore.createDeleteRequest(contentResolver, collection);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (e instanceof RecoverableSecurityException) {
                    RecoverableSecurityException exception = (RecoverableSecurityException) e;
                    pendingIntent = exception.getUserAction().getActionIntent();
                }
            }

            if (pendingIntent != null) {
                IntentSender sender = pendingIntent.getIntentSender();
                launcher.launch(new IntentSenderRequest.Builder(sender).build());

            }
        }

        return false;
    }

    public MediaDeleter setContext(Context context) {
        this.context = context;
        return this;
    }


}
