/*
 * Starts a MoMo purchase for an amount the caller sets, and hands the server reply straight to a
 * caller-supplied listener. The constructor chooses the billing host through the static
 * ApplicationBase.baseUrl. The setters supply the tag, amount, salt and listener, and then
 * doPurchase runs. doPurchase waits for a request time from SDKUtils.setOnTime, then encrypts and
 * signs the amount and player, adds account and device fields, and posts MomoPurchaseInit. No
 * response handling happens here, so the passed listener does all result processing.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;

import java.net.URLEncoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class ZenIDMomoPurchaseInit implements ConstantAPI {

    private NativeActivityBase mAct;
    private String mRequestTime;
    private AddRequestTag mTag;
    /**
     * Kept as a string and placed in the encrypted payload exactly as given.
     */
    private String mAmount;
    private String mSalt;
    private LoadObjectListenerV1 mListener;
    public ZenIDMomoPurchaseInit(NativeActivityBase act){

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
    public void setAmount(String amount){
        this.mAmount = amount;
    }
    public void setSalt(String salt){
        this.mSalt = salt;
    }
    /**
     * The only consumer of the reply, so it must be set before doPurchase.
     */
    public void setListener(LoadObjectListenerV1 listener){
        this.mListener = listener;
    }
    public void doPurchase(){

        SDKUtils.setOnTime(mAct, new OnTimeListener() {

            @Override
            public void onResult(String time) {

                mRequestTime = time;
                // A null converter is passed, so the reply is not mapped by a custom type.
                NewApiBaseV1 api = new NewApiBaseV1("MomoPurchaseInit", null, mAct, mTag);
                ParaItem paraData = ParaItem.buildItem("data", EncriptData(true));
                // The sign uses the unencoded ciphertext and mRequestTime, which was assigned just
                // above, so that assignment must come first.
                ParaItem paraSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem paraClientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem paraAccessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem paraRequestTime = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem paraPlayer = ParaItem.buildItem("player", NativeVegaID.getInstance().mPlayer);

                ParaItem paraServerId = ParaItem.buildItem("ServerId",NativeVegaID.getInstance().mServerId);
                ParaItem paraRoleId = ParaItem.buildItem("roleId",NativeVegaID.getInstance().mRoleId);
                ParaItem paraRoleName = ParaItem.buildItem("roleName",NativeVegaID.getInstance().mRoleName);
                ParaItem paraPartnerId = ParaItem.buildItem("PartnerId",NativeVegaID.getInstance().mPartnerId);
                ParaItem paraRefcode = ParaItem.buildItem("Refcode",NativeVegaID.getInstance().mRefcode);
                ParaItem paraDeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem paraAppId = ParaItem.buildItem("AppId",NativeVegaID.getInstance().mAppId);
                ParaItem paraMerchantId = ParaItem.buildItem("MerchanrId",NativeVegaID.getInstance().mMerchantId);

                // Parameter order differs from the other billing calls. The request is an uncached
                // POST, and its result goes directly to mListener.
                api.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(paraData,paraServerId, paraSign, paraClientKey,paraAccessToken
                       , paraRefcode, paraRequestTime, paraRoleId,paraRoleName, paraPlayer,paraPartnerId,paraDeviceId,paraAppId,paraMerchantId)).loadObject(mListener);
            }
        });
    }
    private String EncriptData(boolean isEncode){

        // The payload holds the client key, amount, player, local IP and client secret, separated
        // by "|". The player is also sent in plain form as the player parameter.
        String data = NativeVegaID.getInstance().CLIENT_KEY+"|"+mAmount+"|"+NativeVegaID.getInstance().mPlayer+
                "|"+VegaUtil.getLocalIpAddress()+"|"+NativeVegaID.getInstance().CLIENT_SECRET;
        if(isEncode)
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }
    private String doSign(String data){
        // The MD5 covers client key, ciphertext, salt, local IP, request time and client secret,
        // in that order.
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY+"|"+data+"|"+mSalt+"|"+VegaUtil.getLocalIpAddress()
                +"|"+mRequestTime+"|"+NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
