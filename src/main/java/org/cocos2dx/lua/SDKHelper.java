/*
 * Connects a Cocos2d-x Lua game to the account, payment and role SDK. Calls from the game such as
 * login, pay and submitRoleInfo are passed to the SDK's static helper. Results come back as calls
 * to named global Lua functions. A single shared instance holds the activity, and initSDK must run
 * before anything that reports back, because those paths post through
 * activityInstance.runOnGLThread. onPermissionResult is the exception: it calls the bridge on the
 * caller's thread. initSDK also starts Crashlytics and registers the token-expiry, floating-button
 * and review-state listeners.
 */
package org.cocos2dx.lua;

import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.object.OnCheckReviewListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.OnTokenExpiredListener;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRoleObject;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;
import vn.com.mimenix.clipvn.util.SDKUtils;

public class SDKHelper
{
    // 登入成功事件
    private static final String sdk_login_success = "sdk_login_success";
    // 登入失敗事件
    private static final String sdk_login_failed = "sdk_login_failed";
    // 登出事件
    private static final String sdk_logout_success = "sdk_logout_success";
    // 支付成功事件
    private static final String sdk_pay_success = "sdk_pay_success";
    // 支持退出游戏
    private static final String sdk_exit_game = "sdk_exit_game";
    // Permission result
    private static final String sdk_permissions_result = "sdk_permissions_result";

    // Global
    private static Boolean debugModel = false;

    /**
     * Instance field, so the static debug helpers read it through getInstance().
     */
    String TAG = "SDKHelperTAG";
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static SDKHelper instance = null;
    /**
     * Stays null until initSDK runs; every runOnGLThread notification and every toast dereferences
     * it.
     */
    public AppActivity activityInstance = null;

    private SDKHelper()
    {
    }

    public static SDKHelper getInstance()
    {
        if(instance == null)
        {
        	instance = new SDKHelper();
        }
        return instance;
    }

