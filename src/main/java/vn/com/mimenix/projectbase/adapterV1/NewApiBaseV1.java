/*
 * Sends one API call to ApplicationBase.baseUrl plus the path. The constructor and chained setters
 * set it up, then loadObject builds a Volley request and queues it through RequestUtil under the
 * screen's tag. On Volley's worker thread the reply is decoded, parsed into a VegaJsonV1 and
 * optionally converted to a VegaObject. The listener then gets onFinish on the main thread, or
 * onRequestError for network or parse failures. onStartRequest is called on the calling thread
 * just before the request is queued.
 */
package vn.com.mimenix.projectbase.adapterV1;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * One API call: form request to ApplicationBase.baseUrl + the relative path, the reply read as a
 * VegaJsonV1 and handed to a LoadObjectListenerV1 on the main thread.
 */
public class NewApiBaseV1<T> {
    private String mPath;
    private JSONConverter mConverter;
    private Context mCtx;
    private AddRequestTag mTag;
    /**
     * setPara keeps the caller's map itself, so changes made to it before Volley reads the
     * parameters are sent. Volley sends these only as a form body, which it builds only for POST,
     * PUT and PATCH.
     */
    private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
    private int mRequestMethod = Request.Method.POST;
    /**
     * Passed to setShouldCache; false by default.
     */
    private boolean mNeedCache;

    public NewApiBaseV1(String path, JSONConverter converter, Context ctx, AddRequestTag tag) {
        mPath = path;
        mConverter = converter;
        mCtx = ctx;
        mTag = tag;
    }

    public NewApiBaseV1<T> setPara(LinkedHashMap<String, String> params) {
        mParams = params;
        return this;
    }

    public NewApiBaseV1<T> setRequestMethod(int method) {
        mRequestMethod = method;
        return this;
    }

    public NewApiBaseV1<T> setNeedCache(boolean needCache) {
        mNeedCache = needCache;
        return this;
    }

    public void loadObject(final LoadObjectListenerV1 listener) {
        // The base URL is read here, when loadObject is called, so the value set just before this
        // call is the one used.
        Request<Object[]> request = new Request<Object[]>(mRequestMethod, ApplicationBase.baseUrl + mPath,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener == null) return;
                        String message = error.getMessage();
                        // When Volley gives no message: a 404 reply yields "HTTP 404", and a
                        // timeout with no response yields the class name "TimeoutError".
                        if (message == null) {
                            message = error.networkResponse != null
                                    ? "HTTP " + error.networkResponse.statusCode
                                    : error.getClass().getSimpleName();
                        }
                        listener.onRequestError(message);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return mParams;
            }

            @Override
            protected Response<Object[]> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Uses the charset from the Content-Type header, and UTF-8 when none is given.
                    String raw = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    // A reply that is not a JSON object, or that has no integer "code", throws
                    // JSONException here. That becomes a ParseError and goes to the error
                    // listener, so onFinish is not called.
                    JSONObject json = new JSONObject(raw);
                    VegaJsonV1 vegaJson = new VegaJsonV1(json, raw);
                    // Both results travel in one array because Request carries a single type. Slot
                    // 0 may be null when there is nothing to convert.
                    return Response.success(new Object[]{convert(json, vegaJson), vegaJson},
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(Object[] result) {
                if (listener == null) return;
                VegaJsonV1 vegaJson = (VegaJsonV1) result[1];
                // onFinish is called for any parsed code, but success is true only for code 0.
                listener.onFinish(vegaJson.error == 0, (VegaObject) result[0], vegaJson);
            }
        };
        request.setShouldCache(mNeedCache);
        // 30-second timeout with zero retries, so each call makes one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (listener != null) {
            listener.onStartRequest();
        }
        RequestUtil.getInstant().addRequest(mCtx, request, mTag);
    }

    /**
     * The reply's data as the converter's class when that is a VegaObject and data is a JSON
     * object; null otherwise.
     */
    private VegaObject convert(JSONObject json, VegaJsonV1 vegaJson) {
        // With no converter, only the VegaJsonV1 reaches the listener.
        if (mConverter == null) return null;
        try {
            Class<?> type = mConverter.getTypeClass(json);
            if (type == null || !VegaObject.class.isAssignableFrom(type)
                    || !(json.opt("data") instanceof JSONObject)) {
                return null;
            }
            // vegaJson.data holds the object's JSON text, which Gson maps onto the converter's
            // class.
            return (VegaObject) new Gson().fromJson(vegaJson.data, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
