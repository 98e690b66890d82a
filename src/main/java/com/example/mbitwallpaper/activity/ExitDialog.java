package com.example.mbitwallpaper.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

/**
 * Exit screen opened by HomeActivity's Back and by the exit interstitial when it closes. It asks
 * whether to leave: Exit closes every screen of the app, Cancel (or Back) returns to Home.
 */
public class ExitDialog extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);
        findViewById(R.id.btnExitYes).setOnClickListener(this);
        findViewById(R.id.btnExitNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnExitYes:
                ActivityCompat.finishAffinity(this);
                break;

            case R.id.btnExitNo:
                finish();
                break;
        }
    }
}
