/*
 * Performs an automatic sign-in from stored credentials. The constructor picks the shared base URL
 * and reads the saved login type, setTime stores the request time, and getProfile posts a signed
 * "getprofile" request whose parameters come from getParams. The data field is ciphertext of the
 * client key, local IP and client secret from EncriptData, and the sign field is an MD5 over key,
 * data, time, IP and secret from getSign, so setTime must run before getProfile. Results go into
 * the NativeVegaID singleton and PreferenceUtil storage, then to mLoginGameListener or
 * mAutoLoginListener by mServiceType. A -103 failure gets a fresh time and retries through
 * VegaIDReAutoLogin's refresh-token request.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.SDKHelper.VegaIDLoginType;
import vn.com.mimenix.clipvn.home.SDKHelper.VegaIDServiceType;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Each instance holds one Context and one request time, and every getProfile call reuses both, so
 * the time set through setTime is the one signed into each request.
 */
public class VegaIDAutoLogin implements ConstantAPI {

    /**
     * Context used for preference reads and writes, toasts, the analytics logger and starting
     * VegaIDActivityHome in the nickname branch.
     */
    private Context mAct = null;
    /**
     * Time string sent as request_time and folded into the sign. It is also logged as "date time"
     * in the app event, including on the refresh path, where the refresh request was given a
     * different time from setOnTime.
     */
    private String mRequestTime;
    private VegaIDLoginType loginType;
    private AddRequestTag mTag;

    /**
     * Writes the static ApplicationBase.baseUrl, so creating an instance changes the base URL for
     * every later request that reads that field, not only for this one.
     */
    public VegaIDAutoLogin(Context context,
                           AddRequestTag requestTag) {
        // Chon base url theo loai dich vu
        if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = context;
        // PreferenceUtil.getLoginType is used as an index into VegaIDLoginType.values(), so a
        // stored value outside 0 to length minus one throws ArrayIndexOutOfBoundsException here.
        loginType = SDKHelper.VegaIDLoginType.values()[PreferenceUtil
                .getLoginType(mAct)];
        mTag = requestTag;
    }

    /**
     * Must be called before getProfile, because getParams and getSign both read mRequestTime. If
     * it is still null, string concatenation puts the text "null" into the signed string.
     */
    public void setTime(String requestTime) {
        mRequestTime = requestTime;
    }

