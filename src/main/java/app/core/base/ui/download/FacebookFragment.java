package app.core.base.ui.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import app.facebook.download.AppSettings;

/**
 * The "Facebook" tab: the story link that the "Paste link" tab stored, or Facebook's home page
 * when there is none, in a WebView.
 */
public class FacebookFragment extends Fragment {
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook, container, false);
        webView = view.findViewById(R.id.fbWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumed each time the tab comes to the front, so a story link stored meanwhile shows.
        String link = AppSettings.getStoryLink();
        webView.loadUrl(link != null ? link : "https://www.facebook.com/");
    }
}
