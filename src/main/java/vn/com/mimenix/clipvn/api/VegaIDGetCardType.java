/*
 * Loads the list of scratch-card types by POSTing a signed listcardtype request to the billing
 * server. The constructor points the shared ApplicationBase.baseUrl at the billing URL for the
 * service type. doGetCardType takes a fresh request time, uses NativeVegaID's stored context and
 * passes the outcome straight to the listener set through setLoadObject.
 */
package vn.com.mimenix.clipvn.api;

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
 * Lay danh sach loai the cao (CardName, CardType); ket qua giao cho listener cua nguoi goi.
 */
public class VegaIDGetCardType implements ConstantAPI {

    private String mRequestTime;
    private LoadObjectListenerV1 mListener;

    /**
     * Uses the billing URL rather than the account URL. The shared baseUrl stays on billing until
     * another class sets it again.
     */
    public VegaIDGetCardType() {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
    }

    /**
     * Must be called before doGetCardType, because the listener is passed when the request is
     * sent.
     */
    public void setLoadObject(LoadObjectListenerV1 listener) {
        this.mListener = listener;
    }

    public void doGetCardType() {
        // A fresh time for each call, shared by request_time and the sign.
        mRequestTime = VegaUtil.getCurrentTime();
        NewApiBaseV1 request = new NewApiBaseV1("listcardtype", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return super.getTypeClass(json);
            }
        }, NativeVegaID.getInstance().mCtx, null);

        ParaItem para0 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem para1 = ParaItem.buildItem("mode", "client");
        ParaItem para2 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem para3 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem para4 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem para5 = ParaItem.buildItem("sign", doSign(EncriptData(false)));

        request.setNeedCache(false).setRequestMethod(Request.Method.POST)
                .setPara(RequestUtil.buildPara(para0, para1, para2, para3, para4, para5));
        // The listener receives the outcome unchanged; this class does not look at the result.
        request.loadObject(mListener);
    }

    // clientkey|ip|secret
    private String EncriptData(boolean encode) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (encode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    // clientkey|data|ip|time|secret
    private String doSign(String data) {
        // Order: key, data, IP, time, secret, with the IP before the time, unlike the check-review
        // sign. For example, "K|D|I|T|S" is hashed with MD5.
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|"
                + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
