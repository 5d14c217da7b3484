/*
 * Renews the signed-in account's token by posting the stored refresh token to
 * authorize/refreshtoken, then replays the request that was waiting on it. A caller captures that
 * pending request's parameters and a flag string through one of the constructors or the setters,
 * then calls doRefreshToken. The request carries a Triple-DES payload and an MD5 sign, both built
 * from the client key, client secret, local IP and request time. On success the response listener
 * stores the new account in the NativeVegaID singleton and preferences, then switches on the flag
 * to rebuild and start the pending call. On error codes -213 or -214 it reports through the
 * singleton's onTokenExpired callback and finishes the activity.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api_billing.VegaIDATMAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDDeduct;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetBalance;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetProduct;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetRechargeTypePackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDHistory;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeMobileInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargePackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeType;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeTypeVxu;
import vn.com.mimenix.clipvn.api_billing.VegaIDTopup;
import vn.com.mimenix.clipvn.api_billing.VegaIDVisaAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDVxuAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDWalletAddPackage;
import vn.com.mimenix.clipvn.api_billing.ZenIDRechargeType;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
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

/**
 * The listeners read these fields only when the refresh reply arrives, not when doRefreshToken is
 * called. A setter called after the request is sent but before the reply still changes what the
 * resumed call receives.
 */
public class VegaIDRefreshToken implements ConstantAPI {
    /**
     * Owns the progress dialog, the toasts and the navigation. Both listeners return early when it
     * is null, so a null activity makes the whole reply a no-op, including the account save.
     */
    private NativeActivityBase mAct;
    /**
     * Passed to NewApiBaseV1 for the refresh call and handed on unchanged to the resumed billing,
     * balance and history requests.
     */
    private AddRequestTag mTag;
    private String mVxu;
    /**
     * Sent as request_time and also mixed into the MD5 sign, so both parameters are computed from
     * the same value within one doRefreshToken call.
     */
    private String mRequestTime;
    private String mGname;
    private String mSalt;
    private String mPartnerId;
    private String mRefcode;
    private String mAppId;
    /**
     * Read only by the "get history" branch, which passes them to VegaIDHistory.
     */
    private String mMerchant, mOffset, mLimit;
    private String mDescription;
    private String mReferenceTransactionID;
    /**
     * The product fields and mVisa feed the three inapp add-package branches. mAmount is also used
     * by "recharge package".
     */
    private String mProductID, mProductType,
            mProductName, mAmount, mVisa, mFlag;
    private boolean isShowLoginScreen;
    private String mQuantity, mRoleID,
            mRoleName, mPlayer, mItemId, mServerId;

    private String mUrl;
    private String mMobileOrMail, mIsRemove, mType, mVerifyType, mCode;
    /**
     * Receives forwarded request errors and is handed to the "get history" and "RECHARGE_ZEN"
     * requests. The other resumed calls report through callbackNew instead.
     */
    private LoadObjectListenerV1 mListener;
    private String mNickname;
    /**
     * Holds the new phone number for the phone branches. The CONFIRM_EMAIL and "change email"
     * branches pass this same field as the new email address.
     */
    private String mobile;
    private boolean isResend, isVerify;
    /**
     * New code, old code and identity-card value, passed to the CONFIRM_PHONE and CONFIRM_EMAIL
     * requests.
     */
    private String mOtp, mOldOtp, mCmt;

