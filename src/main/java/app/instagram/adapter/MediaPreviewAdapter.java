/*
 * Shows a list of media items as swipeable pages, each either a video or an image loaded from a
 * local path. instantiateItem builds a page and checks that the item's file resolves to an
 * existing path. It then shows the media or a failure panel, and wires tap, click and completion
 * listeners that toggle a play/pause icon and hide it after five seconds. setPrimaryItem is called
 * by the pager for the page in view and swaps the static video and icon references, so the page
 * left behind pauses and a visible video starts.
 */
package app.instagram.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import com.example.mbitwallpaper.MyApplication;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import instagram.model.MediaItem;
import util.MediaPathResolver;

import java.io.File;
import java.util.ArrayList;

/**
 * Pager adapter: each page is built in instantiateItem and removed in destroyItem; the page view
 * itself is the key object, so isViewFromObject matches by identity.
 */
public class MediaPreviewAdapter extends PagerAdapter {
    public LayoutInflater layoutInflater;
    /**
     * Static: they hold the icon and video of the page in view (set in setPrimaryItem), while each
     * page's listeners and delayed hides use that page's own.
     */
    public static ImageView playIcon;
    public static VideoView videoView;
    public ArrayList<MediaItem> mediaItems;
    /**
     * Every instantiateItem call overwrites these, so they hold the image and failure views of the
     * page built most recently, which is not necessarily the page in view.
     */
    public ImageView thumbnailView;
    public LinearLayout failedLayout;

    /**
     * The context is used only to obtain the inflater and is not kept.
     */
    public MediaPreviewAdapter(Context context, ArrayList<MediaItem> mediaItems) {

        // Stored as given, so getCount reads this list's current size on each call.
        this.mediaItems = mediaItems;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // True only when the key returned from instantiateItem is this same view, since it returns the inflated
        // view as its key.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem added and returned as its key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Inflated without attaching, so the page is added to the container only at the end, after
        // all views and listeners are set.
        View view = layoutInflater.inflate(R.layout.adapter_instagram, container, false);
        thumbnailView = view.findViewById(R.id.ivPreviewMedia);
        final ImageView playIcon = view.findViewById(R.id.ivVideo);
        failedLayout = view.findViewById(R.id.lltMediaFailed);
        // The local playIcon and videoView shadow the static fields, so every listener below acts
        // on this page's own views.
        final VideoView videoView = view.findViewById(R.id.vvPreviewMedia);
        if (mediaItems.get(position).isVideo()) {
            mediaItems.get(position).getDownloadPath();
            Log.e("Videourltrrrrr", ">>>" + mediaItems.get(position).isVideo());
            videoView.setVisibility(View.VISIBLE);
            thumbnailView.setVisibility(View.GONE);
            String mediaPath = MediaPathResolver.getVideoPath(MyApplication.getCurrentActivity(), Uri.parse(mediaItems.get(position).getBigUrl()));
            // The existence of the resolved path decides between a playable video and the failure
            // panel, while the VideoView is given the item's URI rather than the path.
            if (new File(mediaPath).exists()) {
                videoView.setVideoURI(Uri.parse(mediaItems.get(position).getBigUrl()));
                videoView.setDrawingCacheEnabled(true);
                playIcon.setVisibility(View.VISIBLE);
                playIcon.setImageResource(R.drawable.vdo_pause);
                // Playback starts in setPrimaryItem once the page is in view, not for a page
                // built next to the visible one.
                failedLayout.setVisibility(View.GONE);
            } else {
                failedLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mediaItems.get(position).getBigUrl();
            playIcon.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.VISIBLE);

            // If the resolved path is null, new File throws NullPointerException. That, and any
            // exception thrown while resolving the path or starting the Glide load, lands in the
            // catch and shows the failure panel.
            try {
                String mediaPath = MediaPathResolver.getImagePath(MyApplication.getCurrentActivity(), Uri.parse(mediaItems.get(position).getBigUrl()));
                if (new File(mediaPath).exists()) {
                    Glide.with(thumbnailView).load(Uri.parse(mediaItems.get(position).getBigUrl())).into(thumbnailView);
                    failedLayout.setVisibility(View.GONE);
                } else {
                    failedLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                failedLayout.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Shows the play icon when playback ends, so a tap can start the video again.
                if (playIcon != null) {
                    playIcon.setVisibility(View.VISIBLE);
                    playIcon.setImageResource(R.drawable.vdo_play);
                }
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (playIcon.getVisibility() == View.GONE) {
                    playIcon.setVisibility(View.VISIBLE);
                } else {
                    playIcon.setVisibility(View.GONE);
                }
                // Hide the play/pause icon again after five seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playIcon.setVisibility(View.GONE);
                    }
                }, 5000);
                // Returning false leaves the touch unconsumed, so the VideoView's own touch
                // handling still runs.
                return false;
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action available next: vdo_play while paused and vdo_pause
                // while playing.
                if (videoView.isPlaying()) {
                    Log.e("WhatIsIt", "Image");
                    videoView.pause();
                    playIcon.setImageResource(R.drawable.vdo_play);
                } else {
                    Log.e("WhatIsIt", "start");
                    videoView.start();
                    playIcon.setImageResource(R.drawable.vdo_pause);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playIcon.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
        // A video page's icon, made visible above, disappears five seconds after the page is built
        // even without a touch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playIcon.setVisibility(View.GONE);
            }
        }, 5000);
        // The page view itself is returned as the key that isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only the page in view plays: the page left behind pauses, and a video page starts when
        // it comes into view.
        VideoView shown = ((View) object).findViewById(R.id.vvPreviewMedia);
        // The pager calls this repeatedly for the same page, and this identity check makes repeat
        // calls do nothing, so playback is not restarted.
        if (shown == videoView) {
            return;
        }
        // Swiping from video page 0 to image page 1 pauses page 0 and sets its icon to play. Page
        // 1's VideoView is GONE, so nothing starts there. Swiping back makes page 0 current again,
        // and start resumes it.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playIcon.setImageResource(R.drawable.vdo_play);
        }
        videoView = shown;
        playIcon = ((View) object).findViewById(R.id.ivVideo);
        if (shown.getVisibility() == View.VISIBLE) {
            shown.start();
        }
    }
}
