/*
 * Creates a MoMo package order on the billing endpoint "momo_addpackage". The constructor copies
 * product id, type, name and amount from the NativeVegaID singleton and fixes mRequestTime from
 * the local clock. getUrl first fetches a salt for the logged-in account name. On success it sets
 * the billing base URL, then asks SDKUtils.getDurationProduct for an expiry value. Only after that
 * does it send the request with the salt in the sign and the expiry as product_expired. A salt
 * failure is reported to the listener through onError.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.content.Context;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.SDKSaltAPI;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnSaltListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * === Momo ===
 * Lay random code -> billingapi
 */
public class VegaIDMomoAddPackage implements ConstantAPI {
    private Context mCtx;
    private String mProductID;
    private String mProductType;
    private String mProductName;
    private String mProductPrice;
    /**
     * Taken once from VegaUtil.getCurrentTime in the constructor and never refreshed. Reusing an
     * instance later therefore signs with the original time.
     */
    private String mRequestTime;

    public VegaIDMomoAddPackage(Context ctx) {
        mCtx = ctx;
        // This call uses the local current time rather than SDKUtils.setOnTime, which the other
        // billing calls use.
        mRequestTime = VegaUtil.getCurrentTime();
        mProductID = NativeVegaID.getInstance().mProductId;
        mProductType = NativeVegaID.getInstance().mProductType;
        mProductName = NativeVegaID.getInstance().mProductName;
        // The amount is turned into a string by concatenation, for example 50000 becomes "50000".
        // The same text is used twice in the encrypted data.
        mProductPrice = NativeVegaID.getInstance().mAmount + "";
    }


    /**
     * Both arguments come from the callback chain in getUrl: salt only affects the sign, and
     * durationProduct goes into product_expired. The map keeps the order given to buildPara.
     */
    private LinkedHashMap<String, String> getParams(String salt, String durationProduct) {
        ParaItem paraItem1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem paraItem2 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mCtx));
        ParaItem paraItem3 = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem paraItem4 = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem paraItem5 = ParaItem.buildItem("DeviceId", SDKUtils.getDeviceId(mCtx));
        ParaItem paraItem6 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem paraItem7 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem paraItem8 = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem paraItem9 = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem paraItem10 = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem paraItem11 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem paraItem12 = ParaItem.buildItem("sign", doSign(EncriptData(false), salt));
        ParaItem paraItem13 = ParaItem.buildItem("request_time", mRequestTime);
        // client_type and mode are fixed literals, sent on every call.
        ParaItem paraItem14 = ParaItem.buildItem("client_type", "G");
        ParaItem paraItem15 = ParaItem.buildItem("player", NativeVegaID.getInstance().mPlayer);
        ParaItem paraItem16 = ParaItem.buildItem("mode", "client");
        ParaItem paraItem17 = ParaItem.buildItem("product_expired", durationProduct);
        return RequestUtil.buildPara(paraItem1, paraItem2, paraItem3, paraItem4, paraItem5, paraItem6,
                paraItem7, paraItem8, paraItem9, paraItem10, paraItem11, paraItem12, paraItem13,
                paraItem14, paraItem15, paraItem16, paraItem17);
    }

    /**
     * Asynchronous chain of three steps: salt, then duration, then request. It returns this at
     * once, before any network result.
     */
    public VegaIDMomoAddPackage getUrl(final OnResponseBaseRequestListener listener) {

        // With no logged-in account, it returns without calling the listener at all, so the caller
        // gets no success or error callback.
        if (NativeVegaID.getInstance().mAccount == null)
            return this;


        // The salt is requested for the account name; it must arrive before signing because doSign
        // includes it.
        new SDKSaltAPI(mCtx).setAccountName(NativeVegaID.getInstance().mAccount.mName).getSalt(new OnSaltListener() {
            @Override
            public void onSuccess(final String salt) {
                // call request -> listener
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                    // The base URL is chosen at this point, just before the request is built, so
                    // any other request constructed earlier cannot leave a stale host for this
                    // call.
                    ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
                } else {
                    ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
                }
                SDKUtils.getDurationProduct(mCtx, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        // The value named time here is the product duration and becomes
                        // product_expired, not request_time.
                        new SDKBaseRequest(mCtx).setUrl("momo_addpackage").setParams(VegaIDMomoAddPackage.this.getParams(salt, time)).
                                setJsonConverter(new JSONConverter()).setCallback(listener).doRequest();
                    }
                });
            }

            @Override
            public void onFail(int err_code, String err_msg) {
                // Only the message is forwarded; err_code does not reach the listener.
                listener.onError(err_msg);
            }
        });
        return this;
    }

    /**
     * The plaintext is key|id|type|name|price|wallet|price|ip|secret. For example, with price
     * 50000 it contains "|50000|wallet|50000|". It is triple-DES encrypted with the client secret,
     * and URL-encoded only for the data parameter.
     */
    private String EncriptData(boolean urlEncrypt) {
        String dataRequest = NativeVegaID.getInstance().CLIENT_KEY + "|" + mProductID + "|"
                + mProductType + "|" + mProductName + "|" + mProductPrice + "|wallet"
                + "|" + mProductPrice + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (urlEncrypt)
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataRequest));
        else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataRequest);
    }

    /**
     * Unlike the other billing calls, the salt sits between the ciphertext and the IP:
     * key|ciphertext|salt|ip|time|secret, hashed with MD5.
     */
    private String doSign(String dataEncrypt, String salt) {
        String signPhase = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEncrypt + "|" + salt + "|"
                + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(signPhase);
    }
}
