package vn.com.mimenix.clipvn.momo;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Sends the MoMo payment token to the payment server (Config.getRequestUrl) in the background and
 * gives its reply to the listener on the main thread. Parameters: token, transId, billId, username,
 * amount; missing ones are sent empty (amount 0).
 */
public class RequestToServerAsyncTask extends AsyncTask<String, Void, String> {

    public interface RequestToServerListener {
        void receiveResultFromServer(String result);
    }

    private Activity mAct;
    private RequestToServerListener mListener;

    public RequestToServerAsyncTask(Activity act, RequestToServerListener listener) {
        mAct = act;
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String[] values = {"", "", "", "", "0"};
        System.arraycopy(params, 0, values, 0, Math.min(params.length, values.length));
        String body = MoMoUtils.buildRequestData(values[0], values[1], values[2], values[3], values[4]);
        return MoMoPayment.sendRequestToServer(mAct, Config.getRequestUrl(mAct), body);
    }

    @Override
    protected void onPostExecute(String result) {
        mListener.receiveResultFromServer(result);
    }
}
