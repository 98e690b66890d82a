package stub;

import android.content.Context;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import stub.media.MediaStoreProvider;
import stub.server.ReplacementServer;
import util.PrefsHelper;

/**
 * What the device and the app's servers give the app, here on this machine (host-side stand-in):
 * starts the replacement server once, points the settings that MyApplication.loadUrlConfig would
 * fill (from an asset that is not here) at it, and registers the media store stand-in. Used by the
 * start and by the tests.
 */
public final class Host {
    public static ReplacementServer server;

    public static ReplacementServer setUp(Context context) throws IOException {
        if (server == null) {
            server = ReplacementServer.start();
        }
        PrefsHelper prefs = PrefsHelper.getInstance(context);
        prefs.saveString("pref_key_base_v1", server.url() + "v1/");
        prefs.saveString("pref_key_base_v4", server.url() + "v4/");
        prefs.saveString("wallpaper_id", "1");
        prefs.saveString("pref_fb_link_json", "[\"https://www.facebook.com/\",\"https://fb.watch/\","
                + "\"https://l.facebook.com/\",\"" + server.url() + "\"]");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // FileProvider keeps its roots for the life of the process, while each test here is a new
        // device with its own external storage folder: forget the roots of the previous one.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }
}
