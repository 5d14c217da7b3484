/*
 * Requests an ATM bank purchase of a product package and opens the payment webview with the
 * returned URL. Product fields and the salt come in through the constructor. doATMAddPackage
 * fetches a time value and stores it as the request time before building the parameters, because
 * doSign includes that time. A -103 result hands the same product fields to VegaIDRefreshToken;
 * other results go to analytics events, the webview or an error toast.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.analytic.FirebaseAnalyticsLogEvent;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentPaymentWebview;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDATMAddPackage implements ConstantAPI {

    private NativeActivityBase mAct;
    private AddRequestTag mTag;

    private String mRequestTime;
    private String mProductID;
    private String mProductType;
    private String mProductName;
    private String mAmount;
    private String mVisa;
    private String mGName;
    private String mSalt;

    /**
     * Sets the static ApplicationBase.baseUrl by service type and stores every argument. The
     * product fields feed EncriptData, the salt feeds doSign, and all of them are passed to
     * VegaIDRefreshToken on -103.
     */
    public VegaIDATMAddPackage(NativeActivityBase act, AddRequestTag t, String productID, String productType, String productName, String amount, String visa, String gName, String salt) {
        mAct = act;
        mTag = t;
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        this.mProductID = productID;
        this.mProductType = productType;
        this.mAmount = amount;
        this.mProductName = productName;
        this.mVisa = visa;
        this.mGName = gName;
        this.mSalt = salt;
    }

    /**
     * Builds the form from the singleton, preferences and device id, plus the encrypted data and
     * its signature. EncriptData is called twice so the signature covers the ciphertext before URL
     * encoding.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem para0 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem para1 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem para2 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem para3 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem para4 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem para5 = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem para6 = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem para7 = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem para8 = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem para9 = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem para11 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem para12 = ParaItem.buildItem("mode", "client");
        ParaItem para13 = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);

        // ServerId and AppId are sent only for non-VegaID services
        if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID) {
            ParaItem para14 = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
            ParaItem para15 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
            // In this branch buildPara gets ServerId between mode and roleId, and AppId last. The
            // other branch leaves out both and keeps the remaining order.
            return RequestUtil.buildPara(para0, para1, para2, para3, para4, para13, para7, para8, para9, para11, para12, para14, para5, para6, para15);
        } else {
            return RequestUtil.buildPara(para0, para1, para2, para3, para4, para13, para7, para8, para9, para11, para12, para5, para6);
        }

    }

    public void doATMAddPackage() {
        // Set on the shared singleton before the time lookup and the request, as in the coin flow.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        // Parameters are built only after the time arrives, because doSign needs mRequestTime; an
        // earlier build would sign a null time.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                mRequestTime = time;
                new SDKBaseRequest(mAct)
                        .setUrl("atm_addpackage")
                        .setParams(getParams())
                        .setJsonConverter(new JSONConverter())
                        .setCallback(new OnResponseBaseRequestListener() {
                            @Override
                            public void onStart() {
                                String acc = NativeVegaID.getInstance().mAccount.mMobile != null && !NativeVegaID.getInstance().mAccount.mMobile.isEmpty() ? NativeVegaID.getInstance().mAccount.mMobile : NativeVegaID.getInstance().mAccount.mId;
                                Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - TRƯỚC KHI GỌI API", acc);
                                // The Firebase event uses only the account id, while the analytics
                                // event above uses the mobile number or the id.
                                String sid = NativeVegaID.getInstance().mAccount.mId;
                                FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "Ngân hàng ATM - Trước khi gọi API", sid, 1004);

                            }

                            @Override
                            public void onResult(int error, String message, String data) {
                                if (mAct == null) return;

                                mAct.hideProgressDialog();
                                String acc = NativeVegaID.getInstance().mAccount.mMobile != null && !NativeVegaID.getInstance().mAccount.mMobile.isEmpty() ? NativeVegaID.getInstance().mAccount.mMobile : NativeVegaID.getInstance().mAccount.mId;
                                Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - SAU KHI GỌI API", acc + " - " + error + " - " + message);
                                // Joins id, error code and message with underscores; for example,
                                // id 42, error 0 and message OK give 42_0_OK.
                                String eventLabel = NativeVegaID.getInstance().mAccount.mId + "_" + error + "_" + message;
                                FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "Ngân hàng ATM - Sau khi gọi API", eventLabel, 1005);

                                if (error == 0) {
                                    // Opening the webview is wrapped so that any exception there
                                    // only prints a stack trace instead of leaving the callback.
                                    try {
                                        Bundle b = new Bundle();
                                        b.putString("url payment", data);
                                        b.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
                                        b.putString("amount", mAmount);
                                        mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), b);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (error == -103) {
                                    // Session expired: refresh the token, then retry this purchase
                                    new VegaIDRefreshToken(mAct, null, mProductID, mProductType, mProductName, mAmount, mVisa, mGName, mSalt, "inapp://?action=atm_addpackage", null)
                                            .doRefreshToken();
                                } else {
                                    mAct.showToastError(error, message);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                if (mAct == null) return;

                                mAct.hideProgressDialog();
                                // No server code exists for a transport failure, so -404 is used
                                // for the toast and for both analytics labels.
                                mAct.showToastError(-404, error);
                                String acc = NativeVegaID.getInstance().mAccount.mMobile != null && !NativeVegaID.getInstance().mAccount.mMobile.isEmpty() ? NativeVegaID.getInstance().mAccount.mMobile : NativeVegaID.getInstance().mAccount.mId;
                                Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - SAU KHI GỌI API", acc + " - 404 - " + error);
                                String eventLabel = NativeVegaID.getInstance().mAccount.mId + "_404_" + error;
                                FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "Ngân hàng ATM - Sau khi gọi API", eventLabel, 1005);

                            }
                        })
                        .doRequest();
            }
        });
    }

    // Pipe-joined payload, 3DES-encrypted with the client secret; optionally URL-encoded
    private String EncriptData(boolean utf8encode) {
        // Fields are client key, product id, type, name, amount, visa, amount again, local IP and
        // client secret, joined by "|". The value passed as gName is not included.
        String result = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                mProductID + "|" +
                mProductType + "|" +
                mProductName + "|" +
                mAmount + "|" +
                mVisa + "|" +
                mAmount + "|" +
                VegaUtil.getLocalIpAddress() + "|" +
                NativeVegaID.getInstance().CLIENT_SECRET;
        if (utf8encode) {
            // Only the data field uses this URL-encoded form; doSign receives the raw ciphertext
            // from the other branch.
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, result));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, result);
        }
    }

    /**
     * Hashes client key, raw ciphertext, salt, local IP, request time and client secret, joined by
     * "|", with VegaUtil.MD5. The IP is read again here rather than taken from EncriptData.
     */
    private String doSign(String data) {
        String sign = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + data + "|"
                + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(sign);
    }
}
