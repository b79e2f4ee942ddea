/*
 * Keeps one ProgressDialog per wrapper, created on the first show with cancelling turned off and
 * reused with a new message on later calls.
 */
package utils;

import android.app.Activity;
import android.app.ProgressDialog;

// Modal busy dialog shown while a server request is under way.
public class LoaderDialog {

    private final Activity activity;
    private ProgressDialog dialog;

    public LoaderDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String message) {
        // A finishing activity gets no dialog, and none is created for it.
        if (activity.isFinishing())
            return;
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    // State 0 hides the dialog.
    public void setState(int state) {
        // Any state other than 0 leaves the dialog as it is.
        if (state == 0)
            dismiss();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