    public void initSDK(AppActivity instance)
    {
        //初始化
        activityInstance = instance;

        // The activity is handed to the SDK first, ahead of every other SDK call in this method.
        vn.com.mimenix.clipvn.home.SDKHelper.initContext(activityInstance);
        
        // Crashlytic
		Fabric.with(activityInstance, new Crashlytics());

        vn.com.mimenix.clipvn.home.SDKHelper.getHashKey(activityInstance);

        // setup listener token expired
        vn.com.mimenix.clipvn.home.SDKHelper.setOnTokenExpired(new OnTokenExpiredListener() {
            @Override
            public void onToken(int status, String message, TypeRefreshToken refreshToken) {
                Toast.makeText(activityInstance, message + refreshToken.toString(), Toast.LENGTH_SHORT).show();
                Log.e("Expired", message);
            }
        });

        // setup listener vega id login
        OnVegaIDLoginGameListener loginGameListener = new OnVegaIDLoginGameListener() {
            @Override
            public void onLogin(int status, String message, VegaIDAccountObject account, vn.com.mimenix.clipvn.home.SDKHelper.VegaIDLoginType typeLogin) {
                // Only a zero status with a non-null account registers a role: a fixed JSON role
                // id with server id "1".
                if(status == 0 && account != null) {
                    // Set role
                    SDKRoleObject role = new SDKRoleObject();
                    String roleID = "{\"order\":\"12312\"}";
                    Log.e("role id", "|" + roleID);

                    role.setRoleId(roleID);
                    role.setServerId("1");
                    vn.com.mimenix.clipvn.home.SDKHelper.setRole(role);
                    Toast.makeText(activityInstance, message, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // setup listener autologin
        OnVegaIDAutoLoginListener loginAutoListener = new OnVegaIDAutoLoginListener() {
            @Override
            public void onResult(int status, String message, VegaIDAccountObject account, vn.com.mimenix.clipvn.home.SDKHelper.VegaIDLoginType typeLogin) {
                if(account != null) {
                    Toast.makeText(activityInstance, message, Toast.LENGTH_SHORT).show();
                }
            }
        };

        vn.com.mimenix.clipvn.home.SDKHelper.setDeepLink();
        // onShow is an instance field initializer, so it is already set when initSDK runs on the
        // constructed helper.
        vn.com.mimenix.clipvn.home.SDKHelper.setFloatingPoint(onShow, loginGameListener);

		 // The review state is only logged; nothing is forwarded to Lua.
		 vn.com.mimenix.clipvn.home.SDKHelper.checkStatus(new OnCheckReviewListener() {
	            @Override
	            public void onResultReview(int code, String message, int state) {
	                Log.e(TAG,"status is "+state);
	            }
	        });

        SDKUtils.getCurrentTime(activityInstance, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                Log.e(TAG,"Time ===> "+time);

            }
        });

    }

    // setup listener vega id login
    private VegaIDLoginWithAutoLoginListener loginWithAutoListener = new VegaIDLoginWithAutoLoginListener() {
        @Override
        public void onResult(String message, VegaIDAccountObject accountObject, vn.com.mimenix.clipvn.home.SDKHelper.VegaIDLoginType loginType) {

            Log.e(TAG,"VegaIDLoginWithAutoLoginListener ===> "+message);
            if(accountObject != null) {
                onLoginSucceed(new Gson().toJson(accountObject));
            } else {
                onLoginFailed(message);
            }
        }
    };

    //  OnVegaIDShowAccountInfoListener
    private OnVegaIDShowAccountInfoListener onShow = new OnVegaIDShowAccountInfoListener() {
        @Override
        public void onChanged(String message, VegaIDAccountObject account, vn.com.mimenix.clipvn.home.SDKHelper.VegaIDUpdateAccountType updateType) {

            // On logout, Lua is notified first. The SDK's own logout and button call are then
            // posted to the GL thread after that notification.
            if(updateType == vn.com.mimenix.clipvn.home.SDKHelper.VegaIDUpdateAccountType.LOGOUT) {
                System.out.println("OnVegaIDShowAccountInfoListener logout");
                SDKHelper.getInstance().onLogoutSucceed();

                activityInstance.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        vn.com.mimenix.clipvn.home.SDKHelper.isHideFloatingButton(false);
                        vn.com.mimenix.clipvn.home.SDKHelper.doLogout();

                    }
                });

            } else if(updateType == vn.com.mimenix.clipvn.home.SDKHelper.VegaIDUpdateAccountType.CHANGE_AVATAR) {
                Toast.makeText(activityInstance, message, Toast.LENGTH_SHORT).show();
            } else if(updateType == vn.com.mimenix.clipvn.home.SDKHelper.VegaIDUpdateAccountType.CHANGE_EMAIL) {
                Toast.makeText(activityInstance, message, Toast.LENGTH_SHORT).show();
            } else if(updateType == vn.com.mimenix.clipvn.home.SDKHelper.VegaIDUpdateAccountType.CHANGE_PHONE) {
                Toast.makeText(activityInstance, message, Toast.LENGTH_SHORT).show();
            } else if(updateType == vn.com.mimenix.clipvn.home.SDKHelper.VegaIDUpdateAccountType.CONNECT_SOCIAL) {
                Toast.makeText(activityInstance, message, Toast.LENGTH_SHORT).show();
            } else if(updateType == vn.com.mimenix.clipvn.home.SDKHelper.VegaIDUpdateAccountType.UPDATE_INFO) {
                Toast.makeText(activityInstance, message, Toast.LENGTH_SHORT).show();
            } else if(updateType == vn.com.mimenix.clipvn.home.SDKHelper.VegaIDUpdateAccountType.UPDATE_IDENTITY) {
                Toast.makeText(activityInstance, message, Toast.LENGTH_SHORT).show();
            } else if(updateType == vn.com.mimenix.clipvn.home.SDKHelper.VegaIDUpdateAccountType.CANCEL_CONNECT) {
                // no message shown
            } else {
                // Any update type not matched above shows the message text.
                Toast.makeText(activityInstance, message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 登录
    public void login()
    {
        // The outcome arrives later through loginWithAutoListener, not as a return value.
        vn.com.mimenix.clipvn.home.SDKHelper.showLoginWithCheckAuto(loginWithAutoListener);
    }
    
    // 切换账号
    public void switchAccount()
    {
        // logout queues sdk_logout_success on the GL thread before the login screen is requested,
        // so Lua sees the logout first.
        logout();
        login();
    }
    
    // 登出
    public void logout()
    {
        // Runs doLogout on the caller's thread, unlike the floating-menu logout path, which runs
        // it on the GL thread.
        vn.com.mimenix.clipvn.home.SDKHelper.doLogout();
        onLogoutSucceed();
    }
    
    // 显示浮动工具栏
    public void showSDKFloat(boolean isShow)
    {
        // Passes the flag to isHideFloatingButton unchanged.
        vn.com.mimenix.clipvn.home.SDKHelper.isHideFloatingButton(isShow);
    }
    
    // 支付
    public void pay(HashMap<String, String> info)
    {
        SDKProductObject product = new SDKProductObject();
        product.setProductId(info.get("productId"));
        product.setProductName(info.get("productName"));
        product.setProductType(info.get("productType"));
        // The price must be a decimal integer string, for example "5000" becomes 5000. A missing
        // or non-numeric value throws NumberFormatException before the purchase screen opens.
        product.setProductRequestPrice(Integer.parseInt(info.get("price")));
        vn.com.mimenix.clipvn.home.SDKHelper.showPurchaseItem(product, new OnVegaIdPaymentListener() {
            @Override
            public void onPayment(int status, String message, vn.com.mimenix.clipvn.home.SDKHelper.VegaIDPaymentWay way, int amount) {
                // Only status 0 reaches Lua; any other status is dropped without a notification.
                if(status == 0) {
                    onPaySucceed();
                }
            }
        });
    }
    
    // 退出
    public void exit()
    {
        // The SDK has no exit dialog of its own: its screens are closed and the game decides.
        vn.com.mimenix.clipvn.home.SDKHelper.closeSDK(activityInstance);
        // Lua receives sdk_exit_game with an empty argument right after the SDK screens are
        // closed.
        onExitGameSucceed("");
    }

    //提交角色信息
    public void submitRoleInfo(HashMap<String,String> hashMap){
        // A key missing from the map is passed to its setter as null.
        SDKRoleObject role = new SDKRoleObject();
        role.setRoleId(hashMap.get("roleId"));
        role.setRoleName(hashMap.get("roleName"));
        role.setServerId(hashMap.get("serverId"));
        vn.com.mimenix.clipvn.home.SDKHelper.setRole(role);
    }


    /**
     * args is the Gson JSON of the account built in loginWithAutoListener.
     */
    public void onLoginSucceed(final String args)
    {
        activityInstance.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(sdk_login_success, args);
            }
        });
    }



