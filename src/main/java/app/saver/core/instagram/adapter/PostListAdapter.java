/*
 * Shows saved posts as a list under a header row whose grid button asks the listener to switch to
 * the grid layout. Adapter positions are one ahead of groups, so getItemCount adds one and an
 * empty groups list still shows the header. getItemViewType picks the layout, and onBindViewHolder
 * tells the two rows apart by their holder's class. Each post row gets the owner's picture as a
 * circle, the user name and caption as text, and a ViewPager whose PreviewPagerAdapter pages
 * through that post's items.
 */
package app.saver.core.instagram.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.util.ArrayList;

import app.instagram.adapter.PreviewPagerAdapter;
import instagram.model.MediaGroup;

/**
 * List of saved posts with one header row at adapter position 0; every post row at position p
 * shows groups index p - 1: its owner, its caption and its media paged through with
 * PreviewPagerAdapter (a tap on a page opens the preview).
 */
public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<MediaGroup> groups;
    /**
     * Called by the header's grid button, so it must be set through setListener before the header
     * is tapped.
     */
    public OnPostActionListener listener;

    public interface OnPostActionListener {
        void onGridSelected();
    }

    public PostListAdapter(ArrayList<MediaGroup> groups) {
        this.groups = groups;
    }

    public PostListAdapter setListener(OnPostActionListener onPostActionListener) {
        // Returns this so the call can be chained onto the constructor.
        listener = onPostActionListener;
        return this;
    }

    /**
     * Type 0 is the header and type 1 is a post.
     */
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a post.
        return position == 0 ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_instagram_header_post_grid_, parent, false));
        }
        return new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_instagram_list_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header also draws its list button with the white round background, marking list as
        // the current layout.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).gridButton.setOnClickListener(v -> listener.onGridSelected());
            ((HeaderViewHolder) holder).listButton.setBackgroundResource(R.drawable.insta_circle_base_white_round);
            return;
        }
        PostViewHolder postHolder = (PostViewHolder) holder;
        // Shifted by one for the header: position 1 shows groups.get(0) and position 3 shows
        // groups.get(2).
        MediaGroup group = groups.get(position - 1);
        // A corner radius of 1000 px is larger than half of a small square avatar, so its corners
        // round into a full circle.
        Glide.with(postHolder.itemView.getContext()).load(group.getThumbnail()).apply(RequestOptions.bitmapTransform(new RoundedCorners(1000))).into(postHolder.profileImage);
        // The group's path is shown as the user name and its title as the caption.
        postHolder.userName.setText(group.getPath());
        postHolder.caption.setText(group.getTitle());
        // A new pager adapter is made on every bind because a recycled holder may show another
        // post. It gets this post's items plus the whole groups list.
        postHolder.mediaPager.setAdapter(new PreviewPagerAdapter(postHolder.itemView.getContext(), group.getItems(), groups));
    }

    /**
     * One extra row for the header.
     */
    @Override
    public int getItemCount() {
        return groups.size() + 1;
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        public ImageView profileImage;
        public TextView userName;
        public TextView caption;
        public ViewPager mediaPager;

        public PostViewHolder(View view) {
            super(view);
            this.profileImage = view.findViewById(R.id.ivUserProfile);
            this.userName = view.findViewById(R.id.tvUserName);
            this.caption = view.findViewById(R.id.tvCaption);
            this.mediaPager = view.findViewById(R.id.vpPostMedia);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout gridButton;
        public LinearLayout listButton;

        public HeaderViewHolder(View view) {
            super(view);
            this.gridButton = view.findViewById(R.id.lltGrid);
            this.listButton = view.findViewById(R.id.lltList);
        }
    }
}
