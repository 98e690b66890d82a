/*
 * Builds the app folder path under external storage from MyApplication.folderName, creating the
 * folder and any parents if absent. It returns the path with a trailing separator, e.g.
 * root/Name/.
 */
package util;

import android.os.Environment;

import com.example.mbitwallpaper.MyApplication;

import java.io.File;

public class StoragePath {

    public final String getAppFolder() {
        return MyApplication.folderName;
    }

    public final String getStoragePath() {
         String path=Environment.getExternalStorageDirectory().toString()+File.separator+getAppFolder()+File.separator;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return path;

    }



}