    /**
     * Builds the form parameters for getprofile. EncriptData runs twice: once URL-encoded for the
     * data field and once raw for the signature, so the sign covers the ciphertext before URL
     * encoding. The returned LinkedHashMap keeps insertion order.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem request_time = ParaItem.buildItem(
                "request_time", mRequestTime);
        // The access token is the one remembered by an earlier login. The -102 failure and the
        // -213/-214 refresh failures remove it from storage, so later calls send whatever
        // getRememberAccessToken then returns.
        ParaItem access_token = ParaItem.buildItem(
                "access_token",
                PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem data = ParaItem.buildItem(
                "data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem(
                "sign", getSign(EncriptData(false)));

        ParaItem merchantId = ParaItem.buildItem(
                "MerchanrId",
                NativeVegaID.getInstance().mMerchantId);

        ParaItem CLIENT = ParaItem.buildItem(
                "client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem mode = ParaItem.buildItem(
                "mode","client");

        return RequestUtil.buildPara(request_time, merchantId, access_token, mode, data, sign,
                CLIENT);
    }

    /**
     * Sends the profile request and routes its outcome. State 0 is success. State -103 starts a
     * time sync and a refresh-token retry. Any other nonzero state is a final failure. onError
     * handles requests that produced no state and reports them as -404.
     */
    public void getProfile() {
        SDKBaseRequest request = new SDKBaseRequest(mAct);
        request.setUrl("getprofile").setParams(getParams())
                .setJsonConverter(new JSONConverter() {

                    @Override
                    public Class getTypeClass(JSONObject jsonObject) {
                        return VegaIDAccountObject.class;
                    }
                })
                .setRequestMethod(Request.Method.POST)
                .setCallback(new OnResponseBaseRequestListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(int state, String result,
                                         String objectData) {

                        // On success the objectData JSON is both parsed into the account object
                        // and saved as a raw string through saveAccountInformation.
                        if (state == 0) {
                            NativeVegaID.getInstance().isLogined = true;
                            Gson gson = new Gson();
                            VegaIDAccountObject object = gson.fromJson(
                                    objectData, VegaIDAccountObject.class);
                            // When the profile response carries an empty access token, the
                            // remembered token is copied in, so mAccount holds the same token this
                            // request was sent with.
                            if(object.mAccess_Token.isEmpty()){
                                object.mAccess_Token = PreferenceUtil.getRememberAccessToken(mAct);
                            }
                            // The app event sits inside a catch-all, so an analytics failure
                            // cannot stop the account from being stored or the listener from being
                            // called.
                            try {
                                AppEventsLogger logger =  AppEventsLogger.newLogger(mAct);
                                final Bundle params = new Bundle();
                                params.putString("User ID", object.mId);
                                params.putString("User Name", object.mName);
                                params.putString("date time",  mRequestTime);
                                logger.logEvent("Auto Login", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // mAccount must be assigned before the ZENID branch below, because
                            // that branch reads mNickName through the singleton, not through the
                            // local object.
                            NativeVegaID.getInstance().mAccount = object;
                            // The raw JSON stored here is what the failure branches later read
                            // back through getAccountInformation to get an id for their events.
                            PreferenceUtil.saveAccountInformation(mAct, objectData);
                            // add tracking event
                            Common.loginEvent(Common.TypeLogin.AUTO_LOGIN);
                            // eventGA takes a category, an outcome label and the account id. The
                            // failure labels below append the numeric code to "FAIL".
                            Common.eventGA("AUTOLOGIN_ANDROID", "SUCCESS", object.mId);

                            // Routing by service type: VEGAGAME and ZENID report to
                            // mLoginGameListener, and every other type reports to
                            // mAutoLoginListener. Each call is skipped when its listener is null,
                            // and every success is reported as VegaIDLoginType.NORMAL_LOGIN.
                            if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.VEGAGAME) {
                                if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                    NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                            state, result,  object, VegaIDLoginType.NORMAL_LOGIN);
                                }
                            } else if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.ZENID) {
                                // A ZENID account with an empty nickname gets no listener call
                                // here. Instead, VegaIDActivityHome opens on the screen chosen by
                                // the "screen show" extra, after the register and floating-click
                                // flags are set to false.
                                if (!NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
                                    if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                        NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                                state, result,  object, VegaIDLoginType.NORMAL_LOGIN);
                                    }
                                } else {
                                    NativeVegaID.getInstance().isShowRegister = false;
                                    NativeVegaID.getInstance().isFloatingEventClick = false;
                                    Intent i = new Intent(mAct, VegaIDActivityHome.class);
                                    i.putExtra("screen show", "show update nickname");
                                    mAct.startActivity(i);
                                }
                            } else {
                                if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                                    NativeVegaID.getInstance().mAutoLoginListener.onResult(state,
                                            result, object, VegaIDLoginType.NORMAL_LOGIN);
                                }
                            }
                        } else {
                            // Any nonzero state marks the session as not logged in before the code
                            // decides between a retry and a final failure.
                            NativeVegaID.getInstance().isLogined = false;
                            // -103 is the only state that triggers a retry. SDKUtils.setOnTime
                            // supplies a new time string, and the retry runs inside its callback,
                            // so nothing is reported to listeners until the refresh finishes.
                            if(state == -103){
                                SDKUtils.setOnTime(mAct, new OnTimeListener() {

                                    @Override
                                    public void onResult(String time) {

                                        // The retry object lives only in this callback. It is
                                        // created with just the Context and gets the new time
                                        // through setTime before doRefreshToken starts it.
                                        VegaIDReAutoLogin reAutoLogin = new VegaIDReAutoLogin(
                                                mAct);
                                        reAutoLogin.setTime(time);
                                        reAutoLogin.setListener(new LoadObjectListenerV1() {

                                            // Handles a transport failure of the refresh.
                                            // mLoginGameListener is told -404 for any service
                                            // type, while mAutoLoginListener is told only when the
                                            // type is neither VEGAGAME nor ZENID. Neither call
                                            // clears the stored token.
                                            @Override
                                            public void onRequestError(String message) {

                                                NativeVegaID.getInstance().isLogined = false;
                                                if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                                    NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                                            -404, message, null, null);
                                                }
                                                if (NativeVegaID.getInstance().mServiceType != VegaIDServiceType.VEGAGAME
                                                        && NativeVegaID.getInstance().mServiceType != VegaIDServiceType.ZENID
                                                        && NativeVegaID.getInstance().mAutoLoginListener != null) {
                                                    NativeVegaID.getInstance().mAutoLoginListener.onResult(-404,
                                                            message, null, VegaIDLoginType.NORMAL_LOGIN);
                                                }
                                                // The stored account, if there is one, only supplies
                                                // an id for the failure event. With none saved, the
                                                // id is an empty string.
                                                VegaIDAccountObject object = PreferenceUtil.getAccountInformation(mAct);
                                                if(object != null) {
                                                    Common.eventGA("AUTOLOGIN_ANDROID", "FAIL-404",object.mId);
                                                }else
                                                    Common.eventGA("AUTOLOGIN_ANDROID", "FAIL-404","");
                                            }

                                            @Override
                                            public void onFinish(boolean success,
                                                                 VegaObject vegaObject,
                                                                 VegaJsonV1 response) {

                                                // A successful refresh stores the remember token,
                                                // the refresh token and the raw account JSON. The
                                                // direct success path saves only the account JSON.
                                                if (success) {
                                                    NativeVegaID.getInstance().isLogined = true;
                                                    Gson gson = new Gson();
                                                    VegaIDAccountObject object = gson.fromJson(
                                                            response.data,
                                                            VegaIDAccountObject.class);
                                                    // Assigned before the listeners run, so callers
                                                    // reading the singleton see the refreshed account.
                                                    NativeVegaID.getInstance().mAccount = object;
                                                    PreferenceUtil.saveRememberToken(mAct, object);
                                                    PreferenceUtil.saveRefreshToken(mAct, object.mRefresh_Token);
                                                    PreferenceUtil.saveAccountInformation(mAct, response.data);

                                                    try {
                                                        AppEventsLogger logger =  AppEventsLogger.newLogger(mAct);
                                                        final Bundle params = new Bundle();
                                                        params.putString("User ID", object.mId);
                                                        params.putString("User Name", object.mName);
                                                        params.putString("date time",  mRequestTime);
                                                        logger.logEvent("Auto Login", params);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    Common.eventGA("AUTOLOGIN_ANDROID", "SUCCESS", object.mId);

                                                    // The message is re-read by parsing
                                                    // response.toString() as JSON; if that throws
                                                    // JSONException, the listener call is skipped and
                                                    // only a stack trace is printed. VEGAGAME and ZENID
                                                    // are treated alike here, so a ZENID account without
                                                    // a nickname is reported instead of being sent to
                                                    // the nickname screen.
                                                    try {
                                                        if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.VEGAGAME
                                                                || NativeVegaID.getInstance().mServiceType == VegaIDServiceType.ZENID) {
                                                            if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                                                NativeVegaID.getInstance().mLoginGameListener.onLogin(0,
                                                                        new JSONObject(response.toString()).getString("message"),
                                                                        object, VegaIDLoginType.NORMAL_LOGIN);
                                                            }
                                                        } else if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                                                            NativeVegaID.getInstance().mAutoLoginListener
                                                                    .onResult(
                                                                            0,
                                                                            new JSONObject(
                                                                                    response.toString())
                                                                                    .getString("message"),
                                                                            object,
                                                                            VegaIDLoginType.NORMAL_LOGIN);
                                                        }
                                                    } catch (JSONException e1) {

                                                        e1.printStackTrace();
                                                    }
                                                } else {
                                                    NativeVegaID.getInstance().isLogined = false;

                                                    VegaIDAccountObject object = PreferenceUtil.getAccountInformation(mAct);
                                                    if(object != null) {
                                                        // The label joins the code directly; for example,
                                                        // error -213 gives "FAIL-213".
                                                        Common.eventGA("AUTOLOGIN_ANDROID", "FAIL" + response.error,object.mId);
                                                    }else
                                                        Common.eventGA("AUTOLOGIN_ANDROID", "FAIL" + response.error,"");

                                                    // For -213 and -214, onTokenExpired receives the
                                                    // code, the string resource and
                                                    // VGSDK_EXP_AUTO_LOGIN, and the account and
                                                    // remembered token are dropped. Any other code keeps
                                                    // them and only shows a toast with the code and the
                                                    // server message.
                                                    if(response.error == -213 || response.error == -214) {
                                                        if (NativeVegaID.getInstance().onTokenExpired != null) {
                                                            NativeVegaID.getInstance().onTokenExpired.onToken(response.error, mAct.getString(R.string.phienlamviechethan)
                                                                    , TypeRefreshToken.VGSDK_EXP_AUTO_LOGIN);
                                                        }
                                                        NativeVegaID.getInstance().mAccount = null;
                                                        PreferenceUtil.removeRememberToken(mAct);
                                                    }else{
                                                        try {
                                                            Toast.makeText(mAct, "Lỗi "+response.error+" - "+new JSONObject(response.toString()).getString("message"),
                                                                    Toast.LENGTH_SHORT).show();
                                                        } catch (JSONException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    }

                                                    // On this path mAutoLoginListener is called for
                                                    // every service type, with a null account and a null
                                                    // login type, after the expiry or toast handling.
                                                    try {
                                                        if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                                                            NativeVegaID.getInstance().mAutoLoginListener
                                                                    .onResult(
                                                                            response.error,
                                                                            new JSONObject(
                                                                                    response.toString())
                                                                                    .getString("message"),
                                                                            null,
                                                                            null);
                                                        }
                                                    } catch (JSONException e1) {

                                                        e1.printStackTrace();
                                                    }
                                                }
                                            }
                                        });

                                        // Starts the refresh request; the listener set above
                                        // handles all of its outcomes.
                                        reAutoLogin.doRefreshToken();
                                    }
                                });
                            }else {
                                // Final failure for any state other than 0 and -103; for example,
                                // state -5 is logged as "FAIL-5".
                                VegaIDAccountObject accountInformation = PreferenceUtil.getAccountInformation(mAct);
                                if (accountInformation != null) {
                                    Common.eventGA("AUTOLOGIN_ANDROID", "FAIL" + state, accountInformation.mId);
                                } else {
                                    Common.eventGA("AUTOLOGIN_ANDROID", "FAIL" + state, "");
                                }
                                // The game listener gets -1 with the server text for both VEGAGAME
                                // and ZENID, while mAutoLoginListener gets the real state.
                                if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.VEGAGAME) {
                                    if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                        NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                                -1, result, null, null);
                                    }
                                } else if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.ZENID) {
                                    if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                        NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                                -1, result, null, null);
                                    }
                                } else {
                                    if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                                        NativeVegaID.getInstance().mAutoLoginListener.onResult(state,
                                                result, null, null);
                                    }
                                }
                                // -102 also clears the account and the remembered token, after the
                                // listeners have been notified.
                                if(state == -102){
                                    NativeVegaID.getInstance().mAccount = null;
                                    PreferenceUtil.removeRememberToken(mAct);
                                }
                            }

                        }
                    }

                    // Called when the request produced no state. It is treated as code -404: a
                    // toast, a FAIL-404 event and the same routing by service type as a success.
                    // The stored token is kept.
                    @Override
                    public void onError(String message) {
                        NativeVegaID.getInstance().isLogined = false;

                        Toast.makeText(mAct, "Lỗi "+"-404"+" - "+message,
                                Toast.LENGTH_SHORT).show();

                        VegaIDAccountObject object = PreferenceUtil.getAccountInformation(mAct);
                        if(object != null) {
                            Common.eventGA("AUTOLOGIN_ANDROID", "FAIL-404",object.mId);
                        }else
                            Common.eventGA("AUTOLOGIN_ANDROID", "FAIL-404","");

                        if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.VEGAGAME) {
                            if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                        -404, message, null,
                                        VegaIDLoginType.NORMAL_LOGIN);
                            }
                        } else if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.ZENID) {
                            if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                        -404, message, null,
                                        VegaIDLoginType.NORMAL_LOGIN);
                            }}
                        else {
                            if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                                NativeVegaID.getInstance().mAutoLoginListener.onResult(-404,
                                        message, null, VegaIDLoginType.NORMAL_LOGIN);
                            }
                        }
                    }
                })
                .doRequest();
    }

    /**
     * Completion handler that repeats getProfile's result handling for a VegaJsonV1 response.
     * Success and error codes come from the success flag and response.error instead of a state
     * argument. Like the callback above, it writes the NativeVegaID singleton and preference
     * storage.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {

            NativeVegaID.getInstance().isLogined = false;

            Log.e("error", message);
            Toast.makeText(mAct, "Lỗi "+"-404"+" - "+message,
                    Toast.LENGTH_SHORT).show();

            VegaIDAccountObject object = PreferenceUtil.getAccountInformation(mAct);
            if(object != null) {
                Common.eventGA("AUTOLOGIN_ANDROID", "FAIL-404",object.mId);
            }else
                Common.eventGA("AUTOLOGIN_ANDROID", "FAIL-404","");

            // Routing of the -404 report matches getProfile's onError: VEGAGAME and ZENID go to
            // mLoginGameListener, and other types go to mAutoLoginListener.
            if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.VEGAGAME) {
                if (NativeVegaID.getInstance().mLoginGameListener != null) {
                    NativeVegaID.getInstance().mLoginGameListener.onLogin(
                            -404, message, null,
                            VegaIDLoginType.NORMAL_LOGIN);
                }
            } else if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.ZENID) {
                if (NativeVegaID.getInstance().mLoginGameListener != null) {
                    NativeVegaID.getInstance().mLoginGameListener.onLogin(
                            -404, message, null,
                            VegaIDLoginType.NORMAL_LOGIN);
                }}
            else {
                if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                    NativeVegaID.getInstance().mAutoLoginListener.onResult(-404,
                            message, null, VegaIDLoginType.NORMAL_LOGIN);
                }
            }
        }

        @Override
        public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 response) {
            // response is logged and dereferenced before the success check, so this handler needs
            // a non-null response for both outcomes.
            Log.e("AutoLogin", response.toString());
            if (success) {
                NativeVegaID.getInstance().isLogined = true;
                Gson gson = new Gson();
                VegaIDAccountObject object = gson.fromJson(response.data,
                        VegaIDAccountObject.class);
                if(object.mAccess_Token.isEmpty()){
                    object.mAccess_Token = PreferenceUtil.getRememberAccessToken(mAct);
                }
                try {
                    AppEventsLogger logger =  AppEventsLogger.newLogger(mAct);
                    final Bundle params = new Bundle();
                    params.putString("User ID", object.mId);
                    params.putString("User Name", object.mName);
                    params.putString("date time",  mRequestTime);
                    logger.logEvent("Auto Login", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NativeVegaID.getInstance().mAccount = object;
                PreferenceUtil.saveAccountInformation(mAct, response.data);
                // add tracking event
                Common.loginEvent(Common.TypeLogin.AUTO_LOGIN);
                Common.eventGA("AUTOLOGIN_ANDROID", "SUCCESS", object.mId);
                // Here the game listener receives the "code" field read from the response JSON,
                // while mAutoLoginListener receives a fixed 0. A JSONException while reading
                // either field skips the listener call.
                try {
                    if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.VEGAGAME) {
                        if (NativeVegaID.getInstance().mLoginGameListener != null) {
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                    new JSONObject(response.toString()).getInt("code"),
                                    new JSONObject(response.toString()).getString("message"), object,
                                    VegaIDLoginType.NORMAL_LOGIN);
                        }
                    } else if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.ZENID) {
                        // Chua co nickname thi mo man hinh cap nhat nickname
                        if (!NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
                            if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                        new JSONObject(response.toString()).getInt("code"),
                                        new JSONObject(response.toString()).getString("message"), object,
                                        VegaIDLoginType.NORMAL_LOGIN);
                            }
                        } else {
                            // This is the same nickname screen as in the getProfile ZENID branch;
                            // no listener is notified.
                            NativeVegaID.getInstance().isShowRegister = false;
                            NativeVegaID.getInstance().isFloatingEventClick = false;
                            Intent i = new Intent(mAct, VegaIDActivityHome.class);
                            i.putExtra("screen show", "show update nickname");
                            mAct.startActivity(i);
                        }
                    } else {
                        if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                            NativeVegaID.getInstance().mAutoLoginListener
                                    .onResult(
                                            0,
                                            new JSONObject(
                                                    response.toString())
                                                    .getString("message"),
                                            object,
                                            VegaIDLoginType.NORMAL_LOGIN);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                NativeVegaID.getInstance().isLogined = false;

                // -103 takes the same time-sync and refresh-token path as in getProfile.
                if (response.error == -103) {
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {

                        @Override
                        public void onResult(String time) {

                            VegaIDReAutoLogin reAutoLogin = new VegaIDReAutoLogin(
                                    mAct);
                            reAutoLogin.setTime(time);
                            reAutoLogin.setListener(new LoadObjectListenerV1() {

                                @Override
                                public void onRequestError(String message) {

                                    NativeVegaID.getInstance().isLogined = false;
                                    if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                        NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                                -404, message, null, null);
                                    }
                                    if (NativeVegaID.getInstance().mServiceType != VegaIDServiceType.VEGAGAME
                                            && NativeVegaID.getInstance().mServiceType != VegaIDServiceType.ZENID
                                            && NativeVegaID.getInstance().mAutoLoginListener != null) {
                                        NativeVegaID.getInstance().mAutoLoginListener.onResult(-404,
                                                message, null, VegaIDLoginType.NORMAL_LOGIN);
                                    }
                                    VegaIDAccountObject object = PreferenceUtil.getAccountInformation(mAct);
                                    if(object != null) {
                                        Common.eventGA("AUTOLOGIN_ANDROID", "FAIL-404",object.mId);
                                    }else
                                        Common.eventGA("AUTOLOGIN_ANDROID", "FAIL-404","");
                                }

                                @Override
                                public void onFinish(boolean success,
                                                     VegaObject vegaObject,
                                                     VegaJsonV1 response) {

                                    if (success) {
                                        NativeVegaID.getInstance().isLogined = true;
                                        Gson gson = new Gson();
                                        VegaIDAccountObject object = gson.fromJson(
                                                response.data,
                                                VegaIDAccountObject.class);
                                        NativeVegaID.getInstance().mAccount = object;
                                        // saveRememberToken receives the whole refreshed account,
                                        // and getParams reads the access token back through
                                        // getRememberAccessToken on the next auto login.
                                        PreferenceUtil.saveRememberToken(mAct, object);
                                        PreferenceUtil.saveRefreshToken(mAct, object.mRefresh_Token);
                                        PreferenceUtil.saveAccountInformation(mAct, response.data);

                                        try {
                                            AppEventsLogger logger =  AppEventsLogger.newLogger(mAct);
                                            final Bundle params = new Bundle();
                                            params.putString("User ID", object.mId);
                                            params.putString("User Name", object.mName);
                                            params.putString("date time",  mRequestTime);
                                            logger.logEvent("Auto Login", params);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Common.eventGA("AUTOLOGIN_ANDROID", "SUCCESS", object.mId);

                                        try {
                                            if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.VEGAGAME
                                                    || NativeVegaID.getInstance().mServiceType == VegaIDServiceType.ZENID) {
                                                if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                                    NativeVegaID.getInstance().mLoginGameListener.onLogin(0,
                                                            new JSONObject(response.toString()).getString("message"),
                                                            object, VegaIDLoginType.NORMAL_LOGIN);
                                                }
                                            } else if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                                                NativeVegaID.getInstance().mAutoLoginListener
                                                        .onResult(
                                                                0,
                                                                new JSONObject(
                                                                        response.toString())
                                                                        .getString("message"),
                                                                object,
                                                                VegaIDLoginType.NORMAL_LOGIN);
                                            }
                                        } catch (JSONException e1) {

                                            e1.printStackTrace();
                                        }
                                    } else {
                                        NativeVegaID.getInstance().isLogined = false;

                                        VegaIDAccountObject object = PreferenceUtil.getAccountInformation(mAct);
                                        if(object != null) {
                                            Common.eventGA("AUTOLOGIN_ANDROID", "FAIL" + response.error,object.mId);
                                        }else
                                            Common.eventGA("AUTOLOGIN_ANDROID", "FAIL" + response.error,"");

                                        // This is the same expiry handling as on the getProfile
                                        // refresh path: only -213 and -214 drop the account and
                                        // token.
                                        if(response.error == -213 || response.error == -214) {
                                            if (NativeVegaID.getInstance().onTokenExpired != null) {
                                                NativeVegaID.getInstance().onTokenExpired.onToken(response.error, mAct.getString(R.string.phienlamviechethan)
                                                        , TypeRefreshToken.VGSDK_EXP_AUTO_LOGIN);
                                            }
                                            NativeVegaID.getInstance().mAccount = null;
                                            PreferenceUtil.removeRememberToken(mAct);
                                        }else{
                                            try {
                                                Toast.makeText(mAct, "Lỗi "+response.error+" - "+new JSONObject(response.toString()).getString("message"),
                                                        Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                        try {
                                            if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                                                NativeVegaID.getInstance().mAutoLoginListener
                                                        .onResult(
                                                                response.error,
                                                                new JSONObject(
                                                                        response.toString())
                                                                        .getString("message"),
                                                                null,
                                                                null);

                                            }

                                        } catch (JSONException e1) {

                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            });

                            reAutoLogin.doRefreshToken();
                        }
                    });
                } else {
                    // Final failure. The whole notification block sits in one try, so a
                    // JSONException while reading "message" suppresses the listener call but not
                    // the -102 cleanup after it.
                    try {
                        VegaIDAccountObject accountInformation = PreferenceUtil.getAccountInformation(mAct);
                        if(accountInformation != null) {
                            Common.eventGA("AUTOLOGIN_ANDROID", "FAIL" + response.error,accountInformation.mId);
                        } else {
                            Common.eventGA("AUTOLOGIN_ANDROID", "FAIL" + response.error, "");
                        }

                        if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.VEGAGAME) {
                            if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                        -1,
                                        new JSONObject(response.toString())
                                                .getString("message"),
                                        null, null);
                            }
                        } else if (NativeVegaID.getInstance().mServiceType == VegaIDServiceType.ZENID) {
                            if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(
                                        -1,
                                        new JSONObject(response.toString())
                                                .getString("message"),
                                        null, null);
                            }

                        } else {
                            if (NativeVegaID.getInstance().mAutoLoginListener != null) {
                                NativeVegaID.getInstance().mAutoLoginListener
                                        .onResult(
                                                response.error,
                                                new JSONObject(
                                                        response.toString())
                                                        .getString("message"),
                                                null, null);
                            }
                        }

                    } catch (JSONException e1) {

                        e1.printStackTrace();
                    }
                    // Clearing on -102 runs outside the try above, so it happens even when the
                    // message could not be parsed.
                    if(response.error == -102){
                        NativeVegaID.getInstance().mAccount = null;
                        PreferenceUtil.removeRememberToken(mAct);
                    }
                }
            }
        }
    };

    /**
     * Encrypts the key, IP and secret string with VegaUtil.tripleDesEncrypt keyed by
     * CLIENT_SECRET. With isEncoder true, the result goes through the one-argument
     * URLEncoder.encode, which uses the platform default charset, for the form field; with false
     * it stays raw for getSign. The local IP is read again on every call.
     */
    private String EncriptData(boolean isEncoder){
        // clientkey|ip|secret
        String textEncrypt = NativeVegaID.getInstance().CLIENT_KEY+"|"+VegaUtil.getLocalIpAddress()+"|"+NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncoder) {
            return URLEncoder
                    .encode(VegaUtil.tripleDesEncrypt(
                            NativeVegaID.getInstance().CLIENT_SECRET,
                            textEncrypt));
        }
        return VegaUtil.tripleDesEncrypt(
                NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt);
    }

    /**
     * Returns VegaUtil.MD5 of the pipe-joined fields. For example, with client key k, data D, time
     * T, local IP ip and secret s, the hashed input is "k|D|T|ip|s". mRequestTime here is the same
     * value sent as request_time, and data is the raw ciphertext, not the URL-encoded form.
     */
    private String getSign(String encriptData) {
        // clientkey|data|time|ip|secret
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|"
                + encriptData + "|" + mRequestTime + "|"
                + VegaUtil.getLocalIpAddress() +"|"
                + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
