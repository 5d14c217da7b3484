/*
 * Sends a signed checkreview POST through NewApiBaseV1 and passes the outcome straight to the
 * caller's listener. The request carries only client identity, with no account or token. The
 * constructor points the shared ApplicationBase.baseUrl at the account URL for the service type.
 * Context and listener are set through setters before doCheckReview.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Hoi may chu trang thai duyet cua ung dung ("data" = co review); ket qua giao cho listener cua nguoi goi.
 */
public class VegaIDCheckReview implements ConstantAPI {

    /**
     * Passed to NewApiBaseV1 when doCheckReview runs, so setContext has to come first.
     */
    private Context mCtx;
    private String mRequestTime;
    /**
     * Receives every outcome; this class does no handling of its own.
     */
    private LoadObjectListenerV1 mListener;

    public VegaIDCheckReview() {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
    }

    public void setContext(Context context) {
        this.mCtx = context;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        this.mListener = listener;
    }

    public void doCheckReview() {
        // A fresh time for each call, taken before data and sign are computed so both use the same
        // value. An instance can therefore be reused.
        mRequestTime = VegaUtil.getCurrentTime();
        NewApiBaseV1 api = new NewApiBaseV1("checkreview", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                // Defers to the base converter, so the typed result is whatever JSONConverter
                // gives by default.
                return super.getTypeClass(json);
            }
        }, mCtx, null);
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        api.setPara(RequestUtil.buildPara(client_key, merch, mode, time, data, sign))
                .setRequestMethod(Request.Method.POST)
                .setNeedCache(false);
        // Passed as-is, so success and failure handling lies entirely with the caller.
        api.loadObject(mListener);
    }

    // clientkey|ip|secret
    private String EncriptData(boolean isEncode) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    // clientkey|data|time|ip|secret
    private String doSign(String data) {
        // Order: key, data, time, IP, secret, joined by "|" and hashed with MD5.
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
