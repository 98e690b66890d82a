/*
 * Shows wallpaper categories as a list with one row highlighted. selectedIndex decides the
 * highlight during binding. A tap records the new index, tells the CategoryClickListener, and
 * rebinds every row so the old highlight clears.
 */
package app.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import wallpaper.model.WallpaperCategory;

import com.example.mbitwallpaper.MyApplication;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<WallpaperCategory> categories;
    public CategoryClickListener listener;
    /**
     * Read once when the adapter is created. Later changes to MyApplication.selectedCategoryIndex do not move
     * the highlight.
     */
    public int selectedIndex = MyApplication.selectedCategoryIndex;

    public CategoryAdapter(Context context, ArrayList<WallpaperCategory> categories, CategoryClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, and the recycled row keeps
        // whatever it showed before.
        try {
            bindCategory(position, (CategoryViewHolder) holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_wallpaper, parent, false);
            return new CategoryViewHolder(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when inflation throws; RecyclerView then receives null.
        return null;
    }

    public void bindCategory(int position, final CategoryViewHolder holder) {
        try {
            WallpaperCategory category = categories.get(position);
            holder.label.setText(category.getName());
            // Label, container and indicator take the selected state together, so all three parts
            // of the row highlight as one.
            if(selectedIndex == position){
                holder.label.setSelected(true);
                holder.container.setSelected(true);
                holder.indicator.setSelected(true);
            }else {
                holder.label.setSelected(false);
                holder.container.setSelected(false);
                holder.indicator.setSelected(false);
            }

            // position is captured at bind time, so the click reports the index this row had when
            // it was last bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = position;
                    // The indicator is not set here; the full rebind below covers it. Example:
                    // with row 2 selected, tapping row 5 sets selectedIndex to 5 and the listener
                    // receives 5. The rebind then clears row 2 and marks all three views of row 5,
                    // indicator included.
                    holder.label.setSelected(true);
                    holder.container.setSelected(true);
                    listener.onItemClick(view, position);
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public LinearLayout container,indicator;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // These lookups run once per holder, and recycled holders reuse the same views.
            label = itemView.findViewById(R.id.textView1);
            container = itemView.findViewById(R.id.llMain);
            indicator = itemView.findViewById(R.id.indictor);
        }

    }

    public interface CategoryClickListener {
        void onItemClick(View view, int position);
    }
}
