/*
 * Application subclass that only adds a fixed analytics category constant.
 */
package test.vn.com.vega.examplevegaid;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;

public class AppContext extends ApplicationBaseVegaID {
    public static final String CATEGORY_ANALYTICS = "NHACVN";
}
