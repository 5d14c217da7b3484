package vn.com.mimenix.vegagoogle;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Fetches an OAuth token for the owner's chosen account off the UI thread. The owner is held
 * weakly, so a discarded owner is not kept alive by a running task.
 */
public class GetGoogleTokenTask extends AsyncTask<Void, Void, String> {

	public static final String SCOPE_EMAIL = "email";
	public static final String SCOPE_INFO = "profile";
	public static final String SCOPE_OPENID = "openid";

	private WeakReference<GooglePlusGetToken> googleGetTokenRfc;
	/**
	 * GoogleAuthUtil.getToken takes scopes in this form: the "oauth2:" prefix, then scope names
	 * separated by spaces.
	 */
	public static String mScope = "oauth2:" + SCOPE_INFO + " " + SCOPE_EMAIL
			+ " " + SCOPE_OPENID;

	/**
	 * Marker returned after a recoverable auth error has been handed to the owner. onPostExecute
	 * sends no callback for it, because the recovery activity's result starts a new fetch.
	 */
	private static final String tokenDefault = "tokenDefault";
    private String email = "";
    private String accountId = "";

	public GetGoogleTokenTask(GooglePlusGetToken main) {
		googleGetTokenRfc = new WeakReference<GooglePlusGetToken>(main);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return fetchToken();
		} catch (IOException e) {
			// The fetchToken() method handles Google-specific exceptions,
			// so this indicates something went wrong at a higher level.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Called once the AsyncTask has finished getting the token or has failed to
	 * get the token.
	 */
	@Override
	protected void onPostExecute(String tok) {
        if (tok == null) {
            return;
        }

        GooglePlusGetToken main = googleGetTokenRfc.get();
        if (main == null) {
            return;
        }

        // A null result (missing or finishing owner) returned above with no callback. A failed
        // fetch gives an empty token, which reaches onGetTokenFail.
        if (!tokenDefault.equals(tok) && main.listen != null) {
            if (! TextUtils.isEmpty(tok)) {
                main.listen.onGetTokenSuccess(tok);
                // Both overloads fire on every success, so a listener that acts in both handles
                // the token twice.
                main.listen.onGetTokenSuccess(tok, accountId, email);
            } else {
                main.listen.onGetTokenFail();
            }
        }
	}

	/**
	 * Uses the GoogleAuthUtil to get an OAuth 2.0 token for the selected
	 * account.
	 */
	protected String fetchToken() throws IOException {
		GooglePlusGetToken main = googleGetTokenRfc.get();
		if (main == null) {
			return null;
		}
		if (main.act == null || main.act.isFinishing()) {
			return null;
		}
		try {
			// Stored on the task so that onPostExecute can pass them along with the token.
			email = main.mEmail;
			accountId = GoogleAuthUtil.getAccountId(main.act, main.mEmail);
			Log.e("Account ID",
					"Google Account ID ===================> " + accountId);
			return GoogleAuthUtil.getToken(main.act,main.mEmail, mScope);
		} catch (UserRecoverableAuthException e) {
			if (main != null) {
				main.handleException(e);
			}
			return tokenDefault;
		} catch (GoogleAuthException e) {
			e.printStackTrace();
			return "";
		}
	}
}
