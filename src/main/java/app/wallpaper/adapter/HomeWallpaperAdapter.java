/*
 * Shows wallpaper thumbnails in a grid read straight from HomeActivity's wallpapers list. Each
 * bound row starts a Glide load of the small thumbnail, with a randomly chosen flat colour as
 * placeholder. A tap runs the application's exit ad calls, then opens ViewWallpaperActivity with
 * the whole list and the tapped index.
 */
package app.wallpaper.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import wallpaper.model.WallpaperItem;

import com.example.mbitwallpaper.MyApplication;
import com.example.mbitwallpaper.activity.HomeActivity;
import com.example.mbitwallpaper.activity.ViewWallpaperActivity;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.util.Random;

/**
 * Thumbnail grid backed directly by the activity's wallpapers. Size and items are read on
 * every call, so changes to that list must be followed by a notify call.
 */
public class HomeWallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public HomeActivity activity;

    public HomeWallpaperAdapter(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return activity.wallpapers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Bind failures are printed and swallowed, so the exception never reaches RecyclerView.
        try {
            bindItem(position, (HomeViewHolder) holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_wallpaper_item, parent, false);
            return new HomeViewHolder(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if inflation throws; the RecyclerView then gets a null holder.
        return null;
    }

    /**
     * Eight fixed colours. randomColor picks among them, so the same row can show a different
     * placeholder each time it is bound.
     */
    public ColorDrawable[] placeholderColors = {
            new ColorDrawable(Color.parseColor("#9ACCCD")),
            new ColorDrawable(Color.parseColor("#8FD8A0")),
            new ColorDrawable(Color.parseColor("#CBD890")),
            new ColorDrawable(Color.parseColor("#DACC8F")),
            new ColorDrawable(Color.parseColor("#D9A790")),
            new ColorDrawable(Color.parseColor("#D18FD9")),
            new ColorDrawable(Color.parseColor("#FF6772")),
            new ColorDrawable(Color.parseColor("#DDFB5C")),
    };

    public ColorDrawable randomColor() {
        // Each call makes a new Random; nextInt(8) yields 0 to 7, always a valid index into the
        // palette.
        Random random = new Random();
        return placeholderColors[random.nextInt(placeholderColors.length)];
    }

    public void bindItem(int position, HomeViewHolder holder) {
        try {
            // This indexes the live list, so position must be below its current size; a stale
            // position throws and is caught below.
            final WallpaperItem item = activity.wallpapers.get(position);
            // The random colour is the row's placeholder until its thumbnail has loaded.
            Glide.with(activity)
                    .load(item.getSmallThumb())
                    .apply(new RequestOptions()
                            .placeholder(randomColor()))
                    .into(holder.thumbnail);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On every tap, the two application calls run in this order before the viewer
                    // starts.
                    MyApplication.getInstance().loadExitNativeAd();
                    MyApplication.getInstance().showExitInterstitial();
                    Intent intent = new Intent(activity, ViewWallpaperActivity.class);

                    // The full list goes as extra "arr" and the tapped index as "pos"; together
                    // they identify the tapped item within the list.
                    intent.putExtra("arr", activity.wallpapers);
                    // position is the value captured when the row was bound.
                    intent.putExtra("pos", position);
                    activity.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class HomeViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public HomeViewHolder(View itemView) {
            super(itemView);
            // The thumbnail view is looked up once and reused for every item this holder shows.
            thumbnail = itemView.findViewById(R.id.ivThumb);
        }
    }
}
