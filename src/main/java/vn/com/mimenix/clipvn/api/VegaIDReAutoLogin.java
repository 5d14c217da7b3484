/*
 * Sends one signed POST to "authorize/refreshtoken" that exchanges the remembered refresh token
 * for a new account object, and hands the parsed result to the listener the caller supplied. The
 * constructor first points the shared ApplicationBase.baseUrl at the ZenID or default host,
 * depending on the singleton's service type. Call setTime and setListener before doRefreshToken,
 * because the request time, the signature and result delivery all read those fields.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Lam moi access token bang refresh token khi tu dong dang nhap; ket qua giao cho listener cua nguoi goi.
 */
public class VegaIDReAutoLogin implements ConstantAPI {

    private Context mAct;
    private String mRequestTime;
    private LoadObjectListenerV1 mListener;

    public VegaIDReAutoLogin(Context context) {
        // ApplicationBase.baseUrl is a static field, so this choice also holds for any other code
        // that reads it after this object is built.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = context;
    }

    public void setTime(String time) {
        this.mRequestTime = time;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        this.mListener = listener;
    }

    /**
     * The data field and the signature are built here from the fields set beforehand, so a later
     * setTime does not affect a request already sent.
     */
    public void doRefreshToken() {
        // The converter always maps the response to VegaIDAccountObject, whatever JSON comes back.
        NewApiBaseV1 api = new NewApiBaseV1("authorize/refreshtoken", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return VegaIDAccountObject.class;
            }
        }, mAct, null);
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        // EncriptData runs twice: the URL-encoded form goes in the data field, while getSign
        // covers the raw ciphertext, so the signature is computed over the unencoded text.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
        ParaItem merchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        // The refresh token is read from preferences on every call, so the value remembered most
        // recently is the one sent.
        ParaItem refresh_token = ParaItem.buildItem("refresh_token", PreferenceUtil.getRememberRefreshToken(mAct));
        ParaItem mode = ParaItem.buildItem("mode", "client");
        api.setPara(RequestUtil.buildPara(client_key, data, merchantId, request_time, sign, refresh_token, mode))
                .setNeedCache(false)
                .setRequestMethod(Request.Method.POST);
        api.loadObject(mListener);
    }

    // clientkey|ip|secret
    private String EncriptData(boolean isUrlEncode) {
        // With isUrlEncode true the ciphertext is percent-encoded for the form body; with false it
        // is returned as produced, for signing.
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isUrlEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    // clientkey|data|time|ip|secret
    private String getSign(String data) {
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
