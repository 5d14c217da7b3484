/*
 * Starts a MoMo Vxu recharge with the same construct, set, doPurchase sequence as the package
 * purchase, but with a smaller payload. The caller sets tag, amount, salt and listener before
 * doPurchase. The request is built inside the time callback, which first stores the request time
 * that doSign needs. The data field encrypts only the client key, amount and local IP, closed by
 * the secret. The POST goes out through NewApiBaseV1 under the name MomoPurchaseVxuInit.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;

import java.net.URLEncoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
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

public class VegaIDMomoRechargeVxuInit implements ConstantAPI {

    private NativeActivityBase mAct;

    /**
     * Null until the time callback sets it; it is sent as request_time and is part of the sign
     * string.
     */
    private String mRequestTime;
    private String mAmount;
    /**
     * Read only inside the sign string.
     */
    private String mSalt;

    private AddRequestTag mTag;
    private LoadObjectListenerV1 mListener;

    public VegaIDMomoRechargeVxuInit(NativeActivityBase mAct) {
        // No service-type check here: the shared static base URL is always set to the default
        // billing URL, replacing any value left by an earlier constructor.
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        this.mAct = mAct;
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }

    public void setListener(LoadObjectListenerV1 mListener) {
        this.mListener = mListener;
    }

    /**
     * Returns at once; the network call happens later, in the time callback.
     */
    public void doPurchase() {
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                // Set first so doSign below signs with this request's time.
                mRequestTime = result;
                NewApiBaseV1 api = new NewApiBaseV1("MomoPurchaseVxuInit", null, mAct, mTag);
                ParaItem dataPara = ParaItem.buildItem("data", EncriptData(true));
                // Signs the raw ciphertext, while dataPara above sends the same ciphertext
                // URL-encoded.
                ParaItem signPara = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem clientKeyPara = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem accessTokenPara = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem requestTimePara = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem serverIdPara = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                ParaItem roleIdPara = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem roleNamePara = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                ParaItem paratnerIdPara = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem refcodePara = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem deviceIdPara = ParaItem.buildItem("DeviceId",VegaUtil.getDeviceId(mAct));
                ParaItem appIdPara = ParaItem.buildItem("AppId",NativeVegaID.getInstance().mAppId);
                ParaItem merchantIdPara = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                // ServerId and AppId are always sent here, whatever the service type. No quantity
                // or player parameter is included.
                api.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(dataPara, serverIdPara, signPara, clientKeyPara,
                        accessTokenPara, refcodePara, requestTimePara, roleIdPara, roleNamePara, paratnerIdPara, deviceIdPara, appIdPara, merchantIdPara)).loadObject(mListener);
            }
        });
    }

    /**
     * Lấy data trả về
     *
     * @param isEncode có cần mã hóa url không
     */
    private String EncriptData(boolean isEncode) {
        // The plain text for amount "50000" is "key|50000|ip|secret", which is then 3DES-encrypted
        // with the client secret as key.
        String query = NativeVegaID.getInstance().CLIENT_KEY + "|" + mAmount + "|" + VegaUtil.getLocalIpAddress()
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
        // Same sign layout as the package purchase, key|ciphertext|salt|ip|requestTime|secret,
        // hashed with MD5.
        String querysign = NativeVegaID.getInstance().CLIENT_KEY + "|" + EncriptData + "|" + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(querysign);
    }
}
