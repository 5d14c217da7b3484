/*
 * Sends a request to the billing server that adds coins paid in vxu for a game, then reports the
 * outcome to the payment listener held on the NativeVegaID singleton. The constructor selects the
 * billing base URL and keeps the amount, game name and salt. doXvuAddCoin first obtains the
 * request time from SDKUtils.setOnTime, and only then builds the parameters, because the signature
 * depends on that time. A 3DES-encrypted data block and an MD5 signature are built from the same
 * key, secret and local IP. On a result of 0 or -1, the code fetches the balance, updates the
 * account total, notifies the listener and closes the activity.
 */
package vn.com.mimenix.clipvn.api_billing;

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
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDVxuAddCoin implements ConstantAPI {

    /**
     * Activity used for dialogs, toasts, logging and preferences, and finished once a payment
     * result is delivered.
     */
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mVxu;
    /**
     * Game name, which goes into the encrypted data block.
     */
    private String mGName;
    /**
     * Salt that is mixed into the MD5 signature and handed on to the token refresh on -103.
     */
    private String mSalt;
    /**
     * Stays null until the setOnTime callback stores the fetched time, so getParams must not run
     * before that.
     */
    private String mRequestTime;

    public VegaIDVxuAddCoin(NativeActivityBase act, AddRequestTag tag, String vxu, String gName, String salt) {

        // Writes the shared static base URL, so the billing host chosen here stays in effect for
        // any later request that reads ApplicationBase.baseUrl.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID)
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        else
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();

        mAct = act;
        mTag = tag;
        mVxu = vxu;
        mGName = gName;
        mSalt = salt;
    }

    /**
     * Handles a parsed VegaJsonV1 response. A -1 error takes the balance path and also reaches the
     * final else branch, so the error toast shows as well.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String error) {

            // Returns early only if the object was built with a null activity, because mAct is
            // assigned nowhere else.
            if (mAct == null)
                return;

            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
            Common.eventGA("THANH TO\u00c1N SDK", "VXU ADD COIN - Sau khi g\u1ecdi API", error);
            mAct.setLogEventFirebase("61", "VXU-ADD-COIN-ERROR", "BILLING");
        }

        @Override
        public void onFinish(boolean success, VegaObject object, final VegaJsonV1 response) {

            if (mAct == null)
                return;

            mAct.hideProgressDialog();
            if (success) {
                mAct.setLogEventFirebase("62", "VXU-ADD-COIN-SUCCESS", "BILLING");
                Common.eventGA("THANH TO\u00c1N SDK", "VXU ADD COIN - Sau khi g\u1ecdi API", response.message);
                getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                    @Override
                    public void onResult(int balance) {
                        // Deducts the fetched balance from the cached total before it is reported.
                        // For example, 500 minus 200 reports 300.
                        NativeVegaID.getInstance().mAccount.mTotal_Pay -= balance;
                        try {
                            if (NativeVegaID.getInstance().mPaymentListener != null)
                                NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);

                            mAct.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                mAct.setLogEventFirebase("61", "VXU-ADD-COIN-ERROR", "BILLING");
                Common.eventGA("THANH TO\u00c1N SDK", "VXU ADD COIN - Sau khi g\u1ecdi API", response.message);
                if (response.error == -1) {
                    getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                        @Override
                        public void onResult(int balance) {
                            NativeVegaID.getInstance().mAccount.mTotal_Pay -= balance;
                            try {
                                if (NativeVegaID.getInstance().mPaymentListener != null)
                                    NativeVegaID.getInstance().mPaymentListener.onPayment(-1, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);

                                mAct.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // A -102 error shows the access-token error string and records the code on the
                // activity's isError field.
                if (response.error == -102) {
                    mAct.showToastError(response.error, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = response.error;
                } else if (response.error == -103) {
                    // For -103, a token refresh starts with the same amount, game name and salt,
                    // so the payment can be retried under the operation type set in doXvuAddCoin.
                    VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct, null, mVxu, mGName, mSalt, "vxu add coin");
                    refreshToken.doRefreshToken();
                } else {
                    try {
                        mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    };

    /**
     * The data value is the URL-encoded ciphertext, while the signature is computed over the raw
     * ciphertext. Because of this, EncriptData runs twice with different flags.
     */
    private LinkedHashMap<String, String> getParams() {

        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem encriptData = ParaItem.buildItem("data", EncriptData(true));
        // The signature reads mRequestTime and mSalt, so both must be set before this line runs.
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem accessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem ServerId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
        ParaItem ExtGame = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
        ParaItem RoleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem RoleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem PartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem Refcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem DeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem AppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
        // The key is sent exactly as spelled here, and the server matches parameters by key.
        ParaItem MerchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        // A fixed value that marks the request as coming from the client.
        ParaItem mode = ParaItem.buildItem("mode", "client");

        return RequestUtil.buildPara(client_key, requestTime, encriptData, sign, accessToken, PartnerId, Refcode, DeviceId, MerchantId, ExtGame, mode, ServerId, RoleId, RoleName, AppId);
    }

    /**
     * Steps run in this order: mark the operation type, fetch the time, then build and send the
     * signed request inside the time callback.
     */
    public void doXvuAddCoin() {
        // Set before the request goes out, so the value is already in place if a -103 response
        // starts a token refresh.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // Must be stored before getParams is called on the next line, since doSign
                // includes it.
                mRequestTime = time;
                new SDKBaseRequest(mAct).setUrl("vxu_addcoin")
                        .setParams(getParams())
                        .setJsonConverter(new JSONConverter())
                        .setCallback(new OnResponseBaseRequestListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onResult(final int code, final String message, String details) {

                                // Same early-exit guard as the listener: it matters only when the
                                // activity was null at construction.
                                if (mAct == null)
                                    return;

                                mAct.hideProgressDialog();

                                // Code 0 and code -1 both wait for getBalance before notifying and
                                // finishing, so the reported total already reflects the new
                                // balance.
                                if (code == 0) {
                                    Common.eventGA("THANH TO\u00c1N SDK", "VXU ADD COIN - Sau khi g\u1ecdi API", message);
                                    getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                                        @Override
                                        public void onResult(int balance) {
                                            // The same deduction as in the listener: the cached
                                            // total drops by the returned balance before it is
                                            // passed on.
                                            NativeVegaID.getInstance().mAccount.mTotal_Pay -= balance;
                                            if (NativeVegaID.getInstance().mPaymentListener != null)
                                                NativeVegaID.getInstance().mPaymentListener.onPayment(0, message, SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);

                                            mAct.finish();
                                        }
                                    });
                                } else {
                                    Common.eventGA("THANH TO\u00c1N SDK", "VXU ADD COIN - Sau khi g\u1ecdi API", message);
                                    // Unlike the listener, here -1 shows no toast, because it is
                                    // handled in its own branch.
                                    if (code == -1) {
                                        getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                                            @Override
                                            public void onResult(int balance) {
                                                NativeVegaID.getInstance().mAccount.mTotal_Pay -= balance;
                                                if (NativeVegaID.getInstance().mPaymentListener != null)
                                                    NativeVegaID.getInstance().mPaymentListener.onPayment(-1, message, SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                                mAct.finish();
                                            }
                                        });
                                    } else if (code == -103) {
                                        VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct, null, mVxu, mGName, mSalt, "vxu add coin");
                                        refreshToken.doRefreshToken();
                                    } else {
                                        // Any other non-zero code shows a toast with the server
                                        // message and leaves the activity open.
                                        mAct.showToastError(code, message);
                                    }
                                }
                            }

                            @Override
                            public void onError(String error) {

                                if (mAct == null)
                                    return;

                                mAct.hideProgressDialog();
                                // -404 stands in for the code on transport errors, since onError
                                // carries only a message.
                                mAct.showToastError(-404, error);
                                Common.eventGA("THANH TO\u00c1N SDK", "VXU ADD COIN - Sau khi g\u1ecdi API", error);
                            }
                        })
                        .doRequest();
            }
        });
        
    }

    // 3DES of client_key|vxu|game name|ip|secret, URL-encoded when isEncode is set
    private String EncriptData(boolean isEncode) {
        // Each call reads the local IP again, and doSign reads it on its own as well, so both
        // depend on the address staying the same between calls.
        String strData = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + mVxu + "|"
                + mGName
                + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        // The encrypted form is encoded only for the data parameter, and the raw form is what gets
        // signed.
        if (isEncode)
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, strData));
        else
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, strData);
    }

    // MD5 of client_key|data|salt|ip|request_time|secret
    private String doSign(String dataEncode) {

        // The salt and the request time appear only in the signature, not in the encrypted data,
        // so a changed time changes the sign while the data stays the same.
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + dataEncode + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
