/*
 * Confirms a MoMo recharge with the billing server and applies the outcome to the shared account
 * state and the hosting activity. The constructor points ApplicationBase.baseUrl at the billing
 * host for the current service type. The caller then sets the order number, status, transaction
 * id, salt and amount. doConfirm waits for a request time from SDKUtils.setOnTime, then builds an
 * uncached POST to RechargeMomoConfirm through NewApiBaseV1 and passes its result to listener.
 * listener hides the progress dialog. On success or error code -1 it credits the amount locally
 * and closes the activity; for other codes it shows an error toast.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.util.Log;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDConfirmRechargeMomo implements ConstantAPI {
    private AddRequestTag mTag;
    private NativeActivityBase mAct;
    private String mOrderNo;
    private String mStatus;
    private String mTransId;
    private String mSalt;
    private String mRequestTime;
    /**
     * The amount is credited locally after a confirmed result; it is not part of the request
     * fields or the signature.
     */
    private int mAmount;


    /**
     * Sets the shared ApplicationBase.baseUrl to the ZenID billing URL for ZENID and to the
     * default billing URL otherwise. This affects every request built afterwards.
     */
    public VegaIDConfirmRechargeMomo(NativeActivityBase activity) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        this.mAct = activity;
    }

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    public void setOrderNo(String orderNo) {
        this.mOrderNo = orderNo;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setTransId(String TransId) {
        this.mTransId = TransId;
    }

    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }

    public void setAmount(int amount) {
        this.mAmount = amount;
    }

    /**
     * Both callbacks return early when mAct is null, so nothing is hidden, toasted or credited in
     * that case.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String msg) {
            if (mAct == null) {
                return;
            }
            mAct.hideProgressDialog();
            mAct.showToastError(-404, msg);
        }

        @Override
        public void onFinish(boolean isSuccessful, VegaObject obj, VegaJsonV1 json) {
            if (mAct == null) {
                return;
            }
            mAct.hideProgressDialog();
            if (isSuccessful) {

                // For ZenID, the balance string is parsed, increased by mAmount divided by
                // mRateRecharge, and stored back as text. For example, balance 10.0 with amount
                // 20000 and rate 1000 becomes 30.0. Double.parseDouble throws if mZenAmount is
                // null or not numeric.
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                    double zenAmount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount);
                    zenAmount += mAmount / NativeVegaID.getInstance().mRateRecharge;
                    NativeVegaID.getInstance().mZenAmount = "" + zenAmount;
                }
                // Total pay grows by the full amount for every service type, not only ZenID.
                NativeVegaID.getInstance().mAccount.mTotal_Pay = NativeVegaID.getInstance().mAccount.mTotal_Pay + mAmount;

                mAct.finish();
            } else {
                // Error -1 takes the same path as success: the balance and total pay are credited
                // and the activity is finished.
                if (json.error == -1) {
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        double zenAmount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount);
                        zenAmount += mAmount / NativeVegaID.getInstance().mRateRecharge;
                        NativeVegaID.getInstance().mZenAmount = "" + zenAmount;
                    }
                    NativeVegaID.getInstance().mAccount.mTotal_Pay = NativeVegaID.getInstance().mAccount.mTotal_Pay + mAmount;
                    mAct.finish();
                } else if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (json.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    // Any other code shows the server's message field. If that field is missing,
                    // the JSONException is only logged and no toast appears.
                    try {
                        mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                    } catch (JSONException e) {
                        Log.e("exception", e.toString());
                    }
                }
            }
        }
    };


    public void doConfirm() {
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String requesttime) {
                mRequestTime = requesttime;
                // The anonymous converter defers to JSONConverter, so the default type mapping is
                // kept.
                NewApiBaseV1<VegaObject> api = new NewApiBaseV1<VegaObject>("RechargeMomoConfirm", new JSONConverter() {
                    @Override
                    public Class<? extends VegaObject> getTypeClass(JSONObject jobj) {
                        return super.getTypeClass(jobj);
                    }

                }, mAct, mTag);
                ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                ParaItem mAppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                // As with data, the sign is computed over the raw ciphertext rather than the
                // URL-encoded copy.
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem mMerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
                // Sends a POST with caching turned off, using the seven fields built above.
                api.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(client_key, mAppId, mMerchanrId, request_time, data, sign, access_token));
                api.loadObject(listener);
            }
        });
    }

    /**
     * Joins client key, order number, status, transaction id, local IP and client secret with '|',
     * then 3DES-encrypts the result with the client secret as key. Null fields appear as the text
     * null. With isEncode true, the ciphertext is URL-encoded.
     */
    private String EncriptData(boolean isEncode) {
        String dataEnc = NativeVegaID.getInstance().CLIENT_KEY + "|" + mOrderNo + "|" + mStatus + "|" + mTransId + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataEnc));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataEnc);
        }
    }

    /**
     * Returns the MD5 of key|ciphertext|salt|IP|requestTime|secret; mRequestTime is set by
     * doConfirm just before this runs.
     */
    private String doSign(String dataEnc) {
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEnc + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
