/*
 * Builds one ViewPager page per MediaItem. Each page shows the item's big URL through Glide when
 * the file or document behind it still exists, and a failure layout when it does not.
 * instantiateItem inflates the page, flags videos with an icon, checks availability by SDK level,
 * and wires a click that opens InstagramPreviewActivity with the whole group list as Gson JSON.
 * The view fields, currentPath and available are shared by all pages and rewritten by each
 * instantiateItem call, so the click handler reads its data from items by position rather than
 * from them.
 */
package app.instagram.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.example.mbitwallpaper.MyApplication;
import com.example.mbitwallpaper.insatgram.activity.InstagramPreviewActivity;
import com.google.gson.Gson;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import instagram.model.MediaGroup;
import instagram.model.MediaItem;
import util.MediaPathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class PreviewPagerAdapter extends PagerAdapter {

    /**
     * Page source; its size is the page count and each page position indexes it directly.
     */
    public ArrayList<MediaItem> items;
    public LayoutInflater inflater;
    /**
     * Searched on click; a group belongs to a page when its folderId equals that item's
     * cachedPath.
     */
    public ArrayList<MediaGroup> groups;
    /**
     * Rewritten by every instantiateItem call, so it holds the big URL of the page built last.
     */
    public String currentPath;
    public ImageView previewImage;
    public ImageView videoIcon;
    public LinearLayout failedLayout;
    /**
     * Boxed, so it is null until the first existence check has run, then holds the latest result.
     */
    public Boolean available;


    public PreviewPagerAdapter(Context context, ArrayList<MediaItem> items, ArrayList<MediaGroup> groups) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.adapter_instagram_media, container, false);


        previewImage = itemView.findViewById(R.id.ivPreviewMedia);
        videoIcon = itemView.findViewById(R.id.ivVideo);
        failedLayout = itemView.findViewById(R.id.lltMediaFailed);


        try {
            // Both branches use the big URL; only the video icon differs, shown for videos and
            // hidden otherwise.
            if (items.get(position).isVideo()) {
                currentPath = items.get(position).getBigUrl();
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                currentPath = items.get(position).getBigUrl();
                videoIcon.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {



            // From Android 10 the URL is treated as a document URI and checked with DocumentFile.
            // Older versions resolve it to a filesystem path through MediaPathResolver, choosing
            // the video or image resolver by the item's flag, and then check that file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DocumentFile documentFile = DocumentFile.fromSingleUri(MyApplication.getCurrentActivity(), Uri.parse(currentPath));
                available = documentFile.exists();
            } else {

                if (items.get(position).isVideo()) {
                    String videoPath = MediaPathResolver.getVideoPath(MyApplication.getCurrentActivity(), Uri.parse(currentPath));
                    File file = new File(videoPath);
                    available = file.exists();

                } else {
                    String imagePath = MediaPathResolver.getImagePath(MyApplication.getCurrentActivity(), Uri.parse(currentPath));
                    File file = new File(imagePath);
                    available = file.exists();
                }

            }

            // The disk cache is kept but the memory cache is skipped, so each page decodes again
            // from disk instead of reusing an in-memory bitmap.
            if (available) {
                Glide.with(Objects.requireNonNull(MyApplication.getCurrentActivity()))
                        .load(Uri.parse(currentPath))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .into(previewImage);

                failedLayout.setVisibility(View.GONE);
            } else {
                failedLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any exception while checking or loading, including one left by a failed lookup
            // above, also ends in the failure layout.
            failedLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }


        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {

                // Every group whose folderId equals the item's cachedPath starts its own
                // InstagramPreviewActivity; with no match the click does nothing.
                for (int i = 0; i < groups.size(); i++) {

                    if (groups.get(i).getFolderId().equals(items.get(position).getCachedPath())) {
                        Intent intent = new Intent(MyApplication.getCurrentActivity(), InstagramPreviewActivity.class);
                        // The receiver gets the whole list as JSON. pos is the matching group's
                        // index and imgpos is this page's position, so it can rebuild the list and
                        // locate the item.
                        String json = new Gson().toJson(groups);
                        Log.e("Apos", ">>>" + i);
                        intent.putExtra("s_path", items.get(position).getBigUrl());
                        intent.putExtra("pos", i);
                        intent.putExtra("imgpos", position);
                        intent.putExtra("array", json);
                        MyApplication.getCurrentActivity().startActivity(intent);
                    }

                }


            }
        });

        // The inflated view is both added to the container and returned as the page key.
        container.addView(itemView);
        return itemView;
    }

    /**
     * The page object is the view itself, which is why isViewFromObject compares them by identity.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
