package vn.com.mimenix.projectbase;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import vn.com.mimenix.clipvn.R;

/**
 * Base Application: keeps the base URL the API classes prefix to their paths and sets up the
 * image loader the screens use.
 */
public class ApplicationBase extends Application {

    /**
     * Base URL of the server; every API class sets it before it builds its request, and
     * NewApiBaseV1 reads it when the request is sent.
     */
    public static String baseUrl = "";

    private static ApplicationBase mInstance;

    public static ApplicationBase getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        baseUrl = getString(R.string.url_account);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
