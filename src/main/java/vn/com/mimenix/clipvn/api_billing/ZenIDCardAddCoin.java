/*
 * Sends a prepaid card top-up to the billing server and, when the server accepts it, adds the
 * credited value to the shared account totals. The constructor sets the static
 * ApplicationBase.baseUrl according to the service type, so every request built afterwards goes to
 * that host. doAddPackage first obtains a request time asynchronously and only then builds the
 * request, because the sign depends on that time. The sign covers the encrypted card payload, and
 * the listener field receives the server result. On success, or on error code -1, the listener
 * updates the NativeVegaID totals, notifies the payment listener and finishes the activity.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.util.Log;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.util.Common;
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

public class ZenIDCardAddCoin  implements ConstantAPI{

    private NativeActivityBase mAct;
    private String mRequestTime;
    private AddRequestTag mTag;
    private String mCardType;
    private String mCardCode;
    private String mCardSerial;
    private String mSalt;
    /**
     * Keeps the card code, serial and type for EncriptData, and keeps salt for doSign. The base
     * URL is overwritten globally here, not per request, so it also affects any other request
     * created after this constructor runs.
     */
    public ZenIDCardAddCoin(NativeActivityBase act,AddRequestTag tag, String cardCode,String cardSerial,String cardType,String salt){

        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        }else{
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
        mTag = tag;

        this.mCardCode = cardCode;
        this.mCardSerial = cardSerial;
        this.mCardType = cardType;
        this.mSalt = salt;
    }


    /**
     * Receives the result of the card_addcoin call started in doAddPackage. It reads and writes
     * shared NativeVegaID singleton state and uses mAct for UI.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onFinish(boolean isOk, VegaObject obj,
                             VegaJsonV1 json) {

            // Returns without hiding the progress dialog when no activity was supplied.
            if (mAct == null)
                return;
            mAct.hideProgressDialog();
            if (isOk) {
                Common.paymentEvent(Common.TypePayment.CARD_PAYMENT);
                Common.eventGA("PAYMENT_CARD", "SUCCESS", json.message);
                // json.data must be a decimal integer string, or parseInt throws
                // NumberFormatException, which this handler does not catch. For example, data
                // "20000" with a rate of 100 adds 200 to mTotal_Pay.
                NativeVegaID.getInstance().mAccount.mTotal_Pay = NativeVegaID.getInstance().mAccount.mTotal_Pay + Integer.parseInt(json.data)/NativeVegaID.getInstance().mRateRecharge;
                if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                    // mZenAmount is stored as a string and must parse as a double. With the same
                    // example values, "1000" becomes "1200.0", because double-to-string
                    // concatenation keeps the decimal part.
                    double amount_after = Double.parseDouble(NativeVegaID.getInstance().mZenAmount) + Double.parseDouble(json.data)/NativeVegaID.getInstance().mRateRecharge;
                    NativeVegaID.getInstance().mZenAmount = amount_after+"";
                    Log.e("zen amount",amount_after+"");
                }
                try{
                    if(NativeVegaID.getInstance().mPaymentListener != null){
                        // Gets the message by reparsing json.toString() as JSON. Status 0 and the
                        // updated mTotal_Pay go to the game's payment listener, and a
                        // JSONException only skips the callback.
                        NativeVegaID.getInstance().mPaymentListener.onPayment(0,new JSONObject(json.toString()).getString("message"),
                                SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                }

                mAct.finish();
            } else {
                Common.eventGA("PAYMENT_CARD", "ERROR", json.message);
                // Error -1 gets the same crediting and closing as success. Execution then
                // continues into the error-code chain below, so a toast with the server message is
                // also shown.
                if(json.error == -1){
                    NativeVegaID.getInstance().mAccount.mTotal_Pay = NativeVegaID.getInstance().mAccount.mTotal_Pay + Integer.parseInt(json.data)/NativeVegaID.getInstance().mRateRecharge;
                    if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                        double amount_after = Double.parseDouble(NativeVegaID.getInstance().mZenAmount) + Double.parseDouble(json.data)/NativeVegaID.getInstance().mRateRecharge;
                        NativeVegaID.getInstance().mZenAmount = amount_after+"";
                        Log.e("zen amount",amount_after+"");
                    }
                    try{
                        if(NativeVegaID.getInstance().mPaymentListener != null){
                            NativeVegaID.getInstance().mPaymentListener.onPayment(0,new JSONObject(json.toString()).getString("message"),
                                    SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                        }
                    }catch (JSONException ex){
                        ex.printStackTrace();
                    }

                    mAct.finish();
                }
                if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (json.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    // Both -102 and -103 record -102 in isError.
                    mAct.isError = -102;
                } else {
                    try {
                        mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // Called when the request itself fails, not for a server error reply, and reported with
        // the fixed code -404.
        @Override
        public void onRequestError(String message) {
            if (mAct == null)
                return;
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
            Common.eventGA("PAYMENT_CARD", "ERROR", message);
        }

    };

    public void doAddPackage() {

        // Records this flow's refresh type in the singleton before any request is sent.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        // The request is built only inside onResult, because mRequestTime must be set before
        // doSign reads it.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {

            @Override
            public void onResult(String time) {

                mRequestTime = time;
                // The converter override only delegates to super, so parsing is the default
                // JSONConverter behaviour.
                NewApiBaseV1 api = new NewApiBaseV1("card_addcoin", new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject json) {
                        return super.getTypeClass(json);

                    }

                }, mAct, mTag);
                ParaItem paraClientKey = ParaItem.buildItem("client_key",
                        NativeVegaID.getInstance().CLIENT_KEY);

                ParaItem paraRequestTime = ParaItem.buildItem("request_time",
                        mRequestTime);

                ParaItem paraData = ParaItem.buildItem("data", EncriptData(true));
                // The sign is computed over the non-URL-encoded ciphertext, while the data
                // parameter carries the URL-encoded form. EncriptData runs twice, so the two match
                // only if tripleDesEncrypt gives the same output for the same input.
                ParaItem paraSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));

                ParaItem paraAccessToken = ParaItem.buildItem("access_token",
                        PreferenceUtil.getRememberAccessToken(mAct));

                ParaItem paraServerId = ParaItem.buildItem("ServerId",NativeVegaID.getInstance().mServerId);
                ParaItem paraExtGame = ParaItem.buildItem("ext_game",NativeVegaID.getInstance().mExtGame);


                ParaItem paraRoleId = ParaItem.buildItem("roleId",NativeVegaID.getInstance().mRoleId);
                ParaItem paraRoleName = ParaItem.buildItem("roleName",NativeVegaID.getInstance().mRoleName);


                ParaItem paraPartnerId = ParaItem.buildItem("PartnerId",NativeVegaID.getInstance().mPartnerId);
                ParaItem paraRefcode = ParaItem.buildItem("Refcode",NativeVegaID.getInstance().mRefcode);
                ParaItem paraDeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem paraAppId = ParaItem.buildItem("AppId",NativeVegaID.getInstance().mAppId);
                ParaItem paraMerchantId = ParaItem.buildItem("MerchanrId",NativeVegaID.getInstance().mMerchantId);
                // Sent as an uncached POST, and the result goes to the listener field.
                api.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(paraClientKey,paraRequestTime,paraData,paraSign,paraAccessToken,
                        paraPartnerId,paraRefcode,paraDeviceId,paraExtGame,paraMerchantId,paraServerId,paraRoleId,paraRoleName,paraAppId));
                api.loadObject(listener);
            }
        });
    }

    /**
     * Joins the client key, card code, serial and type, player, local IP and client secret with
     * "|" and passes the result to VegaUtil.tripleDesEncrypt, keyed by CLIENT_SECRET. When
     * isEncode is true, the result is URL-encoded with the single-argument URLEncoder.encode,
     * which uses the platform default charset.
     */
    private String EncriptData(boolean isEncode){

        String data = NativeVegaID.getInstance().CLIENT_KEY+"|"+mCardCode+"|"+mCardSerial+"|"+mCardType+"|"+NativeVegaID.getInstance().mPlayer+"|"+ VegaUtil.getLocalIpAddress()+"|"+NativeVegaID.getInstance().CLIENT_SECRET;
        if(isEncode)
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }
    private String doSign(String data){
        // Depends on mRequestTime and mSalt, and takes the local IP again, separately from
        // EncriptData.
        String sign = NativeVegaID.getInstance().CLIENT_KEY+"|"+data+"|"+mSalt+"|"+VegaUtil.getLocalIpAddress()+"|"+mRequestTime+"|"+NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(sign);
    }
}
