/*
 * Sends a Google Play in-app purchase to the billing server for confirmation and hands the raw
 * response to a caller-supplied callback. The caller creates an instance, sets the purchase data,
 * signature, order id, product id, salt and callback, then calls doConfirm. doConfirm first gets a
 * request time through SDKUtils.setOnTime and stores it. Only then does it build the parameters,
 * because both the request_time field and the MD5 sign read that value. getParams, EncriptData and
 * doSign all read the fields set earlier, so those setters must run before doConfirm.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.content.Context;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDConfirmRechargeGoogleBilling implements ConstantAPI {
    private AddRequestTag mTag;
    private Context mAct;
    private String mPurchaseData;
    private String mPurchaseSignature;
    private String mOrderId;
    private String mSalt;
    /**
     * Stays null until doConfirm's time callback fills it; request_time and the sign are both
     * built from it.
     */
    private String mRequestTime;
    private String mProductId;

    /**
     * Rewrites the process-wide ApplicationBase.baseUrl, so requests built after this go to the
     * ZenID billing URL when the service type is ZENID and to the default billing URL otherwise.
     */
    public VegaIDConfirmRechargeGoogleBilling(Context mAct) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        this.mAct = mAct;
    }

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    public void setPurchaseData(String purchaseData) {
        this.mPurchaseData = purchaseData;
    }

    public void setPurchaseSignature(String purchaseSignature) {
        this.mPurchaseSignature = purchaseSignature;
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    /**
     * The salt is only mixed into the MD5 sign and is never sent as a field.
     */
    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }

    private OnResponseBaseRequestListener callbackNew;

    public void setCallbackNew(OnResponseBaseRequestListener callback) {
        this.callbackNew = callback;
    }

    /**
     * EncriptData runs twice here. The URL-encoded ciphertext goes into data, and the raw
     * ciphertext is passed to doSign.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem google_play_purchase_data = ParaItem.buildItem("inapp_purchase_data", mPurchaseData);
        ParaItem google_play_data_signature = ParaItem.buildItem("inapp_data_signature", mPurchaseSignature);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        // The sign is computed over the unencoded 3DES output, not over the URL-encoded form
        // placed in data.
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem PartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        return RequestUtil.buildPara(google_play_purchase_data, google_play_data_signature, ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId),
                ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame),
                request_time,
                data,
                sign,
                client_key, mode,
                access_token, PartnerId);
    }

    public void doConfirm() {
        // Stores VGSDK_EXP_VXU_COIN in the singleton's typeRefreshToken before the request is
        // sent, so code reading that field sees this operation type.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String requesttime) {
                // Must be assigned before getParams runs, because getParams and doSign read
                // mRequestTime.
                mRequestTime = requesttime;
                // Posts to the rechargegoogleplayconfirm endpoint. All response handling is left
                // to callbackNew, so nothing here reacts to success or failure.
                new SDKBaseRequest(mAct).setUrl("rechargegoogleplayconfirm").setParams(getParams()).setJsonConverter(new JSONConverter()).setCallback(callbackNew).doRequest();
            }
        });
    }

    /**
     * Joins client key, order id, product id, local IP and client secret with '|', then
     * 3DES-encrypts the result with the client secret as key. For example, order A1 and product p
     * give KEY|A1|p|IP|SECRET before encryption. A null id becomes the text null through string
     * concatenation. When isEncode is true, the ciphertext is URL-encoded for the form.
     */
    private String EncriptData(boolean isEncode) {
        String dataEnc = NativeVegaID.getInstance().CLIENT_KEY + "|" + mOrderId + "|" + mProductId + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataEnc));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataEnc);
        }
    }

    /**
     * Returns the MD5 of key|ciphertext|salt|IP|requestTime|secret. If this runs before
     * doConfirm's callback, mRequestTime is still null and the hashed text contains null.
     */
    private String doSign(String dataEnc) {
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEnc + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
