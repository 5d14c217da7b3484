/*
 * Trades the remembered refresh token for a fresh account by POSTing to authorize/refreshtoken.
 * The account server URL depends on the service type. The shared ApplicationBase.baseUrl is
 * switched for the call and put back in both callbacks. On success the parsed account replaces
 * NativeVegaID's mAccount and its tokens and raw data are saved. Error codes -213 and -214 clear
 * the session and fire the token-expired callback before the failure is reported.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnRefreshTokenListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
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
 * Lam moi access token bang refresh token. Token moi duoc luu truoc khi goi onSuccess, vi nguoi goi
 * (SDKBaseRequest) gui lai request voi access token doc tu PreferenceUtil.
 */
public class SDKRefreshToken implements ConstantAPI {

    private Context mCtx;
    /**
     * Taken once in the constructor and used both as request_time and inside the sign, so the two
     * always match for this instance.
     */
    private String mRequestTime;
    /**
     * The shared base URL value from just before the switch, written back in both callbacks.
     */
    private String mBaseUrl;

    public SDKRefreshToken(Context context) {
        this.mCtx = context;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    public void doRefreshToken(final OnRefreshTokenListener listener) {
        // Request bi gian doan co the o may chu billing: tra lai base url cu truoc khi bao ket qua
        mBaseUrl = ApplicationBase.baseUrl;
        // The ZENID service type has its own account URL; any other type uses the default one.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        NewApiBaseV1 api = new NewApiBaseV1("authorize/refreshtoken", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                return VegaIDAccountObject.class;
            }
        }, mCtx, null);
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        // data is the 3DES cipher text of client key, IP and secret, keyed with the client secret,
        // then URL-encoded for the form body.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        // The sign hashes the cipher text before URL encoding, not the encoded value sent as data.
        ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
        // The parameter name "MerchanrId" is sent exactly as written here.
        ParaItem merchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        // The refresh token comes from preferences, where earlier successful refreshes in this
        // class save it.
        ParaItem refresh_token = ParaItem.buildItem("refresh_token", PreferenceUtil.getRememberRefreshToken(mCtx));
        ParaItem mode = ParaItem.buildItem("mode", "client");
        api.setPara(RequestUtil.buildPara(client_key, data, merchantId, request_time, sign, refresh_token, mode))
                .setNeedCache(false)
                .setRequestMethod(Request.Method.POST);
        api.loadObject(new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String message) {
                // Restoring the URL before the listener runs means any request the listener starts
                // uses the original base URL.
                ApplicationBase.baseUrl = mBaseUrl;
                listener.onFail(-404, message);
            }

            @Override
            public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 response) {
                ApplicationBase.baseUrl = mBaseUrl;
                if (success) {
                    // response.data is the account JSON as a string. Gson parses it into
                    // VegaIDAccountObject, and the same string is stored unchanged by
                    // saveAccountInformation.
                    VegaIDAccountObject account = new Gson().fromJson(response.data, VegaIDAccountObject.class);
                    NativeVegaID.getInstance().mAccount = account;
                    PreferenceUtil.saveRememberToken(mCtx, account);
                    // The newly issued refresh token is saved, so the next refresh sends it
                    // instead of the old one.
                    PreferenceUtil.saveRefreshToken(mCtx, account.mRefresh_Token);
                    PreferenceUtil.saveAccountInformation(mCtx, response.data);
                    listener.onSuccess();
                } else {
                    // Only -213 and -214 end the session. Other server errors leave the account
                    // and stored tokens in place and are just reported.
                    if (response.error == -213 || response.error == -214) {
                        NativeVegaID.getInstance().mAccount = null;
                        PreferenceUtil.removeRememberToken(mCtx);
                        if (NativeVegaID.getInstance().onTokenExpired != null) {
                            TypeRefreshToken typeRefreshToken = NativeVegaID.getInstance().typeRefreshToken;
                            // If no type was set on NativeVegaID, the expiry is reported as
                            // VGSDK_EXP_VXU_COIN.
                            if (typeRefreshToken == null) {
                                typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
                            }
                            NativeVegaID.getInstance().onTokenExpired.onToken(response.error, mCtx.getString(R.string.phienlamviechethan), typeRefreshToken);
                        }
                    }
                    // Every unsuccessful response reaches onFail with the server's code and
                    // message, including -213 and -214 after the expiry callback. Transport errors
                    // use -404 instead.
                    listener.onFail(response.error, response.message);
                }
            }
        });
    }

    // clientkey|ip|secret
    private String EncriptData(boolean isUrlEncode) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isUrlEncode) {
            // The one-argument URLEncoder.encode uses the platform's default charset.
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    // clientkey|data|time|ip|secret
    private String getSign(String data) {
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
