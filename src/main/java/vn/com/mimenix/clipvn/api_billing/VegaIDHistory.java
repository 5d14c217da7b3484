/*
 * Fetches the user's billing history page through NewApiBaseV1 under the "getHistory" path, using
 * POST with caching off. The constructor fixes the base URL to the standard billing host and
 * stores the paging values. doHistory waits for SDKUtils.setOnTime to supply a request time, then
 * builds the encrypted data, the MD5 sign and the paging parameters. The result is delivered to
 * mListener. The sign includes mRequestTime, so the parameters are built only inside the time
 * callback.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnTimeListener;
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

public class VegaIDHistory implements ConstantAPI {
    /**
     * API history cua billingAPI
     */
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mRequestTime;
    private LoadObjectListenerV1 mListener;
    private String mServiceID;
    private String mOffset;
    private String mLimitValue;


    public VegaIDHistory(NativeActivityBase act, AddRequestTag tag, LoadObjectListenerV1 listener, String serviceID, String offset, String limitValue) {
        // Unlike the other billing calls, this one always uses the standard billing URL and never
        // the ZenID one. Because the field is static, it also affects later requests.
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
        mTag = tag;
        mListener = listener;
        mServiceID = serviceID;
        mOffset = offset;
        mLimitValue = limitValue;
    }

    /**
     * Asynchronous: nothing is sent until the time callback fires, and the result reaches the
     * listener given to the constructor.
     */
    public void doHistory() {
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // Set first, because doSign and the request_time parameter both read it a few
                // lines below.
                mRequestTime = time;
                // This anonymous converter only delegates getTypeClass to the base class, so it
                // parses the same way a plain JSONConverter does.
                NewApiBaseV1 loadAPI = new NewApiBaseV1("getHistory", new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject jsObject) {
                        return super.getTypeClass(jsObject);
                    }
                }, mAct, mTag);

                ParaItem item1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem item2 = ParaItem.buildItem("data", EncriptData(true));
                ParaItem item3 = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem item4 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem item5 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                // Offset and limit are passed through as the strings supplied to the constructor,
                // with no parsing or range check here.
                ParaItem item6 = ParaItem.buildItem("offset", mOffset);
                ParaItem item7 = ParaItem.buildItem("limit", mLimitValue);
                ParaItem item8 = ParaItem.buildItem("mode", "client");
                // service_id is sent as a fixed literal, independent of the constructor arguments.
                ParaItem item9 = ParaItem.buildItem("service_id", "200024");


                // Caching is disabled and POST is used. The parameter order follows this buildPara
                // call, not the item numbering.
                loadAPI.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(item1, item2, item8, item6, item7, item9, item4, item5, item3)).loadObject(mListener);
            }
        });
    }

    /**
     * Encrypts client key|local IP|client secret with triple DES, keyed by the client secret. It
     * is URL-encoded only when the result goes into the data parameter.
     */
    private String EncriptData(boolean urlEncrypt) {
        String dataRequest = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (urlEncrypt)
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataRequest));
        else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataRequest);
    }

    /**
     * Hashes key|ciphertext|ip|time|secret with MD5. It must receive the unencoded ciphertext so
     * that it matches the server's view of the data.
     */
    private String doSign(String dataEncrypt) {
        String signPhase = NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEncrypt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(signPhase);
    }
}
