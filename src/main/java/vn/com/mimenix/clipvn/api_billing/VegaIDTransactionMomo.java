/*
 * Posts a single form field named post to a fixed payment address as soon as an instance is
 * constructed, using a Volley request queue created from the activity. Successful string responses
 * go to the listener supplied by the caller; failures are only logged.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;

public class VegaIDTransactionMomo implements ConstantAPI {

    public VegaIDTransactionMomo(NativeActivityBase act, AddRequestTag tag, String post, Response.Listener<String> listener) {
        // A new queue is created on every construction rather than being shared.
        RequestQueue requestQueue = Volley.newRequestQueue(act);

        // Request a string response
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://apptest2.momo.vn:8091/paygamebill",
                listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors reach neither the caller's listener nor the user; only a log line
                        // is written.
                        Log.e("fail", "fail");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams while encoding the POST body, producing a form body with
                // the single key post.
                Map<String, String> params = new HashMap<String, String>();
                params.put("post", post);

                return params;
            }
        };

// Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }
}
