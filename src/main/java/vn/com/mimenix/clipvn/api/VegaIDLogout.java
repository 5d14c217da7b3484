/*
 * Tells the server to log out with a signed request carrying the access token. The constructor
 * reads the saved token at once, so a token saved or cleared after construction is not sent.
 * setTime must be called before doLogout because getParams signs with the request time. No
 * callback is attached, so nothing here reacts to the answer.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;

import com.android.volley.Request;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Bao may chu dang xuat; ket qua khong duoc dung.
 */
public class VegaIDLogout implements ConstantAPI {

    private Context mCtx;
    private AddRequestTag mTag;
    private String mRequestTime;
    private String mAccessToken;

    public VegaIDLogout(Context context, AddRequestTag tag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mCtx = context;
        this.mTag = tag;
        // Captured at construction rather than when the request is built.
        this.mAccessToken = PreferenceUtil.getRememberAccessToken(context);
    }

    public void setTime(String time) {
        this.mRequestTime = time;
    }

    private LinkedHashMap<String, String> getParams() {
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem access_token = ParaItem.buildItem("access_token", mAccessToken);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        // The access token is sent but is not part of the sign text.
        return RequestUtil.buildPara(client_key, mode, merch, time, access_token, data, sign);
    }

    public void doLogout() {
        // Only a plain JSONConverter and a tag are set; with no callback, the answer goes
        // unhandled here.
        new SDKBaseRequest(mCtx).setUrl("logout").setParams(getParams())
                .setJsonConverter(new JSONConverter())
                .setTag(mTag)
                .setRequestMethod(Request.Method.POST)
                .doRequest();
    }

    // clientkey|ip|secret
    private String EncriptData(boolean isEncoder) {
        String dataItem = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncoder) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataItem));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataItem);
    }

    // clientkey|data|time|ip|secret
    private String doSign(String data) {
        // With mRequestTime unset, the string "null" is joined in place of the time.
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
