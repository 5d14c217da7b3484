/*
 * Asks the billing server which recharge types are offered for offline games by sending a signed,
 * encrypted POST to "listrechargetypegameoffline". Unlike the payment classes, it always uses the
 * plain billing URL and does not handle the reply itself: the caller's LoadObjectListenerV1, set
 * through setListener, receives the result. The constructor fixes the request time, setTag and
 * setListener fill in the rest, and doGetRechargeType then builds and sends the request.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class GabaIDListRecharseTypeGameOffline implements ConstantAPI {

    /**
     * Set once at construction; the same value goes into request_time and into the signature.
     */
    private String mRequestTime;
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    /**
     * Supplied by the caller and handed straight to loadObject, so it should be set before
     * doGetRechargeType runs.
     */
    private LoadObjectListenerV1 mListener;

    public GabaIDListRecharseTypeGameOffline(NativeActivityBase mAct){
        // Always the plain billing URL, with no service-type branch; because baseUrl is static,
        // this replaces whatever an earlier billing object set.
        ApplicationBase.baseUrl =  SDKUtils.getUrlBilling();
        this.mAct = mAct;
        this.mRequestTime = VegaUtil.getCurrentTime();
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    public void setListener(LoadObjectListenerV1 mListener) {
        this.mListener = mListener;
    }

    public void doGetRechargeType(){
        NewApiBaseV1 request = new NewApiBaseV1("listrechargetypegameoffline", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        }, mAct, mTag);

        ParaItem para0 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem para1 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem para2 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem para3 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem para4 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        // Sends the access token saved in preferences, so the server can tie the list to the
        // remembered login.
        ParaItem para5 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem para6 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);

        request.setNeedCache(false).setRequestMethod(Request.Method.POST)
                .setPara(RequestUtil.buildPara(para0, para3, para6, para1, para2, para4, para5));
        request.loadObject(mListener);
    }

    private String EncriptData(boolean encode) {
        // Only three pipe-joined fields (client key, local IP and client secret), with no product
        // or amount data, because this call only queries.
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (encode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
    }

    /**
     * Unlike the payment classes, no salt is part of this signature: it covers client key,
     * ciphertext, IP, request time and secret.
     */
    private String doSign(String data) {
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|"
                + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }

}
