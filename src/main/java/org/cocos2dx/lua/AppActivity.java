/*
 * Android activity for the game. After the engine's activity has run its own set-up, it hands
 * itself to SDKUtils and starts the SDK through the SDKHelper singleton. It also passes runtime
 * permission results on to that helper, after the engine has handled them.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.SDKUtils;

/**
 * The game's activity: the engine's activity, joined to the SDK bridge.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKUtils.onCreateAppActivity(this);
        SDKHelper.getInstance().initSDK(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKHelper.getInstance().onPermissionResult(requestCode, permissions, grantResults);
    }
}
