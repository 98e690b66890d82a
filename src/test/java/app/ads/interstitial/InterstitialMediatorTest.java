/*
 * Checks that interstitial flows come to an end when no ad network fills. setUp prepares the app
 * through Host and grants storage access so that the saver screens can open. tearDown waits for
 * background work so it cannot run into the next test. One test opens each saver screen and checks
 * that Back finishes it. The other builds one mediator per tag and checks which loaders it creates
 * and that showAd calls the listener exactly once.
 */
package app.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;


import com.example.mbitwallpaper.MyApplication;
import com.example.mbitwallpaper.facebook.activity.FacebookMainActivity;
import com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagram;
import com.example.mbitwallpaper.whtsapp.activity.WhtsappStatusMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stub.Host;

/** No ad network fills here: every interstitial flow must still end in onDismissed. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialMediatorTest {
    MyApplication app;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Host.setUp(app);
        // Granted up front so that the saver screens list their media in onCreate instead of
        // asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The remote config of a fresh install has no ads-free sessions.
        assertTrue(MyApplication.intAdDisplay);
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitBackground();
    }

    @Test
    public void backOnASaverClosesIt() throws Exception {
        for (Class<? extends Activity> saver : Arrays.asList(MainActivitySaverInstagram.class,
                WhtsappStatusMainActivity.class, FacebookMainActivity.class)) {
            Activity screen = Robolectric.buildActivity(saver).setup().get();
            // Reflection reads each saver's public interstitialAd field, which must be set;
            // otherwise Back would finish without going through the ad path.
            assertNotNull(saver.getName(), saver.getField("interstitialAd").get(screen));
            screen.onBackPressed();
            // A finishing screen shows that showAd's dismissal reached finish.
            assertTrue(saver.getName(), screen.isFinishing());
        }
    }

    @Test
    public void eachTagTriesItsChainThenTheHouseAdAndShowAdEndsInOnDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // tag: {AdMob tried, Audience Network tried}; each chain ends in the house ad, which has none.
        boolean[][] tried = {{true, false}, {false, true}, {true, true}, {true, true}, {false, false}};
        for (int tag = 0; tag <= 4; tag++) {
            // A one-cell array lets the lambda count its calls.
            int[] dismissed = {0};
            InterstitialMediator mediator = new InterstitialMediator(activity, "admob-unit", "fb-unit", tag, () -> dismissed[0]++);
            assertEquals("tag " + tag, tried[tag][0], mediator.admobInterstitial != null);
            assertEquals("tag " + tag, tried[tag][1], mediator.fbInterstitial != null);
            assertNotNull("tag " + tag, mediator.ownInterstitial);
            assertFalse(mediator.ownInterstitial.isAdLoaded());
            // No ad has loaded anywhere, so showAd must go straight to the listener.
            assertFalse(mediator.isAdsAvailable());
            mediator.showAd();
            // Exactly one call is expected, even when several chains come up empty in turn.
            assertEquals("tag " + tag, 1, dismissed[0]);
        }
        // A tag outside 0 to 4 loads nothing and shows nothing.
        int[] dismissed = {0};
        InterstitialMediator other = new InterstitialMediator(activity, "admob-unit", "fb-unit", 5, () -> dismissed[0]++);
        assertNull(other.admobInterstitial);
        assertNull(other.fbInterstitial);
        other.showAd();
        // With tag 5 the listener never fires, so a screen given such a tag would not finish
        // through it.
        assertEquals(0, dismissed[0]);
    }
}
