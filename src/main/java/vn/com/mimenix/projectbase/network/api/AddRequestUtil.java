package vn.com.mimenix.projectbase.network.api;

import java.util.ArrayList;

/**
 * The request tags of one screen, so its pending requests can be cancelled together.
 */
public class AddRequestUtil {
    ArrayList<String> mTags = new ArrayList<String>();

    public AddRequestUtil() {
    }

    public void addRequestTag(String tag) {
        if (tag != null && !mTags.contains(tag)) {
            mTags.add(tag);
        }
    }

    public void cancelAllRequest() {
        for (String tag : mTags) {
            RequestUtil.getInstant().cancelRequest(tag);
        }
    }
}