    /**
     * Alternative reply handler that signs the user in and navigates instead of replaying a
     * request. doRefreshToken passes the other listener, so this one only runs if something hands
     * it to a request.
     */
    private LoadObjectListenerV1 listenerConfirmOtp = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            if (mAct == null) {
                return;
            }
            mAct.hideProgressDialog();
        }

        @Override
        public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 response) {
            if (mAct == null) {
                return;
            }
            mAct.hideProgressDialog();
            // This toast fires before the success check, so a failed reply that reaches the else
            // branch below can show a second toast from the parsed message.
            mAct.showToast(response.message);
            if (!success) {
                // For these two codes the expiry is always reported as VGSDK_EXP_AUTO_LOGIN,
                // whatever typeRefreshToken holds. The in-memory account and the remembered token
                // are then cleared.
                if (response.error == -213 || response.error == -214) {
                    if (NativeVegaID.getInstance().onTokenExpired != null) {
                        NativeVegaID.getInstance().onTokenExpired.onToken(response.error, mAct.getString(R.string.phienlamviechethan), TypeRefreshToken.VGSDK_EXP_AUTO_LOGIN);
                    }
                    NativeVegaID.getInstance().mAccount = null;
                    PreferenceUtil.removeRememberToken(mAct);
                } else {
                    try {
                        // Re-parses the whole response as JSON to read its "message" key. A reply
                        // without that key throws JSONException, which is only printed.
                        JSONObject jsonObject = new JSONObject(response.toString());
                        String message = jsonObject.getString("message");
                        mAct.showToast(message);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

            } else {
                // Gson maps response.data onto VegaIDAccountObject. The same raw data is also
                // saved as account information so it can be restored later.
                VegaIDAccountObject account = new Gson().fromJson(response.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = account;
                PreferenceUtil.saveRememberToken(mAct, account);
                PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
                PreferenceUtil.saveAccountInformation(mAct, response.data);
                mAct.hideProgressDialog();
                // mNickName must be non-null here, because isEmpty() on null throws. An empty
                // nickname routes to the nickname screen with mFlag under the bundle key "type
                // login".
                if (NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type login", mFlag);
                    mAct.backHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
                } else {
                    // The isForeign flag on the singleton chooses which account-controller
                    // fragment opens once a nickname exists.
                    if (NativeVegaID.getInstance().isForeign) {
                        mAct.backHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
                    } else {
                        mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
                    }
                }
            }
        }
    };
    /**
     * Reply handler used by doRefreshToken. It reports failures, or saves the renewed account and
     * resumes the pending request chosen by mFlag.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            Log.e("refresh", "message " + message);
            if (mAct == null) {
                return;
            }
            mAct.hideProgressDialog();
            // Errors are forwarded to both callback styles, so a caller that set both mListener
            // and callbackNew hears about the error twice.
            if (mListener != null) {
                mListener.onRequestError(message);
            }
            if (callbackNew != null) {
                callbackNew.onError(message);
            }
        }

        @Override
        public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 response) {
            if (mAct == null) {
                return;
            }
            mAct.hideProgressDialog();
            if (!success) {
                // Only -213 and -214 count as an expired refresh. Any other failure code falls to
                // the relogin toast below and leaves the activity open.
                if (response.error == -213 || response.error == -214) {
                    // Without a registered onTokenExpired callback the method returns here, before
                    // mAct.finish(), so the activity stays open.
                    if (NativeVegaID.getInstance().onTokenExpired == null) {
                        return;
                    }
                    String expiredMessage = mAct.getString(R.string.phienlamviechethan);
                    // An empty localized message also stops the handler before the callback and
                    // before finishing the activity.
                    if (expiredMessage.isEmpty()) {
                        return;
                    }
                    // Each listed type is passed through unchanged. A type outside the six listed
                    // cases, or a null type, is reported as VGSDK_EXP_VXU_COIN. For example,
                    // VGSDK_EXP_PAYMENT reaches the callback as VGSDK_EXP_PAYMENT.
                    TypeRefreshToken typeRefreshToken = NativeVegaID.getInstance().typeRefreshToken;
                    if (typeRefreshToken != null) {
                        switch (typeRefreshToken) {
                            case VGSDK_EXP_AUTO_LOGIN:
                                NativeVegaID.getInstance().onTokenExpired.onToken(response.error, expiredMessage, TypeRefreshToken.VGSDK_EXP_AUTO_LOGIN);
                                break;
                            case VGSDK_EXP_PAYMENT:
                                NativeVegaID.getInstance().onTokenExpired.onToken(response.error, expiredMessage, TypeRefreshToken.VGSDK_EXP_PAYMENT);
                                break;
                            case VGSDK_EXP_PROFILE:
                                NativeVegaID.getInstance().onTokenExpired.onToken(response.error, expiredMessage, TypeRefreshToken.VGSDK_EXP_PROFILE);
                                break;
                            case VGSDK_EXP_GET_BALANCE:
                                NativeVegaID.getInstance().onTokenExpired.onToken(response.error, expiredMessage, TypeRefreshToken.VGSDK_EXP_GET_BALANCE);
                                break;
                            case VGSDK_EXP_VERIFY_ACCOUNT:
                                NativeVegaID.getInstance().onTokenExpired.onToken(response.error, expiredMessage, TypeRefreshToken.VGSDK_EXP_VERIFY_ACCOUNT);
                                break;
                            case VGSDK_EXP_GET_ACCOUNT:
                                NativeVegaID.getInstance().onTokenExpired.onToken(response.error, expiredMessage, TypeRefreshToken.VGSDK_EXP_GET_ACCOUNT);
                                break;
                            default:
                                NativeVegaID.getInstance().onTokenExpired.onToken(response.error, expiredMessage, TypeRefreshToken.VGSDK_EXP_VXU_COIN);
                                break;
                        }
                    } else {
                        NativeVegaID.getInstance().onTokenExpired.onToken(response.error, expiredMessage, TypeRefreshToken.VGSDK_EXP_VXU_COIN);
                    }

                    // Reached only after the callback has fired, so the caller learns of the
                    // expiry before the activity closes.
                    mAct.finish();
                } else {
                    // Non-expiry failures show the relogin string and set isError to -102 on the
                    // activity. The pending request is not resumed.
                    mAct.showToast(mAct.getString(R.string.relogin));
                    mAct.isError = -102;
                }
            } else {
                // response.data is deserialized with Gson, stored on the singleton and persisted
                // as the remember token, the refresh token and the raw account JSON.
                VegaIDAccountObject account = new Gson().fromJson(response.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = account;
                PreferenceUtil.saveRememberToken(mAct, account);
                PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
                // Saving happens before the switch, so anything a resumed request reads from
                // NativeVegaID.mAccount or preferences is already the renewed account. Switching
                // on a null String throws NullPointerException, so mFlag must be set by a
                // constructor or setFlag. A flag matching no case saves the account and starts
                // nothing.
                PreferenceUtil.saveAccountInformation(mAct, response.data);

                // Resume the request that was waiting for a fresh token
                switch (mFlag) {
                    // Uses the fields from the constructor that takes vxu, des, ref and salt.
                    case "deduct":
                        VegaIDDeduct vegaIDDeduct = new VegaIDDeduct(mAct, mTag, mVxu, mDescription, mReferenceTransactionID, mSalt);
                        vegaIDDeduct.doDeduct();
                        break;
                    // Uses mVxu, mGname and mSalt from the constructor that takes vxu, gname and
                    // salt.
                    case "vxu add coin":
                        VegaIDVxuAddCoin vegaIDVxuAddCoin = new VegaIDVxuAddCoin(mAct, mTag, mVxu, mGname, mSalt);
                        vegaIDVxuAddCoin.doXvuAddCoin();
                        break;
                    case "Wallet add coin":
                        break;
                    case "getprofile":
                        // Like the other setOnTime branches, this waits for a time string from
                        // SDKUtils.setOnTime and builds the request inside the callback. The
                        // resumed call carries that time rather than mRequestTime.
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                // The profile is fetched with a null second argument, type 1 and
                                // NORMAL_LOGIN, whatever the original caller used.
                                VegaIDGetProfile vidProfile = new VegaIDGetProfile(mAct, null);
                                vidProfile.setType(1);
                                vidProfile.setTime(time);
                                vidProfile.setTypeLogin(SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                                vidProfile.getProfile();
                            }
                        });
                        break;
                    case "CONFIRM_PHONE":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDConfirmChangePhone vegaIDConfirmMobile = new VegaIDConfirmChangePhone(mAct);
                                vegaIDConfirmMobile.setNewMobile(mobile);
                                vegaIDConfirmMobile.setTime(time);
                                vegaIDConfirmMobile.setCodeNew(mOtp);
                                // The verify action is always false here. isVerify is read only by
                                // the CONFIRM_EMAIL branch.
                                vegaIDConfirmMobile.setVerifyAction(false);
                                vegaIDConfirmMobile.setCodeOld(mOldOtp);
                                vegaIDConfirmMobile.setIdentityCard(mCmt);
                                vegaIDConfirmMobile.doConfirmChangePhone();
                            }
                        });

                        break;
                    case "CONFIRM_EMAIL":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDConfirmEmail vegaIDConfirmEmail = new VegaIDConfirmEmail(mAct);
                                // mobile holds the new email address in this branch, and isVerify
                                // is passed through.
                                vegaIDConfirmEmail.setNewEmail(mobile);
                                vegaIDConfirmEmail.setNewCode(mOtp);
                                vegaIDConfirmEmail.setTime(time);
                                vegaIDConfirmEmail.setVerifyAction(isVerify);
                                vegaIDConfirmEmail.setOldCode(mOldOtp);
                                vegaIDConfirmEmail.setIdentityCard(mCmt);
                                vegaIDConfirmEmail.doConfirm();
                            }
                        });
                        break;
                    case "change email":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {

                                VegaIDChangeEmail vegaIDChangeEmail = new VegaIDChangeEmail(mAct);
                                // The identity card comes from the account just saved above, not
                                // from mCmt.
                                vegaIDChangeEmail.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                                vegaIDChangeEmail.setFlag();
                                vegaIDChangeEmail.setTime(time);
                                vegaIDChangeEmail.setNewMail(mobile);
                                vegaIDChangeEmail.setResendStatus(isResend);
                                vegaIDChangeEmail.doChangeMail();
                            }
                        });
                        break;
                    case "CHANGE_MOBILE":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {

                                VegaIDChangeMobile vegaIDChangePhone = new VegaIDChangeMobile(mAct);
                                vegaIDChangePhone.setMobile(mobile);
                                // As in "change email", the card is read from the renewed account,
                                // and isResend sets the resend status.
                                vegaIDChangePhone.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
                                vegaIDChangePhone.setFlag();
                                vegaIDChangePhone.setTime(time);
                                vegaIDChangePhone.setResendStatus(isResend);
                                vegaIDChangePhone.doChangePhone();
                            }
                        });
                        break;
                    case "product":
                        // Results go to callbackNew, so it must be set before the reply arrives
                        // for the caller to hear them.
                        VegaIDGetProduct product = new VegaIDGetProduct(mAct);
                        product.setCallbackNew(callbackNew);
                        product.doGetProduct();
                        break;
                    case "popup":
                        // Takes the same four fields as "deduct", and so uses the same
                        // constructor.
                        VegaIDTopup topup = new VegaIDTopup(mAct, mTag, mVxu, mDescription, mReferenceTransactionID, mSalt);
                        topup.doPopup();
                        break;
                    case "inapp://?action=wallet_addpackage":
                        // The three inapp action flags share the 11-argument product constructor's
                        // fields. They differ only in which add-package request is started.
                        VegaIDWalletAddPackage vegaIDWalletAddPackage = new VegaIDWalletAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGname, mSalt);
                        vegaIDWalletAddPackage.doWalletAddPackage();
                        break;
                    case "inapp://?action=visa_addpackage":
                        VegaIDVisaAddPackage vegaIDVisaAddPackage = new VegaIDVisaAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGname, mSalt);
                        vegaIDVisaAddPackage.doVisaAddPackage();
                        break;
                    case "inapp://?action=atm_addpackage":
                        VegaIDATMAddPackage vegaIDATMAddPackage = new VegaIDATMAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGname, mSalt);
                        vegaIDATMAddPackage.doATMAddPackage();
                        break;
                    case "recharge type package":
                        // Built with a null second argument, and reports through callbackNew.
                        VegaIDGetRechargeTypePackage vidgrtp = new VegaIDGetRechargeTypePackage(mAct, null);
                        vidgrtp.setCallbackNew(callbackNew);
                        vidgrtp.doGetRechargeType();
                        break;
                    case "recharge package":
                        VegaIDRechargePackage vidrp = new VegaIDRechargePackage(mAct);
                        // These fields come from the 16-argument constructor, which is the only
                        // one that sets mUrl, mItemId and mQuantity.
                        vidrp.setParam(mUrl, mItemId, mQuantity, mAmount, mGname, mSalt);
                        vidrp.setCallbackNew(callbackNew);
                        vidrp.doRechargeApp();
                        break;
                    case "recharge mobile init":
                        // Only mProductID is needed, so the product constructor or direct field
                        // values must supply it.
                        VegaIDRechargeMobileInit init = new VegaIDRechargeMobileInit(mAct, mTag, mProductID);
                        init.setCallbackNew(callbackNew);
                        init.doRechargeMobileInit();
                        break;
                    case "recharge type":
                        VegaIDRechargeType type = new VegaIDRechargeType(mAct);
                        type.setCallbackNew(callbackNew);
                        type.doGetRechargeType();
                        break;
                    case "get history":
                        // Relies on the constructor taking merchant, offset, limit and listener.
                        // History results go to mListener, not callbackNew.
                        VegaIDHistory vegaIDHistory = new VegaIDHistory(mAct, mTag, mListener, mMerchant, mOffset, mLimit);
                        vegaIDHistory.doHistory();
                        break;
                    case "authorize/verifyotp":
                        break;
                    case "changenickname":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDUpdateNickname vegaIDUpdateNickname = new VegaIDUpdateNickname(mAct);
                                // Passes mFlag itself, which here is always "changenickname",
                                // along with the nickname set through setNickname.
                                vegaIDUpdateNickname.setFlag(mFlag);
                                vegaIDUpdateNickname.setTime(time);
                                vegaIDUpdateNickname.setNickname(mNickname);
                                vegaIDUpdateNickname.doUpdate();
                            }
                        });
                        break;
                    case "GET_LIST_RECHARGE_VXU":
                        VegaIDRechargeTypeVxu vxu = new VegaIDRechargeTypeVxu(mAct);
                        vxu.setCallbackNew(callbackNew);
                        vxu.doGetRechargeType();
                        break;
                    case "action atm vxu":
                        break;
                    case "RECHARGE_ZEN":
                        // Unlike the other recharge-type branches, this one reports through
                        // mListener.
                        ZenIDRechargeType zenidrecharge = new ZenIDRechargeType(mAct);
                        zenidrecharge.setListener(mListener);
                        zenidrecharge.doGetRechargeType();
                        break;
                    case "get balance":
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                // Gets the balance with mTag and the fetched time, and reports
                                // through callbackNew.
                                VegaIDGetBalance vegaIDGetBalance = new VegaIDGetBalance(mAct, mTag);
                                vegaIDGetBalance.setCallbackNew(callbackNew);
                                vegaIDGetBalance.setTime(time);
                                vegaIDGetBalance.doGetBalance();
                            }
                        });
                        break;
                }
            }
        }
    };
    /**
     * Second callback style used by the listing, recharge and balance requests, and notified on
     * refresh request errors.
     */
    private OnResponseBaseRequestListener callbackNew;

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    public void setVxu(String vxu) {
        this.mVxu = vxu;
    }

    public void setSalt(String mSalt) {
        this.mSalt = mSalt;
    }

    public void setPartnerId(String partnerId) {
        this.mPartnerId = partnerId;
    }

    public void setRefcode(String refcode) {
        this.mRefcode = refcode;
    }

    public void setMerchantId(String merchant) {
        this.mMerchant = merchant;
    }

    public void setServerId(String serverId) {
        this.mServerId = serverId;
    }

    public void setRole(String role, String roleName) {
        this.mRoleID = role;
        this.mRoleName = roleName;
    }

    /**
     * Required when the activity-only constructor is used, because that constructor leaves
     * mRequestTime null for the request_time parameter and the sign.
     */
    public void setTime(String time) {
        this.mRequestTime = time;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    /**
     * Selects which branch resumes after a successful refresh. Needed with the activity-only
     * constructor, which leaves it null.
     */
    public void setFlag(String flag) {
        this.mFlag = flag;
    }

    /**
     * Like every constructor here, it overwrites the static ApplicationBase.baseUrl with the ZenID
     * or default URL from the singleton's service type. Creating any instance changes that URL for
     * all later readers.
     */
    public VegaIDRefreshToken(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();

        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
    }

    public void setShowLoginScreen(boolean showLoginScreen) {
        this.isShowLoginScreen = showLoginScreen;
    }

    public void setListener(LoadObjectListenerV1 listener) {
        this.mListener = listener;
    }

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    /**
     * Sets merchant and flag and stamps mRequestTime with the current time. No resume branch reads
     * mMerchant except "get history".
     */
    public VegaIDRefreshToken(NativeActivityBase act, AddRequestTag tag, String merchant, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();

        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mMerchant = merchant;
        this.mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();

    }

    /**
     * Matches the "get history" branch, which needs merchant, offset, limit and the listener.
     */
    public VegaIDRefreshToken(NativeActivityBase act, AddRequestTag tag, String merchant, String offset, String limit, LoadObjectListenerV1 listener, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();

        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mMerchant = merchant;
        this.mOffset = offset;
        this.mLimit = limit;
        this.mListener = listener;
        this.mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();

    }

    /**
     * Matches "vxu add coin", which reads vxu, gname and salt.
     */
    public VegaIDRefreshToken(NativeActivityBase act, AddRequestTag tag, String vxu, String gname, String salt, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();

        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mVxu = vxu;
        this.mGname = gname;
        this.mSalt = salt;
        this.mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();

    }

    /**
     * For flags whose resumed call needs no extra fields or gets them through setters, such as
     * "product", "recharge type" or "get balance".
     */
    public VegaIDRefreshToken(NativeActivityBase act, AddRequestTag tag, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();

        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();
    }

    /**
     * The verification values stored here are held as fields, but none of the resume branches
     * reads them.
     */
    public VegaIDRefreshToken(NativeActivityBase act, AddRequestTag tag, String mVerifyType, String mType, String mIsRemove, String mMobileOrMail, String mCode, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();

        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mMobileOrMail = mMobileOrMail;
        this.mIsRemove = mIsRemove;
        this.mType = mType;
        this.mVerifyType = mVerifyType;
        this.mCode = mCode;
        this.mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();

    }

    /**
     * Matches "deduct" and "popup", which both read vxu, description, reference id and salt.
     */
    public VegaIDRefreshToken(NativeActivityBase act, AddRequestTag tag, String vxu, String des, String ref, String salt, String flag) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();

        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mVxu = vxu;
        this.mDescription = des;
        this.mReferenceTransactionID = ref;
        this.mSalt = salt;
        this.mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();

    }

    /**
     * Matches the three inapp add-package flags. The listener becomes mListener, so request errors
     * are forwarded to it.
     */
    public VegaIDRefreshToken(NativeActivityBase act, AddRequestTag tag, String productID, String productType, String productName, String amount, String visa, String gname,
                              String salt, String flag, LoadObjectListenerV1 objectListener) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();

        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mProductID = productID;
        this.mProductType = productType;
        this.mAmount = amount;
        this.mProductName = productName;
        this.mVisa = visa;
        this.mListener = objectListener;
        this.mGname = gname;
        this.mFlag = flag;
        this.mSalt = salt;
        mRequestTime = VegaUtil.getCurrentTime();

    }

    /**
     * Matches "recharge package". Role, player and product-type values are stored alongside the
     * fields that branch reads.
     */
    public VegaIDRefreshToken(NativeActivityBase act, AddRequestTag accessTag, String url,
                              String item_id, String productID, String productType, String productName,
                              String amount, String quantity, String roleID, String roleName, String gname,
                              String player, String salt, String flag, LoadObjectListenerV1 objectListener) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();

        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }

        this.mAct = act;
        this.mTag = accessTag;
        this.mProductID = productID;
        this.mQuantity = quantity;
        this.mRoleID = roleID;
        this.mRoleName = roleName;
        this.mPlayer = player;
        this.mItemId = item_id;
        this.mProductType = productType;
        this.mProductName = productName;
        this.mAmount = amount;
        this.mGname = gname;
        this.mSalt = salt;
        this.mUrl = url;
        this.mListener = objectListener;
        this.mFlag = flag;
        mRequestTime = VegaUtil.getCurrentTime();

    }

    /**
     * Builds the signed POST and sends it, and the outcome arrives in the listener field. A blank
     * or missing remembered refresh token is still sent as-is.
     */
    public void doRefreshToken() {
        NewApiBaseV1 api = new NewApiBaseV1("authorize/refreshtoken", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject json) {
                // Delegates to the default converter, so the reply's type resolution is unchanged.
                return super.getTypeClass(json);
            }
        }, mAct, mTag);
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        // Encrypts twice: the URL-encoded ciphertext goes in the data parameter, while the sign
        // covers the raw ciphertext. Sign and data therefore differ in encoding only.
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem sign = ParaItem.buildItem("sign", getSign(EncriptData(false)));
        // The merchant id comes from the singleton, not from mMerchant, and is sent under the key
        // exactly as written.
        ParaItem merchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem refresh_token = ParaItem.buildItem("refresh_token", PreferenceUtil.getRememberRefreshToken(mAct));
        ParaItem mode = ParaItem.buildItem("mode", "client");
        // Caching is turned off, so each call posts a new request rather than reusing an earlier
        // reply.
        api.setPara(RequestUtil.buildPara(client_key, data, merchantId, request_time, sign, refresh_token, mode))
                .setNeedCache(false)
                .setRequestMethod(Request.Method.POST);
        api.loadObject(listener);
    }

    /**
     * Also carries an email address for the CONFIRM_EMAIL and "change email" flags.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Read by the "change email" and "CHANGE_MOBILE" branches.
     */
    public void setResendStatus(boolean resend) {
        this.isResend = resend;
    }

    public void setNewCode(String otp) {
        this.mOtp = otp;
    }

    public void setOldCode(String oldOtp) {
        this.mOldOtp = oldOtp;
    }

    public void setIdentityCard(String cmt) {
        this.mCmt = cmt;
    }

    /**
     * Only the CONFIRM_EMAIL branch passes this on. CONFIRM_PHONE always sends false.
     */
    public void setVerifyAction(boolean verify) {
        this.isVerify = verify;
    }

    // Triple-DES encrypts "clientKey|localIp|clientSecret", URL-encoded on request
    private String EncriptData(boolean isUrlEncode) {
        // The client secret is both the last field of the plaintext and the Triple-DES key. For
        // example, key K and secret S give plaintext "K|<local ip>|S" encrypted with S. The local
        // IP is read again on each call.
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isUrlEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    /**
     * Returns the MD5 of clientKey|data|requestTime|localIp|clientSecret. For example, key K,
     * ciphertext C, time T and secret S hash "K|C|T|<local ip>|S". The local IP is read again
     * here, separately from EncriptData.
     */
    private String getSign(String data) {
        return VegaUtil.MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
