/*
 * Requests an ATM bank top-up for a coin amount and, on success, opens the payment webview with
 * the URL the server returns. The caller sets the amount and salt, then calls doATMAddCoin. That
 * method first fetches a time value and stores it as the request time, and only then builds the
 * parameters, because the signature covers that time. The data field is the encrypted payload from
 * EncriptData, and sign is an MD5 hash from doSign. Results are reported as analytics events, then
 * as either a detail screen or an error toast on the activity.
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

public class VegaIDATMAddCoin implements ConstantAPI {

    /**
     * Activity that hosts the flow: it receives progress, toast and screen calls, and it supplies
     * the context for preferences and the device id.
     */
    private NativeActivityBase mAct;
    /**
     * Amount placed in the encrypted payload and passed to the webview as "amount". If setVxu is
     * not called first, string concatenation puts the text null into the payload.
     */
    private String mVxu;
    /**
     * Set only inside the time callback of doATMAddCoin, so getParams must run after that
     * callback; doSign concatenates this value into the signed string.
     */
    private String mRequestTime;
    /**
     * Read only by doSign. It is never part of the encrypted payload, only of the hashed signature
     * string.
     */
    private String mSalt;
    private AddRequestTag mTag;

    /**
     * Points the static ApplicationBase.baseUrl at the ZenID billing URL when the singleton's
     * service type is ZENID, and at the general billing URL otherwise. Because the field is
     * static, the choice also holds for any later request that reads it.
     */
    public VegaIDATMAddCoin(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setVxu(String v) {
        mVxu = v;
    }

    public void setSalt(String salt) {
        mSalt = salt;
    }

    /**
     * Builds the request form from the singleton, stored preferences, the device id and this
     * object's fields. EncriptData runs twice, once URL-encoded for the data field and once raw
     * for the signature, so the signature is taken over the ciphertext before URL encoding.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem para0 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem para1 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem para2 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem para3 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem para4 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem para5 = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem para6 = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
        ParaItem para7 = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem para8 = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem para9 = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem para10 = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem para11 = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem para12 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem para13 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem para14 = ParaItem.buildItem("mode", "client");

        // The argument order here, not the paraN numbering, is what buildPara receives when it
        // builds the returned LinkedHashMap.
        return RequestUtil.buildPara(para0, para14, para1, para2, para3, para4, para9, para10, para11, para13, para6, para5, para7, para8, para12);
    }

    public void doATMAddCoin() {
        // Recorded on the shared singleton before any network call, so it is already set while
        // this request is in flight.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        // The request is built inside this callback so that getParams sees the time returned here;
        // building it earlier would sign a null request time.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                mRequestTime = time;
                new SDKBaseRequest(mAct)
                        .setUrl("atm_addcoin")
                        .setParams(getParams())
                        .setJsonConverter(new JSONConverter())
                        .setCallback(new OnResponseBaseRequestListener() {
                            @Override
                            public void onStart() {
                                // Account label for analytics: the mobile number when it is
                                // non-null and non-empty, otherwise the account id. The same
                                // expression repeats in every callback below.
                                String acc = NativeVegaID.getInstance().mAccount.mMobile != null && !NativeVegaID.getInstance().mAccount.mMobile.isEmpty() ? NativeVegaID.getInstance().mAccount.mMobile : NativeVegaID.getInstance().mAccount.mId;
                                Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - TRƯỚC KHI GỌI API", acc);
                            }

                            @Override
                            public void onResult(int error, String message, String data) {
                                // If no activity is held, the callback returns before touching the
                                // progress dialog or showing any screen.
                                if (mAct == null) return;
                                mAct.hideProgressDialog();
                                String acc = NativeVegaID.getInstance().mAccount.mMobile != null && !NativeVegaID.getInstance().mAccount.mMobile.isEmpty() ? NativeVegaID.getInstance().mAccount.mMobile : NativeVegaID.getInstance().mAccount.mId;
                                Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - SAU KHI GỌI API", acc+" - "+error+" - "+message);
                                // Error 0 means success, and data carries the payment URL, which
                                // goes to the webview fragment with the ATM payment way and the
                                // amount. Any other code is shown as a toast with the server
                                // message.
                                if (error == 0) {
                                    Bundle b = new Bundle();
                                    b.putString("url payment", data);
                                    b.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
                                    b.putString("amount", mVxu);
                                    mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), b);
                                } else {
                                    mAct.showToastError(error, message);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                if (mAct == null) return;
                                mAct.hideProgressDialog();
                                // Transport failures carry no server code, so -404 is used as the
                                // code for both the toast and the analytics label.
                                mAct.showToastError(-404, error);
                                String acc = NativeVegaID.getInstance().mAccount.mMobile != null && !NativeVegaID.getInstance().mAccount.mMobile.isEmpty() ? NativeVegaID.getInstance().mAccount.mMobile : NativeVegaID.getInstance().mAccount.mId;
                                Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - SAU KHI GỌI API", acc+" - 404 - "+error);
                            }
                        })
                        .doRequest();
            }
        });
    }

    /**
     * Loader callback that logs the same analytics events as the request callbacks above and, on
     * success, opens the same webview with aJson.data as the URL.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onStartRequest() {
            super.onStartRequest();
            String acc = NativeVegaID.getInstance().mAccount.mMobile != null && !NativeVegaID.getInstance().mAccount.mMobile.isEmpty() ? NativeVegaID.getInstance().mAccount.mMobile : NativeVegaID.getInstance().mAccount.mId;
            Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - TRƯỚC KHI GỌI API", acc);
        }

        @Override
        public void onRequestError(String error) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
            String acc = NativeVegaID.getInstance().mAccount.mMobile != null && !NativeVegaID.getInstance().mAccount.mMobile.isEmpty() ? NativeVegaID.getInstance().mAccount.mMobile : NativeVegaID.getInstance().mAccount.mId;
            Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - SAU KHI GỌI API", acc+" - 404 - "+error);
        }

        @Override
        public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 aJson) {
            mAct.hideProgressDialog();
            String acc = NativeVegaID.getInstance().mAccount.mMobile != null && !NativeVegaID.getInstance().mAccount.mMobile.isEmpty() ? NativeVegaID.getInstance().mAccount.mMobile : NativeVegaID.getInstance().mAccount.mId;
            Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - SAU KHI GỌI API", acc+" - "+aJson.error+" - "+aJson.message);
            if (success) {
                Bundle bundle = new Bundle();
                bundle.putString("url payment", aJson.data);
                bundle.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
                bundle.putString("amount", mVxu);
                mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
            } else {
                // Codes -102 and -103 show the access-token and session-expired strings and set
                // isError on the activity. Any other failure parses aJson.toString() as JSON and
                // shows its message field; if parsing fails, only the stack trace is printed and
                // no toast appears.
                if (aJson.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if(aJson.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                }else {
                    try {
                        JSONObject j = new JSONObject(aJson.toString());
                        mAct.showToastError(aJson.error, j.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    // Pipe-joined payload, 3DES-encrypted with the client secret; optionally URL-encoded
    private String EncriptData(boolean utf8encode) {
        String result = NativeVegaID.getInstance().CLIENT_KEY + "|" + mVxu + "|" + NativeVegaID.getInstance().mPlayer + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (utf8encode) {
            // The one-argument URLEncoder.encode uses the platform default charset. It escapes
            // characters such as + or / that the ciphertext may contain, so they survive as a form
            // value.
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, result));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, result);
        }
    }

    /**
     * Joins client key, raw ciphertext, salt, local IP address, request time and client secret
     * with "|" and returns VegaUtil.MD5 of that string. The IP is read again here rather than
     * reused from EncriptData.
     */
    private String doSign(String data) {
        String sign = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + data + "|"
                + mSalt + "|"
                + VegaUtil.getLocalIpAddress() +"|"
                + mRequestTime + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(sign);
    }
}