    public void onLoginFailed(String args)
    {
        // Copied into a final local so the anonymous Runnable can capture it.
        final String arg = args;
        activityInstance.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(sdk_login_failed, arg);
            }
        });
    }

    public void onLogoutSucceed()
    {
        activityInstance.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Logout carries no payload; Lua receives an empty string.
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(sdk_logout_success, "");
            }
        });
    }
    
    public void onPaySucceed()
    {
        activityInstance.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(sdk_pay_success, "");
            }
        });

    }
    public void onExitGameSucceed(String args){
        final String arg = args;
        activityInstance.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(sdk_exit_game,arg);
            }
        });
    }
    /**
     * Builds one JSON object pairing each permission with its grant result by index. For example,
     * request 7 with permissions ["android.permission.CAMERA"] and results [0] gives
     * {"requestCode":7,"permissions":["android.permission.CAMERA"],"results":[0]}.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults){
        JSONObject jsonObject = new JSONObject();
        JSONArray permission = new JSONArray();
        JSONArray result = new JSONArray();
        try {
            jsonObject.put("requestCode", requestCode);
            // grantResults must have at least as many entries as permissions, because both arrays
            // are read with the same index.
            for (int i = 0; i < permissions.length; i++) {
                permission.put(permissions[i]);
                result.put(grantResults[i]);
            }
            jsonObject.put("permissions", permission);
            jsonObject.put("results", result);
        } catch (JSONException e){
            // After a JSONException, the fields written so far are still sent below.
            e.printStackTrace();
        }
        // Called directly on the current thread, not posted through runOnGLThread like the other
        // notifications.
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(sdk_permissions_result ,jsonObject.toString());
    }

    /**
     * Always writes to the error log; a toast appears only when debugModel is true.
     */
    public static void showDebugToast(String txt)
    {
        Log.e(getInstance().TAG, txt);
        if(debugModel)
        {
            showToast(txt);
        }
    }
    /**
     * debugModel picks a long toast over a short one. Because showDebugToast only calls this when
     * debugModel is true, its toasts are always long.
     */
    public static void showToast(String txt)
    {
        if(debugModel) {
            Toast.makeText(getInstance().activityInstance, txt, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getInstance().activityInstance, txt, Toast.LENGTH_SHORT).show();
        }
    }
}
