package vn.com.mimenix.clipvn.object;

/**
 * Listener for Google payment results.
 */
public interface OnPayGoogleResultListener
{
}
