/*
 * Process-wide holder of SDK state: a lazily created singleton whose public fields carry
 * configuration, the current account, product and purchase details, and the listeners that SDK
 * screens call back. ApplicationBaseVegaID fills the configuration fields in onCreate. Its billing
 * listeners read mServiceType, mRateRecharge, mZenAmount and mAmount and set isCloseSDK.
 * destroyData clears the account and a subset of listeners but leaves configuration in place.
 */
package vn.com.mimenix.clipvn;

import android.app.Activity;
import android.content.BroadcastReceiver;

import vn.com.mimenix.clipvn.home.GabaIDLoginListener;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnChangeOrientationScreenListener;
import vn.com.mimenix.clipvn.object.OnClickPayClipCodeListener;
import vn.com.mimenix.clipvn.object.OnCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnCloseScreenListener;
import vn.com.mimenix.clipvn.object.OnPayMomoListener;
import vn.com.mimenix.clipvn.object.OnRestoreBillingGoogleListener;
import vn.com.mimenix.clipvn.object.OnScreenChangeListener;
import vn.com.mimenix.clipvn.object.OnScrollTabListener;
import vn.com.mimenix.clipvn.object.OnTokenExpiredListener;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIDCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDLoginWithAutoLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;
import vn.com.mimenix.clipvn.object.VegaIDRegisterByPhoneNhacVNListener;
import vn.com.mimenix.clipvn.util.OnReceiveDataListener;

public class NativeVegaID {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static NativeVegaID instance = null;

    public Activity mCtx;

    public BroadcastReceiver myBroadcast;

    public SDKBaseRequest instanceRequest;

    public boolean isBuyBookWaka = false;

    public boolean isFloatingEventClick;

    public OnChangeOrientationScreenListener mOnChangeOrientation;

    public boolean isGame, isSanboxUrl;
    public boolean isShowPopupAutoPayment;

    public boolean isDestroyView = false;

    public int typeShowPurchase = 0;

    public boolean isIapAuto;

    public String CLIENT_KEY;
    public String CLIENT_SECRET;

    public boolean isHideVxu = false;

    public boolean isShow = true;

    // pay code
    public String mPaycode;

    public String listPayment = "";

    public boolean isActivityRunning = true;

    public boolean isForeign = false;

    /**
     * Stays 0 until the status check started in ApplicationBaseVegaID.onCreate reports
     * is_check_review.
     */
    public int checkReview = 0;

    public boolean isShowHistory = false;

    public OnPayMomoListener onPayMomoListener;

    /**
     * Integer rates loaded from resources in ApplicationBaseVegaID.onCreate. mRateRecharge is the
     * divisor in the Zen top-up 10 / mRateRecharge, so rate 2 adds 5.
     */
    public int rateClientServer;

    public int mRateRecharge;

    public OnReceiveDataListener mCallBack;

    public String mServiceName;

    public boolean isLogined = false;

    public OnScreenChangeListener mOnChangeScreenListener;

    public boolean isActiveMethodSetSandbox = false;

    public String mMerchantId;
    public String mAppId;
    public String mRefcode;
    public String mPartnerId;
    public String mAgency_id;
    public String mChannelId;
    public String mCampaignId;
    public String mSalt;

    public String mPlatform;
    /**
     * Holds the Android package versionName, or "" when the package lookup fails.
     */
    public String mIosVersion;

    public OnVegaIDLoginGameListener mLoginGameListener;

    public OnVegaIDShowAccountInfoListener mShowAccountListener;

    public OnCloseScreenListener onCloseScreenListener;

    public OnVegaIDGetAccountInfoListener mGetAccountLisnter;

    public SDKRecharseCoinObject mRechaseCoinObject;

    public GabaIDLoginListener mGabaIdLoginListener;

    public ServiceOTT mServiceOTT;

    public OnTokenExpiredListener onTokenExpired;

    public OnVegaIDAutoLoginListener mAutoLoginListener;

    public OnVegaIdLoginListener mLoginListener;

    public boolean isShowRegister;

    public VegaIDLoginWithAutoLoginListener onLoginWithAutoListener;

    public OnCloseSDKListener mOnCloseSDKListener;

    public OnVegaIDCloseSDKListener mOnCloseListener;

