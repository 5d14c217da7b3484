/*
 * Confirms a MoMo recharge of the Vxu coin balance with the billing server, then updates the
 * shared account and the recharge screen. The constructor always targets the default billing URL
 * and seeds a request time. The caller sets the order number, status, transaction id, salt and
 * amount, then calls doConfirm. doConfirm replaces the time with the one from SDKUtils.setOnTime
 * and posts an uncached RechargeMomoVxuConfirm request. On success or error -1, listener adds the
 * amount to total pay and reports to mOnRechargeVxuListener when one is set. It finishes the
 * activity only if a payment listener exists, and returns the screen to VegaIDFragmentRechargeVxu.
 * Other codes show an error toast.
 */
package vn.com.mimenix.clipvn.api_billing;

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
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRechargeVxu;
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

public class VegaIDConfirmRechargeVxuMomo implements ConstantAPI {
    private AddRequestTag mTag;
    private NativeActivityBase mAct;
    private String mOrderNo;
    private String mStatus;
    private String mTransId;
    private String mSalt;
    private String mRequestTime;
    /**
     * The amount is only credited to total pay locally; it is not sent or signed.
     */
    private int mAmount;

    public VegaIDConfirmRechargeVxuMomo(NativeActivityBase activity) {
        // Unlike the service-type check used elsewhere, this always sets the shared baseUrl to the
        // default billing URL.
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        this.mAct = activity;
        // Gives mRequestTime a value from construction onward. doConfirm overwrites it with the
        // time from SDKUtils.setOnTime before signing.
        mRequestTime = VegaUtil.getCurrentTime();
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

    public void setTransId(String transId) {
        this.mTransId = transId;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    public void setAmount(int amount) {
        this.mAmount = amount;
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String msg) {
            // Any transport failure hides the dialog and is shown with code -404.
            mAct.hideProgressDialog();
            mAct.showToastError(-404, msg);
        }

        @Override
        public void onFinish(boolean isSuccessful, VegaObject obj, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            if (isSuccessful) {
                // Total pay is credited first, so the listener below receives the updated total.
                NativeVegaID.getInstance().mAccount.mTotal_Pay += mAmount;
                // The activity is finished only when a payment listener is registered. In both
                // cases the screen is then sent back to the recharge fragment.
                if (NativeVegaID.getInstance().mPaymentListener != null) {
                    mAct.finish();
                }
                if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
                    // If the response has no message field, the JSONException is printed and the
                    // listener is not called; navigation still happens.
                    try {
                        NativeVegaID.getInstance().mOnRechargeVxuListener.onResult(0, new JSONObject(json.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.MOMO, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mAct.backHomeScreenContent(new VegaIDFragmentRechargeVxu(), null);
            } else {
                // Error -1 also credits total pay and navigates back. It reports code -1 instead
                // of 0, with the payment way and total as passed.
                if (json.error == -1) {
                    NativeVegaID.getInstance().mAccount.mTotal_Pay += mAmount;
                    if (NativeVegaID.getInstance().mPaymentListener != null) {
                        mAct.finish();
                    }
                    if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
                        try {
                            NativeVegaID.getInstance().mOnRechargeVxuListener.onResult(-1, new JSONObject(json.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mAct.backHomeScreenContent(new VegaIDFragmentRechargeVxu(), null);
                } else if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (json.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    // Other codes show the server message. If it is missing, the exception is only
                    // printed and no toast appears.
                    try {
                        mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    public void doConfirm() {
        // Marks the operation as VGSDK_EXP_VXU_COIN in the singleton before the time request
        // starts.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String requesttime) {
                mRequestTime = requesttime;

                NewApiBaseV1<VegaObject> api = new NewApiBaseV1<VegaObject>("RechargeMomoVxuConfirm", new JSONConverter() {
                    @Override
                    public Class<? extends VegaObject> getTypeClass(JSONObject jobj) {
                        return super.getTypeClass(jobj);
                    }

                }, mAct, mTag);
                ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem data = ParaItem.buildItem("data", EncriptData(true));
                ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                // Only five fields are sent here: client key, request time, data, sign and access
                // token.
                api.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(client_key, request_time, data, sign, access_token));
                api.loadObject(listener);
            }
        });
    }

    /**
     * Builds key|orderNo|status|transId|IP|secret, encrypts it with 3DES using the client secret
     * as key, and URL-encodes the result when isEncode is true.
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
     * Returns the MD5 of key|ciphertext|salt|IP|requestTime|secret. The request time comes from
     * doConfirm's callback, replacing the value seeded in the constructor.
     */
    private String doSign(String dataEnc) {
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEnc + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
