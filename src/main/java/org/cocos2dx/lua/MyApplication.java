package org.cocos2dx.lua;

import org.cocos2dx.utils.SDKUtils;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;

/**
 * The game's application: the SDK's application base, handed to the game's utilities.
 */
public class MyApplication extends ApplicationBaseVegaID {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKUtils.onCreateApplication(this);
    }
}
