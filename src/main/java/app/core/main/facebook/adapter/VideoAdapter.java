/*
 * Binds each saved Facebook video to a row showing its title, a minutes:seconds duration and a
 * thumbnail that Glide loads. The list is held by reference, so a caller that changes it must call
 * refreshItems before the rows show the change. The tap and delete listeners are set again on
 * every bind, so a recycled holder always acts on the video it currently shows.
 */
package app.core.main.facebook.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.mbitwallpaper.facebook.activity.FacebookMainActivity;
import com.example.mbitwallpaper.facebook.activity.FacebookPreviewActivity;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.util.ArrayList;
import java.util.Locale;

import app.facebook.download.FacebookLinkFragment;
import app.model.VideoInfo;

/**
 * The saved Facebook videos: a tap opens FacebookPreviewActivity with the video's URI in "pos";
 * the delete icon asks FacebookMainActivity to delete it.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    public Context context;
    /**
     * Shared with the caller, not copied.
     */
    public ArrayList<VideoInfo> videos;

    public VideoAdapter(Context context, ArrayList<VideoInfo> videos) {
        this.context = context;
        this.videos = videos;
    }

    public void refreshItems() {
        // Redraws every row, because no changed positions are known.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_facebook_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        VideoInfo video = videos.get(position);
        holder.title.setText(video.getTitle());
        // The duration is stored in milliseconds.
        long seconds = Long.parseLong(video.getDuration()) / 1000;
        // Minutes are not capped at 59 and no hours are shown: a stored 3725000 becomes 3725 s and
        // displays as 62:05.
        holder.duration.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        Glide.with(context).load(video.getThumbnail()).into(holder.thumbnail);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, FacebookPreviewActivity.class);
            intent.putExtra("pos", video.getVideoUri().toString());
            // Read when the row is tapped, so it is the row's position at that moment rather than
            // at bind time.
            intent.putExtra("position", holder.getAdapterPosition());
            context.startActivity(intent);
        });
        // The cast needs the context given to the constructor to be a FacebookMainActivity; any
        // other context makes the tap throw ClassCastException.
        holder.delete.setOnClickListener(v -> {
            ((FacebookMainActivity) context).requestDelete(video.getVideoUri());
            // A delete that needs no consent prompt has no result to wait for.
            FacebookLinkFragment.refreshVideos();
        });
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, delete;
        public TextView title, duration;

        public VideoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ivFbThumb);
            delete = view.findViewById(R.id.ivFbDelete);
            title = view.findViewById(R.id.tvFbTitle);
            duration = view.findViewById(R.id.tvFbDuration);
        }
    }
}
