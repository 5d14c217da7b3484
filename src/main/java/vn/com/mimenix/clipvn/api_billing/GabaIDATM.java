/*
 * Starts an ATM payment: it builds a signed, encrypted POST to the "atm_addgameoffline" billing
 * endpoint and, on success, opens a payment webview at the URL the server returns. The constructor
 * picks the billing base URL and stamps the request time. The setters supply the tag, salt and app
 * name, and doATMAddPackage then builds and sends the request. The payload is made by EncriptData
 * and signed by doSign, and both read the product, amount, player and client credentials from the
 * NativeVegaID singleton. The response goes to the listener field, which either opens the webview
 * screen or shows the server message as a toast.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.screen.GabaIDPaymentWebviewFragment;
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

public class GabaIDATM implements ConstantAPI {

    /**
     * Used only inside the signature; if setSalt is never called, Java string concatenation writes
     * the text "null" into the signed string.
     */
    private String mSalt;
    /**
     * Captured once in the constructor and used both as the request_time parameter and inside the
     * signature, so the two always match; calling doATMAddPackage again on the same object reuses
     * the old timestamp.
     */
    private String mRequestTime;
    private String mAppName;
    private AddRequestTag mTag;
    private NativeActivityBase mAct;

    public GabaIDATM(NativeActivityBase mAct) {
        // The base URL is a shared static, so it follows the current service type, and any billing
        // object constructed later replaces it for every request built afterwards.
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl =  SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl =  SDKUtils.getUrlBilling();
        }
        this.mAct = mAct;
        this.mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    /**
     * setTag, setSalt and setAppName should be called first, because the request, the signature
     * and the AppName parameter read those fields at this moment.
     */
    public void doATMAddPackage(){
        NewApiBaseV1 request = new NewApiBaseV1("atm_addgameoffline", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        }, mAct, mTag);

        ParaItem para0 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem para1 = ParaItem.buildItem("request_time", mRequestTime);
        // The data parameter carries the URL-encoded ciphertext, while the signature is computed
        // from a separate, non-encoded encryption of the same plain string.
        ParaItem para2 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem para3 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem para4 = ParaItem.buildItem("client_type", "G");
        ParaItem para5 = ParaItem.buildItem("AppName", mAppName);
        ParaItem para6 = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem para7 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem para8 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

        // Caching is off so a payment is never answered from a stored response; the argument list
        // is in a different order from the variable numbering, but all nine items are passed.
        request.setNeedCache(false).setRequestMethod(Request.Method.POST)
                .setPara(RequestUtil.buildPara(para0, para1, para2, para3, para4, para6, para8, para5, para7));
        request.loadObject(listener);
    }

    private String EncriptData(boolean encode) {
        // Nine pipe-separated fields with the client secret last. The amount is multiplied by 1000
        // before joining, so an mAmount of 20 contributes 20 × 1000 to the fifth field, and the
        // method literal "atm" fills the sixth.
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + NativeVegaID.getInstance().mProductId + "|" + NativeVegaID.getInstance().mProductType + "|" +
                NativeVegaID.getInstance().mProductName + "|" + NativeVegaID.getInstance().mAmount * 1000 + "|" +
                "atm" + "|" + NativeVegaID.getInstance().mPlayer + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        // The encode flag only decides whether the Triple DES result is URL-encoded; the plain
        // text and key are the same in both branches.
        if (encode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
    }

    private String doSign(String data) {
        // MD5 over client key, ciphertext, salt, local IP, request time and client secret, joined
        // by pipes, so any change to these values gives a different sign.
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String err) {
            Log.e("error", err);
            // The progress dialog is hidden before the error toast so the message is not left
            // behind a spinner.
            mAct.hideProgressDialog();
            mAct.showToast(err);
        }

        @Override
        public void onFinish(boolean success, VegaObject object, VegaJsonV1 vegaJson) {
            // Hidden on every finished response, whatever its outcome.
            mAct.hideProgressDialog();
            Log.e("gaba package atm", vegaJson.toString());
            if (success) {
                try {
                    Bundle mBundle = new Bundle();
                    // On success the server's data string is the payment page URL; it and the ATM
                    // payment-way name are passed to the webview fragment under these exact keys.
                    mBundle.putString("url payment", vegaJson.data);
                    mBundle.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
                    Log.e("atm", SDKHelper.VegaIDPaymentWay.ATM.toString());
                    mAct.showDetailScreen(new GabaIDPaymentWebviewFragment(), mBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // On failure the whole response is parsed again to read its "message" field;
                    // if that field is absent, the JSONException is caught and no toast appears.
                    JSONObject json = new JSONObject(vegaJson.toString());
                    mAct.showToast(json.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
