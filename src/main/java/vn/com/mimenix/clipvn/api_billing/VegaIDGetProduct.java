/*
 * Requests the list of in-app products from ListInAppProducts and passes the response unchanged to
 * the listener set through setCallbackNew. doGetProduct first gets a request time from
 * SDKUtils.setOnTime and stores it before building parameters, because request_time and the sign
 * both depend on it. Construction stores the ZenID or the regular billing host in the shared
 * ApplicationBase.baseUrl, according to the singleton's service type.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDGetProduct implements ConstantAPI {
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mRequestTime;
    /**
     * Read only when the time callback builds the request, so it must be set before that callback
     * fires; setting it before doGetProduct ensures this.
     */
    private OnResponseBaseRequestListener callbackNew;

    public VegaIDGetProduct(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    /**
     * Adds AppId and a fixed client_type "G" to the common fields; neither is part of the
     * encrypted data or the sign.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem p1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem p8 = ParaItem.buildItem("client_type", "G");
        ParaItem p2 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem p3 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem p4 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem p5 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem p6 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem p7 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem p9 = ParaItem.buildItem("mode", "client");
        return RequestUtil.buildPara(p1, p2, p3, p4, p5, p9, p6, p7, p8);
    }

    public void doGetProduct() {
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // Stored before getParams so that doSign and request_time see this time.
                mRequestTime = time;
                new SDKBaseRequest(mAct).setUrl("ListInAppProducts")
                        .setParams(getParams())
                        .setJsonConverter(new JSONConverter())
                        .setCallback(callbackNew)
                        .doRequest();
            }
        });

    }

    /**
     * Same plaintext as the balance request, client_key|localIP|client_secret, encrypted with the
     * client secret; true selects the URL-encoded form.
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
     * MD5 over client_key|cipher|localIP|requestTime|client_secret, taking the unencoded cipher
     * text.
     */
    private String doSign(String params) {
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + params + "|" + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }

}
