package vn.com.mimenix.clipvn.util;

/**
 * Callback slot kept by NativeVegaID (mCallBack).
 */
public interface OnReceiveDataListener {
}
