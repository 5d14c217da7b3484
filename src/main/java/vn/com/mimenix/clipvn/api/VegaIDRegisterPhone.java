/*
 * Sends the first step of quick registration: a signed POST to "registerphone" with the email or
 * phone number encrypted in the data field, after which the server sends a one-time code. The
 * caller sets the contact, a salt and a request time, can mark the call as a resend, and then
 * calls doRegisterPhone. The result is shown on the given activity: its progress dialog is hidden
 * and a toast reports the outcome, using the server's own message except for a successful resend.
 * The constructor sets the shared ApplicationBase.baseUrl according to the service type.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Dang ky nhanh buoc 1: gui email/so dien thoai, may chu gui ma OTP ve.
 */
public class VegaIDRegisterPhone implements ConstantAPI {

    private NativeActivityBase mAct;
    private String mMailPhone, mSalt, mRequestTime;
    private boolean isResend;

    /**
     * Both callbacks return at once if the activity is null, so nothing is shown.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            // Transport errors carry no server code, so -404 is passed to showToastError.
            if (mAct == null) return;
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject objResponse, VegaJsonV1 jsonData) {
            if (mAct == null) return;
            // The progress dialog is hidden before the outcome is checked, so it disappears on
            // both success and failure.
            mAct.hideProgressDialog();
            try {
                if (isSuccess) {
                    SDKUtils.hideSoftKeyboard(mAct);
                    // isResend only chooses the success text: a fixed resource string for a
                    // resend, otherwise the server's message.
                    if (isResend) {
                        mAct.showToast(mAct.getString(R.string.resend_phone_success));
                    } else {
                        // The message is read by parsing jsonData.toString() again as a JSON
                        // object; if that fails or has no "message" key, the JSONException is
                        // printed and no toast appears.
                        mAct.showToast(new JSONObject(jsonData.toString()).getString("message"));
                    }
                } else {
                    // On failure, the server's error code and message go to showToastError.
                    mAct.showToastError(jsonData.error, new JSONObject(jsonData.toString()).getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public VegaIDRegisterPhone(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
    }

    public void setMailPhone(String mailPhone) {
        this.mMailPhone = mailPhone;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    public void setTime(String time) {
        this.mRequestTime = time;
    }

    /**
     * Set this to true before sending again, so the success toast says the code was resent instead
     * of repeating the server's message.
     */
    public void setResendStatus(boolean resend) {
        this.isResend = resend;
    }

    /**
     * data and sign read mMailPhone, mSalt and mRequestTime when the parameters are built, so all
     * three setters must run first.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        return RequestUtil.buildPara(client_key, merch, mode, time, data, sign);
    }

    public void doRegisterPhone() {
        NewApiBaseV1 api = new NewApiBaseV1("registerphone", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                return String.class;
            }
        }, mAct, null);
        api.setPara(getParams()).setRequestMethod(Request.Method.POST).setNeedCache(false);
        api.loadObject(listener);
    }

    // clientkey|mailOrPhone|ip|secret
    private String EncriptData(boolean isEncode) {
        // With isEncode true this returns the percent-encoded ciphertext for the form; with false
        // it returns the raw ciphertext that doSign hashes.
        String textEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|" + mMailPhone + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt);
    }

    // clientkey|data|salt|ip|time|secret
    private String doSign(String data) {
        String textSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(textSign);
    }
}
