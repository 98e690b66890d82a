/*
 * Binds a list of Album entries to help rows, one row per entry, each inflated from the help
 * layout and holding an icon, a title and a details text. The adapter keeps the list passed in by
 * reference, so the row count follows that list's current size.
 */
package app.instagram.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.util.ArrayList;

import instagram.model.Album;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {
    public ArrayList<Album> helpItems;

    public HelpAdapter(ArrayList<Album> albums) {
        this.helpItems = albums;
    }

    @Override
    public int getItemCount() {
        return this.helpItems.size();
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HelpViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_instagram_help, parent, false));
    }

    @Override
    public void onBindViewHolder(HelpViewHolder holder, int position) {
        Album att = this.helpItems.get(position);
        // The album's count is passed straight to setImageResource, so each entry must carry a
        // drawable resource id in that field.
        holder.helpIcon.setImageResource(att.getCount());
        holder.helpTitle.setText(att.getTitle());
        // The details text is hidden on every bind, so a help row shows only its icon and title.
        holder.helpDetails.setVisibility(View.GONE);
    }

    public class HelpViewHolder extends RecyclerView.ViewHolder {
        public ImageView helpIcon;
        public TextView helpTitle;
        public TextView helpDetails;

        public HelpViewHolder(View view) {
            super(view);
            this.helpIcon = view.findViewById(R.id.ivHelp);
            this.helpTitle = view.findViewById(R.id.tvHelp);
            this.helpDetails = view.findViewById(R.id.txthelpdetails);
        }
    }
}
