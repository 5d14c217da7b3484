/*
 * Keeps at most one progress dialog at a time: showing a new one first closes the old one, and
 * dismissing clears the reference, so a second dismiss does nothing.
 */
package vn.com.mimenix.clipvn.momo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Progress dialog shown while the MoMo app is being called.
 */
public class MoMoProgressBar {
    private ProgressDialog mProgressDialog;

    public void showProgessDialog(Activity act, String message) {
        dimissProgessDialog();
        mProgressDialog = new ProgressDialog(act);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Dismisses the dialog after the given time.
     */
    public void forceDimissProgessDialog(long millis) {
        // The Handler binds to the calling thread's looper; after millis it closes whichever
        // dialog is held then, even one shown later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dimissProgessDialog();
            }
        }, millis);
    }

    public void dimissProgessDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
