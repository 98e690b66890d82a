/*
 * Shows a full-screen, immersive walkthrough pager with a circle indicator and a flow page
 * transition, leading into FacebookMainActivity. Next advances one page, while Skip, Done and the
 * back key all open FacebookMainActivity and finish this screen. The page change listener swaps
 * Next and Skip for Done on position 3 and restores them on any other page. System bars are hidden
 * in onCreate and again on every window focus change.
 */
package com.example.mbitwallpaper.facebook.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.util.PageTransformer;
import app.core.base.ui.pager.HelpPagerAdapter;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import me.relex.circleindicator.CircleIndicator;

/**
 * Onboarding walkthrough for the Facebook save feature.
 */
public class HelpActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public Button skipButton, doneButton;
    public ImageButton nextButton;
    public CircleIndicator indicator;
    public HelpPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window is full screen from its first
        // layout.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_facebook_help);
        hideSystemUi();
        bindViews();

        setupPager();
        setupClickListeners();
    }


    /**
     * Focus changes can bring the system bars back, so hiding is reapplied each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.hideSystemUi();
    }

    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(8);
        } else {
            // Sticky immersive mode hides the navigation bar again shortly after the user swipes
            // it into view.
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void setupPager() {

        pagerAdapter = new HelpPagerAdapter(getSupportFragmentManager());
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(pagerAdapter);

        // Attached after setAdapter because the indicator draws one dot per adapter page.
        indicator.setViewPager(viewPager);

        // Passing true reverses the drawing order of the pages during the transition.
        viewPager.setPageTransformer(true, new PageTransformer(PageTransformer.TransformStyle.FLOW));

        setupPageChangeListener();
    }

    public final void setupClickListeners() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToMain();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToMain();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRelativePage(1) on page 2 gives 3, which selects the last-page layout;
                // ViewPager clamps any target past the last page to the last page.
                viewPager.setCurrentItem(getRelativePage(1), true);
                // setOnPageChangeListener replaces the single listener, so repeating this call
                // installs an equivalent listener rather than stacking them.
                setupPageChangeListener();
            }
        });

    }

    public final void bindViews() {
        this.viewPager = findViewById(R.id.vwPager);
        this.skipButton = findViewById(R.id.bnSkip);
        this.doneButton = findViewById(R.id.bnDone);
        skipButton = findViewById(R.id.bnSkip);
        this.nextButton = findViewById(R.id.imgNext);
        this.indicator = findViewById(R.id.circularIndicator);
    }

    public final void skipToMain() {

        openMainActivity();
    }

    /**
     * Finishing here keeps the walkthrough out of the back stack.
     */
    private void openMainActivity() {
        Intent intent =
                new Intent(this, FacebookMainActivity.class);
        startActivity(intent);

        this.finish();
    }

    /**
     * Adds the offset to the current page, so current page 1 with an offset of 1 gives 2; no
     * bounds are checked here.
     */
    public final int getRelativePage(int page) {
        return viewPager.getCurrentItem() + page;
    }

    public final void setupPageChangeListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 3, the fourth page, is treated as the last page.
                if (position == 3) {
                    nextButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.GONE);
                    // Replaces the Done listener set in setupClickListeners with one that does the
                    // same thing.
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skipToMain();
                        }
                    });

                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                    skipButton.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens the main screen instead of returning to whatever launched the walkthrough.
        startActivity(new Intent(this, FacebookMainActivity.class));
        finish();

    }
}
