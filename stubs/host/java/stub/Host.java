package stub;

import android.content.Context;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.IOException;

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
        return server;
    }
}