    public SDKHelper.VGSDKCLType typeShowClipCard;

    public String mProductId;
    public String mProductType;
    public String mProductName;
    public String mDescription;
    /**
     * Set from versionName and versionCode at start-up; if the package lookup fails they stay
     * null.
     */
    public String build_version;
    public String build_number;

    public boolean isShowFloatingButton = false;

    public SDKProductObject mProductObject;

    public TypeRefreshToken typeRefreshToken;


    // obj account
    public VegaIDAccountObject mAccount = null;
    public String mPackageMoney = "Gói VIP";
    /**
     * Passed as the third argument to onRestoreBillingGoogleListener after a Google Play
     * confirmation with code 0 or -1; starts at 0.
     */
    public int mAmount = 0;

    public boolean isQuickLogin = false;
    public boolean isVerifyMailPhone = false;

    public String mTypeRecharge = "type recharge vxu";

    public OnScrollTabListener mScrollTabListener;

    public OnScrollTabListener mOnScrollListener;

    public VegaIDRegisterByPhoneNhacVNListener mRegisterPhoneNhacListener;


    // obj push play
    public String mServerId = "0";
    /**
     * ApplicationBaseVegaID.onCreate resets role id and name to empty strings and replaces the
     * server id default "0" with "1".
     */
    public String mRoleId = "";
    public String mRoleName = "";
    public String mPlayer = "";
    public int mDurationProduct = 0;

    //payment
    public OnVegaIdPaymentListener mPaymentListener;

    //verify
    public OnVegaIdVerifyListener mVerifyListener;

    /**
     * This default is always overwritten in onCreate by the first_register_way flag.
     */
    public SDKHelper.VegaIDRegisterWayFirst mTypeFirstRegister = SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER;
    /**
     * Null unless quick_register_type is 0 to 3.
     */
    public SDKHelper.VegaIDQuickRegisterType mQuickRegisterType;
    public VegaIDRechargeVxuListener mOnRechargeVxuListener;

    public String mAppNameCurrent = "game";

    /**
     * The defaults here survive only when the service_type or verify_type resource holds a value
     * that no branch in onCreate matches.
     */
    public SDKHelper.VegaIDServiceType mServiceType = SDKHelper.VegaIDServiceType.VEGAID;

    public SDKHelper.VegaIDVerifyType mVerifyType = SDKHelper.VegaIDVerifyType.PHONE;

    public OnClickPayClipCodeListener onClickPayClipCodeListener;

    /**
     * Set to true by both billing listeners on result code 0 or -1; nothing in this class resets
     * it.
     */
    public boolean isCloseSDK = false;

    public String mExtGame = "";
    /**
     * destroyData does not clear this, so a restore listener stays registered across account
     * resets.
     */
    public OnRestoreBillingGoogleListener onRestoreBillingGoogleListener;

    /**
     * Decimal balance kept as text: parsed with Double.parseDouble and rewritten from a double, so
     * "0" becomes "5.0" after a top-up of 5.
     */
    public String mZenAmount = "0";

    public NativeVegaID() {

    }

    /**
     * Returns the shared instance, creating it on the first call. Readers of the configuration set
     * in ApplicationBaseVegaID.onCreate must go through here to see those values.
     */
    public static NativeVegaID getInstance() {
        if (instance == null) {
            instance = new NativeVegaID();

        }
        return instance;
    }

    /**
     * Drops the current account and the login, account-info, payment, verify, recharge, scroll,
     * orientation and data callbacks. Configuration, product data, mZenAmount, isCloseSDK and
     * listeners such as onRestoreBillingGoogleListener, mOnCloseListener and mOnScrollListener are
     * kept.
     */
    public void destroyData() {
        mAccount = null;


        this.mOnRechargeVxuListener = null;

        this.mScrollTabListener = null;

        this.mOnChangeOrientation = null;

        // vega sdk load callback data
        this.mRegisterPhoneNhacListener = null;

        this.mLoginGameListener = null;

        this.mCallBack = null;

        this.mLoginListener = null;

        this.mAutoLoginListener = null;

        this.mGetAccountLisnter = null;

        this.mShowAccountListener = null;


        this.mPaymentListener = null;

        this.mVerifyListener = null;
    }


}
