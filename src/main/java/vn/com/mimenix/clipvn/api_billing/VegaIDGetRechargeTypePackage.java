/*
 * Requests the list of recharge type packages from the billing endpoint "listrechargetypepackage".
 * The constructor points the shared static ApplicationBase.baseUrl at the ZenID or the standard
 * billing URL, depending on the service type. doGetRechargeType first asks SDKUtils.setOnTime for
 * a request time and stores it in mRequestTime. Only then does it build the parameters and send
 * the request, with the result going to callbackNew. getParams and doSign both read mRequestTime,
 * so they must run inside that time callback and not before it.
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

/**
 *  API lay danh sach goi recharge
 */
public class VegaIDGetRechargeTypePackage implements ConstantAPI {

    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    /**
     * Null until the time callback in doGetRechargeType fills it; it is sent as request_time and
     * is also part of the signed string.
     */
    private String mRequestTime;


    /**
     * Read when the time arrives, not when doGetRechargeType is called, so it can be set any time
     * before the request is built.
     */
    private OnResponseBaseRequestListener callbackNew;


    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    /**
     * Assigning the static baseUrl changes the base for every later request that reads it, so the
     * last constructed request object decides which billing host is used.
     */
    public VegaIDGetRechargeTypePackage(NativeActivityBase mAct, AddRequestTag mTag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        this.mAct = mAct;
        this.mTag = mTag;
    }

    /**
     * RequestUtil.buildPara returns a LinkedHashMap, so parameters keep the order listed in the
     * return statement, not the order they are built in. EncriptData runs twice: the URL-encoded
     * ciphertext goes into data, and the raw one is signed.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem item = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem item1 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem item2 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem item3 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        // The sign is computed over the raw ciphertext, not the URL-encoded value sent in data; a
        // server checking it must decode data first.
        ParaItem item4 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem item5 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem item6 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem item7 = ParaItem.buildItem("Build_Number", NativeVegaID.getInstance().build_number);
        ParaItem item8 = ParaItem.buildItem("Build_Version", NativeVegaID.getInstance().build_version);
        return RequestUtil.buildPara(item, item3, item6, ParaItem.buildItem("mode", "client")
                , item1, item2, item4, item5, item7, item8);
    }

    public void doGetRechargeType() {
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // Must be stored before getParams runs, because both request_time and the sign
                // read this field.
                mRequestTime = time;
                new SDKBaseRequest(mAct).setUrl("listrechargetypepackage").setParams(getParams())
                        .setJsonConverter(new JSONConverter()).setCallback(callbackNew).doRequest();
            }
        });
    }

    /**
     * Joins client key, local IP and client secret with "|", then triple-DES encrypts the result
     * using the client secret as the key. The urlEncrypt flag only chooses whether the ciphertext
     * is URL-encoded.
     */
    private String EncriptData(boolean urlEncrypt) {
        String dataRequest = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (urlEncrypt)
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataRequest));
        else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataRequest);
    }

    private String doSign(String dataEncrypt) {
        String signPhase = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEncrypt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(signPhase);
    }
}
