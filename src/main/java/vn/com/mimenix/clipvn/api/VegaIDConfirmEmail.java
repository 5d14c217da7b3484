/*
 * Confirms a new email address for the signed-in account by POSTing to "verifyemail", then applies
 * the result to the shared NativeVegaID account and screens. Callers fill the fields through the
 * setters and then call doConfirm, which reads them all while it builds the parameters. The new
 * email, new code, old code and identity card travel only inside a triple-DES "data" field, and an
 * MD5 "sign" covers that ciphertext. On success the stored account gets the new email and a
 * verified status of 1. After that, one listener is notified and the activity either finishes or
 * goes back to the account screen. A -103 result gets a fresh time and hands the same fields to
 * VegaIDRefreshToken; other errors are shown as toasts.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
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

public class VegaIDConfirmEmail implements ConstantAPI {
    private NativeActivityBase mAct;
    /**
     * Sent as request_time and also mixed into the signature, so setTime must run before doConfirm
     * or both carry null.
     */
    private String mRequestTime;
    private String mNewEmail;
    private String mNewCode;
    private String mOldCode;
    private String mIdentityCard;
    private AddRequestTag mTag;
    /**
     * Chooses the success path: true notifies mVerifyListener and finishes the activity, false
     * notifies mShowAccountListener and returns to the account controller screen; it is also
     * passed on to the -103 token refresh retry.
     */
    private boolean isVerifyAction;

    public VegaIDConfirmEmail(NativeActivityBase act) {
        // Writes the static ApplicationBase.baseUrl, so the service type at construction time
        // picks the host for every request that reads that shared field, not just this one.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = act;
    }

    public void setTime(String time) {
        mRequestTime = time;
    }

    public void setNewEmail(String newEmail) {
        mNewEmail = newEmail;
    }

    public void setNewCode(String code) {
        mNewCode = code;

    }

    public void setOldCode(String code) {
        mOldCode = code;

    }

    public void setIdentityCard(String card) {
        mIdentityCard = card;

    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    public void setVerifyAction(boolean verifyAction) {
        isVerifyAction = verifyAction;
    }

    /**
     * Same handling as the doConfirm callback, except that the server message is taken by
     * re-parsing the VegaJsonV1 text.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String mess) {
            // The activity reference may be gone when the response arrives, so nothing is touched
            // then.
            if (mAct == null) {
                return;
            }
            mAct.hideProgressDialog();
            mAct.showToastError(-404, mess);
            Common.eventGA("CHANGE_EMAIL", "ERROR", mess);
        }

        @Override
        public void onFinish(boolean status, VegaObject object, VegaJsonV1 json) {
            if (mAct == null) {
                return;
            }
            mAct.hideProgressDialog();
            if (status) {
                // The shared account is updated before any listener runs, so listeners receive it
                // already carrying the new email and status 1.
                NativeVegaID.getInstance().mAccount.mEmail = mNewEmail;
                NativeVegaID.getInstance().mAccount.mVerify_Email_Status = 1;
                try {
                    if (isVerifyAction) {
                        if (NativeVegaID.getInstance().mVerifyListener != null) {
                            // getString throws JSONException when "message" is missing; the catch
                            // below then skips mAct.finish() and the screen change, leaving the
                            // user where they were.
                            NativeVegaID.getInstance().mVerifyListener.onResult(new JSONObject(json.toString()).getString("message"), NativeVegaID.getInstance().mAccount,
                                    NativeVegaID.getInstance().mVerifyType);
                        }
                        mAct.finish();
                    } else {
                        if (NativeVegaID.getInstance().mShowAccountListener != null) {
                            NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(json.toString()).getString("message"), NativeVegaID.getInstance().mAccount,
                                    SDKHelper.VegaIDUpdateAccountType.CHANGE_EMAIL);
                        }
                        if (NativeVegaID.getInstance().isForeign) {
                            mAct.backHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
                        } else {
                            mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                mAct.setLogEventFirebase("19", "CONFIRM-EMAIL-ERROR", "ACCOUNT-INFORMATION");
                // -102 means the access token was rejected: the remembered token is cleared, the
                // activity is flagged, and onTokenExpired is told with VGSDK_EXP_VERIFY_ACCOUNT.
                if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    PreferenceUtil.removeRememberToken(mAct);
                    mAct.isError = -102;
                    if (NativeVegaID.getInstance().onTokenExpired != null) {
                        NativeVegaID.getInstance().onTokenExpired.onToken(-102, mAct.getString(R.string.accesstoken_error), TypeRefreshToken.VGSDK_EXP_VERIFY_ACCOUNT);
                    }
                } else if (json.error == -103) {
                    // -103 gets a fresh server time first, because the retry is signed with a new
                    // request time rather than the stale mRequestTime.
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            VegaIDRefreshToken refresh = new VegaIDRefreshToken(mAct);
                            refresh.setFlag("CONFIRM_EMAIL");
                            // The new email goes through setMobile; the "CONFIRM_EMAIL" flag tells
                            // the refresh which request the fields belong to.
                            refresh.setMobile(mNewEmail);
                            refresh.setNewCode(mNewCode);
                            refresh.setVerifyAction(isVerifyAction);
                            refresh.setTime(time);
                            refresh.setIdentityCard(mIdentityCard);
                            refresh.setOldCode(mOldCode);
                            refresh.doRefreshToken();
                        }
                    });
                } else {
                    try {
                        mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Reads the access token from preferences at build time; the data field is encrypted twice,
     * once URL-encoded for transport and once raw as input to the signature.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem clientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem requestTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem accessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        // The signature is computed over the unencoded ciphertext, not over the URL-encoded value
        // sent as "data".
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem merchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

        return RequestUtil.buildPara(clientKey, mode, merchantId, requestTime, accessToken, data, sign);
    }

    public void doConfirm() {
        SDKBaseRequest request = new SDKBaseRequest(mAct);
        // getParams runs here, before the request is sent, so setters called after doConfirm have
        // no effect on this request.
        request.setUrl("verifyemail").setParams(getParams());
        request.setRequestMethod(Request.Method.POST).setJsonConverter(new JSONConverter()).setCallback(new OnResponseBaseRequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int error, String message, String data) {
                if (mAct == null) {
                    return;
                }
                mAct.hideProgressDialog();
                // Error code 0 is the only success; the message passed to the listeners is the
                // server's own text.
                if (error == 0) {
                    NativeVegaID.getInstance().mAccount.mEmail = mNewEmail;
                    NativeVegaID.getInstance().mAccount.mVerify_Email_Status = 1;
                    if (isVerifyAction) {
                        if (NativeVegaID.getInstance().mVerifyListener != null) {
                            NativeVegaID.getInstance().mVerifyListener.onResult(message, NativeVegaID.getInstance().mAccount,
                                    NativeVegaID.getInstance().mVerifyType);
                        }
                        mAct.finish();
                    } else {
                        if (NativeVegaID.getInstance().mShowAccountListener != null) {
                            NativeVegaID.getInstance().mShowAccountListener.onChanged(message, NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.CHANGE_EMAIL);
                        }
                        if (NativeVegaID.getInstance().isForeign) {
                            mAct.backHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
                        } else {
                            mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
                        }
                    }
                } else if (error == -103) {
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            VegaIDRefreshToken refresh = new VegaIDRefreshToken(mAct);
                            refresh.setFlag("CONFIRM_EMAIL");
                            refresh.setMobile(mNewEmail);
                            refresh.setNewCode(mNewCode);
                            refresh.setVerifyAction(isVerifyAction);
                            refresh.setTime(time);
                            refresh.setIdentityCard(mIdentityCard);
                            refresh.setOldCode(mOldCode);
                            refresh.doRefreshToken();
                        }
                    });
                } else {
                    // Any other code is shown with the server's code and message; the account is
                    // left unchanged.
                    mAct.showToastError(error, message);
                }
            }

            @Override
            public void onError(String error) {
                if (mAct == null) {
                    return;
                }
                mAct.hideProgressDialog();
                // Transport failures have no server code, so -404 is shown and the text is also
                // logged to analytics under CHANGE_EMAIL.
                mAct.showToastError(-404, error);
                Common.eventGA("CHANGE_EMAIL", "ERROR", error);
            }
        }).doRequest();
    }

    private String EncriptData(boolean isEncoded) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + mNewEmail + "|" + mNewCode + "|" + mOldCode + "|" + mIdentityCard + "|" + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return isEncoded ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data)) : VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    /**
     * MD5 over client key|ciphertext|request time|local IP|client secret; the IP is looked up
     * again here, separately from EncriptData.
     */
    private String doSign(String data) {
        String plainformat = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(plainformat);
    }
}
