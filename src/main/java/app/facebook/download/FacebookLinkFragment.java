/*
 * Shows a screen where the user pastes a Facebook link to download a video and sees the videos
 * already saved by the app. onCreateView inflates the layout, stores the hosting activity in
 * appContext, binds the views in buildview and then calls init, which wires the text watcher, the
 * dialogs and the download click handler and fills the list once. The video list comes from
 * refreshVideos, which asks MediaStore through queryVideos for videos under the app's DCIM save
 * folder and shows either the list or an empty placeholder. onResume refreshes that list and may
 * copy a Facebook link from the clipboard into the search box. Most views and the context are
 * static so the static refresh method can reach them, which means they are only usable after
 * onCreateView has run.
 */
package app.facebook.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.NetworkUtils;

import app.downloader.VideoDownloader;
import app.model.VideoInfo;
import app.core.main.facebook.adapter.VideoAdapter;
import instagram.model.Album;
import app.instagram.adapter.HelpAdapter;
import util.PrefsHelper;

import com.example.mbitwallpaper.MyApplication;
import com.example.mbitwallpaper.facebook.activity.FacebookMainActivity;
import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment that pairs the link input and download button with the grid of saved videos and a short
 * help list.
 */
public class FacebookLinkFragment extends Fragment {

    /**
     * Static so refreshVideos and checkClipboard can read and fill it; set in buildview.
     */
    public static EditText searchBox;
    /**
     * List currently shown in videoList; replaced by a new list on each refresh rather than
     * updated in place.
     */
    public static ArrayList<VideoInfo> videoItems ;
    /**
     * Rebuilt from scratch by every queryVideos call and returned by it, so after a refresh it is
     * the same object as videoItems.
     */
    public static ArrayList<VideoInfo> localVideos ;
    /**
     * Hosting activity, set in onCreateView before any other method here uses it; the static
     * methods depend on it.
     */
    public static Context appContext;
    public static RecyclerView videoList;
    public RecyclerView helpList;
    public static VideoAdapter videoAdapter;
    public HelpAdapter helpAdapter;
    public ProgressDialog progressDialog;
    public ArrayList<Album> helpItems;
    public RelativeLayout downloadButton;
    public ImageView downloadIcon;
    public Dialog downloadDialog;
    /**
     * Directory created in init under the external storage root.
     */
    public static File downloadDir;
    /**
     * Last Facebook link taken from the clipboard; the initial placeholder is not a URL, so the
     * first matching link is accepted.
     */
    public String lastClipText = "last item downloaded";
    public static LinearLayout noVideoView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FacebookLinkFragment(){

    }

    /**
     * Reloads the saved videos from MediaStore and installs a new layout manager and a new adapter
     * each time, so the adapter is never left holding an old list.
     */
    public static void refreshVideos(){
        //refresh videos
        videoItems = new ArrayList<>();
        videoItems.clear();
        videoItems = queryVideos(downloadDir);
        // An empty result hides the list and shows the placeholder view instead.
        if(videoItems.size() > 0){
            videoList.setVisibility(View.VISIBLE);
            noVideoView.setVisibility(View.GONE);
        }else{
            videoList.setVisibility(View.GONE);
            noVideoView.setVisibility(View.VISIBLE);
        }
        // A span count of 1 makes the grid a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(appContext,1);
        videoList.setLayoutManager(layoutManager);
        videoList.setHasFixedSize(true);
        videoAdapter = new VideoAdapter(appContext,videoItems);
        videoList.setAdapter(videoAdapter);
        videoAdapter.refreshItems();
    }
    /**
     * Returns the saved videos newest first; on any query error it returns whatever rows were
     * collected before the failure, possibly none.
     */
    public static ArrayList<VideoInfo> queryVideos(final File path) {
        localVideos = new ArrayList<>();
        final Uri contentUri ;
        // API 29 and later use the external volume URI; older releases use the legacy external
        // content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        else  contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // Every column read below through getColumnIndexOrThrow must be in this projection, or
        // reading it throws and ends the loop.
        final String[] projection = {
                "date_added", "title", "mime_type",
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DURATION,
                MediaStore.Images.ImageColumns.RESOLUTION,
                MediaStore.MediaColumns.DATA,
               MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ARTIST,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.WIDTH,
        };

        // Make the query.
        final String selection;
        final String[] selectionArgs;
        // On API 29 and later rows are matched on relative_path, so the pattern is
        // DCIM/<folderName>/<facebookSaverName> wrapped in % wildcards, with no storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
             selection = "relative_path like ? ";
            selectionArgs = new String[]{ "%" +  Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName + File.separator + MyApplication.facebookSaverName + "%" };
        }
        else{
             // Before API 29 the absolute file path in DATA is matched, so the pattern begins with
             // the external storage root.
             selection = MediaStore.Images.Media.DATA + " like ? ";
            selectionArgs = new String[] { "%" + Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + MyApplication.folderName + File.separator + MyApplication.facebookSaverName + "%" };
        }


