/*
 * Requests a salt from the account server, then uses it to start one follow-up request: a login,
 * one of several registrations, or a billing or top-up call. Callers fill the instance through one
 * of the constructors and the setters, and call getSalt. getSalt posts the client key, encrypted
 * data and an MD5 sign. The success handler stores the returned salt in the NativeVegaID singleton
 * and switches on mScreen to build the request for that flow from the fields set earlier. A
 * username login (screen 0) reports back through listenerLogin, which saves the account and
 * tokens, notifies the registered login listener and closes or redirects the screen.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;

import com.android.volley.Request;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api_billing.GabaIDATM;
import vn.com.mimenix.clipvn.api_billing.GabaIDPaymentByCard;
import vn.com.mimenix.clipvn.api_billing.VegaIDATMAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDATMAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDATMAddVxu;
import vn.com.mimenix.clipvn.api_billing.VegaIDAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDAddPackageCard;
import vn.com.mimenix.clipvn.api_billing.VegaIDCardAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDCardAddVxu;
import vn.com.mimenix.clipvn.api_billing.VegaIDConfirmRechargeGoogleBilling;
import vn.com.mimenix.clipvn.api_billing.VegaIDConfirmRechargeMomo;
import vn.com.mimenix.clipvn.api_billing.VegaIDConfirmRechargeVxuMomo;
import vn.com.mimenix.clipvn.api_billing.VegaIDDeduct;
import vn.com.mimenix.clipvn.api_billing.VegaIDMomoPurchaseInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDMomoPurchasePackageInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDMomoRechargeVxuInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeMobileInit;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargePackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDTopup;
import vn.com.mimenix.clipvn.api_billing.VegaIDVisaAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDVisaAddVxu;
import vn.com.mimenix.clipvn.api_billing.VegaIDVxuAddCoin;
import vn.com.mimenix.clipvn.api_billing.VegaIDVxuAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDWalletAddPackage;
import vn.com.mimenix.clipvn.api_billing.ZenIDAddCoin;
import vn.com.mimenix.clipvn.api_billing.ZenIDCardAddCoin;
import vn.com.mimenix.clipvn.api_billing.ZenIDConfirmRechargeMomo;
import vn.com.mimenix.clipvn.api_billing.ZenIDMomoPurchaseInit;
import vn.com.mimenix.clipvn.api_billing.ZenIDVxuAddCoin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.SaltObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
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
 * An instance covers one salt round trip. The fields read inside the switch are read only when the
 * salt response arrives, so a setter called after getSalt but before the response still takes
 * effect.
 */
public class VegaIDSaltLogin implements ConstantAPI {

    /**
     * Host activity for progress dialogs, toasts and navigation, and the context for every
     * follow-up request. Both listeners return early when it is null.
     */
    private NativeActivityBase mAct;
    /**
     * Inputs for the many flows this class can start. Each screen case reads only its own subset,
     * and a field no constructor or setter filled stays null.
     */
    private String mUserName, mPassword, mAccount, mGName, mVxu,mProductID,mProductType,mProductName, mAmount, mVisa, mTransID, mDescription, mEmail, mCode, mCardCode, mCardSerial,  mCardType, mTypeLogin, mQuantity, mUrl, mItemID, mAppName, mPurchaseData,  mSignature, mTypeCoin;
    /**
     * Request tag for the salt request, passed on to the billing classes that take one. The
     * constructors at 383 and 395 and the one-argument constructor leave it null.
     */
    private AddRequestTag mTag;
    /**
     * Picks the follow-up flow in the success switch. Screen 3 also changes what getSalt signs.
     * Being an int it defaults to 0, so an instance whose screen was never set runs the username
     * login.
     */
    private int mScreen;
    /**
     * Result listener handed to the purchase-init requests in cases 18, 24, 27 and 31, which
     * report to the caller directly instead of through this class.
     */
    private LoadObjectListenerV1 mListenerLoadObject;
    /**
     * Forwarded only to the phone registration in case 2.
     */
    private boolean isResendStatus;
    /**
     * Optional registration details read only by case 1. The three cmt values are sent together,
     * and only when cmtCode is non-empty.
     */
    private String cmtCode, cmtDate, cmtAddress, birthday, cardName;
    /**
     * Callback passed to cases 16, 17 and 30.
     */
    private OnResponseBaseRequestListener callbackNew;

    /**
     * Read by the card flows in case 5 and in case 4 when Utils.isClip is true.
     */
    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    /**
     * Must be called before getSalt, because mRequestTime goes into both the request_time
     * parameter and the sign. listenerLogin also logs it as the login time. The flows that call
     * SDKUtils.setOnTime get a separate fresh time for the follow-up request.
     */
    public void setTime(String mRequestTime) {
        this.mRequestTime = mRequestTime;
    }

    /**
     * Case 1 sends this with cmtDate and cmtAddress only when it is non-null and non-empty.
     * Otherwise none of the three is sent.
     */
    public void setCmtCode(String cmtCode) {
        this.cmtCode = cmtCode;
    }

    public void setCmtDate(String cmtDate) {
        this.cmtDate = cmtDate;
    }

    public void setCmtAddress(String cmtAddress) {
        this.cmtAddress = cmtAddress;
    }

