/*
 * Shows one tab's wallpapers in a paged grid, plus a footer row while more pages remain. Every
 * count, item and flag is read from the WallpaperActivity that serves as context, keyed by its
 * selected tab's name in fullyLoaded and errorFlags. The footer shows a spinner or, when the tab's
 * error flag is set, a Retry button that calls loadMoreWallpapers. Tapping a thumbnail runs the
 * application's exit ad calls and opens ViewWallpaperActivity with the list and position.
 */
package app.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import wallpaper.model.WallpaperItem;

import com.example.mbitwallpaper.MyApplication;
import com.example.mbitwallpaper.activity.ViewWallpaperActivity;
import com.example.mbitwallpaper.activity.WallpaperActivity;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.util.ArrayList;
import java.util.Random;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This must be a WallpaperActivity, because every method casts it to that type.
     */
    public Context context;

    public WallpaperAdapter(Context context, ArrayList<WallpaperItem> wallpapers) {
        this.context = context;
    }

    public final void bindLoading(final WallpaperAdapter.LoadingViewHolder holder) {
         // Example: if the selected tab's name maps to true in errorFlags, the footer shows Retry
         // and hides the spinner; false shows the spinner instead.
         if (((WallpaperActivity) context).errorFlags.get(((WallpaperActivity) context).tabs.get(((WallpaperActivity) context).selectedTab).getName())) {
            holder.retryButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.retryButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        // Retry switches the footer back to the spinner at once, before the activity starts
        // loading the next page.
        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.retryButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                ((WallpaperActivity) context).loadMoreWallpapers();
            }
        });
    }

    /**
     * Rebinds the grid from the activity's current list and flags, e.g. after a page is appended
     * or a page failed (the footer then shows Retry).
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    // One extra row for the loading footer until the current tab is fully loaded
    @Override
    public int getItemCount() {
        // Example: with 20 wallpapers and the tab not fully loaded, the count is 21 and position
        // 20 is the footer. Once the tab is fully loaded the count is 20 and there is no footer.
        if (!((WallpaperActivity) context).fullyLoaded.get(((WallpaperActivity) context).tabs.get(((WallpaperActivity) context).selectedTab).getName())) {
            return ((WallpaperActivity) context).wallpapers.size() + 1;
        } else return ((WallpaperActivity) context).wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the list size is the footer, view type 4. onBindViewHolder and
        // onCreateViewHolder test the same constant, so all three must agree.
        if (position >= ((WallpaperActivity) context).wallpapers.size()) {
            return 4;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // This uses the holder's own view type, which matches the holder class created for it.
            if (holder.getItemViewType() == 4) {
                bindLoading((LoadingViewHolder) holder);
            } else {
                bindWallpaper(position, (VideoViewHolder) holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            if (viewType == 4) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);

                return new LoadingViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_row_video_item, parent, false);
            return new VideoViewHolder(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when inflation throws.
        return null;
    }

    /**
     * Same eight-colour palette as the home grid, so a row's placeholder can change on each
     * rebind.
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
        // nextInt over the palette length always gives an index from 0 to 7.
        Random random = new Random();
        return placeholderColors[random.nextInt(placeholderColors.length)];
    }

    public void bindWallpaper(final int position, VideoViewHolder holder) {
        try {
            // position is below the list size here, because getItemViewType sent larger positions
            // to the footer.
            final WallpaperItem item = ((WallpaperActivity) context).wallpapers.get(position);
            Glide.with(context)
                    .load(item.getSmallThumb())
                    .apply(new RequestOptions()
                            .placeholder(randomColor()))
                    .into(holder.thumbnail);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On every tap, the ad calls run before the viewer starts.
                    MyApplication.getInstance().loadExitNativeAd();
                    MyApplication.getInstance().showExitInterstitial();
                    Intent intent = new Intent(context, ViewWallpaperActivity.class);

                    // The whole list is passed as "arr", with the bound position as "pos".
                    intent.putExtra("arr", ((WallpaperActivity) context).wallpapers);
                    intent.putExtra("pos", position);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivThumb);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public Button retryButton;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            // Both views live in item_loading, and bindLoading toggles which one is visible.
            progressBar = itemView.findViewById(R.id.progressBar);
            retryButton = itemView.findViewById(R.id.btnRetry);
        }
    }

}
