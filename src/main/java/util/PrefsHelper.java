/*
 * Wraps one SharedPreferences file for reading and writing strings. getInstance opens the private
 * slideshow_pref file in a new wrapper on every call and returns null if that fails.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public SharedPreferences prefs;

    public PrefsHelper(Context context, String prefsname, int mode) {
        prefs = context.getSharedPreferences(prefsname, mode);
    }

    public static PrefsHelper getInstance(Context context) {

        try {

            return new PrefsHelper(context, "slideshow_pref", Context.MODE_PRIVATE);

        } catch (Exception e) {
            return null;
        }
    }


    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }


    public int saveStringCommit(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously and its success flag is ignored; the method returns 0 in
        // every case.
        editor.commit();
        return 0;
    }
    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


}
