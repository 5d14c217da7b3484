/*
 * Starts a Visa card purchase of one product package on the billing server and handles the reply.
 * The constructor stores the product details and sets the shared ApplicationBase.baseUrl to a
 * billing host. doVisaAddPackage then fetches a request time, builds the form parameters and sends
 * them to visa_addpackage. The parameters carry the product details as triple-DES ciphertext plus
 * an MD5 signature over that ciphertext, the salt, the local IP and the request time, so the time
 * must be stored before the parameters are built. A success reply opens a payment webview, code
 * -103 hands the same product details to a token refresh, any other code shows an error toast, and
 * analytics events are logged before and after the call.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;

import java.net.URLEncoder;
import java.util.ArrayList;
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
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

/**
 * Each instance holds one product's details; mRequestTime is set only inside the time callback of
 * doVisaAddPackage, so the parameter builders below depend on that callback having run.
 */
public class VegaIDVisaAddPackage implements ConstantAPI {

    private String mProductID;
    private String mProductType;
    private String mProductName;
    private String mAmount;
    private String mSalt;
    private String mVisa;
    private AddRequestTag mTag;

    private NativeActivityBase mAct;

    private String mRequestTime;
    private String mGName;

    public VegaIDVisaAddPackage(NativeActivityBase act,
                                AddRequestTag tag,
                                String productID,
                                String productType,
                                String productName,
                                String amount,
                                String visa,
                                String gName,
                                String salt) {
        // ApplicationBase.baseUrl is a static field, so this assignment changes it for every other
        // reader, not just this instance; ZENID gets its own billing URL and every other service
        // type gets the default one.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;

        mTag = tag;

        mProductID = productID;
        mProductType = productType;
        mAmount = amount;
        mProductName = productName;
        mVisa = visa;
        mGName = gName;
        mSalt = salt;
    }

