package stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.download.executor.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stub.media.MediaStoreProvider;
import stub.server.ReplacementServer;
import util.PrefsHelper;

/**
 * What the device and the app's servers give the app, here on this machine (host-side stand-in):
 * starts the replacement server once, points the settings that MyApplication.loadUrlConfig would
 * fill (from an asset that is not here) at it, serves the app's remote config (stubs/data/
 * remote_config.json, "${server}" standing for the replacement server's address) as the config
 * server would, and registers the media store stand-in. It then lets the app's start-up work end,
 * so the fetch of a fresh install has applied the config. Used by the start and by the tests.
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
        FirebaseApp.initializeApp(context);
        FirebaseRemoteConfig.getInstance().serve(remoteConfig());
        awaitStartUp();
        return server;
    }

    static Map<String, String> remoteConfig() throws IOException {
        String text = new String(Files.readAllBytes(new File(server.root, "remote_config.json").toPath()), "UTF-8");
        Map<String, String> values = new HashMap<>();
        try {
            JSONObject json = new JSONObject(text.replace("${server}", server.url()));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return values;
    }

    /**
     * Waits until the background work that a start of the app queued (MyApplication.onCreate's
     * AsyncTask) has ended, then runs what it posted to the main thread.
     */
    public static void awaitStartUp() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the app's start-up work did not end");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the background work that a test started has ended: downloads, AsyncTasks (the
     * start-up, saves) and image loads, so that nothing of it reaches the next test.
     */
    public static void awaitBackground() throws InterruptedException {
        ThreadPoolExecutor[] pools = {TaskExecutors.get().pool().downloads(), (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR};
        for (ThreadPoolExecutor pool : pools) {
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                Thread.sleep(20);
            }
        }
        awaitStartUp();
        Glide.tearDown();
    }
}
