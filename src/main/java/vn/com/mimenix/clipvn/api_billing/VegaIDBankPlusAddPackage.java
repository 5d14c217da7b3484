/*
 * Requests a package purchase from the billing server's "bankplus_addpackage" endpoint and hands
 * the raw reply to a caller-supplied callback. The constructor takes a snapshot of the request
 * time and the product fields from the NativeVegaID singleton. getUrl then runs three asynchronous
 * steps in a chain. It fetches a salt for the current account, switches the shared base URL to the
 * billing host, and looks up the product duration. It then builds the encrypted and signed
 * parameters and sends the request. A missing account stops the chain before any call, and a salt
 * failure is reported through the callback's onError.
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

public class VegaIDBankPlusAddPackage implements ConstantAPI {
    private Context mCtx;
    private String mRequestTime;
    private String mProductID;
    private String mProductType;
    private String mProductName;
    private String mProductPrice;

    public VegaIDBankPlusAddPackage(Context ctx) {
        mCtx = ctx;
        // Taken once from the local clock at construction; the same value is sent as request_time
        // and signed, so one instance stands for one request time.
        mRequestTime = VegaUtil.getCurrentTime();
        mProductID = NativeVegaID.getInstance().mProductId;
        mProductType = NativeVegaID.getInstance().mProductType;
        mProductName = NativeVegaID.getInstance().mProductName;
        // The amount is turned into a string once here and reused twice in the encrypted payload.
        mProductPrice = NativeVegaID.getInstance().mAmount + "";
    }

    public VegaIDBankPlusAddPackage getUrl(final OnResponseBaseRequestListener callback) {
        // With no logged-in account nothing is requested and the callback is never invoked, so the
        // caller gets no result at all.
        if (NativeVegaID.getInstance().mAccount == null) {
            return this;
        }
        new SDKSaltAPI(mCtx).setAccountName(NativeVegaID.getInstance().mAccount.mName)
                .getSalt(new OnSaltListener() {
                    @Override
                    public void onSuccess(final String salt) {
                        // The base URL is switched only after the salt call succeeds, so the salt
                        // request itself goes to whatever URL was set before.
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
                        } else {
                            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
                        }
                        // The duration string from this lookup becomes the product_expired
                        // parameter; the request is sent only inside this callback.
                        SDKUtils.getDurationProduct(mCtx, new OnTimeListener() {
                            @Override
                            public void onResult(String result) {
                                new SDKBaseRequest(mCtx).setUrl("bankplus_addpackage")
                                        .setParams(getParams(salt, result))
                                        .setJsonConverter(new JSONConverter())
                                        .setCallback(callback)
                                        .doRequest();
                            }
                        });
                    }

                    @Override
                    public void onFail(int error, String message) {
                        // Only the message is forwarded; the salt error code is dropped, so the
                        // caller cannot tell this failure apart from a transport error.
                        callback.onError(message);
                    }
                });
        // The request runs asynchronously, so this returns at once and results arrive only through
        // the callback.
        return this;
    }

    /**
     * The salt and duration come in as arguments because they exist only inside getUrl's
     * callbacks. client_type is fixed to "G" and mode to "client".
     */
    private LinkedHashMap<String, String> getParams(String salt, String duration) {
        ParaItem mClientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem mAccessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mCtx));
        ParaItem mPartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem mRefcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem mDeviceId = ParaItem.buildItem("DeviceId", SDKUtils.getDeviceId(mCtx));
        ParaItem mAppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem mMerchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem mServerId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem mRoleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem mRoleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem mData = ParaItem.buildItem("data", EncriptData(true));
        ParaItem mSign = ParaItem.buildItem("sign", doSign(EncriptData(false), salt));
        ParaItem mRequestTime = ParaItem.buildItem("request_time", this.mRequestTime);
        ParaItem mClientType = ParaItem.buildItem("client_type", "G");
        ParaItem mPlayer = ParaItem.buildItem("player", NativeVegaID.getInstance().mPlayer);
        ParaItem mMode = ParaItem.buildItem("mode", "client");
        ParaItem mDuration = ParaItem.buildItem("product_expired", duration);

        return RequestUtil.buildPara(mClientKey,
                mAccessToken,
                mPartnerId,
                mRefcode,
                mDeviceId,
                mAppId,
                mMerchantId,
                mServerId,
                mRoleId,
                mRoleName,
                mData,
                mSign,
                mRequestTime,
                mClientType,
                mPlayer,
                mMode,
                mDuration);
    }

    /**
     * Same layout as the card payment, but the literal "wallet" stands where the card fields go.
     * For example: key|id|type|name|price|wallet|price|IP|secret, triple-DES encrypted with the
     * client secret and URL-encoded when isUrl is true.
     */
    private String EncriptData(boolean isUrl) {
        String params = NativeVegaID.getInstance().CLIENT_KEY + "|" + mProductID + "|" +
                mProductType + "|" + mProductName + "|" + mProductPrice + "|" +
                "wallet" + "|" + mProductPrice + "|" +
                VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isUrl) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, params));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, params);
        }
    }

    /**
     * The signature is the MD5 of key|raw ciphertext|salt|IP|request time|secret; the caller must
     * pass the unencoded ciphertext so it matches what the server decrypts.
     */
    private String doSign(String mEncriptData, String salt) {
        String params = NativeVegaID.getInstance().CLIENT_KEY + "|" + mEncriptData + "|" + salt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(params);
    }
}