    /**
     * Case 1 passes this on only when it is non-null and non-empty.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Sent with setSignature and setItemId to the purchase confirmation in case 30.
     */
    public void setPurchaseData(String mPurchaseData) {
        this.mPurchaseData = mPurchaseData;
    }

    public void setSignature(String mSignature) {
        this.mSignature = mSignature;
    }

    /**
     * Read by cases 28 and 29.
     */
    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public void setResendStatus(boolean resendStatus) {
        isResendStatus = resendStatus;
    }

    /**
     * Verification code for the quick-register confirmation in case 26.
     */
    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    /**
     * Amount for the flows that read mVxu (7, 8, 9, 13, 15, 22, 23, 24, 34 and 36). Kept apart
     * from mAmount, which other cases read.
     */
    public void setVxu(String mVxu) {
        this.mVxu = mVxu;
    }

    /**
     * Card code, serial and type are read together by cases 4, 5, 21, 28 and 33.
     */
    public void setCardCode(String mCardCode) {
        this.mCardCode = mCardCode;
    }

    public void setCardSerial(String mCardSerial) {
        this.mCardSerial = mCardSerial;
    }

    public void setCardType(String mCardType) {
        this.mCardType = mCardType;
    }

    /**
     * Read only by the device login in case 20.
     */
    public void setTypeLogin(String mTypeLogin) {
        this.mTypeLogin = mTypeLogin;
    }

    /**
     * Passed to cases 17 and 18.
     */
    public void setQuantity(String mQuantity) {
        this.mQuantity = mQuantity;
    }

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    /**
     * Product id, type and name are read together by cases 6, 10, 11 and 12.
     */
    public void setProduct(String mProductID, String mProductType, String mProductName) {
        this.mProductID = mProductID;
        this.mProductType = mProductType;
        this.mProductName = mProductName;
    }

    /**
     * Item id for case 16, the package item in case 17, and the product id in the purchase
     * confirmation of case 30.
     */
    public void setItemId(String mItemID) {
        this.mItemID = mItemID;
    }

    /**
     * Email or phone read by cases 1, 2 and 26.
     */
    public void setMailOrPhone(String mEmail){
        this.mEmail = mEmail;
    }

    /**
     * Version, campaign id, channel id and platform are forwarded to the login and registration
     * flows of cases 0, 1, 3 and 20.
     */
    public void setVersion(String mVersion) {
        this.mVersion = mVersion;
    }

    public void setCampaignId(String mAdsCampaignId) {
        this.mAdsCampaignId = mAdsCampaignId;
    }

    /**
     * Client metadata fields for the login and register flows. They stay null unless their setters
     * are called.
     */
    private String mVersion, mAdsCampaignId, mChannelId, mPlatform;