        // try-with-resources closes the cursor; the sort on DATE_ADDED descending puts the newest
        // video first.
        try (Cursor cursor = appContext.getApplicationContext().getContentResolver().query(
                contentUri, // Uri
                projection, // Projection
                selection, // Selection
                selectionArgs, // Selection args
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            Log.e("contentUri", cursor.getCount() + "");

            while (cursor.moveToNext()) {
                // Get values of columns for a given video.
                long id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String tile = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ARTIST));

                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                String resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                // The item URI is built from the legacy video URI plus the row id, so id 42 gives
                // that base URI ending in /42.
                Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                int h = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                int w = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                int du = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                // Rows whose size, height, width or duration is not positive are skipped and never
                // reach the list.
                if (fileSize > 0 && h > 0 && w > 0 && du > 0) {
                    try {
                        VideoInfo videoInfo = new VideoInfo();
                        // VideoInfo fields are reused: the size text goes into author, resolution
                        // into description and the file path into thumbnail.
                        videoInfo.setDuration(String.valueOf(duration));
                        videoInfo.setAuthor(size);
                        videoInfo.setDescription(resolution);
                        videoInfo.setTitle(displayName);
                        videoInfo.setVideoUri(videoUri);
                        videoInfo.setThumbnail(data);
                        localVideos.add(videoInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.e("contentUri", videoUri + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localVideos;
    }



    /**
     * Copies a Facebook link from the clipboard into the search box; returns quietly when there is
     * no clip or the clip is not plain text.
     */
    public final void checkClipboard() throws Exception {
        ClipboardManager clipboard = (ClipboardManager)
                appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return;
        }
        ClipDescription mClipDescription = Objects.requireNonNull(clipboard.getPrimaryClipDescription());
        if (!mClipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return;
        }
        ClipData clipData = Objects.requireNonNull(clipboard.getPrimaryClip());
        // Only the first clip item is read.
        String text = clipData.getItemAt(0).getText().toString();

        // matches needs the whole text to begin with the Facebook prefix, and the dots in the
        // pattern match any character; text with leading spaces fails because trimming happens
        // afterwards.
        if(text.matches("https://www.facebook.com/(.*)")){
            // Comparing against the last accepted link stops the same clip from refilling the box
            // on every resume after the user has cleared it.
            if(!lastClipText.equals(text.trim())){
                lastClipText = text.trim();
                searchBox.setText(text.trim());
            }
        }
    }

    /**
     * Binds the views to fields; init uses them, so this must run first.
     */
    public final void buildview(View view) {
        searchBox = view.findViewById(R.id.et_search);
        videoList = view.findViewById(R.id.rvFbVideo);
        noVideoView=view.findViewById(R.id.fb_novideo);
        helpList = view.findViewById(R.id.rv_helps);
        downloadButton = view.findViewById(R.id.rtDownload);
        downloadIcon = view.findViewById(R.id.imgDown);
    }

    /**
     * Builds three help entries, each holding a drawable resource id in count and a string
     * resource in title; getString needs the fragment to be attached.
     */
    public void setupHelpList() {
        helpItems = new ArrayList<>();


        helpList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
        helpList.setLayoutManager(linearLayoutManager);
        Album helpOne = new Album();
        helpOne.setCount(R.drawable.facebbok_help_one);
        helpOne.setTitle(getString(R.string.facebook_help1));
        helpItems.add(helpOne);
        Album helpTwo = new Album();
        helpTwo.setCount(R.drawable.facebbook_help_two);
        helpTwo.setTitle(getString(R.string.facebook_help2));
        helpItems.add(helpTwo);
        Album helpThree = new Album();
        helpThree.setCount(R.drawable.facebook_help_three);
        helpThree.setTitle(getString(R.string.facebook_help3));
        helpItems.add(helpThree);
        helpAdapter = new HelpAdapter(helpItems);
        helpList.setAdapter(helpAdapter);
    }

    /**
     * Sets up the help list, input styling, dialogs and download handler, then fills the video
     * list once.
     */
    public final void init(){
        setupHelpList();

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void afterTextChanged(Editable editable) {
                // Any text makes the button look active with a white icon; an empty box goes back
                // to the plain circle with a black icon.
                if (editable.length()>0){
                    downloadButton.setBackgroundResource(R.drawable.fb_background_download_btn_active);                    downloadIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.instagram_download));
                    downloadIcon.setImageTintList(ColorStateList.valueOf(appContext.getResources().getColor(R.color.white)));

                }else {
                    downloadButton.setBackgroundResource(R.drawable.insata_circle);
                    downloadIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.instagram_download));
                    downloadIcon.setImageTintList(ColorStateList.valueOf(appContext.getResources().getColor(R.color.black)));

                }
            }
        });

        // Indeterminate progress dialog that the user cannot dismiss.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Fetching video....");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        // Title-less dialog, not cancelable, handed to VideoDownloader when a fetch starts.
        downloadDialog = new Dialog(Objects.requireNonNull(getContext()));
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setCancelable(false);
        downloadDialog.setContentView(R.layout.download_dialog);


        // Creates the folder when it is missing; the mkdirs result is not checked.
        downloadDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+File.separator+MyApplication.folderName+File.separator+"FacebookDownload"+ File.separator);
        if (!downloadDir.exists()){
            downloadDir.mkdirs();
        }
        refreshVideos();
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Order of checks: empty text shows an error, text containing "story" is stored
                // and the pager moves to page 1, and anything else needs a network connection
                // first.
                if (searchBox.getText().toString().equals("")){
                    searchBox.setError("Empty Value Not Allowed");
                }else if(searchBox.getText().toString().contains("story")){
                    AppSettings.setStoryLink(searchBox.getText().toString());
                    FacebookMainActivity.viewPager.setCurrentItem(1);

                }else{
                     if (!NetworkUtils.isNetworkConnected(getActivity())) {
                         Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    }else{
                         Log.e("FBLINK", " > : "+searchBox.getText().toString());
                         // The accepted link prefixes come from preferences as a JSON array
                         // string, with three Facebook prefixes as the default.
                         String linkPrefixesJson = PrefsHelper.getInstance(appContext).getString("pref_fb_link_json", "[\n" +
                                 "\"https://www.facebook.com/\",\n" +
                                 "\"https://fb.watch/\",\n" +
                                 "\"https://l.facebook.com/\"\n" +
                                 "]");

                         Log.e("vvvv","> "+linkPrefixesJson);
                         try{
                             JSONArray arr = new JSONArray(linkPrefixesJson);
                             for (int i = 0; i < arr.length(); i++) {
                                 // Each prefix is used as a regex followed by "(.*)", so the text
                                 // must begin with it; the first match starts a fetch and returns,
                                 // and text matching no prefix does nothing.
                                 if(searchBox.getText().toString().matches(arr.getString(i)+"(.*)")){
                                     VideoDownloader downloader = new VideoDownloader(appContext,searchBox.getText().toString(),downloadDialog);
                                     downloader.startFetch();
                                     return;
                                 }


                             }
                         } catch (JSONException e) {
                             // Stored prefix JSON that cannot be parsed shows a toast instead of
                             // starting a download.
                             Toast.makeText(getActivity(), "Something is wrong", Toast.LENGTH_SHORT).show();
                             e.printStackTrace();
                         }


                    }
                }

            }
        });

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link,container,false);
        // appContext is set before buildview and init because both use it.
        appContext = getActivity();
        buildview(view);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here shows videos saved while the screen was away; any clipboard error is
        // only logged so resuming is not interrupted.
        refreshVideos();

        try {
            checkClipboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
