/*
 * Application class that inherits all behavior from ApplicationBaseVegaID and adds only an
 * analytics category constant.
 */
package org.cocos2dx.lua;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;

public class AppContext extends ApplicationBaseVegaID {
	public static final String CATEGORY_ANALYTICS = "NHACVN";
}
