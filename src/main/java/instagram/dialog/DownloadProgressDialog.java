/*
 * Shows a message and a progress bar in a titleless, non-cancelable dialog with a transparent
 * window. Callers update it through the chained setters and must dismiss it themselves.
 */
package instagram.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.util.Objects;

public class DownloadProgressDialog extends Dialog {

    public TextView messageView;
    public ProgressBar progressBar;

    public DownloadProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_instagram_download_progress);
        progressBar = findViewById(R.id.pgBar);
        messageView = findViewById(R.id.tvMessage);
        setCancelable(false);
    }

    public DownloadProgressDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * The value is read against the bar's maximum; returning this lets it chain with setMessage.
     */
    public DownloadProgressDialog setProgress(int progress) {
        progressBar.setProgress(progress);
        return this;
    }
}
