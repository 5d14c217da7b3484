package vn.com.mimenix.clipvn.util;

import java.util.HashMap;

/**
 * In-memory objects handed from SDKHelper to the activities it starts (listeners); an entry stays
 * until it is replaced.
 */
public class TransportData {
    private static TransportData instant;
    private HashMap<String, Object> mData = new HashMap<String, Object>();

    public static TransportData getInstant() {
        if (instant == null) {
            instant = new TransportData();
        }
        return instant;
    }

    public void putObject(String key, Object value) {
        mData.put(key, value);
    }

    public Object getObject(String key) {
        return mData.get(key);
    }
}
