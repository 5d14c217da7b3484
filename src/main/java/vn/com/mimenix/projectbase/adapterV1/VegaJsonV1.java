package vn.com.mimenix.projectbase.adapterV1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reply {"code", "message", "data"}: error = code, data as text (a JSON object or array as
 * its JSON text); toString() gives the reply's JSON.
 */
public class VegaJsonV1 {
    public int error;
    public String message;
    public String data;
    private String mRaw;

    VegaJsonV1(JSONObject json, String raw) throws JSONException {
        error = json.getInt("code");
        message = json.optString("message");
        data = json.optString("data");
        mRaw = raw;
    }

    @Override
    public String toString() {
        return mRaw;
    }
}
