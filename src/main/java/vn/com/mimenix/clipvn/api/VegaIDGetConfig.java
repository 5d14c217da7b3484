/*
 * Posts a signed request to the getconfig/getservicewithout endpoint and hands the result to the
 * listener the caller set. The constructor points the shared ApplicationBase.baseUrl at the ZenID
 * or default server, so construction comes before the request is built. setTag, setNameApp and
 * setListener are meant to run before doGetImage, which reads all three. doGetImage stamps the
 * request time first, because doSign joins that time with the output of EncriptData.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Lay danh sach ung dung khac (ten, icon, link) theo ten ung dung; ket qua giao cho listener cua nguoi goi.
 */
public class VegaIDGetConfig implements ConstantAPI {

    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mNameApp, mRequestTime;
    private LoadObjectListenerV1 mListener;

    public VegaIDGetConfig(NativeActivityBase act) {
        // ApplicationBase.baseUrl is static, so the server chosen here holds for any later request
        // that reads it until another constructor sets it again.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
    }

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    public void setNameApp(String nameApp) {
        this.mNameApp = nameApp;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        this.mListener = listener;
    }

    public void doGetImage() {
        // Kept in a field rather than a local because doSign reads it; the same value goes out as
        // request_time, so the sent time and the time inside the sign match.
        mRequestTime = VegaUtil.getCurrentTime();
        NewApiBaseV1 api = new NewApiBaseV1("getconfig/getservicewithout", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        }, mAct, mTag);
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        // data carries the URL-encoded tripleDesEncrypt result, while the sign is built over the
        // unencoded result, so EncriptData runs twice, once for each form.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        // Whatever setNameApp stored; null if it was never called.
        ParaItem appName = ParaItem.buildItem("AppName", mNameApp);
        api.setPara(RequestUtil.buildPara(client_key, merch, mode, time, data, sign, appName))
                .setRequestMethod(Request.Method.POST)
                .setNeedCache(false);
        api.loadObject(mListener);
    }

    // clientkey|ip|secret
    private String EncriptData(boolean isEncode) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            // With isEncode the result is URL-encoded for the data field; without it the raw
            // result feeds doSign.
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    // clientkey|data|time|ip|secret
    private String doSign(String data) {
        // The text is hashed by VegaUtil.MD5; mRequestTime is set at the start of doGetImage, and
        // if it were unset Java would join the string "null" in its place.
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
