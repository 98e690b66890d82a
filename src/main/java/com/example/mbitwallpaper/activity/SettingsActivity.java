/*
 * Settings screen that binds a notification switch to a "1"/"0" string preference and sends row
 * taps to feedback, rating, sharing and the OnlineAdsActivity list. onCreate finds the views, sets
 * the switch from the stored value, and only then attaches listeners. Because of that order,
 * setting the initial checked state does not write the preference back.
 */
package com.example.mbitwallpaper.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.ratedialog.RateUsDialog;

import util.PrefsHelper;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    public Toolbar toolbar;
    public SwitchCompat notificationSwitch;
    public RateUsDialog rateUsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_activity);
        
        findViews();
        initNotificationSwitch();
        setListeners();
    }

    private void initNotificationSwitch() {
        // A missing preference defaults to "1", so notifications count as on until the user turns
        // them off.
        String isActive = PrefsHelper.getInstance(this).getString("pref_is_notification_active", "1");

        if (isActive.equals("1")) {
            notificationSwitch.setChecked(true);
        }else{
            notificationSwitch.setChecked(false);
        }
    }

    public final void setListeners() {
        // All five rows share the onClick below, which dispatches on the view id.
        findViewById(R.id.llNotification).setOnClickListener(this);
        findViewById(R.id.llFeedback).setOnClickListener(this);
        findViewById(R.id.llRateUs).setOnClickListener(this);
        findViewById(R.id.llShareApp).setOnClickListener(this);
        findViewById(R.id.llMoreApps).setOnClickListener(this);

        // Every change writes the new state at once, whether it comes from the switch itself or
        // from the row toggling it.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    PrefsHelper.getInstance(SettingsActivity.this).saveString("pref_is_notification_active", "1");
                }else{
                    PrefsHelper.getInstance(SettingsActivity.this).saveString("pref_is_notification_active", "0");
                }
            }
        });


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void findViews() {
        toolbar = findViewById(R.id.toolbar);
        notificationSwitch = findViewById(R.id.swNotification);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Float.parseFloat(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void openFeedback() {
        Intent intent = new Intent(this, FeedbackDetailedActivity.class);
        startActivity(intent);
    }

    public final void shareApp() {
        try {
            // Shares plain text made of the share_text string and the store page address built
            // from this package name. Any exception while starting the share is only printed.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text)
                    + " " + "https://play.google.com/store/apps/details?id="
                    + getPackageName());
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llNotification:
                // Toggling the switch fires its checked-change listener, so the preference is
                // saved through that listener too.
                notificationSwitch.toggle();
                break;

            case R.id.llFeedback:
                openFeedback();
                break;

            case R.id.llRateUs:
                rateUsDialog = new RateUsDialog();
                // A new dialog is created on every tap and shown through the support fragment
                // manager.
                rateUsDialog.show(getSupportFragmentManager(), "RateUs");
                break;

            case R.id.llShareApp:
                shareApp();
                break;

            case R.id.llMoreApps:
                // Opens the online list screen, which loads its items either from the stored copy
                // or from the server.
                startActivity(new Intent(SettingsActivity.this, OnlineAdsActivity.class));
                break;
        }
    }
}
