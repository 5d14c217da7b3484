/*
 * Fetches the profile for a game caller with a signed getprofile request built from a plain
 * Context, so it needs no activity and shows no dialog or toast. Only type 2 is handled: the
 * account, or null with the server code on failure or -404 on a request error, goes to
 * mGetAccountLisnter, and any other type ignores the answer. setType and setTime must come before
 * getProfile.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Lay thong tin tai khoan cho game (type 2): ket qua tra ve mGetAccountLisnter.
 */
public class VegaIDProfile implements ConstantAPI {

    private Context mCtx;
    private AddRequestTag mTag;
    private String mRequestTime;
    private int mType;

    public VegaIDProfile(Context context, AddRequestTag tag, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mCtx = context;
        this.mTag = tag;
    }

    /**
     * Must be 2 for any result to be delivered; the default 0 drops every answer.
     */
    public void setType(int type) {
        this.mType = type;
    }

    public void setTime(String time) {
        this.mRequestTime = time;
    }

    private LinkedHashMap<String, String> getParams() {
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // The token is read from preferences when getParams runs.
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mCtx));
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
        ParaItem merchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem client = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        return RequestUtil.buildPara(request_time, merchantId, access_token, mode, data, sign, client);
    }

    public void getProfile() {
        new SDKBaseRequest(mCtx).setUrl("getprofile").setParams(getParams())
                .setJsonConverter(new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject jsonObject) {
                        return VegaIDAccountObject.class;
                    }
                })
                .setTag(mTag)
                .setRequestMethod(Request.Method.POST)
                .setCallback(new OnResponseBaseRequestListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(int code, String message, String data) {
                        // Types other than 2 return before any parsing, so nothing is reported.
                        if (mType != 2) return;
                        VegaIDAccountObject account = null;
                        if (code == 0) {
                            // Only code 0 is mapped to an account; any other code reports a null
                            // account with the server's code and message.
                            account = new Gson().fromJson(data, VegaIDAccountObject.class);
                            // An empty token is filled from the saved one, but unlike type 1 in
                            // VegaIDGetProfile the account is neither stored nor saved.
                            if (account.mAccess_Token.isEmpty()) {
                                account.mAccess_Token = PreferenceUtil.getRememberAccessToken(mCtx);
                            }
                        }
                        // With no listener set, the result is dropped.
                        if (NativeVegaID.getInstance().mGetAccountLisnter != null) {
                            NativeVegaID.getInstance().mGetAccountLisnter.onReceived(code, message, account);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (mType != 2) return;
                        if (NativeVegaID.getInstance().mGetAccountLisnter != null) {
                            // -404 marks a request error and carries the message from the request
                            // layer.
                            NativeVegaID.getInstance().mGetAccountLisnter.onReceived(-404, message, null);
                        }
                    }
                })
                .doRequest();
    }

    // clientkey|ip|secret
    private String EncriptData(boolean isEncoder) {
        // Client key, local IP and secret are passed to tripleDesEncrypt with the secret, and the
        // result is URL-encoded only for the data field.
        String textEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncoder) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt);
    }

    // clientkey|data|time|ip|secret
    private String getSign(String encriptData) {
        // The sign ties the unencoded result to mRequestTime and the IP, and request_time carries
        // the same time value.
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + encriptData + "|" + mRequestTime + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
