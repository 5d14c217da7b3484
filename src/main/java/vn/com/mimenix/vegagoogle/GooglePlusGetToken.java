package vn.com.mimenix.vegagoogle;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Runs the Google token flow: pick an account, fetch the token, then recover from auth or Play
 * services errors. The host Activity must forward onActivityResult here, or the flow stops after
 * each started activity.
 */
public class GooglePlusGetToken {

    /**
     * These codes must not clash with other requests the host starts, because onActivityResult
     * claims any result that carries them.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = 10054;
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 10056;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 10055;


    public Activity act;
    public String mEmail;
    public GetGoogleTokenTask taskGetToken;
    public GetTokenListen listen;

    public GooglePlusGetToken(Activity act) {
        this.act = act;
    }

    public void getToken(GetTokenListen listen) {
        this.listen = listen;
        pickUserAccount();
    }

    public void cancelGetToken() {
        if(taskGetToken != null) {
            taskGetToken.cancel(true);
        }
    }

    /**
     * call onActivityResult() to handle login google event
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return true if method handle request code; false if method not handle request code
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == act.RESULT_OK) {
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                getUsername();
            } else if (resultCode == act.RESULT_CANCELED) {

                // A running task is cancelled and the listener hears of the cancel.
                cancelGetToken();
                if (listen != null) {
                    listen.onCancelGetToken();
                }
            }

            // The pick request is reported as handled whatever its result code.
            return true;
        } else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
                requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)
                && resultCode == act.RESULT_OK) {
            // Receiving a result that follows a GoogleAuthException, try auth again
            getUsername();

            return true;
        }

        // This is also reached by recovery codes with a result other than OK. The flow then ends
        // without a listener callback.
        return false;
    }

    /**
     * Called from doInBackground on a worker thread, so act must not be null.
     */
    public void handleException(final Exception e) {
        // Because this call comes from the AsyncTask, we must ensure that the following
        // code instead executes on the UI thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Show a dialog created by Google Play services that allows
                    // the user to update the APK
                    int statusCode = ((GooglePlayServicesAvailabilityException) e)
                            .getConnectionStatusCode();
                    // The dialog's result comes back under the Play services code, and an OK
                    // result retries the fetch.
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, act,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    act.startActivityForResult(intent,
                            REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                }
            }
        });
    }

    /**
     * This method launches an Intent to have the user pick the Google account
     * to use for the request. It returns the chosen account; GoogleAuthUtil
     * takes it from there.
     */
    private void pickUserAccount() {
        // Only Google accounts are offered. With alwaysPrompt false, a single matching account may
        // be chosen without showing the chooser.
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                accountTypes, false, null, null, null, null);
        act.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    /**
     * This method launches an async task for retrieving the user's Google
     * token for the selected account.
     */
    private void getUsername() {
        // With no email, the picker is shown again instead of starting a task.
        if (mEmail == null) {
            pickUserAccount();
        } else {
            // A fresh task is built each time because an AsyncTask can execute only once. The
            // field keeps the latest task for cancelGetToken.
            taskGetToken = new GetGoogleTokenTask(GooglePlusGetToken.this);
            taskGetToken.execute();
        }
    }

}
