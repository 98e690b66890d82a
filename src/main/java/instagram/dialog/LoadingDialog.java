/*
 * Shows the progress layout in a titleless dialog with a transparent window. Back press and
 * outside touches cannot cancel it, so the caller must dismiss it.
 */
package instagram.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.mbit.satatussaver.storysaver.hdwallpaper.video.downloader.allvideodownloader.R;

import java.util.Objects;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_instagram_progress);
        TextView messageView = findViewById(R.id.tvMessage);
        setCancelable(false);
    }

}
