/*
 * Starts a card payment for a package. It posts signed, encrypted payment data to visa_addpackage
 * and, on success, opens a payment web view with the URL returned by the server. The constructor
 * points the static ApplicationBase.baseUrl at the billing host and stores the amount, card value,
 * game name and salt. doVisaAddPackage records the refresh type in NativeVegaID, waits for a
 * request time from SDKUtils.setOnTime, then builds the request with NewApiBaseV1 and sends the
 * reply to the listener field. That listener finishes the activity on -102, refreshes the token on
 * -103, and otherwise toasts the reply's message field.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentPaymentWebview;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDVisaAddCoin implements ConstantAPI {
    /**
     * Written in the setOnTime callback. Read by the request_time parameter and by doSign.
     */
    private String             mRequestTime;
    private NativeActivityBase mAct;
    private AddRequestTag      mTag;
    private String             mAmount;
    private String             mVisa;
    private String             mProductID;
    private String             mProductType;
    private String             mProductName;
    private String             mGName;
    /**
     * Used in doSign and forwarded to VegaIDRefreshToken when the reply code is -103.
     */
    private String             mSalt;

    public VegaIDVisaAddCoin(NativeActivityBase act, AddRequestTag tag, String amount, String visa,
                             String gameName, String salt) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
        mTag = tag;
        mAmount = amount;
        mVisa = visa;
        mGName = gameName;
        mSalt = salt;
    }

    /**
     * An instance field, so it reads mAct and the stored values when a reply arrives, not when the
     * object is built.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onFinish(boolean success, VegaObject results, VegaJsonV1 vegaJson) {
            if (mAct == null) {
                return;
            }
            // Hidden before the outcome is checked, so the progress dialog closes on every path
            // that reaches the activity.
            mAct.hideProgressDialog();
            if (success) {
                Bundle data = new Bundle();
                // The payment URL is the raw data string of the reply. The second key carries the
                // VISA payment way as a string, and the amount is passed through unchanged for the
                // web view fragment.
                data.putString("url payment", vegaJson.data);
                data.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.VISA.toString());
                data.putString("amount", mAmount);
                mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), data);
            } else {
                // -102 shows the access-token error string and closes the activity. No refresh or
                // retry is attempted on this path.
                if (vegaJson.error == -102) {
                    mAct.showToast(mAct.getString(R.string.accesstoken_error));
                    mAct.finish();
                } else if (vegaJson.error == -103) {
                    // expired token: refresh it and retry the Visa payment
                    new VegaIDRefreshToken(mAct, null, mProductID,mProductType,mProductName,mAmount,mVisa,
                            mGName, mSalt, "inapp://?action=visa_addpackage", null).doRefreshToken();
                } else {
                    // Any other error code reparses vegaJson.toString() to read its message. If
                    // that text is not JSON, or has no message key, getString throws
                    // JSONException; it is caught and only printed, so the user sees no toast.
                    try {
                        JSONObject json = new JSONObject(vegaJson.toString());
                        String message = json.getString("message");
                        mAct.showToast(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onRequestError(String messageError) {
            if (mAct == null) {
                return;
            }
            mAct.hideProgressDialog();
            // Request failures show the error text directly, without a code.
            mAct.showToast(messageError);
        }
    };

    public void doVisaAddPackage() {
        // Written before the request time is fetched, so the shared typeRefreshToken is already
        // VGSDK_EXP_VXU_COIN whether or not the request later succeeds.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        SDKUtils.setOnTime(mAct,
                new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        // Must precede the parameter building below, because request_time and the
                        // signature both read this field.
                        mRequestTime = requestTime;
                        // The anonymous converter only delegates to super.getTypeClass, so it
                        // behaves like a plain JSONConverter.
                        NewApiBaseV1 api = new NewApiBaseV1("visa_addpackage", new JSONConverter() {
                            @SuppressWarnings("rawtypes")
                            @Override
                            public Class getTypeClass(JSONObject jonObject) {
                                return super.getTypeClass(jonObject);
                            }
                        }, mAct, mTag);

                        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
                        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                        // Server, game extension, role, partner and refcode values are read from
                        // NativeVegaID at the moment the request is built.
                        ParaItem ServerId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                        ParaItem ext_game = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
                        ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                        ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                        ParaItem PartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                        ParaItem Refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                        ParaItem DeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                        ParaItem AppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                        ParaItem MerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                        ParaItem mode = ParaItem.buildItem("mode", "client");
                        // Caching is turned off and POST is used. The game context, device id,
                        // AppId and the fixed mode "client" are sent alongside the signed data.
                        api.setNeedCache(false)
                                .setRequestMethod(Request.Method.POST)
                                .setPara(RequestUtil.buildPara(client_key, request_time, mode, data, sign, access_token, PartnerId,
                                        Refcode, DeviceId, MerchanrId,
                                        ext_game, ServerId, roleId, roleName
                                        , AppId));
                        api.loadObject(listener);
                    }
                });
    }

    /*
   * Encrypts the request data with Triple DES using the client secret, URL-encoded when requested.
   * data format ="ClientKey|productId|productType|productName|amount|visa|gameName|IPPayer|CLIENTSEC"
  */
    private String EncriptData(boolean isEncode)
    {
        String requestString = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + NativeVegaID.getInstance().mProductId + "|"
                + NativeVegaID.getInstance().mProductType +"|"
                +  NativeVegaID.getInstance().mProductName + "|"
                + mAmount + "|" + mVisa + "|"
                + mGName + "|"
                + VegaUtil.getLocalIpAddress() + "|" +  NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            // The one-argument URLEncoder.encode applies the platform default charset to the
            // ciphertext that is sent as data.
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, requestString));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, requestString) ;
    }

    /**
     * Signature: MD5 of (ClientKey | encrypted data | salt | IPPayer | request time | client secret)
     */
    private String doSign(String parameters) {
        // The salt goes between the raw ciphertext and the local IP, and mRequestTime comes just
        // before the secret. Changing either one alters sign but not data.
        String message = NativeVegaID.getInstance().CLIENT_KEY + "|" + parameters + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress()
                + "|" + mRequestTime + "|" +  NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(message);
    }
}
