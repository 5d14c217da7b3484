// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: the sign-in completes on the device
// with a local token made from the device's user (no Facebook app or server is reached).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

public class LoginManager {
    private static LoginManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> mCallback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        final LoginResult result = new LoginResult(makeToken(activity, permissions));
        // Delivered after the caller returns, as the real result comes back from an activity, so
        // a callback registered just after this call still receives it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onSuccess(result);
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    private static AccessToken makeToken(Activity activity, Collection<String> permissions) {
        String deviceUser = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)
                + ":" + activity.getPackageName();
        String userId = new BigInteger(1, md5(deviceUser)).toString().substring(0, 15);
        String plain = userId + "|" + TextUtils.join(",", permissions) + "|" + System.currentTimeMillis();
        String token = Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return new AccessToken(token, userId);
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
