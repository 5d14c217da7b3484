package vn.com.mimenix.projectbase.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options of the image loader.
 */
public class ImageLoaderUtil {

    /**
     * Cached in memory and on disk; a non-zero drawable shows while loading, for an empty URI and
     * on failure.
     */
    public static DisplayImageOptions genDisplayImageOptions(int imageResId, Context ctx) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (imageResId != 0) {
            builder.showImageOnLoading(imageResId)
                    .showImageForEmptyUri(imageResId)
                    .showImageOnFail(imageResId);
        }
        return builder.build();
    }
}
