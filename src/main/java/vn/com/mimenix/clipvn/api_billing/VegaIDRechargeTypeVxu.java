/*
 * Fetches the recharge types for the vxu flow from the listrechargetypevxu endpoint. Building the
 * object points the static ApplicationBase.baseUrl at the billing host that matches the current
 * service type. doGetRechargeType obtains a request time through SDKUtils.setOnTime, keeps it in
 * mRequestTime, and only then builds parameters via getParams, EncriptData and doSign. The request
 * is sent with the listener given to setCallbackNew. That setter must be called before
 * doGetRechargeType, or a null callback is passed along.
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

public class VegaIDRechargeTypeVxu implements ConstantAPI {
    /**
     * Null until the setOnTime callback fires. It is read by both getParams and doSign.
     */
    private String             mRequestTime;
    private NativeActivityBase mAct;
    private AddRequestTag      mTag;
    private OnResponseBaseRequestListener callbackNew;

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    public VegaIDRechargeTypeVxu(NativeActivityBase act) {
        // Because baseUrl is a shared static field, the most recent constructor call decides its
        // value. The ZENID service type picks the ZenID billing host; every other type picks the
        // default host.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
    }

    /**
     * The data field carries the URL-encoded ciphertext, while sign is computed from the raw
     * ciphertext. That is why EncriptData is called twice, with true and then false.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem MerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem AppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem Build_Number = ParaItem.buildItem("Build_Number", NativeVegaID.getInstance().build_number);
        ParaItem Build_Version = ParaItem.buildItem("Build_Version", NativeVegaID.getInstance().build_version);
        // The mode value is fixed to "client", and the build number and version from NativeVegaID
        // are sent alongside AppId.
        return RequestUtil.buildPara(client_key,
                ParaItem.buildItem("mode", "client"),MerchanrId, AppId, request_time, data, sign, access_token, Build_Number, Build_Version);
    }

    public void doGetRechargeType() {
        // The whole request lives inside onResult, so the signature uses exactly the request time
        // that the callback supplies.
        SDKUtils.setOnTime(mAct,
                new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        // Set first, because getParams reads it for request_time and, through
                        // doSign, for the signature.
                        mRequestTime = requestTime;
                        new SDKBaseRequest(mAct)
                                .setUrl("listrechargetypevxu").setParams(getParams())
                                .setJsonConverter(new JSONConverter())
                                .setCallback(callbackNew).doRequest();
                    }
                });
    }

    /*
   * Encrypts the request data with Triple DES using the client secret, URL-encoded when requested.
   * data format ="ClientKey|IPPayer|CLIENTSEC"
  */
    private String EncriptData(boolean isEncode)
    {
        String requestString = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + VegaUtil.getLocalIpAddress() + "|" +  NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            // Encoded with the one-argument URLEncoder.encode, which applies the platform default
            // charset.
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, requestString));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, requestString) ;
    }

    /**
     * Signature: MD5 of (ClientKey | encrypted data | IPPayer | request time | client secret)
     */
    private String doSign(String parameters) {
        // The message joins client key, raw ciphertext, local IP, mRequestTime and secret with '|'
        // before hashing, so a different request time changes the signature even for identical
        // data.
        String message = NativeVegaID.getInstance().CLIENT_KEY + "|" + parameters + "|" + VegaUtil.getLocalIpAddress()
                + "|" + mRequestTime + "|" +  NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(message);
    }
}
