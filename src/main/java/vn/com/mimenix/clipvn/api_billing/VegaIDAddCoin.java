/*
 * Starts an add-coin payment on the billing server and, when the server returns a payment URL,
 * opens a webview screen with it. The constructor points the shared base URL at one of two billing
 * hosts and keeps the amount, method name, game name and partner salt. doWalletAddCoin first asks
 * for server time and stores it in mRequestTime; only then are the parameters built, so getParams
 * and doSign depend on that call order. The data parameter is the triple-DES ciphertext of client
 * key, amount, game name, local IP and client secret, and the sign is an MD5 over that ciphertext
 * plus salt, IP and request time. Analytics events are logged before and after the call.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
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
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * One instance serves one add-coin call; all fields are fixed by the constructor except
 * mRequestTime, which the server-time callback fills in.
 */
public class VegaIDAddCoin implements ConstantAPI {
    private NativeActivityBase mAct;
    /**
     * mVxu is the amount, used in the encrypted payload and passed to the webview as "amount";
     * mMethodName is both the request URL and the VISA or WALLET switch; mSalt is used only in the
     * signature; mGName only in the encrypted payload.
     */
    private String mVxu, mMethodName, mSalt, mGName;
    private AddRequestTag mTag;

    public VegaIDAddCoin(NativeActivityBase act,
                         AddRequestTag tag,
                         String methodName,
                         String vgCoinParam,
                         String gName,
                         String partnerSalt) {
        // ApplicationBase.baseUrl is a static shared field, so constructing this object changes
        // the base URL for any code that reads it afterwards; the ZENID service type selects the
        // ZenID billing URL.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
        mTag = tag;
        mMethodName = methodName;
        mVxu = vgCoinParam;
        mGName = gName;
        mSalt = partnerSalt;
    }

    /**
     * Null until the server-time callback sets it; both the request_time parameter and doSign read
     * it, so building parameters before that callback would send a null time.
     */
    private String mRequestTime;

