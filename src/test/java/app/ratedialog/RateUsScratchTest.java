package app.ratedialog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.example.mbitwallpaper.activity.SettingsActivity;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateUsScratchTest {
    @Test
    public void sizes() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.llRateUs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RateUsDialog d = (RateUsDialog) a.getSupportFragmentManager().findFragmentByTag("RateUs");
        View sheet = d.getDialog().findViewById(R.id.design_bottom_sheet);
        System.out.println("SCRATCH root=" + d.rootLayout.getMeasuredHeight() + " sheetLp=" + sheet.getLayoutParams().height + " sheetH=" + sheet.getHeight());
    }
}
