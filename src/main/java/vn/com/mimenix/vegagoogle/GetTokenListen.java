package vn.com.mimenix.vegagoogle;

/**
 * Results are delivered from onPostExecute, which runs on the UI thread.
 */
public interface GetTokenListen {
    void onGetTokenSuccess(String token);
    /**
     *
     * @param token
     * @param accountId: Google Account ID
     * @param email: Account email
     */
    void onGetTokenSuccess(String token, String accountId, String email);
    void onGetTokenFail();
    void onCancelGetToken();
}
