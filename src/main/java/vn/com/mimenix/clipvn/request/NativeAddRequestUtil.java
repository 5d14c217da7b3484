package vn.com.mimenix.clipvn.request;

import vn.com.mimenix.projectbase.network.api.AddRequestUtil;

/**
 * The SDK screens' request tags; cancelAllRequest cancels their pending requests.
 */
public class NativeAddRequestUtil extends AddRequestUtil {
}
