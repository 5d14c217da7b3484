/*
 * Confirms a MoMo recharge with the billing server and, when it is accepted, credits the set
 * amount to the shared account totals. The caller builds the object, sets the order number,
 * status, transaction id, salt, amount and tag through the setters, and then calls doConfirm.
 * These values go into the encrypted payload and the sign, so they must be set first. doConfirm
 * waits for a request time before signing, posts RechargeMomoConfirm, and the listener field
 * applies the result.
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

public class ZenIDConfirmRechargeMomo implements ConstantAPI{

    private NativeActivityBase mAct;
    private String mRequestTime;
    private AddRequestTag mTag;
    private String mOrderNo;
    private String mStatus;
    private String mTransId;
    private String mSalt;
    private int mAmount;
    /**
     * Points the static ApplicationBase.baseUrl at the ZenID or the regular billing host, which
     * affects every request created afterwards.
     */
    public ZenIDConfirmRechargeMomo(NativeActivityBase act){

        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        }else{
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
    }

    public void setTag(AddRequestTag tag){
        this.mTag = tag;
    }
    public void setOrderNo(String order_no){
        this.mOrderNo = order_no;
    }
    public void setStatus(String status){
        this.mStatus = status;
    }
    public void setTransId(String transid){
        this.mTransId = transid;
    }
    public void setSalt(String salt){
        this.mSalt = salt;
    }
    /**
     * An amount that is never set stays 0, so nothing is credited.
     */
    public void setAmount(int amount){
        this.mAmount = amount;
    }

    /**
     * Handles the confirmation reply; success and error -1 both credit the amount and finish the
     * activity.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onFinish(boolean isOk, VegaObject obj,
                             VegaJsonV1 json) {

            mAct.hideProgressDialog();
            if (isOk) {
                if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                    // mZenAmount gets mAmount divided by the recharge rate, while mTotal_Pay on
                    // the next step gets the full mAmount. For example, with amount 50000 and rate
                    // 100, 500 is added to mZenAmount and 50000 to mTotal_Pay.
                    double amount_after = Double.parseDouble(NativeVegaID.getInstance().mZenAmount) + mAmount/NativeVegaID.getInstance().mRateRecharge;
                    NativeVegaID.getInstance().mZenAmount = amount_after+"";
                }
                NativeVegaID.getInstance().mAccount.mTotal_Pay = NativeVegaID.getInstance().mAccount.mTotal_Pay + mAmount;
                mAct.finish();
            } else {
                // Unlike the card flow, -1 is part of the else-if chain here, so no error toast
                // follows the credit.
                if(json.error == -1){
                    if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                        double amount_after =  Double.parseDouble(NativeVegaID.getInstance().mZenAmount)+ mAmount/NativeVegaID.getInstance().mRateRecharge;
                        NativeVegaID.getInstance().mZenAmount = amount_after+"";
                    }
                    NativeVegaID.getInstance().mAccount.mTotal_Pay = NativeVegaID.getInstance().mAccount.mTotal_Pay + mAmount;
                    mAct.finish();
                } else if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (json.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    // -103 shows its own message but records -102 in isError.
                    mAct.isError = -102;
                } else {
                    try {
                        mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                    } catch (JSONException e) {
                        // If the reply cannot be reparsed for its message, no toast is shown and
                        // the error is only logged.
                        Log.e("exception",e.toString());
                    }
                }
            }

        }

        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
        }

    };

    public void doConfirm() {

        // The request time must arrive before doSign runs, so all request building happens in the
        // callback.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {

            @Override
            public void onResult(String time) {

                mRequestTime = time;
                NewApiBaseV1 api = new NewApiBaseV1("RechargeMomoConfirm", new JSONConverter() {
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
                ParaItem paraAppId = ParaItem.buildItem("AppId",NativeVegaID.getInstance().mAppId);
                // The signature covers the raw ciphertext, while data carries its URL-encoded
                // form. AppId is sent but is not part of the sign.
                ParaItem paraSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));

                ParaItem paraAccessToken = ParaItem.buildItem("access_token",
                        PreferenceUtil.getRememberAccessToken(mAct));

                api.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(paraClientKey,paraAppId,paraRequestTime,paraData,paraSign,paraAccessToken));
                api.loadObject(listener);
            }
        });
    }
    private String EncriptData(boolean isEncode){

        // Joins the client key, order number, status, transaction id, local IP and client secret
        // with "|". A setter that was never called adds the text "null" in its place.
        String data = NativeVegaID.getInstance().CLIENT_KEY+"|"+mOrderNo+"|"+mStatus+"|"+mTransId+"|"+VegaUtil.getLocalIpAddress()+"|"+NativeVegaID.getInstance().CLIENT_SECRET;
        if(isEncode)
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }
    private String doSign(String data){
        // Hashes client key, ciphertext, salt, IP, request time and client secret with "|" between
        // them. It reads mRequestTime, so it is only valid after onResult has set it.
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY+"|"+data+"|"+mSalt+"|"+VegaUtil.getLocalIpAddress()+"|"+mRequestTime+"|"+NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