    /**
     * Builds the form fields in a fixed order; ServerId and AppId are added only when the service
     * type is not VEGAID, so a ZENID session sends fifteen fields and a VEGAID session thirteen.
     */
    private ArrayList<ParaItem> getParaItems() {

        ArrayList<ParaItem> items = new ArrayList<>();

        boolean notVegaID = NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID;

        items.add(ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY));
        items.add(ParaItem.buildItem("request_time", mRequestTime));
        items.add(ParaItem.buildItem("data", EncriptData(true)));
        // The signature is computed over the unencoded ciphertext from a second EncriptData call,
        // not over the URL-encoded value sent as data.
        items.add(ParaItem.buildItem("sign", doSign(EncriptData(false))));
        items.add(ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct)));
        // The identity values from here on are read from the NativeVegaID singleton when the
        // parameters are built, not from fields of this instance.
        items.add(ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame));
        items.add(ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId));
        items.add(ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode));
        items.add(ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct)));
        items.add(ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId));
        items.add(ParaItem.buildItem("mode", "client"));

        // Services other than VegaID also send the server and app ids
        if (notVegaID) {
            items.add(ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId));
        }
        items.add(ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId));
        items.add(ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName));
        if (notVegaID) {
            items.add(ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId));
        }
        return items;
    }

    /**
     * RequestUtil.buildPara turns the ordered items into a LinkedHashMap, which keeps the
     * insertion order of the fields.
     */
    private LinkedHashMap<String, String> getParams() {
        ArrayList<ParaItem> items = getParaItems();
        return RequestUtil.buildPara(items.toArray(new ParaItem[0]));
    }

    /**
     * Records the refresh type on the shared singleton, then waits for SDKUtils.setOnTime to
     * deliver a time string; the request is built and sent only inside that callback, so its
     * parameters carry the fetched time.
     */
    public void doVisaAddPackage() {

        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;

        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // This must come before getParams() below, because request_time and the signature
                // both read mRequestTime.
                mRequestTime = time;

                new SDKBaseRequest(mAct)
                        .setUrl("visa_addpackage")
                        .setParams(getParams())
                        .setJsonConverter(new JSONConverter())
                        .setCallback(new OnResponseBaseRequestListener() {
                            @Override
                            public void onStart() {
                                // The pre-call Firebase event 1006 uses the bare account id as its
                                // label.
                                String eventLabel = NativeVegaID.getInstance().mAccount.mId;

                                FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "Ngân hàng Quốc Tế - Trước khi gọi API", eventLabel,
                                        1006);
                            }

                            @Override
                            public void onResult(int code, String message, String data) {
                                // The progress dialog is hidden on every reply, before any branch
                                // runs.
                                mAct.hideProgressDialog();

                                VegaIDAccountObject acc = NativeVegaID.getInstance().mAccount;

                                // The GA label uses the mobile number and falls back to the
                                // account id when mobile is null or empty; for example, an empty
                                // mobile, id 42, code 0 and message ok give "42 - 0 - ok".
                                Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG QUỐC TẾ - SAU KHI GỌI API",
                                        (acc.mMobile != null && !acc.mMobile.isEmpty()? acc.mMobile : acc.mId) + " - " + code + " - " + message);

                                // The Firebase label joins id, code and message with underscores,
                                // so id 42 with code -103 and message expired gives
                                // "42_-103_expired".
                                String eventLabel = NativeVegaID.getInstance().mAccount.mId + "_" + code + "_" + message;

                                FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "Ngân hàng Quốc Tế - Sau khi gọi API", eventLabel,
                                        1007);

                                // On code 0 the reply's data string becomes the payment URL, and
                                // it is passed with the VISA payment way and this instance's
                                // amount.
                                if (code == 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url payment", data);
                                    bundle.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.VISA.toString());
                                    bundle.putString("amount", mAmount);
                                    mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
                                } else if (code == -103) {
                                    // Refresh the access token for this action
                                    VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct, null, mProductID, mProductType, mProductName, mAmount, mVisa, mGName, mSalt, "inapp://?action=visa_addpackage", null);
                                    // The refresh receives every product field, the card value,
                                    // the game name, the salt and an inapp action string naming
                                    // visa_addpackage.
                                    refreshToken.doRefreshToken();
                                } else {
                                    mAct.showToastError(code, message);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // If mAct is null the method returns without toast or logging;
                                // otherwise the failure is shown under code -404 and logged as 404
                                // in both analytics labels.
                                if (mAct == null) {
                                    return;
                                }

                                mAct.hideProgressDialog();
                                mAct.showToastError(-404, message);

                                VegaIDAccountObject acc = NativeVegaID.getInstance().mAccount;

                                Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG QUỐC TẾ - SAU KHI GỌI API",
                                        (acc.mMobile != null && !acc.mMobile.isEmpty()? acc.mMobile : acc.mId) + " - 404 - " + message);

                                String eventLabel = NativeVegaID.getInstance().mAccount.mId + "_404_" + message;

                                FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "Ngân hàng Quốc Tế - Sau khi gọi API", eventLabel,
                                        1007);
                            }
                        }).doRequest();
            }
        });
    }

    /**
     * Joins nine pipe-separated fields (key, product id, type, name, amount, card value, amount
     * again, local IP, secret) and encrypts them with triple DES keyed by the client secret. When
     * url is true the ciphertext is also URL-encoded for use as a form value.
     */
    private String EncriptData(boolean url) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                mProductID + "|" +
                mProductType + "|" +
                mProductName + "|" +
                mAmount + "|" +
                mVisa + "|" +
                mAmount + "|" +
                VegaUtil.getLocalIpAddress() + "|" +
                NativeVegaID.getInstance().CLIENT_SECRET;
        if (url) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    /**
     * Returns the MD5 of six pipe-joined fields: key, ciphertext, salt, local IP, request time and
     * secret. mSalt and mRequestTime must already be set, because Java would join a null as the
     * text "null".
     */
    private String doSign(String data) {
        data = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                data + "|" +
                mSalt + "|" +
                VegaUtil.getLocalIpAddress() + "|" +
                mRequestTime + "|" +
                NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(data);
    }
}
