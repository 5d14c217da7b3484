/*
 * Gets a salt for one account name by POSTing to authorize/salt on the account URL chosen by
 * service type. VegaIDSaltLogin builds the data and sign from the account name and this instance's
 * request time. On success the salt is stored in NativeVegaID.mSalt and then given to the
 * listener. Failures pass the server's code and message, or -404 for a transport error. The shared
 * ApplicationBase.baseUrl is left on the account URL after the call.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnSaltListener;
import vn.com.mimenix.clipvn.object.SaltObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Lay salt cho mot tai khoan (authorize/salt) roi giao cho OnSaltListener.
 */
public class SDKSaltAPI implements ConstantAPI {

    private Context mCtx;
    private String mAccountName;
    /**
     * Fixed when the instance is created and used for both request_time and the sign. A later call
     * on the same instance sends the same time again.
     */
    private String mRequestTime;

    public SDKSaltAPI(Context context) {
        this.mCtx = context;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * Returns this so calls can be chained. It must run before getSalt, because data and sign are
     * computed from the name when the request is built.
     */
    public SDKSaltAPI setAccountName(String accountName) {
        this.mAccountName = accountName;
        return this;
    }

    public void getSalt(final OnSaltListener listener) {
        // Sets the shared base URL that NewApiBaseV1 builds the request on, so it has to happen
        // before the api object is made.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        NewApiBaseV1 api = new NewApiBaseV1("authorize/salt", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jo) {
                return SaltObject.class;
            }
        }, mCtx, null);

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem data = ParaItem.buildItem("data", VegaIDSaltLogin.EncripData(mAccountName));
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem sign = ParaItem.buildItem("sign", VegaIDSaltLogin.Sign(mAccountName, mRequestTime));
        api.setPara(RequestUtil.buildPara(client_key, data, merch, time, mode, sign))
                .setRequestMethod(Request.Method.POST)
                .setNeedCache(false);
        api.loadObject(new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String message) {
                // -404 marks a request that produced no server answer.
                listener.onFail(-404, message);
            }

            @Override
            public void onFinish(boolean success, VegaObject object, VegaJsonV1 json) {
                if (success) {
                    // The salt is stored before the listener runs, so code called from the
                    // listener can read it from NativeVegaID.
                    NativeVegaID.getInstance().mSalt = json.data;
                    listener.onSuccess(json.data);
                } else {
                    // A server-side failure carries the server's own error code and message.
                    listener.onFail(json.error, json.message);
                }
            }
        });
    }
}
