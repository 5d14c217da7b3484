/*
 * Starts a mobile recharge for one item through SDKBaseRequest, targeting the rechargemobileinit
 * endpoint with a JSONConverter and the callback the caller supplies. The item ID and tag come in
 * through the constructor; salt and callback must be set before doRechargeMobileInit. That method
 * waits for the time callback and stores the request time before building the parameter map. This
 * order matters because getParams calls doSign, which reads the time. The encrypted data ties the
 * item to the current player and local IP.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDRechargeMobileInit implements ConstantAPI{
    private NativeActivityBase mAct;
    private AddRequestTag mTag;

    /**
     * Passed to SDKBaseRequest as its callback; if setCallbackNew was never called, null is
     * passed.
     */
    private OnResponseBaseRequestListener callbackNew;
    private String mRequestTime;
    private String mItemID;
    /**
     * Read only by doSign.
     */
    private String mSalt;

    public VegaIDRechargeMobileInit(NativeActivityBase mAct, AddRequestTag mTag, String mItemID) {
        // Sets the shared static base URL by service type: the ZenID billing URL for ZENID, the
        // default billing URL otherwise.
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        this.mAct = mAct;
        this.mTag = mTag;
        this.mItemID = mItemID;
    }

    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    /**
     * Reads mRequestTime, so calling it before the time callback has stored the value would sign
     * and send a null time.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem clientKeyPara = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem requestTimePara = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem dataPara = ParaItem.buildItem("data",EncriptData(true));
        ParaItem signPara = ParaItem.buildItem("sign",doSign(EncriptData(false)));
        ParaItem accessTokenPara = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem playerPara = ParaItem.buildItem("player",NativeVegaID.getInstance().mPlayer);
        ParaItem serverIdPara = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem roleIdPara = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem roleNamePara = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem paratnerIdPara = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem refcodePara = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem deviceIdPara = ParaItem.buildItem("DeviceId",VegaUtil.getDeviceId(mAct));
        ParaItem appIdPara = ParaItem.buildItem("AppId",NativeVegaID.getInstance().mAppId);
        ParaItem merchantIdPara = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem paycode = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mPaycode);
        // Sends the fixed value "client" as the mode parameter, as the package recharge also does.
        ParaItem mode = ParaItem.buildItem("mode","client");
        return RequestUtil.buildPara(clientKeyPara,mode,requestTimePara, dataPara, signPara,accessTokenPara, paratnerIdPara, refcodePara,paycode,
                deviceIdPara, merchantIdPara,serverIdPara, roleIdPara, roleNamePara, appIdPara,playerPara);
    }

    /**
     * Nothing is sent until the time callback runs.
     */
    public void doRechargeMobileInit(){
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                // Must precede getParams below, which signs with this value.
                mRequestTime = result;
                // Parameters are built here rather than in the constructor, so they use this
                // request time and the singleton's player and role fields as they are now.
                SDKBaseRequest request = new SDKBaseRequest(mAct).setUrl("rechargemobileinit")
                        .setParams(getParams()).setJsonConverter(new JSONConverter())
                        .setCallback(callbackNew);
                request.doRequest();
            }
        });
    }


    /**
     * Lấy data trả về
     *
     * @param isEncode có cần mã hóa url không
     */
    private String EncriptData(boolean isEncode) {
        // Builds the plain text key|itemId|player|ip|secret. For item "I1" and player "P1" this
        // gives "key|I1|P1|ip|secret", which is then 3DES-encrypted under the client secret.
        String query = NativeVegaID.getInstance().CLIENT_KEY + "|" + mItemID
                + "|" + NativeVegaID.getInstance().mPlayer + "|" + VegaUtil.getLocalIpAddress()
                + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        // true URL-encodes the ciphertext for the data parameter; false keeps it raw for the
        // signature.
        if (isEncode) {

            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, query));

        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, query);
        }
    }

    /**
     * Hàm mã hóa
     *
     * @param EncriptData dữ liệu cần mã hóa
     */
    private String doSign(String EncriptData) {
        // MD5 of key|ciphertext|salt|ip|requestTime|secret; the player reaches the signature only
        // through the ciphertext.
        String querysign = NativeVegaID.getInstance().CLIENT_KEY + "|" + EncriptData + "|" + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(querysign);
    }

}
