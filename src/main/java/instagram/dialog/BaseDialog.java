package instagram.dialog;

import android.app.Dialog;

/**
 * Passes a null context to Dialog.
 */
public class BaseDialog extends Dialog {
    protected BaseDialog() {
        super(null);
    }
}
