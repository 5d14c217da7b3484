/*
 * Refreshes the access token through SDKRefreshToken and, only if that succeeds, fetches the
 * balance with a new VegaIDGetBalance that reuses this object's request time and callback. A
 * failed refresh sends its code and message to callbackNew with a null payload, and no balance is
 * fetched.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.content.Context;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.SDKRefreshToken;
import vn.com.mimenix.clipvn.object.OnRefreshTokenListener;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;

/**
 * Lam moi access token roi lay lai so du (billing/getbalance); ket qua so du giao cho callbackNew.
 */
public class VegaIDRefreshTokenBalance implements ConstantAPI {

    private Context mAct;
    private String mRequestTime;
    private OnResponseBaseRequestListener callbackNew;

    public VegaIDRefreshTokenBalance() {
        // The context is the singleton's mCtx at the moment this object is built.
        mAct = NativeVegaID.getInstance().mCtx;
    }

    public void setTime(String time) {
        mRequestTime = time;
    }

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    public void doRefreshToken() {
        new SDKRefreshToken(mAct).doRefreshToken(new OnRefreshTokenListener() {
            @Override
            public void onSuccess() {
                VegaIDGetBalance getBalance = new VegaIDGetBalance();
                // The time set before the refresh is reused unchanged for the balance request.
                getBalance.setTime(mRequestTime);
                getBalance.setCallbackNew(callbackNew);
                getBalance.doGetBalance();
            }

            @Override
            public void onFail(int code, String message) {
                if (callbackNew != null) {
                    callbackNew.onResult(code, message, null);
                }
            }
        });
    }
}
