/*
 * Supplies the pages of HelpActivity's walkthrough. getItem makes a new HelpPage that carries only
 * its index under "page". The page then takes its image, title and details from the three arrays
 * at that index. The page count comes from IMAGES alone, so TITLES and DETAILS must keep the same
 * length and order.
 */
package app.core.base.ui.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

/**
 * The four pages of HelpActivity's walkthrough: each an image with its title and details.
 */
public class HelpPagerAdapter extends FragmentPagerAdapter {
    /**
     * Entry i of IMAGES, TITLES and DETAILS together make up page i.
     */
    public static final int[] IMAGES = {R.drawable.facebbok_help_one, R.drawable.facebbook_help_two,
            R.drawable.facebook_help_three, R.drawable.facebook_help_four};
    public static final int[] TITLES = {R.string.facebook_help1, R.string.facebook_help2,
            R.string.facebook_help3, R.string.facebook_help4};
    public static final int[] DETAILS = {R.string.facebook_help_details1, R.string.facebook_help_details2,
            R.string.facebook_help_details3, R.string.facebook_help_details4};

    public HelpPagerAdapter(FragmentManager fm) {
        // Only the page in front is resumed; the pages beside it stay merely started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        HelpPage page = new HelpPage();
        Bundle args = new Bundle();
        // The index is kept in the arguments bundle, so a page that the fragment manager recreates
        // after a restore still knows which entry to show.
        args.putInt("page", position);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }

    public static class HelpPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_help_page, container, false);
            // requireArguments throws when no arguments were set; every page made by getItem has
            // them.
            int page = requireArguments().getInt("page");
            ((ImageView) view.findViewById(R.id.ivHelpPage)).setImageResource(IMAGES[page]);
            ((TextView) view.findViewById(R.id.tvHelpTitle)).setText(TITLES[page]);
            ((TextView) view.findViewById(R.id.tvHelpDetails)).setText(DETAILS[page]);
            return view;
        }
    }
}
