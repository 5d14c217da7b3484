/*
 * Requests the current balance from billing/getbalance and passes the response unchanged to the
 * listener given through setCallbackNew. Construction picks the ZenID or the regular billing host
 * from the singleton's service type and stores it in the shared ApplicationBase.baseUrl.
 * doGetBalance does not fetch a request time itself, so callers must call setTime first; that time
 * feeds both request_time and the sign.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.content.Context;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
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

public class VegaIDGetBalance implements ConstantAPI {
    private Context mAct;
    private AddRequestTag mTag;

    private String mRequestTime;
    private OnResponseBaseRequestListener callbackNew;

    public VegaIDGetBalance(NativeActivityBase act, AddRequestTag tag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
        mTag = tag;

    }

    /**
     * For callers without an activity: uses the context held by the NativeVegaID singleton.
     */
    public VegaIDGetBalance() {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = NativeVegaID.getInstance().mCtx;

    }

    /**
     * Call before doGetBalance; otherwise mRequestTime is null and string concatenation puts
     * "null" into the sign.
     */
    public void setTime(String time) {
        mRequestTime = time;
    }

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    /**
     * Unlike the deduct request there is no description field, and the encrypted data holds no
     * amount or reference.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem p1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem p2 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem p3 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem p4 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem p5 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem p6 = ParaItem.buildItem("mode", "client");
        ParaItem p7 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        return RequestUtil.buildPara(p1, p6, p7, p2, p3, p4, p5);
    }

    public void doGetBalance() {
        new SDKBaseRequest(mAct).setUrl("billing/getbalance")
                .setParams(getParams())
                .setJsonConverter(new JSONConverter())
                .setCallback(callbackNew)
                .doRequest();
    }

    /**
     * Plaintext is client_key|localIP|client_secret, so it changes only with the local IP address.
     * isEndcode true selects the URL-encoded form for the data field.
     */
    private String EncriptData(boolean isEndcode) {
        String data;
        data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEndcode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
    }

    /**
     * MD5 over client_key|cipher|localIP|requestTime|client_secret, with no salt in this request,
     * taking the unencoded cipher text.
     */
    private String doSign(String params) {
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + params + "|" + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
