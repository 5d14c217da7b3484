/*
 * Pays for a product with a prepaid card: it posts the card code, serial, type and amount,
 * encrypted and signed, to the "card_addgameoffline" billing endpoint and reports the outcome to
 * the SDK's payment listener. Every card detail and the salt are fixed in the constructor,
 * setAppName is optional, and doAddPackage sends the request. EncriptData and doSign build the
 * payload from these fields and the NativeVegaID singleton. The listener field handles the reply,
 * either forwarding a payment result and closing the activity or showing the server's message.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.util.Log;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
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

public class GabaIDPaymentByCard implements ConstantAPI {

    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mSalt;
    private String mRequestTime;
    /**
     * Kept as the caller's string and inserted into the payload unchanged, with no scaling, unlike
     * the ATM flow, which multiplies its amount by 1000.
     */
    private String mAmount;
    private String mCardSerial;
    private String mCardCode;
    private String mCardType;
    private String mAppName;

    /**
     * Takes everything except the app name up front, so the object is ready to send as soon as it
     * is built; the request time is stamped here rather than when the request is sent.
     */
    public GabaIDPaymentByCard(NativeActivityBase mAct, AddRequestTag mTag, String mAmount, String mCardCode, String mCardSerial, String mCardType, String mSalt) {
        ApplicationBase.baseUrl =  SDKUtils.getUrlBilling();
        this.mAct = mAct;
        this.mTag = mTag;
        this.mAmount = mAmount;
        this.mCardCode = mCardCode;
        this.mCardSerial = mCardSerial;
        this.mCardType = mCardType;
        this.mSalt = mSalt;
        this.mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * If this is not called before doAddPackage, the AppName parameter is built from a null value.
     */
    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public void doAddPackage(){
        NewApiBaseV1 request = new NewApiBaseV1("card_addgameoffline", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        }, mAct, mTag);

        ParaItem para0 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem para1 = ParaItem.buildItem("request_time", mRequestTime);
        // The encoded ciphertext goes out as data, while the signature covers a separate,
        // non-encoded encryption of the same text.
        ParaItem para2 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem para3 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem para4 = ParaItem.buildItem("client_type", "G");
        ParaItem para5 = ParaItem.buildItem("AppName", mAppName);
        ParaItem para6 = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem para7 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        ParaItem para8 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

        request.setNeedCache(false).setRequestMethod(Request.Method.POST)
                .setPara(RequestUtil.buildPara(para5, para0, para1, para2, para3, para4, para6, para8, para7));
        request.loadObject(listener);
    }

    private String EncriptData(boolean encode) {
        // Eleven pipe-separated fields: client key, product id, type, name, amount, card code,
        // serial, card type, player, local IP, then client secret.
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + NativeVegaID.getInstance().mProductId + "|" + NativeVegaID.getInstance().mProductType + "|" +
                NativeVegaID.getInstance().mProductName + "|" + mAmount + "|" +
                mCardCode + "|" + mCardSerial + "|" + mCardType + "|" + NativeVegaID.getInstance().mPlayer + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (encode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
    }

    private String doSign(String data) {
        // Same layout as the ATM signature, including the salt passed to the constructor.
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|" +
                VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String err) {
            Log.e("error", err);
            // The dialog is dismissed before the toast so the error is visible.
            mAct.hideProgressDialog();
            mAct.showToast(err);
        }

        @Override
        public void onFinish(boolean success, VegaObject object, VegaJsonV1 vegaJson) {
            mAct.hideProgressDialog();
            Log.e("gaba package card", vegaJson.toString());
            if (success) {
                // Defaults to 0, so if "amountCard" is missing from the data the listener is still
                // notified, with an amount of 0.
                int amountCard = 0;
                try {
                    amountCard = Integer.parseInt(new JSONObject(vegaJson.data).getString("amountCard"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Result code 0 with the server message and the credited card amount, after
                    // which the payment activity is closed; this only runs if the response has a
                    // "message" field.
                    NativeVegaID.getInstance().mPaymentListener.onPayment(0, (new JSONObject(vegaJson.toString())).getString("message"),
                            SDKHelper.VegaIDPaymentWay.CARD, amountCard);
                    mAct.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (vegaJson.error == -1) {
                int amountCard = 0;
                try {
                    amountCard = Integer.parseInt(new JSONObject(vegaJson.data).getString("amountCard"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    NativeVegaID.getInstance().mPaymentListener.onPayment(0, (new JSONObject(vegaJson.toString())).getString("message"),
                            SDKHelper.VegaIDPaymentWay.CARD, amountCard);
                    mAct.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other failure only shows the server's message, leaving the activity open so
                // the user can retry.
                try {
                    JSONObject json = new JSONObject(vegaJson.toString());
                    mAct.showToast(json.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
