/*
 * Asks the "authorize/sendotp" endpoint to send a one-time password to a phone number or email,
 * and reports the result on the hosting NativeActivityBase. The constructor points the static
 * ApplicationBase.baseUrl at the ZenID or default server, depending on the singleton's service
 * type. The setters supply the time, target, type, flag and tag; sendOTP then builds the signed
 * form and posts it. The listener hides the progress dialog and chooses a toast from the success
 * flag, the error code and mFlag. setTime and setFlag must be called first, because the time feeds
 * both request_time and the sign, and the flag is read unconditionally on success.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;

import com.android.volley.Request;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDSendOTP implements ConstantAPI {
    /**
     * Nothing here generates mRequestTime; if setTime is skipped, string concatenation puts the
     * word "null" into the sign text.
     */
    private String mRequestTime, mMobileOrMail;
    private NativeActivityBase mAct;
    /**
     * This is rebuilt on every sendOTP call from the currently remembered token.
     */
    private ParaItem access_token;
    private String mType, mFlag;
    private boolean mIsShowAddCard;
    private Bundle mBundle;
    private AddRequestTag mTag;
    private String mIsRemove;

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String msg) {
            if (mAct == null) return;

            mAct.hideProgressDialog();
            // -404 is the code used here for a transport-level failure, as distinct from a server
            // error code.
            mAct.showToastError(-404, msg);
        }

        @Override
        public void onFinish(boolean success, VegaObject object,
                             VegaJsonV1 vegaRsponse) {
            if (mAct == null) return;
            mAct.hideProgressDialog();
            try {
                if (success) {
                    SDKUtils.hideSoftKeyboard(mAct);
                    // A null mFlag throws NullPointerException here on success. Only these two
                    // flag values show a success toast; any other value just hides the keyboard.
                    if (mFlag.equals("resend otp email")) {
                        mAct.showToast("Mã OTP đã được gửi lại về email của bạn.");
                    } else if (mFlag.equals("update mail or phone")) {
                        // The message is read by re-parsing the whole response text as JSON; a
                        // parse failure is caught by the outer catch and no toast appears.
                        mAct.showToast(new JSONObject(vegaRsponse.toString())
                                .getString("message"));
                    }

                } else if (vegaRsponse.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (vegaRsponse.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    // This has its own try, so an unparsable message only skips this toast and the
                    // flag check below still runs.
                    try {
                        mAct.showToastError(vegaRsponse.error, new JSONObject(vegaRsponse.toString())
                                .getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mFlag.equals("confirm register phone")) {

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    public VegaIDSendOTP(NativeActivityBase act) {
        // baseUrl is static, so this choice outlives this object and applies to whatever reads it
        // next.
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

    public void setMailPhone(String mail) {
        this.mMobileOrMail = mail;
    }

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    public void setFlag(String flag) {
        this.mFlag = flag;
    }

    public void isShowCard(boolean isShow) {
        this.mIsShowAddCard = isShow;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setRemove(String remove) {
        this.mIsRemove = remove;
    }


    public void sendOTP() {
        NewApiBaseV1 api = new NewApiBaseV1("authorize/sendotp", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jo) {
                return String.class;
            }

        }, mAct, mTag);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        // data goes out URL-encoded, while the sign covers the raw ciphertext; the two EncripData
        // calls differ only in that encoding step.
        ParaItem data = ParaItem.buildItem("data", EncripData(mMobileOrMail, true));
        ParaItem type = ParaItem.buildItem("type", mType);
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem time = ParaItem.buildItem("request_time",
                mRequestTime);
        ParaItem sign = ParaItem.buildItem("sign",
                getSign(EncripData(mMobileOrMail, false), mType));
        ParaItem mode = ParaItem.buildItem("mode", "client");
        // The stored token is sent when present; otherwise the access_token key is still sent,
        // with an empty value.
        if (PreferenceUtil.getRememberAccessToken(mAct) != null) {
            access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        } else {
            access_token = ParaItem.buildItem("access_token", "");
        }

        LinkedHashMap<String, String> params = RequestUtil.buildPara(
                client_key, merch, data, mode, type,
                time, sign, access_token);

        api.setPara(params).setRequestMethod(Request.Method.POST)
                .setNeedCache(false);
        api.loadObject(listener);
    }

    /**
     * The plaintext is key|mailphone|localIP|secret, triple-DES encrypted with the client secret.
     * isURLEncode chooses between the form-ready value and the raw ciphertext that is signed.
     */
    private String EncripData(String mailphone, boolean isURLEncode) {
        String textEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|" + mailphone + "|" + VegaUtil.getLocalIpAddress() + "|"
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
     * Unlike the salt request's sign, this one includes the OTP type. For data D and type T the
     * MD5 input is "<key>|D|<time>|T|<ip>|<secret>".
     */
    private String getSign(String data, String type) {
        String textSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + type + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(textSign);
    }
}
