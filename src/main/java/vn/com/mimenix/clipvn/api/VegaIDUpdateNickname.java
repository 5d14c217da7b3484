/*
 * Sends a new nickname to the "changenickname" endpoint. On success it copies the nickname into
 * the singleton's account, logs a Facebook app event and tells the registered account or login
 * listener, then finishes the activity. doUpdate builds the signed parameters with getParams and
 * posts them through SDKBaseRequest with an inline callback. A -103 reply passes the nickname and
 * flag to VegaIDRefreshToken for a retry. onListener holds the same branching for responses
 * delivered as VegaJsonV1. The constructor chooses the static base URL from the singleton's
 * service type, just as the OTP request does.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

public class VegaIDUpdateNickname implements ConstantAPI {
    private NativeActivityBase mAct;
    private String mRequestTime, mNickname, mFlag;
    private AddRequestTag mTag;

    /**
     * In this variant the account JSON sits in data.data, and code and message are re-parsed from
     * the full response text.
     */
    private LoadObjectListenerV1 onListener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String msg) {
            // -404 marks a transport failure rather than a server error.
            mAct.showToastError(-404, msg);
            mAct.hideProgressDialog();
        }

        @Override
        public void onFinish(boolean success, VegaObject object, VegaJsonV1 data) {
            mAct.hideProgressDialog();
            if (success) {
                VegaIDAccountObject account = new Gson().fromJson(data.data,
                        VegaIDAccountObject.class);
                // Only the nickname is copied into the shared account; the id and name of the
                // returned object are used only for the analytics event.
                NativeVegaID.getInstance().mAccount.mNickName = account.mNickName;
                try {
                    // Logging has its own try, so an analytics failure does not block the listener
                    // notification or finish.
                    AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
                    Bundle bundle = new Bundle();
                    bundle.putString("User ID", account.mId);
                    bundle.putString("User Name", account.mName);
                    bundle.putString("date time", mRequestTime);
                    logger.logEvent("Login", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (NativeVegaID.getInstance().mLoginGameListener != null) {
                        // mLoginGameListener takes priority, and at most one listener is called.
                        // The stored login type indexes VegaIDLoginType.values(); an out-of-range
                        // value throws ArrayIndexOutOfBoundsException, which the JSONException
                        // catch does not handle.
                        NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(data.toString()).getInt("code"), new JSONObject(data.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)]);
                    } else if (NativeVegaID.getInstance().mLoginListener != null) {
                        NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(data.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // finish runs even when parsing code or message failed above, because that catch
                // only prints the error.
                mAct.finish();
            } else if (data.error == -102) {
                mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                mAct.isError = -102;
            } else if (data.error == -103) {
                // Session expired: refresh the token and retry the nickname update
                VegaIDRefreshToken refresh = new VegaIDRefreshToken(mAct);
                refresh.setNickname(mNickname);
                refresh.setFlag(mFlag);
                refresh.doRefreshToken();
            } else {
                try {
                    // Any other error code shows the server message; a parse failure leaves no
                    // toast.
                    mAct.showToastError(data.error, new JSONObject(data.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    public VegaIDUpdateNickname(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
    }

    public void setTime(String time) {
        this.mRequestTime = time;
    }

    public void setFlag(String flag) {
        this.mFlag = flag;
    }

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    /**
     * The form order is request_time, MerchanrId, data, sign, client_key, access_token. The token
     * is used as stored, with no empty-string fallback.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        // The sign is computed over the raw ciphertext, while data is sent URL-encoded.
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        return RequestUtil.buildPara(time,
                merch, data, sign, client_key, access_token);
    }

    public void doUpdate() {
        new SDKBaseRequest(mAct).setUrl("changenickname").setParams(getParams())
                .setJsonConverter(new JSONConverter())
                .setCallback(new OnResponseBaseRequestListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(int errCode, String message,
                                         String data) {
                        if (mAct == null) return;
                        mAct.hideProgressDialog();
                        // 0 is the success code on this path.
                        if (errCode == 0) {
                            VegaIDAccountObject account = new Gson().fromJson(data,
                                    VegaIDAccountObject.class);
                            NativeVegaID.getInstance().mAccount.mNickName = account.mNickName;
                            try {
                                AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
                                Bundle bundle = new Bundle();
                                bundle.putString("User ID", account.mId);
                                bundle.putString("User Name", account.mName);
                                bundle.putString("date time", mRequestTime);
                                logger.logEvent("Login", bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // With flag "changenickname" and an account listener registered,
                            // UPDATE_INFO is reported instead of a login. For example, flag
                            // "changenickname" with no mShowAccountListener falls through to the
                            // login listeners, game listener first.
                            if ("changenickname".equals(mFlag) && NativeVegaID.getInstance().mShowAccountListener != null) {
                                NativeVegaID.getInstance().mShowAccountListener.onChanged(message, NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.UPDATE_INFO);
                            } else if (NativeVegaID.getInstance().mLoginGameListener != null) {
                                NativeVegaID.getInstance().mLoginGameListener.onLogin(errCode, message, NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)]);
                            } else if (NativeVegaID.getInstance().mLoginListener != null) {
                                NativeVegaID.getInstance().mLoginListener.onLogin(message, NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDLoginType.values()[PreferenceUtil.getLoginType(mAct)]);
                            }
                            // Every success branch finishes the activity after notifying, even
                            // when no listener is registered.
                            mAct.finish();
                        } else if (errCode == -103) {
                            VegaIDRefreshToken refresh = new VegaIDRefreshToken(
                                    mAct);
                            refresh.setNickname(mNickname);
                            refresh.setFlag(mFlag);
                            refresh.doRefreshToken();
                        } else {
                            mAct.showToastError(errCode, message);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (mAct == null) return;
                        mAct.hideProgressDialog();
                        // A transport failure hides the dialog and shows the message under code
                        // -404.
                        mAct.showToastError(-404, message);
                    }

                }).doRequest();
    }

    /**
     * The plaintext is key|nickname|localIP|secret, triple-DES encrypted with the client secret.
     * isURLEncode returns either the form-ready value or the raw ciphertext used for signing.
     */
    private String EncriptData(boolean isURLEncode) {
        String textEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|" + mNickname + "|" + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isURLEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
                    textEncrypt));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET,
                    textEncrypt);
        }

    }

    /**
     * There is no type segment here. For data D the MD5 input is "<key>|D|<time>|<ip>|<secret>",
     * so mRequestTime must be set before getParams runs.
     */
    private String doSign(String data) {
        String textSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(textSign);
    }
}
