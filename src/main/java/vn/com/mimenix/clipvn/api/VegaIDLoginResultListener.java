/*
 * Handles a login answer on the activity it was built with. On success it marks the SDK logged in,
 * maps the data to an account held by the NativeVegaID singleton, and saves the tokens, login type
 * and raw data to preferences. It then reports to the game listener for VegaGame and ZenID
 * services or to the plain login listener otherwise. Last, it finishes the activity or shows a
 * nickname or account screen. On failure or a request error it clears the logged-in flag and shows
 * an error toast.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * What a login or a register does on the server's answer, as VegaIDSaltLogin's login listener does:
 * save the tokens and the account, set the account, report to the login listener and close.
 */
public class VegaIDLoginResultListener extends LoadObjectListenerV1 {

    private NativeActivityBase mAct;
    private SDKHelper.VegaIDLoginType loginType;

    public VegaIDLoginResultListener(NativeActivityBase act, SDKHelper.VegaIDLoginType loginType) {
        this.mAct = act;
        this.loginType = loginType;
    }

    @Override
    public void onRequestError(String message) {
        if (mAct == null) return;
        NativeVegaID.getInstance().isLogined = false;
        mAct.hideProgressDialog();
        // Request errors carry the fixed code -404, the same code the profile calls use.
        mAct.showToastError(-404, message);
    }

    @Override
    public void onFinish(boolean isSuccess, VegaObject objResponse, VegaJsonV1 jsonData) {
        if (mAct == null) return;
        mAct.hideProgressDialog();

        if (isSuccess) {
            NativeVegaID.getInstance().isLogined = true;
            SDKUtils.hideSoftKeyboard(mAct);
            VegaIDAccountObject account = new Gson().fromJson(jsonData.data, VegaIDAccountObject.class);
            NativeVegaID.getInstance().mAccount = account;
            PreferenceUtil.saveRememberToken(mAct, account);
            PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
            // The login type is stored by ordinal, so reordering the VegaIDLoginType constants
            // changes what stored values mean.
            PreferenceUtil.saveLoginType(mAct, loginType.ordinal());
            PreferenceUtil.saveAccountInformation(mAct, jsonData.data);

            try {
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME
                        || NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                    if (NativeVegaID.getInstance().mLoginGameListener != null) {
                        // code and message come from re-parsing jsonData's string form, not from
                        // the account data.
                        NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(jsonData.toString()).getInt("code"), new JSONObject(jsonData.toString()).getString("message"), account, loginType);
                    }
                } else {
                    if (NativeVegaID.getInstance().mLoginListener != null) {
                        NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(jsonData.toString()).getString("message"), account, loginType);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When isFloatingEventClick is set, ZenID shows the nickname form if the nickname is
            // empty and the account screen otherwise, while other services finish; the flag is
            // then reset so the next login takes the path below.
            if (NativeVegaID.getInstance().isFloatingEventClick) {
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                    if (NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type login", "Action login by Intent");
                        mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
                    } else {
                        mAct.showHomeScreenContent(new VegaIDFragmentAccountController(), null);
                    }
                } else {
                    mAct.finish();
                }
                NativeVegaID.getInstance().isFloatingEventClick = false;
            } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                if (NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type login", "Action login by Intent");
                    mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
                } else {
                    mAct.finish();
                }
            } else {
                mAct.finish();
            }
        } else {
            NativeVegaID.getInstance().isLogined = false;
            try {
                // jsonData.error supplies the code and the re-parsed response the message; if
                // parsing fails, no toast is shown.
                mAct.showToastError(jsonData.error, new JSONObject(jsonData.toString()).getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