    /**
     * RequestUtil.buildPara gets the items in argument order, not declaration order, and the
     * LinkedHashMap keeps the order it is given, e.g. PartnerId follows access_token and AppId
     * comes last.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // EncriptData runs twice with the same plaintext: the URL-encoded result is sent as data,
        // while the sign is computed over the raw ciphertext.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem accesstoken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem extGame = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
        ParaItem serverId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem PartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem MerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem Refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem DeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem AppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        return RequestUtil.buildPara(client_key, mode, request_time, data, sign, accesstoken, PartnerId, Refcode, DeviceId, MerchanrId,
                extGame, serverId, roleId, roleName, AppId);
    }

    public void doWalletAddCoin() {
        // Records on the shared singleton which kind of operation is in flight; it is set before
        // the time lookup and the request begin.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;

        // The request is built inside this callback so that mRequestTime holds the server's time
        // when getParams and doSign read it.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String serverTime) {
                mRequestTime = serverTime;
                new SDKBaseRequest(mAct)
                        .setUrl(mMethodName)
                        .setParams(getParams())
                        .setJsonConverter(new JSONConverter())
                        .setCallback(new OnResponseBaseRequestListener() {
                            @Override
                            public void onStart() {
                                // The analytics label is the account's mobile number when it is
                                // non-null and non-empty, otherwise the account id; an empty
                                // mobile "" falls back to mId.
                                VegaIDAccountObject vegaIDAccountObject = NativeVegaID.getInstance().mAccount;
                                Common.eventGA("THANH TOÁN SDK",
                                        "NGÂN HÀNG QUỐC TẾ - TRƯỚC KHI GỌI API",
                                        vegaIDAccountObject.mMobile != null && !vegaIDAccountObject.mMobile.isEmpty() ? vegaIDAccountObject.mMobile : vegaIDAccountObject.mId);
                            }

                            @Override
                            public void onResult(int errorCode, String message, String url) {
                                // Returns without touching the UI if no activity is held.
                                if (mAct == null) return;
                                mAct.hideProgressDialog();
                                VegaIDAccountObject vegaIDAccountObject = NativeVegaID.getInstance().mAccount;
                                Common.eventGA("THANH TOÁN SDK",
                                        "NGÂN HÀNG QUỐC TẾ - SAU KHI GỌI API",
                                        (vegaIDAccountObject.mMobile != null && !vegaIDAccountObject.mMobile.isEmpty() ? vegaIDAccountObject.mMobile : vegaIDAccountObject.mId) + " - " + errorCode + " - " + message);
                                // Error code 0 means success, and url is the payment page. The
                                // payment way is VISA only when the method name is exactly
                                // "visa_addcoin"; any other method maps to WALLET.
                                if (errorCode == 0) { //Show WEBVIEW
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url payment", url);
                                    bundle.putString("phương thức thanh toán qua webview", (mMethodName.equals("visa_addcoin") ? SDKHelper.VegaIDPaymentWay.VISA : SDKHelper.VegaIDPaymentWay.WALLET).toString());
                                    bundle.putString("amount", mVxu);
                                    mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
                                } else {
                                    // Any non-zero code is shown as it is, together with the
                                    // server's message.
                                    mAct.showToastError(errorCode, message);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                if (mAct == null) return;
                                mAct.hideProgressDialog();
                                // A transport failure carries no server code, so -404 is used for
                                // both the toast and the logged label.
                                mAct.showToastError(-404, error);
                                VegaIDAccountObject vegaIDAccountObject = NativeVegaID.getInstance().mAccount;
                                Common.eventGA("THANH TOÁN SDK",
                                        "NGÂN HÀNG QUỐC TẾ - SAU KHI GỌI API", (vegaIDAccountObject.mMobile != null && !vegaIDAccountObject.mMobile.isEmpty() ? vegaIDAccountObject.mMobile : vegaIDAccountObject.mId) + " - 404 - " + error);
                            }
                        })
                        .doRequest();
            }
        });
    }

    /**
     * Alternate V1 response handler: it logs the same analytics events as the request callback and
     * also logs Firebase event "53" on errors and "54" on success.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onStartRequest() {
            super.onStartRequest();
            VegaIDAccountObject vegaIDAccountObject = NativeVegaID.getInstance().mAccount;
            Common.eventGA("THANH TOÁN SDK",
                    "NGÂN HÀNG QUỐC TẾ - TRƯỚC KHI GỌI API",
                    vegaIDAccountObject.mMobile != null && !vegaIDAccountObject.mMobile.isEmpty() ? vegaIDAccountObject.mMobile : vegaIDAccountObject.mId);
        }

        @Override
        public void onRequestError(String error) {
            // Request failures also use -404 and log the error event before the analytics entry.
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
            mAct.setLogEventFirebase("53", "ADD-COIN-ERROR", "BILLING");
            VegaIDAccountObject vegaIDAccountObject = NativeVegaID.getInstance().mAccount;
            Common.eventGA("THANH TOÁN SDK",
                    "NGÂN HÀNG QUỐC TẾ - SAU KHI GỌI API", (vegaIDAccountObject.mMobile != null && !vegaIDAccountObject.mMobile.isEmpty() ? vegaIDAccountObject.mMobile : vegaIDAccountObject.mId) + " - 404 - " + error);
        }

        @Override
        public void onFinish(boolean success, VegaObject object, VegaJsonV1 vegaJson) {
            mAct.hideProgressDialog();
            VegaIDAccountObject vegaIDAccountObject = NativeVegaID.getInstance().mAccount;
            Common.eventGA("THANH TOÁN SDK",
                    "NGÂN HÀNG QUỐC TẾ - SAU KHI GỌI API",
                    (vegaIDAccountObject.mMobile != null && !vegaIDAccountObject.mMobile.isEmpty() ? vegaIDAccountObject.mMobile : vegaIDAccountObject.mId) + " - " + vegaJson.error + " - " + vegaJson.message);
            // On success vegaJson.data holds the payment URL, and the bundle is built the same way
            // as in doWalletAddCoin, so the webview screen receives the same keys from either
            // handler.
            if (success) {
                mAct.setLogEventFirebase("54", "ADD-COIN-SUCCESS", "BILLING");
                Bundle bundle = new Bundle();
                bundle.putString("url payment", vegaJson.data);
                bundle.putString("phương thức thanh toán qua webview", (mMethodName.equals("visa_addcoin") ? SDKHelper.VegaIDPaymentWay.VISA : SDKHelper.VegaIDPaymentWay.WALLET).toString());
                bundle.putString("amount", mVxu);
                mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
            } else {
                mAct.setLogEventFirebase("53", "ADD-COIN-ERROR", "BILLING");
                // -102 and -103 show localized messages instead of the server text, and both
                // branches store -102 in mAct.isError.
                if (vegaJson.error == -102) {
                    mAct.showToastError(-102, (mAct.getString(R.string.accesstoken_error)));
                    mAct.isError = -102;
                } else if (vegaJson.error == -103) {
                    mAct.showToastError(-103, (mAct.getString(R.string.phienlamviechethan)));
                    mAct.isError = -102;
                } else {
                    // Other errors re-parse vegaJson.toString() as JSON to read its "message"
                    // field; if that parse or lookup throws, the stack trace is printed and no
                    // toast is shown.
                    try {
                        JSONObject json = new JSONObject(vegaJson.toString());
                        mAct.showToastError(vegaJson.error, json.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * @param encript : true = URL-encoded encrypted data, false = raw encrypted data
     * @return the triple-DES encrypted payload
     */
    private String EncriptData(boolean encript) {
        /**
         Dữ liệu mã hóa gồm: CLIENT_KEY + “|” + mVxu + “|” + mGName + “|” + địa chỉ IP + “|” + CLIENT_SECRET
         */

        String mEncriptData = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                mVxu + "|" +
                mGName + "|" +
                VegaUtil.getLocalIpAddress() + "|" +
                NativeVegaID.getInstance().CLIENT_SECRET;
        // The triple-DES key is CLIENT_SECRET, which is also the last field of the plaintext; the
        // true branch URL-encodes the ciphertext so it can be sent as a parameter value.
        if (encript) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, mEncriptData));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, mEncriptData);
        }
    }

    /**
     * The sign input is six pipe-joined fields: client key, raw ciphertext, partner salt, local
     * IP, request time and client secret. For example, with key "K", ciphertext "D", salt "S", IP
     * "I", time "T" and secret "X", the result is the MD5 of "K|D|S|I|T|X".
     */
    private String doSign(String encriptData) {
        String mDoSign = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                encriptData + "|" +
                mSalt + "|" +
                VegaUtil.getLocalIpAddress() + "|" +
                mRequestTime + "|" +
                NativeVegaID.getInstance().CLIENT_SECRET;

        // The IP is read again here, separately from the reads in EncriptData, and mRequestTime
        // must already be set, which holds only when this runs from getParams inside the time
        // callback.
        return VegaUtil.MD5(mDoSign);
    }
}
