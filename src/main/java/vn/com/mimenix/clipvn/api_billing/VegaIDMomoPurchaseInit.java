/*
 * Starts a MoMo purchase by POSTing to the "MomoPurchaseInit" path through NewApiBaseV1, with
 * caching off. The constructor selects the ZenID or standard billing base URL. Tag, amount, salt
 * and listener come from setters, and doPurchase reads them only when SDKUtils.setOnTime returns a
 * request time. The data field encrypts the amount and player, and the sign combines that
 * ciphertext with the caller-supplied salt and the request time. All setters therefore need to be
 * called before the time callback fires.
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

/**
 * === Momo ===
 * Khoi tao thanh toan Momo -> billingapi
 */
public class VegaIDMomoPurchaseInit implements ConstantAPI {
    private NativeActivityBase mAct;
    private String mRequestTime;
    private AddRequestTag mTag;
    private String mAmount;
    /**
     * This class does not fetch the salt itself; it must be supplied through setSalt.
     */
    private String mSalt;
    private LoadObjectListenerV1 mListener;

    public VegaIDMomoPurchaseInit(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }

        mAct = act;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    /**
     * Used as given inside the encrypted data. If it was never set, string concatenation writes
     * the text "null" in its place.
     */
    public void setAmount(String amount) {
        mAmount = amount;
    }

    /**
     * If it was never set, the sign is computed over the text "null" in the salt position.
     */
    public void setSalt(String salt) {
        mSalt = salt;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        mListener = listener;
    }


    /**
     * Asynchronous: it returns at once, and the request is built and sent only inside the time
     * callback, with its result going to mListener.
     */
    public void doPurchase() {

        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // Stored before EncriptData and doSign run, because the sign includes it.
                mRequestTime = time;


                // No JSON converter is passed here, unlike the other billing calls.
                NewApiBaseV1 newApiBase = new NewApiBaseV1("MomoPurchaseInit", null, mAct, mTag);
                ParaItem item1 = ParaItem.buildItem("data", EncriptData(true));
                ParaItem item2 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem item3 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem item4 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem item5 = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem item6 = ParaItem.buildItem("player", NativeVegaID.getInstance().mPlayer);
                ParaItem item7 = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                ParaItem item8 = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem item9 = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                ParaItem item10 = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem item11 = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem item12 = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem item13 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem item14 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                // The parameter order comes from this buildPara call, not from the item numbering.
                // Caching is off and the method is POST.
                newApiBase.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(item1, item7, item2, item3, item4, item11, item5, item8, item9, item6, item10, item12, item13, item14)).loadObject(mListener);
            }
        });

    }


    /**
     * The plaintext is key|amount|player|ip|secret, triple-DES encrypted with the client secret as
     * the key. The flag decides whether the ciphertext is URL-encoded for the data parameter.
     */
    private String EncriptData(boolean urlEncrypt) {
        String dataRequest = NativeVegaID.getInstance().CLIENT_KEY + "|" + mAmount + "|" + NativeVegaID.getInstance().mPlayer + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (urlEncrypt)
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataRequest));
        else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataRequest);
    }


    /**
     * MD5 of key|ciphertext|salt|ip|time|secret. It must receive the raw ciphertext, not the
     * URL-encoded value sent in data.
     */
    private String doSign(String dataEncrypt) {
        String signPhase = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEncrypt + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(signPhase);
    }
}
