/*
 * Fetches the game message with a plain Volley GET, outside the request wrappers the other calls
 * use, and passes the raw response string straight to the success or error listener set
 * beforehand. The URL is the ZenID or default base plus getmessagegame; no parameters or sign are
 * sent.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.SDKUtils;

/**
 * Lay thong bao cua game (JSON from/fts/to/tts/msg, khong theo khuon code/message/data) bang Volley GET.
 */
public class VegaIDGetMessageGame implements ConstantAPI {

    private Response.Listener<String> mListenerSuccess;
    private Response.ErrorListener mListenerError;

    public void setListenerSuccess(Response.Listener<String> listener) {
        this.mListenerSuccess = listener;
    }

    public void setListenerError(Response.ErrorListener listener) {
        this.mListenerError = listener;
    }

    public void getMessage() {
        String url;
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            url = SDKUtils.getUrlZenID() + "getmessagegame";
        } else {
            url = SDKUtils.getUrl() + "getmessagegame";
        }
        // Each call builds a new RequestQueue from the SDK's stored context.
        RequestQueue requestQueue = Volley.newRequestQueue(NativeVegaID.getInstance().mCtx);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, mListenerSuccess, mListenerError);
        requestQueue.add(stringRequest);
    }
}
