/*
 * Fetches a salt from the "authorize/salt" endpoint and then uses it to confirm a Google purchase
 * through VegaIDConfirmRechargeGoogleBilling. Callers fill in the account, order number, item id,
 * signature, purchase data and callback through the setters, then call getSalt. The POST response
 * arrives at the private listener, which stores the salt on the NativeVegaID singleton and starts
 * the confirmation with the stored purchase details. The request time is captured once, in the
 * constructor, and is used both as the request_time parameter and inside the sign.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;

import com.android.volley.Request;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api_billing.VegaIDConfirmRechargeGoogleBilling;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.SaltObject;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDSaltForBillingGoogle implements ConstantAPI{
    private Context mAct;

    private LoadObjectListenerV1 mListenerLoadObject;

    private String mAccount;
    private String mRequestTime;
    private String mOrderNo;
    private String mItemID;
    private String mSignature;
    private String mPurchaseData;

    /**
     * This class never calls it; it is handed unchanged to the confirmation request, which reports
     * the final outcome.
     */
    private OnResponseBaseRequestListener callbackNew;

    public VegaIDSaltForBillingGoogle(Context act) {
        this.mAct = act;
        // Because this is taken at construction, a later getSalt call reuses the same timestamp,
        // so the request_time value and the signed time always match.
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setAccount(String account) {
        this.mAccount = account;
    }

    public void setOrderNo(String orderNo) {
        this.mOrderNo = orderNo;
    }

    public void setSignature(String signature) {
        this.mSignature = signature;
    }

    public void setPurchaseData(String purchaseData) {
        this.mPurchaseData = purchaseData;
    }

    public void setItemId(String ItemID) {
        this.mItemID = ItemID;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        this.mListenerLoadObject = listener;
    }

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String msg) {
        }

        @Override
        public void onFinish(boolean success, VegaObject object, VegaJsonV1 vegaRsponse) {
            // A missing context stops here, because the confirmation request is built with it.
            if (mAct == null) return;

            // Only a successful salt response starts the confirmation; an unsuccessful one ends
            // here, and callbackNew is never invoked.
            if (success) {
                // This is shared state on the singleton, and each successful call overwrites it
                // before the same value goes to the confirmation.
                NativeVegaID.getInstance().mSalt = vegaRsponse.data;

                // Confirm the Google purchase with the freshly obtained salt
                VegaIDConfirmRechargeGoogleBilling purchaseByGoogle = new VegaIDConfirmRechargeGoogleBilling(mAct);
                purchaseByGoogle.setSalt(vegaRsponse.data);
                purchaseByGoogle.setOrderId(mOrderNo);
                purchaseByGoogle.setProductId(mItemID);
                purchaseByGoogle.setPurchaseData(mPurchaseData);
                purchaseByGoogle.setPurchaseSignature(mSignature);

                purchaseByGoogle.setCallbackNew(callbackNew);
                purchaseByGoogle.doConfirm();

            }
        }

    };

    public void getSalt() {
        NewApiBaseV1 api = new NewApiBaseV1("authorize/salt", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jo) {
                // The converter names SaltObject, but the code below reads the raw salt string
                // from vegaRsponse.data.
                return SaltObject.class;
            }


        }, mAct, null);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem data = ParaItem.buildItem("data", EncripData(mAccount));
        ParaItem sign = ParaItem.buildItem("sign", Sign(mAccount, mRequestTime));
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        // buildPara returns a LinkedHashMap, so the form keeps this order: client_key, data,
        // MerchanrId, request_time, mode, sign.
        LinkedHashMap<String, String> params = RequestUtil
                .buildPara(client_key, data, merch, time, mode, sign);

        api.setPara(params).setRequestMethod(Request.Method.POST).setNeedCache(false);
        api.loadObject(listener);
    }

    /**
     * The plaintext joins client key, account, the device's local IP address and client secret
     * with "|". For account "a" it is "<key>|a|<ip>|<secret>". It is triple-DES encrypted with the
     * client secret and then URL-encoded so it can travel as a form value.
     */
    public static String EncripData(String account) {
        String textEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|" + account + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt));
    }

    /**
     * The MD5 input uses the plain account, not the encrypted data. It joins key, account, request
     * time, local IP and secret with "|", so a request time different from the one sent in
     * request_time yields a different sign.
     */
    public static String Sign(String account, String requestTime) {
        String textSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + account + "|" + requestTime + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(textSign);
    }

}
