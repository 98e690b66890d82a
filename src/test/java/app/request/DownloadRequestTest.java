/*
 * Robolectric tests of download requests run against the local replacement server. Each request is
 * built with RequestBuilder and enqueued with a Result handler. The test then polls with
 * HomeActivityTest.await until a callback marks it done, and checks the file on disk, the
 * request's state and its byte counts. Paths made by flaky count their hits in an AtomicInteger,
 * so the number of tries can be asserted. Separate tests cover FileSink's seek-and-overwrite and
 * the ids that enqueue returns.
 */
package app.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.example.mbitwallpaper.activity.HomeActivityTest.await;

import android.os.Looper;

import com.download.RequestError;
import com.download.ResponseHandler;
import com.download.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import app.io.file.FileSink;
import app.io.file.SeekableSink;
import stub.Host;
import stub.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadRequestTest {
    /**
     * Payload of every successful try; the saved file, getDownloadedBytes and getContentLength are
     * all checked against it.
     */
    static final byte[] BODY = new byte[20000];
    /**
     * Static so flaky can reach it; replaced by a new server in each setUp.
     */
    static ReplacementServer server;
    /**
     * Target folder under the app cache directory, named by path to RequestBuilder.
     */
    File dir;

    /** What a request reported, on which thread. */
    static class Result implements ResponseHandler {
        boolean done;
        boolean onMainThread;
        RequestError error;
        /**
         * Counts calls of the listener that download sets; tests only check that it is above zero.
         */
        int progressCalls;

        @Override
        public void onSuccess() {
            finish();
        }

        @Override
        public void onError(RequestError error) {
            this.error = error;
            finish();
        }

        /**
         * Called by both outcomes, so done and the thread check are recorded whichever way the
         * request ends.
         */
        void finish() {
            done = true;
            // Taken at callback time; tests assert true, so callbacks must arrive on the main
            // looper.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Host.setUp(RuntimeEnvironment.getApplication());
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
    }

    @After
    public void tearDown() throws Exception {
        // Lets background work from this test finish before the next test sets the server up
        // again.
        Host.awaitBackground();
    }

    /** A path of the server that answers 500 the first `failures` times, then the body. */
    static String flaky(String name, int failures, AtomicInteger tries) {
        server.server.createContext("/" + name, exchange -> {
            // The counter grows before the check, so with failures = 2, tries 1 and 2 get 500 with
            // an empty body and try 3 gets 200 with BODY.
            int attempt = tries.incrementAndGet();
            ReplacementServer.send(exchange, attempt <= failures ? 500 : 200, "application/octet-stream", attempt <= failures ? new byte[0] : BODY);
        });
        return server.url() + name;
    }

    /**
     * Blocks until a callback sets done, idling the main looper meanwhile so posted callbacks can
     * run; await fails the test after 20 seconds.
     */
    static Result download(DownloadRequest request) throws Exception {
        Result result = new Result();
        request.setFinishListener(() -> result.progressCalls++);
        request.enqueue(result);
        await(() -> result.done);
        return result;
    }

    @Test
    public void failedTriesAreRetriedUpToTheRetryCount() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        RequestBuilder builder = new RequestBuilder(flaky("flaky-a", 2, tries), dir.getPath(), "a.bin");
        // One first try plus two retries gives three tries, enough to reach the 200 on try 3,
        // hence tries == 3 below.
        builder.maxRetriesOverride = 2;
        DownloadRequest request = builder.build();
        Result result = download(request);
        assertEquals(null, result.error);
        assertTrue(result.onMainThread);
        assertEquals(3, tries.get());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        assertEquals(State.COMPLETED, request.getState());
        assertEquals(BODY.length, request.getDownloadedBytes());
        assertEquals(BODY.length, request.getContentLength());
        assertTrue(result.progressCalls > 0);

        AtomicInteger fewerTries = new AtomicInteger();
        builder = new RequestBuilder(flaky("flaky-b", 2, fewerTries), dir.getPath(), "b.bin");
        // Only two tries now, both answered 500, so the error carries 500 and no b.bin is left
        // behind.
        builder.maxRetriesOverride = 1;
        result = download(builder.build());
        assertEquals(500, result.error.responseCode);
        assertEquals(2, fewerTries.get());
        assertFalse(new File(dir, "b.bin").exists());
    }

    @Test
    public void failingUrlEndsInAnErrorAndLeavesNoFile() throws Exception {
        DownloadRequest missing = new RequestBuilder(server.fileUrl("posts/none.png"), dir.getPath(), "none.png").build();
        Result result = download(missing);
        assertEquals(404, result.error.responseCode);
        assertTrue(result.onMainThread);
        assertEquals(State.FAILED, missing.getState());
        assertFalse(new File(dir, "none.png").exists());

        RequestBuilder builder = new RequestBuilder("http://127.0.0.1:1/x.png", dir.getPath(), "x.png");
        // Nothing is expected to answer on port 1, so the test expects responseCode 0, meaning no
        // HTTP status was received.
        builder.maxRetriesOverride = -1;
        result = download(builder.build());
        assertEquals(0, result.error.responseCode);
    }

    @Test
    public void sinkWritesBytesAtTheOffsetTheyWereWrittenFor() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sink.bin");
        SeekableSink sink = FileSink.open(file);
        sink.write(new byte[]{1, 2, 3}, 0, 3);
        // Seeking back to 1 and writing one byte replaces the 2 without truncating, giving 1, 9,
        // 3.
        sink.seek(1);
        sink.write(new byte[]{9}, 0, 1);
        sink.close();
        assertArrayEquals(new byte[]{1, 9, 3}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void idIsTheSameForTheSameUrlFolderAndFileOnly() throws Exception {
        String url = server.fileUrl("posts/DemoPost1/1.png");
        // enqueue returns the id; the same URL, folder and file name give the same id, while a
        // different file name or folder changes it.
        int id = new RequestBuilder(url, dir.getPath(), "1.png").build().enqueue(new Result());
        assertEquals(id, new RequestBuilder(url, dir.getPath(), "1.png").build().enqueue(new Result()));
        assertNotEquals(id, new RequestBuilder(url, dir.getPath(), "2.png").build().enqueue(new Result()));
        assertNotEquals(id, new RequestBuilder(url, dir.getPath() + "/x", "1.png").build().enqueue(new Result()));
    }
}
