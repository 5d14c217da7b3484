/*
 * Asks the server to verify a one-time code for a phone number or mail address by POSTing to
 * "authorize/verifyotp". Callers set the fields and the callback through the setters, then call
 * ConfirmOTP, which builds the parameters and sends the request. ConfirmOTP does nothing with the
 * response itself; callbackNew receives it unchanged. The address and code travel only inside a
 * triple-DES "data" field. The MD5 signature covers that ciphertext together with request time,
 * verify type, type and isRemove, so those values are sent both in plain form and inside the
 * signature.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;

import com.android.volley.Request;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDConfirmOTP implements ConstantAPI {
    private NativeActivityBase mAct;
    private String mRequestTime;
    private boolean mIsShowAddCard;
    private String mFlag;
    private String mVerifyType;
    private AddRequestTag mTag;
    private String mMobileOrMail;
    private Bundle mBundle;
    private String mType;
    private String mCode;
    private String mIsRemove;
    private OnResponseBaseRequestListener callbackNew;
    /**
     * Rebuilt on every getParams call from the stored token.
     */
    private ParaItem access_token;

    public VegaIDConfirmOTP(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
    }

    public void setTime(String time) {
        mRequestTime = time;
    }

    public void setShowCard(boolean showCard) {
        mIsShowAddCard = showCard;

    }

    public void setFlag(String flag) {
        mFlag = flag;
    }

    public void setVerifyType(String verifyType) {
        mVerifyType = verifyType;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setMailPhone(String mailPhone) {
        mMobileOrMail = mailPhone;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setRemove(String isRemove) {
        mIsRemove = isRemove;
    }

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    private LinkedHashMap<String, String> getParams() {
        ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem verifyType = ParaItem.buildItem("verify_type", mVerifyType);
        ParaItem isRemove = ParaItem.buildItem("isRemove", mIsRemove);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem type = ParaItem.buildItem("type", mType);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem merchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        // When no token is stored, an empty access_token is sent instead of null, so the parameter
        // is always present.
        if (PreferenceUtil.getRememberAccessToken(mAct) != null) {
            access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        } else {
            access_token = ParaItem.buildItem("access_token", "");
        }

        return RequestUtil.buildPara(requestTime, merchantId, mode, verifyType, isRemove, data, sign, clientKey, type, access_token);
    }

    public void ConfirmOTP() {
        SDKBaseRequest request = new SDKBaseRequest(mAct);
        request.setUrl("authorize/verifyotp").setParams(getParams());
        // All response handling lives in callbackNew, so setCallbackNew must be called before
        // this.
        request.setRequestMethod(Request.Method.POST).setJsonConverter(new JSONConverter()).setCallback(callbackNew).doRequest();
    }

    private String EncriptData(boolean isEncoded) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + mMobileOrMail + "|" + mCode + "|" + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return isEncoded ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data)) : VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    /**
     * Signs the raw ciphertext plus request time, verify type, type and isRemove in that order;
     * unset fields enter the text as "null".
     */
    private String doSign(String data) {
        String plainformat = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + mVerifyType + "|" + mType + "|" + mIsRemove + "|" + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(plainformat);
    }
}
