/*
 * Fetches the balance and turns the reply into a numeric total, which it delivers to a
 * VegaIDGetBalanceListener. The context is the activity held by the NativeVegaID singleton, and
 * construction sets the shared billing base URL by service type, as the other billing classes do.
 * Replies go through the private listener field, which reads "total" on success, clears the
 * remembered login on -102 and starts a token refresh on -103. setBalanceListener must be called
 * before doGetBalance, because every branch except -103 calls it without a null check.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.app.Activity;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDGetBalanceGame implements ConstantAPI {
    private Activity mAct;
    private AddRequestTag mTag;
    private String mRequestTime;
    private VegaIDGetBalanceListener onGetBalance;

    public VegaIDGetBalanceGame() {
        mAct = NativeVegaID.getInstance().mCtx;
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
    }

    public void setBalanceListener(VegaIDGetBalanceListener onGetBalance) {
        this.onGetBalance = onGetBalance;
    }

    private OnResponseBaseRequestListener callbackNew;

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    public void setTag(AddRequestTag mTag) {
        this.mTag = mTag;
    }

    private LinkedHashMap<String, String> getParams() {
        ParaItem p1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem p2 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem p3 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem p4 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem p5 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem p6 = ParaItem.buildItem("mode", "client");
        ParaItem p7 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        return RequestUtil.buildPara(p1, p6, p7, p2, p3, p4, p5);
    }

    /**
     * Uses the private listener as the callback, so replies are interpreted here rather than
     * handed to callbackNew.
     */
    public void doGetBalance() {
        new SDKBaseRequest(mAct).setUrl("billing/getbalance")
                .setParams(getParams())
                .setJsonConverter(new JSONConverter())
                .setCallback(listener)
                .doRequest();
    }

    /**
     * Encrypts client_key|localIP|client_secret with the client secret as key; true gives the
     * URL-encoded form used for data.
     */
    private String EncriptData(boolean isEndcode) {
        String data;
        data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEndcode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
    }

    /**
     * MD5 over client_key|cipher|localIP|requestTime|client_secret; the sign uses the raw cipher
     * text, not the URL-encoded one.
     */
    private String doSign(String params) {
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + params + "|" + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
    /**
     * Assigned at construction. Inside it, listener refers to this outer field, which is already
     * set when onResult runs, so the -103 branch can pass the same handler on.
     */
    private OnResponseBaseRequestListener listener = new OnResponseBaseRequestListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(int error_code, String message, String data) {
            if (error_code == 0) {
                // Success data must be a JSON object with an integer "total"; for example,
                // {"total":120} gives onResult(0, message, 120). A parse failure is only printed
                // and the balance listener is not called.
                try {
                    JSONObject json = new JSONObject(data);
                    int total = json.getInt("total");
                    onGetBalance.onResult(0, message, total);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (error_code == -102) {
                // -102 drops the remembered token and the cached account and informs
                // onTokenExpired, if one is registered, with the profile expiry type. It still
                // reports the error with balance 0.
                PreferenceUtil.removeRememberToken(mAct);
                NativeVegaID.getInstance().mAccount = null;
                if (NativeVegaID.getInstance().onTokenExpired != null)
                    NativeVegaID.getInstance().onTokenExpired.onToken(error_code,
                            mAct.getString(R.string.accesstoken_error),
                            TypeRefreshToken.VGSDK_EXP_PROFILE);
                onGetBalance.onResult(error_code, message, 0);
            } else if (error_code == -103) {
                // The refresh needs a NativeActivityBase, so for any other activity nothing is
                // reported on -103. A time is fetched first, then this same listener is given to
                // the refresh through setCallbackNew.
                if (mAct instanceof NativeActivityBase) {
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            VegaIDRefreshToken refresh = new VegaIDRefreshToken((NativeActivityBase) mAct, null, "get balance");
                            refresh.setCallbackNew(listener);
                            refresh.doRefreshToken();
                        }
                    });
                }
            } else {
                onGetBalance.onResult(error_code, message, 0);
            }
        }

        @Override
        public void onError(String message) {
            // Transport failures are reported as -404 with balance 0.
            onGetBalance.onResult(-404, message, 0);
        }
    };
}
