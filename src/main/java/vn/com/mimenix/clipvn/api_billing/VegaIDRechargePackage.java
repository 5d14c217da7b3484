/*
 * Starts a package recharge for an item, sending a signed, encrypted parameter map through
 * SDKBaseRequest to the rechargepackagemobileinit endpoint. The caller constructs it, sets tag and
 * callback, and fills item, quantity, amount, game name and salt via setParam. It then calls
 * doRechargeApp. The request is assembled inside the time callback so the request time is stored
 * before getParams signs. Unlike the other billing classes, its signature also covers the
 * quantity. It also adds client type, build number, build version and mode parameters.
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

public class VegaIDRechargePackage implements ConstantAPI {

    private NativeActivityBase mAct;

    /**
     * Null until the time callback stores it; it is sent as request_time and is part of the sign
     * string.
     */
    private String mRequestTime;
    private String mItemID;
    private String mQuantity;
    private String mAmount;
    private String mGName;
    /**
     * Read only by doSign.
     */
    private String mSalt;

    private AddRequestTag mTag;

    /**
     * Handed to SDKBaseRequest as the response callback.
     */
    private OnResponseBaseRequestListener callbackNew;

    public VegaIDRechargePackage(NativeActivityBase mAct) {
        // The service type chooses the shared static base URL: the ZenID billing URL for ZENID,
        // the default billing URL otherwise.
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        this.mAct = mAct;
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    // The first argument is not used
    public void setParam(String url, String mItemID, String mQuantity, String mAmount, String mGName, String mSalt) {
        // These values land in fields read later by getParams, EncriptData or doSign, so call this
        // before doRechargeApp so the callback sees them.
        this.mQuantity = mQuantity;
        this.mAmount = mAmount;
        this.mItemID = mItemID;
        this.mGName = mGName;
        this.mSalt = mSalt;
    }

    /**
     * Depends on mRequestTime, so call it only after the time callback has stored the value.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem clientKeyPara = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem requestTimePara = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem dataPara = ParaItem.buildItem("data",EncriptData(true));
        ParaItem signPara = ParaItem.buildItem("sign",doSign(EncriptData(false)));
        ParaItem accessTokenPara = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem quantity = ParaItem.buildItem("quantity",mQuantity);
        ParaItem playerPara = ParaItem.buildItem("player",NativeVegaID.getInstance().mPlayer);
        ParaItem roleIdPara = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem roleNamePara = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem paratnerIdPara = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem refcodePara = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem deviceIdPara = ParaItem.buildItem("DeviceId",VegaUtil.getDeviceId(mAct));
        ParaItem merchantIdPara = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        // The fixed client type "G" and the singleton's build number and version are sent as plain
        // parameters, outside both the data and the sign.
        ParaItem clientTypePara = ParaItem.buildItem("client_type","G");
        ParaItem buildNumberPara = ParaItem.buildItem("Build_Number",NativeVegaID.getInstance().build_number);
        ParaItem buildVersionPara = ParaItem.buildItem("Build_Version",NativeVegaID.getInstance().build_version);
        ParaItem mode = ParaItem.buildItem("mode","client");
        // ServerId and AppId are sent whatever the service type.
        ParaItem serverIdPara = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem appIdPara = ParaItem.buildItem("AppId",NativeVegaID.getInstance().mAppId);
        // Param cho SDK
        return RequestUtil.buildPara(clientKeyPara,requestTimePara, dataPara, signPara,accessTokenPara, paratnerIdPara, refcodePara,
                quantity, deviceIdPara, merchantIdPara,serverIdPara, roleIdPara, mode, roleNamePara, appIdPara, playerPara,
                clientTypePara, buildNumberPara, buildVersionPara);
    }

    /**
     * Returns at once; the request is built and sent when the time callback fires.
     */
    public void doRechargeApp() {
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                // Stored before getParams, whose doSign reads it.
                mRequestTime = result;
                SDKBaseRequest request = new SDKBaseRequest(mAct).setUrl("rechargepackagemobileinit")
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
        // Like the MoMo package data, but with the item ID after the client key. Amount "20000"
        // and item "I1" give "key|I1|pid|ptype|pname|20000|20000|ip|secret" before 3DES under the
        // client secret.
        String query = NativeVegaID.getInstance().CLIENT_KEY + "|" + mItemID + "|" + NativeVegaID.getInstance().mProductId
                + "|" + NativeVegaID.getInstance().mProductType + "|" + NativeVegaID.getInstance().mProductName + "|" + mAmount
                + "|" + mAmount + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        // true gives the URL-encoded ciphertext for the data parameter; false gives the raw
        // ciphertext for the signature.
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
        // Adds the quantity after the salt: key|ciphertext|salt|quantity|ip|requestTime|secret,
        // hashed with MD5. A different quantity therefore changes the sign, even though quantity
        // is also sent as its own parameter.
        String querysign = NativeVegaID.getInstance().CLIENT_KEY + "|" + EncriptData + "|" + mSalt + "|"
                + mQuantity + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(querysign);
    }
}
