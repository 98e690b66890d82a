/*
 * Loads a font from assets and stores it into a static Typeface field chosen by name, so code that
 * reads that default afterwards gets the custom font.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontUtils {

    public static void loadFont(Context context, String name, String path) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
        setStaticTypeface(name, typeface);
    }

    public static void setStaticTypeface(String name, Typeface typeface) {
        try {
            Field declaredField = Typeface.class.getDeclaredField(name);
            declaredField.setAccessible(true);
            // The null receiver works only for a static field; a wrong name or denied access is
            // printed and ignored, and the original font stays.
            declaredField.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
