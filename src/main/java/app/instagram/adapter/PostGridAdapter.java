/*
 * Shows saved media as a RecyclerView grid. Row 0 is a header with grid and list buttons, and each
 * later row shows one item from a flat item list. Each post row checks whether the item's file is
 * still on the device and then loads it with Glide. It finds the owning group by comparing group
 * folder ids with the item's cached path, and that group supplies the avatar, name, caption and
 * preview data. A per-row popup menu copies the group's caption, deletes the group's database row
 * and media-store entries, reposts to Instagram or shares the file. Counting rows also switches
 * views on the main activity between the post grid and the help screens.
 */
package app.instagram.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.mbitwallpaper.MyApplication;
import com.example.mbitwallpaper.insatgram.activity.InstagramPreviewActivity;
import com.example.mbitwallpaper.insatgram.activity.MainActivitySaverInstagram;
import com.google.gson.Gson;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;
import java.util.stream.Collectors;

import app.instagram.database.DatabaseHelper;
import instagram.model.MediaGroup;
import instagram.model.MediaItem;
import util.MediaPathResolver;

/**
 * Row positions are offset by one for the header: position p shows mediaItems[p - 1], so a list of
 * 5 items gives 6 rows, with the items at positions 1 to 5.
 */
public class PostGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Flat list of items, one per post row; the delete action removes entries from it in place.
     */
    public ArrayList<MediaItem> mediaItems;
    /**
     * Groups that own the items; an item belongs to the group whose folder id equals the item's
     * cached path, and that match drives the avatar, name, caption copy, preview and delete.
     */
    public ArrayList<MediaGroup> instaItems;
    /**
     * Receives the header's list-button tap; it must be set through setListener before a header is
     * tapped, since the tap calls it without a null check.
     */
    public OnPostActionListener listener;
    /**
     * Shared across all rows and overwritten on each bind; the menu actions check their own row's
     * file when tapped.
     */
    public boolean fileExists;
    /**
     * Also overwritten on each bind; the preview click sends its own row's URI.
     */
    public String currentPath;
    /**
     * Set to a newly opened writable database each time a delete is confirmed, and closed right
     * after its single statement.
     */
    public SQLiteDatabase database;

    /**
     * Lets the host switch away from the grid when the header's list button is tapped.
     */
    public interface OnPostActionListener {
        void onListSelected();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Only post rows take this branch; position 0 binds a HeaderViewHolder further down.
        if (holder instanceof PostViewHolder) {
            // Maps the adapter position to the item index, e.g. position 1 -> item 0; the
            // listeners below use the position captured at this bind.
            final int imgpos = position - 1;
            currentPath = mediaItems.get(imgpos).getBigUrl();
            // A recycled row keeps no click of the post it showed before.
            ((PostViewHolder) holder).postImage.setOnClickListener(null);
            try {
                // From Android Q the file's presence is read from the MediaStore DATA column of
                // the item's content URI. On older versions MediaPathResolver turns the URI into a
                // file path, using the video or image helper according to the item's type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver contentResolver = MyApplication.getCurrentActivity().getContentResolver();
                    String[] projection = { MediaStore.Images.Media.DATA };
                    // The query may return null when no provider answers for the URI; that case
                    // and an empty cursor both count as a missing file.
                    Cursor cursor = contentResolver.query(Uri.parse(currentPath), projection, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // A null DATA value counts as missing and shows the failed-media layout.
                            String filePath = cursor.getString(0);
                            fileExists = filePath != null && new File(filePath).exists();
                        } else {
                            fileExists = false;
                        }
                        cursor.close();
                    } else {
                        fileExists = false;
                    }
                }
                else {
                    if (mediaItems.get(imgpos).isVideo()) {
                        String fileName = MediaPathResolver.getVideoPath(MyApplication.getCurrentActivity(), Uri.parse(currentPath));
                        File file = new File(fileName);
                        fileExists = file.exists();
                    } else {
                        String imagePath = MediaPathResolver.getImagePath(MyApplication.getCurrentActivity(), Uri.parse(currentPath));
                        File file = new File(imagePath);
                        fileExists = file.exists();
                    }
                }
                Log.e("check", "adp >" + fileExists);
                if (fileExists) {
                    // Loads the full item into the preview, skipping Glide's memory cache while
                    // caching both source and transformed data on disk.
                    Glide.with(Objects.requireNonNull(MyApplication.getCurrentActivity()))
                            .load(Uri.parse(currentPath))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .into(((PostViewHolder) holder).postImage);
                    ((PostViewHolder) holder).failedLayout.setVisibility(View.GONE);
                    // Links the item to its group by matching the group's folder id with the
                    // item's cached path; if no group matches, the avatar and name stay empty.
                    Glide.with(Objects.requireNonNull(MyApplication.getCurrentActivity())).clear(((PostViewHolder) holder).profileImage);
                    ((PostViewHolder) holder).userName.setText("");
                    // Every group is checked, so if more than one matches, the last match's avatar
                    // and name are the ones left showing; the large corner radius makes the avatar
                    // appear round.
                    for (int i = 0; i < instaItems.size(); i++) {
                        if (instaItems.get(i).getFolderId().equals(mediaItems.get(imgpos).getCachedPath())) {
                            Glide.with(Objects.requireNonNull(MyApplication.getCurrentActivity())).load(instaItems.get(i).getThumbnail()).apply(RequestOptions.bitmapTransform(new RoundedCorners(1000))).into(((PostViewHolder) holder).profileImage);
                            ((PostViewHolder) holder).userName.setText(instaItems.get(i).getPath());
                        }
                    }
                    if (mediaItems.get(imgpos).isVideo()) {
                        ((PostViewHolder) holder).videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        ((PostViewHolder) holder).videoIcon.setVisibility(View.GONE);
                    }
                    ((PostViewHolder) holder).postImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the preview once for each group whose folder id matches this
                            // row's item, so with no match nothing opens. The extras carry the
                            // tapped item's URI, the group's index in instaItems as pos, and the
                            // whole group list serialized with Gson as array.
                            for (int i = 0; i < instaItems.size(); i++) {
                                if (instaItems.get(i).getFolderId().equals(mediaItems.get(position - 1).getCachedPath())) {
                                    Intent intent = new Intent(MyApplication.getCurrentActivity(), InstagramPreviewActivity.class);
                                    Gson _gson = new Gson();
                                    String apos = _gson.toJson(instaItems);
                                    Log.e("Apos", ">>>" + (i));
                                    intent.putExtra("s_path", mediaItems.get(position - 1).getBigUrl());
                                    intent.putExtra("pos", i);
                                    // imgpos is the item's index among its group's items, found by
                                    // comparing big URLs: for a group with URLs [a, b, c] and
                                    // tapped item b it is 1, and it is -1 if the URL is not in
                                    // that group.
                                    intent.putExtra("imgpos", instaItems.get(i).getItems().stream().map(MediaItem::getBigUrl).collect(Collectors.toList()).indexOf(mediaItems.get(position - 1).getBigUrl()));
                                    intent.putExtra("array", apos);
                                    MyApplication.getCurrentActivity().startActivity(intent);
                                }
                            }
                        }
                    });
                } else {
                    ((PostViewHolder) holder).videoIcon.setVisibility(View.GONE);
                    ((PostViewHolder) holder).failedLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any failure while resolving or loading, such as an unparsable URI or a null path
                // passed to new File, hides the video icon and shows the failed-media layout
                // instead.
                e.printStackTrace();
                ((PostViewHolder) holder).videoIcon.setVisibility(View.GONE);
                ((PostViewHolder) holder).failedLayout.setVisibility(View.VISIBLE);
            }

            ((PostViewHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is built anew on each tap, anchored to this row's more button.
                    PopupMenu popup = new PopupMenu(MyApplication.getCurrentActivity(), ((PostViewHolder) holder).moreButton);
                    popup.getMenuInflater().inflate(R.menu.instagram_popup_menu, popup.getMenu());
                    // Run before show so the menu's item icons are displayed.
                    forcePopupIcons(popup);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @SuppressLint({"WrongConstant", "NonConstantResourceId"})
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Copies the matching group's title to the clipboard as the
                                // caption and shows a toast for each matching group; with no match
                                // nothing is copied.
                                case R.id.menu_copy_caption:
                                    String key;
                                    for (int i = 0; i < instaItems.size(); i++) {
                                        key = instaItems.get(i).getFolderId();
                                        if (key.equals(mediaItems.get(position - 1).getCachedPath())) {
                                            ClipboardManager clipboard = (ClipboardManager) MyApplication.getAppContext().getSystemService(MyApplication.getAppContext().CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("", instaItems.get(i).getTitle());
                                            Objects.requireNonNull(clipboard).setPrimaryClip(clip);
                                            Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.caption_copied), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    return false;
                                // Opens one confirmation dialog per matching group; nothing is
                                // deleted until Yes is pressed, and No just dismisses the dialog.
                                case R.id.menu_delete:
                                    for (int i = 0; i < instaItems.size(); i++) {
                                        key = instaItems.get(i).getFolderId();
                                        if (key.equals(mediaItems.get(position - 1).getCachedPath())) {
                                            // Copied to a final local so the dialog's listener can
                                            // reach the group index.
                                            final int index = i;
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getCurrentActivity(), R.style.AppAlertDialog);
                                            builder.setTitle(R.string.delete_post_title);
                                            builder.setMessage(MyApplication.getCurrentActivity().getResources().getString(R.string.delete_post));
                                            builder.setPositiveButton(MyApplication.getCurrentActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // A fresh helper and writable database are opened
                                                    // for each confirm. The statement deletes the posts
                                                    // row whose id equals the group's folder id, and the
                                                    // database is closed before the media deletes begin.
                                                    SQLiteDatabase writableDatabase = new DatabaseHelper(MyApplication.getAppContext()).getWritableDatabase();
                                                    database = writableDatabase;
                                                    database.execSQL("DELETE FROM posts WHERE id = ?", new Object[]{instaItems.get(index).getFolderId()});
                                                    database.close();
                                                    // For every item in the group, the media-store
                                                    // entries behind both the big URL and the download
                                                    // path are deleted, skipping either value when it is
                                                    // null or empty.
                                                    for (int i2 = 0; i2 < instaItems.get(index).getItems().size(); i2++) {
                                                        if (instaItems.get(index).getItems().get(i2).getBigUrl() != null) {
                                                            String str = "";
                                                            if (!instaItems.get(index).getItems().get(i2).getBigUrl().equals(str)) {
                                                                MyApplication.getAppContext().getContentResolver().delete(Uri.parse(instaItems.get(index).getItems().get(i2).getBigUrl()), null, null);
                                                            }
                                                        }
                                                        if (instaItems.get(index).getItems().get(i2).getDownloadPath() != null && !instaItems.get(index).getItems().get(i2).getDownloadPath().equals("")) {
                                                            MyApplication.getAppContext().getContentResolver().delete(Uri.parse(instaItems.get(index).getItems().get(i2).getDownloadPath()), null, null);
                                                        }
                                                    }
                                                    // Removes the tapped row's item by index, then every
                                                    // remaining item of the same group. For a group at
                                                    // indices 2 to 4 with the tap on index 3, remove(3)
                                                    // leaves the group's items at 2 and 3, and removeIf
                                                    // drops both of them.
                                                    mediaItems.remove(position - 1);
                                                    mediaItems.removeIf(item -> instaItems.get(index).getFolderId().equals(item.getCachedPath()));
                                                    // A full refresh rebinds every row, and getItemCount
                                                    // then switches to the help screens if the list is
                                                    // now empty.
                                                    notifyDataSetChanged();
                                                }
                                            });
                                            builder.setNegativeButton(MyApplication.getCurrentActivity().getString(R.string.no), null);
                                            builder.show();
                                        }
                                    }
                                    return false;
                                // Repost acts only when this row's resolved file exists; otherwise
                                // the tap does nothing.
                                case R.id.menu_repost:
                                    String mediaUri;
                                    String videoPath;
                                    if (mediaItems.get(imgpos).isVideo()) {
                                        mediaUri = mediaItems.get(imgpos).getBigUrl();
                                        videoPath = MediaPathResolver.getVideoPath(MyApplication.getCurrentActivity(), Uri.parse(mediaUri));
                                    } else {
                                        mediaUri = mediaItems.get(imgpos).getBigUrl();
                                        videoPath = MediaPathResolver.getImagePath(MyApplication.getCurrentActivity(), Uri.parse(mediaUri));
                                    }
                                    File file = new File(videoPath);

                                    // A fresh check on this row's own file.
                                    if (file.exists()) {
                                        MyApplication.getAppContext();
                                        String authority = MyApplication.getAppContext().getPackageName() + ".provider";
                                        String mediaType;
                                        // Extension test on the lower-cased path, so "clip.MP4"
                                        // counts as a video too.
                                        if (file.getAbsolutePath().toLowerCase().endsWith(".mp4") || file.getAbsolutePath().toLowerCase().endsWith("mkv") || file.getAbsolutePath().toLowerCase().endsWith("mov") || file.getAbsolutePath().toLowerCase().endsWith("gif") || file.getAbsolutePath().toLowerCase().endsWith("3gp") || file.getAbsolutePath().toLowerCase().endsWith("avi") || file.getAbsolutePath().toLowerCase().endsWith("flv")) {
                                            mediaType = "video";
                                        } else {
                                            mediaType = "image";
                                        }
                                        // From Android N the stored content URI is sent straight
                                        // to Instagram with ACTION_SEND, and the method returns
                                        // here. On API 29, for example, this branch runs and the
                                        // story intent below is never reached; only older versions
                                        // fall through to the FileProvider story share.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            Uri uri2 = Uri.parse(mediaUri);
                                            try {
                                                Intent intent2 = new Intent(Intent.ACTION_SEND);
                                                intent2.setType(mediaType + "/*");
                                                intent2.setPackage("com.instagram.android");
                                                intent2.putExtra(Intent.EXTRA_STREAM, uri2);
                                                MyApplication.getCurrentActivity().startActivity(intent2);
                                                return true;
                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                                                return true;
                                            }
                                        }
                                        // FileProvider.getUriForFile needs a provider declared
                                        // with the bare package name as its authority and a path
                                        // entry covering the file, or it throws
                                        // IllegalArgumentException.
                                        Uri uriForFile = FileProvider.getUriForFile(MyApplication.getCurrentActivity(), new StringBuffer().append(MyApplication.getCurrentActivity().getPackageName()).toString(), file);
                                        try {
                                            Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
                                            intent.setDataAndType(uriForFile, mediaType + "/*");
                                            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving
                                            // app read the content URI.
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.setPackage("com.instagram.android");
                                            // Grants read access to Instagram's package
                                            // explicitly, in addition to the intent flag.
                                            MyApplication.getCurrentActivity().grantUriPermission("com.instagram.android", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            MyApplication.getCurrentActivity().startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            // If no activity handles the story intent, the start
                                            // fails and a toast tells the user Instagram was not
                                            // found.
                                            Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    return false;
                                // Share sends the stored content URI, not the resolved file, and
                                // does so only when the resolved file exists.
                                case R.id.menu_share:
                                    String shareStr;
                                    String sharePath;
                                    if (mediaItems.get(imgpos).isVideo()) {
                                        shareStr = mediaItems.get(imgpos).getBigUrl();
                                        sharePath = MediaPathResolver.getVideoPath(MyApplication.getCurrentActivity(), Uri.parse(shareStr));
                                        Log.e("INSTATYAPE_V", "|." + shareStr);
                                    } else {
                                        shareStr = mediaItems.get(imgpos).getBigUrl();
                                        sharePath = MediaPathResolver.getImagePath(MyApplication.getCurrentActivity(), Uri.parse(shareStr));
                                        Log.e("INSTATYAPE_I", "|." + shareStr);
                                    }
                                    File shareFile = new File(sharePath);
                                    if (shareFile.exists()) {
                                        if (shareFile.getAbsolutePath().endsWith(".mp4") || shareFile.getAbsolutePath().endsWith("mkv") || shareFile.getAbsolutePath().toLowerCase().endsWith("mov") || shareFile.getAbsolutePath().toLowerCase().endsWith("gif") || shareFile.getAbsolutePath().toLowerCase().endsWith("3gp") || shareFile.getAbsolutePath().toLowerCase().endsWith("avi") || shareFile.getAbsolutePath().toLowerCase().endsWith("flv")) {
                                            MyApplication.getAppContext();
                                            String shareAuthority = MyApplication.getAppContext().getPackageName() + ".provider";
                                        }
                                        Uri imagePathURI = Uri.parse(shareStr);
                                        // ShareCompat sets the stream extra, then the action is
                                        // reset to ACTION_SEND and the data and MIME type come
                                        // from the content resolver, which returns null for a URI
                                        // it cannot type. No chooser is wrapped around the intent,
                                        // so the system resolves the target app itself.
                                        MyApplication.getCurrentActivity().startActivity(ShareCompat.IntentBuilder.from(MyApplication.getCurrentActivity()).setStream(imagePathURI).getIntent().setAction(Intent.ACTION_SEND).setDataAndType(imagePathURI, MyApplication.getCurrentActivity().getContentResolver().getType(imagePathURI)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                                    }
                                    return false;
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).listButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the switch to list mode to the host; the adapter itself changes
                    // nothing on this tap.
                    listener.onListSelected();
                }
            });
            ((HeaderViewHolder) holder).gridButton.setBackgroundResource(R.drawable.insta_circle_base_white_round);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (type 0) and every other position is a post (type 1); these
        // values must match the cases in onCreateViewHolder.
        if (isHeaderPosition(position)) {
            return 0;
        }
        return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0:
                viewHolder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_instagram_header_post_grid_, parent, false));
                break;
            case 1:
                viewHolder = new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_instagram_grid_post, parent, false));
                break;
            default:
                // Rejects any view type other than 0 or 1, neither of which getItemViewType ever
                // returns.
                throw new RuntimeException("There is no type that matches the type " + viewType + "!");
        }
        return viewHolder;
    }

    /**
     * Holds the views of one post row; binding swaps between the loaded preview and the
     * failed-media layout.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {
        public ImageView moreButton;
        public LinearLayout failedLayout;
        public ImageView postImage;
        public ImageView profileImage;
        public ImageView videoIcon;
        public TextView userName;

        public PostViewHolder(View view) {
            super(view);
            this.postImage = view.findViewById(R.id.ivPreviewMedia);
            this.videoIcon = view.findViewById(R.id.ivVideo);
            this.failedLayout = view.findViewById(R.id.lltMediaFailed);
            this.profileImage = view.findViewById(R.id.ivUserProfile);
            this.userName = view.findViewById(R.id.tvUserName);
            this.moreButton = view.findViewById(R.id.ivMore);

        }
    }

    /**
     * Holds the header's grid and list buttons.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout gridButton;
        public LinearLayout listButton;

        public HeaderViewHolder(View view) {
            super(view);
            this.gridButton = view.findViewById(R.id.lltGrid);
            this.listButton = view.findViewById(R.id.lltList);
            ImageView gridIcon = view.findViewById(R.id.ivGrid);
            ImageView listIcon = view.findViewById(R.id.ivList);
        }
    }

    @Override
    public int getItemCount() {
        // Besides counting, each call switches static views on MainActivitySaverInstagram. With
        // items present it shows the post grid and download area, and with an empty list it shows
        // the help list and how-to-use layout instead. Those static views must be assigned before
        // the RecyclerView first asks for the count.
        Log.e("Media size", ">>>" + mediaItems.size());
        if (mediaItems.size() > 0) {
            MainActivitySaverInstagram.postsRecycler.setVisibility(View.VISIBLE);
            MainActivitySaverInstagram.helpRecycler.setVisibility(View.GONE);
            MainActivitySaverInstagram.howToUseLayout.setVisibility(View.GONE);
            MainActivitySaverInstagram.downloadLayout.setVisibility(View.VISIBLE);
        } else {
            MainActivitySaverInstagram.postsRecycler.setVisibility(View.GONE);
            MainActivitySaverInstagram.downloadLayout.setVisibility(View.GONE);
            MainActivitySaverInstagram.helpRecycler.setVisibility(View.VISIBLE);
            MainActivitySaverInstagram.howToUseLayout.setVisibility(View.VISIBLE);
        }
        // one extra row for the header
        return mediaItems.size() + 1;
    }

    /**
     * Keeps the caller's lists by reference, so items removed by a delete disappear from the
     * caller's list as well.
     */
    public PostGridAdapter(ArrayList<MediaGroup> groups, ArrayList<MediaItem> items) {
        instaItems = groups;
        mediaItems = items;
    }

    /**
     * Only position 0 is the header.
     */
    public final boolean isHeaderPosition(int i) {
        return i == 0;
    }

    /**
     * Returns the adapter so the call can be chained after the constructor.
     */
    public PostGridAdapter setListener(OnPostActionListener onPostActionListener) {
        listener = onPostActionListener;
        return this;
    }

    // Forces the popup menu to show item icons via reflection.
    public static void forcePopupIcons(PopupMenu popupMenu) {
        // Scans PopupMenu's declared fields for one named mPopup, makes it accessible and calls
        // setForceShowIcon(true) on its value, stopping at the first match. If no such field
        // exists, the loop just ends; any reflection error is printed, and the menu then shows
        // without icons.
        try {
            Field[] declaredFields = popupMenu.getClass().getDeclaredFields();
            int length = declaredFields.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                } else if ("mPopup".equals(declaredFields[i].getName())) {
                    Field field = declaredFields[i];
                    field.setAccessible(true);
                    Class.forName(field.get(popupMenu).getClass().getName()).getMethod("setForceShowIcon", new Class[]{Boolean.TYPE}).invoke(field.get(popupMenu), new Object[]{Boolean.TRUE});
                    break;
                } else {
                    i++;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
