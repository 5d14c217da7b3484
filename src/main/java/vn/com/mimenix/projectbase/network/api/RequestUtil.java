package vn.com.mimenix.projectbase.network.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.LinkedHashMap;

/**
 * Owner of the one request queue, and the parameter-map builder of the API classes.
 */
public class RequestUtil {
    private static RequestUtil instant;
    private RequestQueue mQueue;

    private RequestUtil() {
    }

    public static synchronized RequestUtil getInstant() {
        if (instant == null) {
            instant = new RequestUtil();
        }
        return instant;
    }

    /**
     * Parameters in the given order; a repeated name keeps its first place and takes the last
     * value. A null value is sent as an empty text.
     */
    public static LinkedHashMap<String, String> buildPara(ParaItem... items) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        for (ParaItem item : items) {
            params.put(item.mName, item.mValue == null ? "" : item.mValue);
        }
        return params;
    }

    /**
     * Queues a request, tagged with the first tag of the screen that sends it (if any).
     */
    public synchronized void addRequest(Context ctx, Request<?> request, AddRequestTag tag) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        if (tag != null) {
            AddRequestUtil util = tag.getAddRequestTag();
            if (util != null && !util.mTags.isEmpty()) {
                request.setTag(util.mTags.get(0));
            }
        }
        mQueue.add(request);
    }

    public synchronized void cancelRequest(String tag) {
        if (mQueue != null) {
            mQueue.cancelAll(tag);
        }
    }

    public synchronized void cancelAllRequest() {
        if (mQueue != null) {
            mQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }
}