    public void setPlatform(String mPlatform) {
        this.mPlatform = mPlatform;
    }

    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
    }

    /**
     * Username for the login in case 0. The value signed in getSalt is mAccount, not this.
     */
    public void setUsername(String vegaIDUsername) {
        this.mUserName = vegaIDUsername;
    }

    /**
     * Password for case 0 and for the normal registration in case 1.
     */
    public void setPass(String vegaIDPass) {
        this.mPassword = vegaIDPass;
    }

    /**
     * Replaces the screen given to a constructor. Call it before the salt response arrives, since
     * the switch reads mScreen only then.
     */
    public void setScreen(int screen){
        this.mScreen = screen;
    }
    /**
     * Read by the amount-based cases. Cases 19, 25 and 32 pass it through Integer.parseInt, so it
     * must then hold a decimal integer such as "50000"; null or "50,000" throws
     * NumberFormatException.
     */
    public void setAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    /**
     * Value that getSalt encrypts and signs for every screen except 3. Case 1 also uses it as the
     * username, and cases 7 and 36 as the target account.
     */
    public void setAccount(String mAccount) {
        this.mAccount = mAccount;
    }


    /**
     * Name read by cases 6, 10, 11, 12 and 17. Most constructors copy the account into it.
     */
    public void setGname(String mGName) {
        this.mGName = mGName;
    }

    /**
     * Overrides the listener given to a constructor before it is forwarded by the purchase-init
     * cases.
     */
    public void setListener(LoadObjectListenerV1 listenerLoadObject) {
        this.mListenerLoadObject = listenerLoadObject;
    }

    /**
     * Order number, status and transaction time for the confirmation flows. mOrderNo is also the
     * order id in case 30.
     */
    private String mOrderNo, mStatus, mRequestTime;

    public void setOrderNo(String mOrderNo) {
        this.mOrderNo = mOrderNo;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * Transaction id read by cases 8, 9, 19, 25 and 32.
     */
    public void setTransId(String mTransID) {
        this.mTransID = mTransID;
    }

    /**
     * Every constructor first sets the process-wide ApplicationBase.baseUrl from the singleton's
     * service type. Constructing any instance therefore switches the base URL for all requests
     * built afterwards, not only this one. This one also records account (copied to mGName),
     * amount, url and the result listener.
     */
    public VegaIDSaltLogin(NativeActivityBase act, int screen, AddRequestTag tag, String Url, String vegaIDAmount, String vegaIDAccount, LoadObjectListenerV1 listener) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mAmount = vegaIDAmount;
        this.mAccount = vegaIDAccount;
        this.mGName = vegaIDAccount;
        this.mScreen = screen;
        this.mUrl = Url;
        this.mListenerLoadObject = listener;
    }

    /**
     * Fills mUrl, mItemID, mQuantity, mAmount and mGName, which are exactly the values case 17
     * passes to VegaIDRechargePackage.setParam.
     */
    public VegaIDSaltLogin(NativeActivityBase act, int screen, AddRequestTag tag, String Url, String vegaIDItemId, String vegaIDQuantity, String vegaIDAmount, String vegaIDAccount, LoadObjectListenerV1 listener) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mItemID = vegaIDItemId;
        this.mAmount = vegaIDAmount;
        this.mQuantity = vegaIDQuantity;
        this.mAccount = vegaIDAccount;
        this.mGName = vegaIDAccount;
        this.mScreen = screen;
        this.mUrl = Url;
        this.mListenerLoadObject = listener;
    }

    /**
     * The amount argument is stored in mVxu, not mAmount, so it feeds the mVxu-reading cases such
     * as 7, 15 and 22.
     */
    public VegaIDSaltLogin(NativeActivityBase act, AddRequestTag tag, String vegaIDAccount, String vegaIDAmount,  int screen) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mAccount = vegaIDAccount;
        this.mVxu = vegaIDAmount;
        this.mGName = vegaIDAccount;
        this.mScreen = screen;
    }

    /**
     * Sets the product, amount, mVisa and mGName read together by the package purchases in cases
     * 10, 11 and 12.
     */
    public VegaIDSaltLogin(NativeActivityBase act, AddRequestTag tag, String vegaIDAccount, String vegaIDProductId, String vegaIDProductType, String vegaIDProductName, String vegaIDAmount, String vegaIDVisa, int screen) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mAccount = vegaIDAccount;
        this.mProductID = vegaIDProductId;
        this.mProductType = vegaIDProductType;
        this.mProductName = vegaIDProductName;
        this.mAmount = vegaIDAmount;
        this.mVisa = vegaIDVisa;
        this.mGName = vegaIDAccount;
        this.mScreen = screen;
    }

    /**
     * Coin amount, description and transaction id land in mVxu, mDescription and mTransID, the
     * values cases 8 and 9 read. mGName is left unset.
     */
    public VegaIDSaltLogin(NativeActivityBase act, AddRequestTag tag, int screen, String vegaIDAddCoin, String vegaIDDescription, String vegaIDTransId, String vegaIDAccount) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mAccount = vegaIDAccount;
        this.mVxu = vegaIDAddCoin;
        this.mDescription = vegaIDDescription;
        this.mTransID = vegaIDTransId;
        this.mScreen = screen;
    }

    /**
     * Keeps the coin amount in mVxu and the account in mAccount, as read by cases 7 and 36.
     */
    public VegaIDSaltLogin(NativeActivityBase act, AddRequestTag tag, int screen, String vegaIDAddCoin,  String vegaIDAccount) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mAccount = vegaIDAccount;
        this.mVxu = vegaIDAddCoin;
        this.mScreen = screen;
    }

    /**
     * Keeps only the activity, tag, account and screen from its arguments.
     */
    public VegaIDSaltLogin(NativeActivityBase act, AddRequestTag tag, String vegaIDAccount, int screen, String vegaIDSocial, String vegaIDId, String vegaIDName, String vegaIDAvatar, String vegaIDEmail, String vegaIDNickName, String vegaIDAccessToken) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mAccount = vegaIDAccount;
        this.mScreen = screen;
    }

    /**
     * The client id goes into mAccount, which getSalt encrypts and signs. Username and password
     * are kept for the login in case 0.
     */
    public VegaIDSaltLogin(NativeActivityBase act, String vegaIDClientId, AddRequestTag tag, String vegaIDUsername, String vegaIDPass, int screen) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mAccount = vegaIDClientId;
        this.mTag = tag;
        this.mUserName = vegaIDUsername;
        this.mPassword = vegaIDPass;
        this.mScreen = screen;
    }

    /**
     * Sets the card details and product values. Unlike the nearby constructors, mGName comes from
     * its own argument rather than the account.
     */
    public VegaIDSaltLogin(NativeActivityBase act, AddRequestTag tag, String vegaIDAccount, String vegaIDProductId, String vegaIDProductType, String vegaIDProductName, String vegaIDAmount,  String vegaIDCardCode, String vegaIDCardSerial, String vegaIDCardType, String vegaIDGName, int screen) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mAccount = vegaIDAccount;
        this.mProductID = vegaIDProductId;
        this.mProductName = vegaIDProductName;
        this.mProductType = vegaIDProductType;
        this.mAmount = vegaIDAmount;
        this.mCardCode = vegaIDCardCode;
        this.mCardSerial = vegaIDCardSerial;
        this.mCardType = vegaIDCardType;
        this.mGName = vegaIDGName;
        this.mScreen = screen;
    }

    /**
     * mAccount is taken from the name argument, so the same value is signed and used as mGName.
     * The coin type is read only by case 6.
     */
    public VegaIDSaltLogin(NativeActivityBase mAct, AddRequestTag mTag, int mScreen, String vegaIDProductId, String vegaIDProductType, String vegaIDProductName, String vegaIDAmount, String vegaIDRechargeTypeCoin, String vegaIDGName) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = mAct;
        this.mTag = mTag;
        this.mAccount = vegaIDGName;
        this.mProductID = vegaIDProductId;
        this.mProductName = vegaIDProductName;
        this.mProductType = vegaIDProductType;
        this.mAmount = vegaIDAmount;
        this.mTypeCoin = vegaIDRechargeTypeCoin;
        this.mGName = vegaIDGName;
        this.mScreen = mScreen;
    }

    /**
     * Takes no tag, so the salt request goes out with a null tag. The code argument is not stored;
     * use setCode when case 26 needs it.
     */
    public VegaIDSaltLogin(NativeActivityBase act, String VegaIDAccount, String vegaIDCode, String vegaIDEmail, int screen) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mAccount = VegaIDAccount;
        this.mEmail = vegaIDEmail;
        this.mScreen = screen;
    }

    /**
     * Stores the account and the verification code, the value case 26 sends.
     */
    public VegaIDSaltLogin(NativeActivityBase act, String VegaIDAccount, String vegaIDCode, int screen) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mScreen = screen;
        this.mAccount = VegaIDAccount;
        this.mCode = vegaIDCode;
    }

    /**
     * Stores only tag, screen and account. Flow-specific values must come through setters before
     * getSalt.
     */
    public VegaIDSaltLogin(NativeActivityBase act, AddRequestTag tag, int screen, String VegaIDAccount) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mScreen = screen;
        this.mAccount = VegaIDAccount;
    }

    /**
     * Keeps activity, tag, screen and account from its arguments.
     */
    public VegaIDSaltLogin(NativeActivityBase act, AddRequestTag tag, String VegaIDTypeLogin, String vegaIDAccount, String vegaIDPass, String vegaIDEmail, String vegaIDPhone, String vegaIDSocialModeLogin, String vegaIDError, int screen) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mScreen = screen;
        this.mAccount = vegaIDAccount;
    }

    /**
     * Minimal form: everything else, including the screen, comes from setters, and mScreen stays 0
     * (login) unless setScreen is called.
     */
    public VegaIDSaltLogin(NativeActivityBase act) {
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;

    }

    /**
     * Sends the salt request and hands the reply to listener, which starts the follow-up flow.
     * Caching is off, so each call fetches a new salt.
     */
    public void getSalt() {
        // The converter always maps the reply to SaltObject. The follow-up code reads the salt
        // text from jsonData.data.
        NewApiBaseV1 request = new NewApiBaseV1("authorize/salt", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                return SaltObject.class;
            }
        }, mAct, mTag);

        // Client key is sent in clear. The data and sign parameters carry the same client key
        // inside their encrypted or hashed text.
        ParaItem paraItemClientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem paraItemData;
        ParaItem paraItemSign;
        // Screen 3 registers by device, so the device id is signed instead of the account
        if(mScreen == 3) {
            paraItemData = ParaItem.buildItem("data", EncripData(VegaUtil.getDeviceId(mAct)));
            paraItemSign = ParaItem.buildItem("sign", Sign(VegaUtil.getDeviceId(mAct), mRequestTime));
        } else {
            // For every other screen the signed value is mAccount. With a null account, string
            // concatenation makes the literal text null part of both the data and the sign.
            paraItemData = ParaItem.buildItem("data", EncripData(mAccount));
            paraItemSign = ParaItem.buildItem("sign", Sign(mAccount, mRequestTime));
        }
        // The time sent here must equal the one inside the sign, which is why both come from
        // mRequestTime.
        ParaItem paraItemTime = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem paraItemMode = ParaItem.buildItem("mode", "client");
        // Parameter names are sent exactly as written. The server matches them by name, so
        // changing the spelling changes the request.
        ParaItem paraItemMerchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        // Parameter order follows buildPara's argument order. The request is a POST.
        request.setPara(RequestUtil.buildPara(paraItemClientKey, paraItemData, paraItemMerchantId, paraItemTime, paraItemMode, paraItemSign))
                .setRequestMethod(Request.Method.POST)
                .setNeedCache(false);
        request.loadObject(listener);
    }

    /**
     * Response handler for the salt request. On success it saves the salt and runs the flow chosen
     * by mScreen. On failure it hides the dialog and shows the server message.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            // The activity may have been cleared while the request was pending. Nothing is shown
            // in that case.
            if(mAct == null){
                return;
            }

            mAct.hideProgressDialog();
            // -404 is passed as the error code for transport failures, so showToastError receives
            // the same code for every connection error here.
            mAct.showToastError(-404, message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject objResponse, final VegaJsonV1 jsonData) {
            if(mAct == null){
                return;
            }

            if(isSuccess){
                // The salt is kept on the singleton as well as being handed to the follow-up
                // request, so later code can reach it through NativeVegaID.
                NativeVegaID.getInstance().mSalt = jsonData.data;
                // mScreen selects which request is sent next with the received salt
                switch (mScreen){
                    case 0:
                        // Login and registration cases first obtain a time through
                        // SDKUtils.setOnTime. The follow-up request is built only inside onResult,
                        // after that time arrives.
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                // Login results go to listenerLogin below, not to
                                // mListenerLoadObject.
                                VegaIDLogin login = new VegaIDLogin(mAct);
                                login.setSalt(jsonData.data);
                                login.setAccount(mUserName);
                                login.setTime(time);
                                login.setPassword(mPassword);
                                login.setListener(listenerLogin);
                                login.setAdsCampaign(mAdsCampaignId);
                                login.setChannelId(mChannelId);
                                login.setVersion(mVersion);
                                login.setPlatform(mPlatform);
                                login.doLogin();
                            }
                        });
                        break;
                    case 1:
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDRegisterNormal registerNormal = new VegaIDRegisterNormal(mAct);
                                registerNormal.setUsername(mAccount);
                                if(birthday != null && !birthday.isEmpty()){
                                    registerNormal.setBirthday(birthday);
                                }

                                if(cmtCode != null && !cmtCode.isEmpty()){
                                    registerNormal.setCmtCode(cmtCode);
                                    registerNormal.setCmtDate(cmtDate);
                                    registerNormal.setCmtAddress(cmtAddress);
                                }
                                registerNormal.setPassword(mPassword);
                                registerNormal.setTime(time);
                                registerNormal.setEmailOrPhone(mEmail);
                                registerNormal.setSalt(jsonData.data);
                                registerNormal.setAdsCampaign(mAdsCampaignId);
                                registerNormal.setChannelId(mChannelId);
                                registerNormal.setVersion(mVersion);
                                registerNormal.setPlatform(mPlatform);
                                registerNormal.doRegister();
                            }
                        });
                        break;
                    case 2:
                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            VegaIDRegisterPhone registerPhone = new VegaIDRegisterPhone(mAct);
                            registerPhone.setMailPhone(mEmail);
                            registerPhone.setSalt(jsonData.data);
                            registerPhone.setTime(time);
                            registerPhone.setResendStatus(isResendStatus);
                            registerPhone.doRegisterPhone();
                        }
                    });
                    break;
                    case 3:
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDRegisterDevice registerDevice = new VegaIDRegisterDevice(mAct);
                                registerDevice.setCampaignId(mAdsCampaignId);
                                registerDevice.setChannelId(mChannelId);
                                registerDevice.setVersion(mVersion);
                                registerDevice.setTime(time);
                                registerDevice.setPlatform(mPlatform);
                                registerDevice.setSalt(jsonData.data);
                                registerDevice.doRegisterDevice();
                            }
                        });
                        break;
                    case 4:
                        // The branch depends on Utils.isClip. Clip builds use the coin card flow
                        // with the card name; other builds use the package card flow, which also
                        // takes mAmount.
                        if(Utils.isClip(mAct)) {
                            VegaIDCardAddCoin cardAddCoin = new VegaIDCardAddCoin(mAct, mTag, mCardCode, mCardSerial, mCardType, jsonData.data);
                            cardAddCoin.setCardName(cardName);
                            cardAddCoin.doAddPackage();
                        } else {
                            VegaIDAddPackageCard vegaIDAddPackage = new VegaIDAddPackageCard(mAct, mTag, mAmount, mCardCode, mCardSerial, mCardType, jsonData.data);
                            vegaIDAddPackage.doAddPackage();
                        }
                        break;
                    case 5:
                        // Same coin card request as the clip branch of case 4, without the isClip
                        // check.
                        VegaIDCardAddCoin cardAddCoin = new VegaIDCardAddCoin(mAct, mTag, mCardCode, mCardSerial, mCardType, jsonData.data);
                        cardAddCoin.setCardName(cardName);
                        cardAddCoin.doAddPackage();
                        break;
                    case 6:
                        VegaIDVxuAddPackage vxuAddPackage = new VegaIDVxuAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mTypeCoin, mGName, jsonData.data);
                        vxuAddPackage.doXvuAddPackage();
                        break;
                    case 7:
                        VegaIDVxuAddCoin vxuAddCoin = new VegaIDVxuAddCoin(mAct, mTag, mVxu , mAccount, jsonData.data);
                        vxuAddCoin.doXvuAddCoin();
                        break;
                    case 8:
                        VegaIDDeduct deduct = new VegaIDDeduct(mAct, mTag, mVxu, mDescription, mTransID, jsonData.data);
                        deduct.doDeduct();
                        break;
                    case 9:
                        VegaIDTopup popup = new VegaIDTopup(mAct, mTag, mVxu, mDescription, mTransID, jsonData.data);
                        popup.doPopup();
                        break;
                    case 10:
                        VegaIDVisaAddPackage visaAddPackage = new VegaIDVisaAddPackage(mAct, mTag, mProductID,  mProductType, mProductName, mAmount, mVisa,  mGName, jsonData.data);
                        visaAddPackage.doVisaAddPackage();
                        break;
                    case 11:
                        VegaIDWalletAddPackage walletAddPackage = new VegaIDWalletAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa,  mGName, jsonData.data);
                        walletAddPackage.doWalletAddPackage();
                        break;
                    case 12:
                        VegaIDATMAddPackage atmAddPackage = new VegaIDATMAddPackage(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mVisa, mGName, jsonData.data);
                        atmAddPackage.doATMAddPackage();
                        break;
                    case 13:
                        // Wallet coin top-up sends mVxu. The player comes from the singleton, not
                        // from a field of this class.
                        VegaIDAddCoin addCoin = new VegaIDAddCoin(mAct, mTag, "wallet_addcoin", mVxu, NativeVegaID.getInstance().mPlayer, jsonData.data);
                        addCoin.doWalletAddCoin();
                        break;
                    case 14:
                        // Same request class as case 13 with a different action name, and it sends
                        // mAmount instead of mVxu.
                        VegaIDAddCoin visaAddCoin = new VegaIDAddCoin(mAct, mTag, "visa_addcoin", mAmount, NativeVegaID.getInstance().mPlayer, jsonData.data);
                        visaAddCoin.doWalletAddCoin();
                        break;
                    case 15:
                        VegaIDATMAddCoin atmAddCoin = new VegaIDATMAddCoin(mAct);
                        atmAddCoin.setSalt(jsonData.data);
                        atmAddCoin.setVxu(mVxu);
                        atmAddCoin.doATMAddCoin();
                        break;
                    case 16:
                        // Item id is given to the constructor and the salt is set afterwards,
                        // before the request starts.
                        VegaIDRechargeMobileInit rechargeMobileInit = new VegaIDRechargeMobileInit(mAct, mTag, mItemID);
                        rechargeMobileInit.setSalt(jsonData.data);
                        rechargeMobileInit.setCallbackNew(callbackNew);
                        rechargeMobileInit.doRechargeMobileInit();
                        break;
                    case 17:
                        VegaIDRechargePackage rechargePackage = new VegaIDRechargePackage(mAct);
                        rechargePackage.setParam(mUrl, mItemID, mQuantity, mAmount, mGName, jsonData.data);
                        rechargePackage.setCallbackNew(callbackNew);
                        rechargePackage.doRechargeApp();
                        break;
                    case 18:
                        VegaIDMomoPurchasePackageInit momoPurchasePackageInit = new VegaIDMomoPurchasePackageInit(mAct);
                        momoPurchasePackageInit.setAmount(mAmount);
                        momoPurchasePackageInit.setListener(mListenerLoadObject);
                        momoPurchasePackageInit.setQuantity(mQuantity);
                        momoPurchasePackageInit.setSalt(jsonData.data);
                        momoPurchasePackageInit.doPurchase();
                        break;
                    case 19:
                        VegaIDConfirmRechargeMomo vegaIDConfirmRechargeMomo = new VegaIDConfirmRechargeMomo(mAct);
                        vegaIDConfirmRechargeMomo.setOrderNo(mOrderNo);
                        vegaIDConfirmRechargeMomo.setStatus(mStatus);
                        // parseInt runs at callback time, so a non-numeric mAmount throws here,
                        // after the salt has already been stored.
                        vegaIDConfirmRechargeMomo.setAmount(Integer.parseInt(mAmount));
                        vegaIDConfirmRechargeMomo.setTransId(mTransID);
                        vegaIDConfirmRechargeMomo.setSalt(jsonData.data);
                        vegaIDConfirmRechargeMomo.doConfirm();
                        break;
                    case 20:
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDLoginDevice loginDevice = new VegaIDLoginDevice(mAct);
                                loginDevice.setTypeLogin(mTypeLogin);
                                loginDevice.setSalt(jsonData.data);
                                loginDevice.setTime(time);
                                loginDevice.setCampaignId(mAdsCampaignId);
                                loginDevice.setChannelId(mChannelId);
                                loginDevice.setVersion(mVersion);
                                loginDevice.setPlatform(mPlatform);
                                loginDevice.doLoginDevice();
                            }
                        });
                        break;
                    case 21:
                        VegaIDCardAddVxu addVxuCard = new VegaIDCardAddVxu(mAct);
                        addVxuCard.setCardCode(mCardCode);
                        addVxuCard.setCardSerial(mCardSerial);
                        addVxuCard.setCardType(mCardType);
                        addVxuCard.setSalt(jsonData.data);
                        addVxuCard.doAddVxu();
                        break;
                    case 22:
                        VegaIDATMAddVxu addVxuAtm = new VegaIDATMAddVxu(mAct);
                        addVxuAtm.setSalt(jsonData.data);
                        addVxuAtm.setVxu(mVxu);
                        addVxuAtm.doATMAddPackage();
                        break;
                    case 23:
                        VegaIDVisaAddVxu visaAddVxu = new VegaIDVisaAddVxu(mAct);
                        visaAddVxu.setSalt(jsonData.data);
                        visaAddVxu.setVxu(mVxu);
                        visaAddVxu.doRecharge();
                        break;
                    case 24:
                        VegaIDMomoRechargeVxuInit momoRechargeVxuInit = new VegaIDMomoRechargeVxuInit(mAct);
                        momoRechargeVxuInit.setAmount(mVxu);
                        momoRechargeVxuInit.setListener(mListenerLoadObject);
                        momoRechargeVxuInit.setSalt(jsonData.data);
                        momoRechargeVxuInit.doPurchase();
                        break;
                    case 25:
                        VegaIDConfirmRechargeVxuMomo vegaIDConfirmRechargeVxuMomo = new VegaIDConfirmRechargeVxuMomo(mAct);
                        vegaIDConfirmRechargeVxuMomo.setOrderNo(mOrderNo);
                        vegaIDConfirmRechargeVxuMomo.setStatus(mStatus);
                        vegaIDConfirmRechargeVxuMomo.setTransId(mTransID);
                        vegaIDConfirmRechargeVxuMomo.setSalt(jsonData.data);
                        vegaIDConfirmRechargeVxuMomo.setAmount(Integer.parseInt(mAmount));
                        vegaIDConfirmRechargeVxuMomo.doConfirm();
                        break;
                    case 26:
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDConfirmQuickRegisterByEmailPhone confirmQuickRegisterByEmailPhone = new VegaIDConfirmQuickRegisterByEmailPhone(mAct);
                                confirmQuickRegisterByEmailPhone.setSalt(jsonData.data);
                                confirmQuickRegisterByEmailPhone.setCode(mCode);
                                confirmQuickRegisterByEmailPhone.setTime(time);
                                confirmQuickRegisterByEmailPhone.setEmailOrPhone(mEmail);
                                confirmQuickRegisterByEmailPhone.doRegister();
                            }
                        });
                        break;
                    case 27:
                        VegaIDMomoPurchaseInit momoPurchaseInit = new VegaIDMomoPurchaseInit(mAct);
                        momoPurchaseInit.setAmount(mAmount);
                        momoPurchaseInit.setSalt(jsonData.data);
                        momoPurchaseInit.setListener(mListenerLoadObject);
                        momoPurchaseInit.doPurchase();
                        break;
                    case 28:
                        // Amount comes from the singleton's mAmount, turned into a string by
                        // concatenation, and the tag passed is null.
                        GabaIDPaymentByCard gabaIDPaymentByCard = new GabaIDPaymentByCard(mAct, null, NativeVegaID.getInstance().mAmount + "", mCardCode, mCardSerial, mCardType, jsonData.data);
                        gabaIDPaymentByCard.setAppName(mAppName);
                        gabaIDPaymentByCard.doAddPackage();
                        break;
                    case 29:
                        GabaIDATM gabaIDATM = new GabaIDATM(mAct);
                        gabaIDATM.setAppName(mAppName);
                        gabaIDATM.setSalt(jsonData.data);
                        gabaIDATM.doATMAddPackage();
                        break;
                    case 30:
                        VegaIDConfirmRechargeGoogleBilling confirmRechargeGoogleBilling = new VegaIDConfirmRechargeGoogleBilling(mAct);
                        confirmRechargeGoogleBilling.setSalt(jsonData.data);
                        confirmRechargeGoogleBilling.setOrderId(mOrderNo);
                        // mItemID is sent as the product id and mOrderNo as the order id of the
                        // purchase.
                        confirmRechargeGoogleBilling.setProductId(mItemID);
                        confirmRechargeGoogleBilling.setPurchaseData(mPurchaseData);
                        confirmRechargeGoogleBilling.setPurchaseSignature(mSignature);
                        confirmRechargeGoogleBilling.setCallbackNew(callbackNew);
                        confirmRechargeGoogleBilling.doConfirm();
                        break;
                    case 31:
                        ZenIDMomoPurchaseInit zenIDMomoPurchaseInit = new ZenIDMomoPurchaseInit(mAct);
                        zenIDMomoPurchaseInit.setAmount(mAmount);
                        zenIDMomoPurchaseInit.setSalt(jsonData.data);
                        zenIDMomoPurchaseInit.setListener(mListenerLoadObject);
                        zenIDMomoPurchaseInit.doPurchase();
                        break;
                    case 32:
                        ZenIDConfirmRechargeMomo confirmRechargeMomo = new ZenIDConfirmRechargeMomo(mAct);
                        confirmRechargeMomo.setOrderNo(mOrderNo);
                        confirmRechargeMomo.setStatus(mStatus);
                        confirmRechargeMomo.setAmount(Integer.parseInt(mAmount));
                        confirmRechargeMomo.setTransId(mTransID);
                        confirmRechargeMomo.setSalt(jsonData.data);
                        confirmRechargeMomo.doConfirm();
                        break;
                    case 33:
                        ZenIDCardAddCoin zenIDCardAddCoin = new ZenIDCardAddCoin(mAct, mTag, mCardCode, mCardSerial, mCardType, jsonData.data);
                        zenIDCardAddCoin.doAddPackage();
                        break;
                    case 34:
                        // Uses the same request class and fields as case 15.
                        VegaIDATMAddCoin zenIDATMAddCoin = new VegaIDATMAddCoin(mAct);
                        zenIDATMAddCoin.setSalt(jsonData.data);
                        zenIDATMAddCoin.setVxu(mVxu);
                        zenIDATMAddCoin.doATMAddCoin();
                        break;
                    case 35:
                        // Sends mAmount with the visa_addcoin action, as case 14 does, but through
                        // the ZenID request class.
                        ZenIDAddCoin zenIDAddCoin = new ZenIDAddCoin(mAct, mTag, "visa_addcoin", mAmount, NativeVegaID.getInstance().mPlayer, jsonData.data);
                        zenIDAddCoin.doWalletAddCoin();
                        break;
                    case 36:
                        ZenIDVxuAddCoin zenIDVxuAddCoin = new ZenIDVxuAddCoin(mAct, mTag, mVxu , mAccount, jsonData.data);
                        zenIDVxuAddCoin.doXvuAddCoin();
                        break;
                    // Other screen values start no follow-up request.
                    default:
                        break;
                }
            }else {
                mAct.hideProgressDialog();
                try {
                    mAct.showToast(new JSONObject(jsonData.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Result handler for the username login started in case 0. It keeps the singleton's isLogined
     * flag in step with the outcome.
     */
    private LoadObjectListenerV1 listenerLogin = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            if (mAct == null)return;
            NativeVegaID.getInstance().isLogined = false;
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
            // Connection failures are reported to analytics with the error text as the label.
            Common.eventGA("LOGIN", "CONNECTION_ERROR", message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject objResponse, VegaJsonV1 jsonData) {
            if (mAct == null)return;
            // The dialog is hidden before the outcome is checked, so it closes in both branches.
            mAct.hideProgressDialog();

            if (isSuccess) {
                NativeVegaID.getInstance().isLogined = true;
                SDKUtils.hideSoftKeyboard(mAct);
                Common.eventGA("LOGIN","SUCCESS","");
                // The account is parsed from jsonData.data with Gson. The same JSON text is also
                // saved whole by saveAccountInformation.
                VegaIDAccountObject account = new Gson().fromJson(jsonData.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = account;
                // Remember token, refresh token, login type 1 and the raw account JSON are written
                // to preferences in this order.
                PreferenceUtil.saveRememberToken(mAct, account);
                PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
                PreferenceUtil.saveLoginType(mAct, 1);
                PreferenceUtil.saveAccountInformation(mAct, jsonData.data);
                Common.loginEvent(Common.TypeLogin.USERNAME_LOGIN);

                // Analytics logging sits in its own try, so a failure there cannot stop the
                // listener notification and navigation that follow.
                try{
                    AppEventsLogger logger = AppEventsLogger.newLogger(mAct);
                    Bundle bundle = new Bundle();
                    bundle.putString("User ID", account.mId);
                    bundle.putString("User Name", account.mName);
                    bundle.putString("date time", mRequestTime);
                    logger.logEvent("Login", bundle);
                }catch (Exception e){
                    e.printStackTrace();
                }


                try {
                    // VEGAGAME and ZENID notify mLoginGameListener with the code and message.
                    // Every other service type notifies mLoginListener with the message only. Each
                    // call re-parses jsonData's text to read these keys.
                    if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                        if(NativeVegaID.getInstance().mLoginGameListener != null) {
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(jsonData.toString()).getInt("code"), new JSONObject(jsonData.toString()).getString("message"), account, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                        }
                    } else if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                        if(NativeVegaID.getInstance().mLoginGameListener != null) {
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(jsonData.toString()).getInt("code"), new JSONObject(jsonData.toString()).getString("message"), account, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                        }
                    } else {
                        if (NativeVegaID.getInstance().mLoginListener != null) {
                            NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(jsonData.toString()).getString("message"), account, SDKHelper.VegaIDLoginType.NORMAL_LOGIN);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When the login came from the floating button, ZENID shows either the nickname
                // screen or the account screen and other services close the activity. The flag is
                // cleared afterwards so the next login takes the normal path.
                if (NativeVegaID.getInstance().isFloatingEventClick){
                    if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                        // An empty nickname opens the update-nickname fragment with a bundle that
                        // marks how the login was started.
                        if(NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type login", "Action login by Intent");
                            mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
                        } else {
                            mAct.showHomeScreenContent(new VegaIDFragmentAccountController(), null);
                        }
                    }else {
                        mAct.finish();
                    }

                    NativeVegaID.getInstance().isFloatingEventClick = false;
                } else if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                    if(NativeVegaID.getInstance().mAccount.mNickName.isEmpty()){
                        Bundle bundle = new Bundle();
                        bundle.putString("type login", "Action login by Intent");
                        mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
                    }else {
                        mAct.finish();
                    }
                }else {
                    mAct.finish();
                }
            } else {
                mAct.setLogEventFirebase("35", "LOGIN-ERROR", "ACCOUNT-INFORMATION");
                NativeVegaID.getInstance().isLogined = false;
                Common.eventGA("LOGIN", "ERROR", jsonData.message);
                try {
                    mAct.showToastError(jsonData.error, new JSONObject(jsonData.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Encrypts "clientKey|data|localIp|clientSecret" with triple DES keyed by the client secret,
     * then URL-encodes it. With data abc the plain text is the client key, then abc, then the
     * local IP, then the secret, joined by three pipe characters.
     */
    public static String EncripData(String data){
        String textEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        // URL-encoding is needed because the encrypted text goes straight into a request
        // parameter. The one-argument encode uses the platform default charset.
        return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt));
    }

    /**
     * MD5 over "clientKey|account|requestTime|localIp|clientSecret". For account abc and time 123
     * the hashed text is the client key, abc, 123, the local IP and the secret, joined by pipes.
     * The server can only recompute it if it sees the same time, so request_time must carry the
     * same value.
     */
    public static String Sign(String VegaIDAccount, String requestTime) {
        String key = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaIDAccount + "|" + requestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(key);
    }
}
