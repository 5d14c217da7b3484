/*
 * Sends a signed POST to changepassword through SDKBaseRequest, carrying the remembered access
 * token. The old and new passwords appear only inside the 3DES data field. The constructor points
 * the shared ApplicationBase.baseUrl at the account URL for the service type. Time, both passwords
 * and callbackNew must be set before doChangePassword, which builds the params and hands all
 * outcomes to callbackNew.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Doi mat khau; ket qua giao cho callbackNew.
 */
public class VegaIDChangePassword implements ConstantAPI {

    private NativeActivityBase mAct;
    /**
     * The request time comes from the caller through setTime and is used both as request_time and
     * inside the sign.
     */
    private String mRequestTime, mNewPass, mOldPass;
    private LoadObjectListenerV1 mListener;
    /**
     * Handed as-is to SDKBaseRequest as its start, result and error callback.
     */
    private OnResponseBaseRequestListener callbackNew;

    public VegaIDChangePassword(NativeActivityBase act) {
        // Sets the shared base URL that SDKBaseRequest requests build on. Constructing this object
        // changes it for the whole process.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
    }

    public void setNewPass(String newPass) {
        this.mNewPass = newPass;
    }

    public void setOldPass(String oldPass) {
        this.mOldPass = oldPass;
    }

    public void setTime(String time) {
        this.mRequestTime = time;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        this.mListener = listener;
    }

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    private LinkedHashMap<String, String> getParams() {
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        // The access token is read from preferences when the params are built.
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        // The sign hashes the cipher text before URL encoding, not the encoded value sent as data.
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        return RequestUtil.buildPara(client_key, mode, merch, time, access_token, data, sign);
    }

    public void doChangePassword() {
        // The params are computed here, so setter calls made after this do not affect this
        // request.
        new SDKBaseRequest(mAct).setUrl("changepassword").setParams(getParams())
                .setJsonConverter(new JSONConverter())
                .setRequestMethod(Request.Method.POST)
                .setCallback(callbackNew)
                .doRequest();
    }

    // clientkey|oldPass|newPass|ip|secret
    private String EncriptData(boolean isEncoder) {
        String dataItem = NativeVegaID.getInstance().CLIENT_KEY + "|" + mOldPass + "|" + mNewPass + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncoder) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataItem));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataItem);
    }

    // clientkey|data|time|ip|secret
    private String doSign(String data) {
        // Same layout as the other requests: key, data, time, IP, secret, joined by "|" and hashed
        // with MD5.
        String encodeValue = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(encodeValue);
    }
}
