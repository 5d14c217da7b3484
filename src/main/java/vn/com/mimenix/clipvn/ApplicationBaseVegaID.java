/*
 * Application subclass that, at process start, starts the Facebook, Firebase and AppsFlyer SDKs
 * and copies resource-configured keys, IDs, rates and mode switches into the shared NativeVegaID
 * singleton. It then retries a Google Play purchase confirmation held in preferences.
 * checkBillingGoogle reads the stored purchase values and, if a signature is present, sends them
 * through VegaIDSaltForBillingGoogle from inside the SDKUtils.setOnTime callback. The outcome
 * arrives through one of two listeners that mOnRechaseListener builds together. On result 0 or -1
 * they flag the SDK to close, may raise the Zen balance and notify onRestoreBillingGoogleListener
 * with mAmount.
 */
package vn.com.mimenix.clipvn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.api.VegaIDSaltForBillingGoogle;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnCheckReviewListener;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class ApplicationBaseVegaID extends ApplicationBase {

    public static String CATEGORY_ANALYTICS = "VegaIDSDK";

    /**
     * Created in onCreate and held statically so other code can reach them; null until onCreate
     * has run.
     */
    public static CallbackManager mCallBackManager;
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Assigned as a side effect of mOnRechaseListener and handed to the salt request in
     * checkBillingGoogle; replaced on each call.
     */
    private OnResponseBaseRequestListener mRechaseCallback;

    @Override
    public void onCreate() {
        // ApplicationBase's own start-up runs before any SDK or singleton setup here.
        super.onCreate();

        FacebookSdk.sdkInitialize(ApplicationBaseVegaID.this);
        AppEventsLogger.activateApp(this);

        String appFlyId = getString(R.string.key_app_flyer);
        mCallBackManager = CallbackManager.Factory.create();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // AppsFlyer start-up is wrapped so that any exception from it is only printed and the rest
        // of the configuration still runs.
        try {
            AppsFlyerLib.getInstance().init(appFlyId, null, getApplicationContext());
            AppsFlyerLib.getInstance().startTracking(this);
        } catch (Exception E) {
            E.printStackTrace();
        }

        // Every value below is written into the singleton before checkBillingGoogle runs at the
        // end, so the billing listeners see the configured service type and recharge rate.
        NativeVegaID.getInstance().CLIENT_KEY = getString(R.string.client_key);
        NativeVegaID.getInstance().CLIENT_SECRET = getString(R.string.client_secret);
        NativeVegaID.getInstance().mMerchantId = getString(R.string.merchant_id);
        NativeVegaID.getInstance().mAppId = getString(R.string.app_id);
        NativeVegaID.getInstance().mRefcode = getString(R.string.refcode);
        NativeVegaID.getInstance().mPartnerId = getString(R.string.partner_id);
        NativeVegaID.getInstance().mChannelId = getString(R.string.ads_channel_id);
        NativeVegaID.getInstance().mCampaignId = getString(R.string.ads_campaign_id);
        NativeVegaID.getInstance().mAppNameCurrent = getString(R.string.app_name_service);
        NativeVegaID.getInstance().rateClientServer = getResources().getInteger(R.integer.rate_convert_client_to_server);
        NativeVegaID.getInstance().mServiceName = getString(R.string.service_name);
        NativeVegaID.getInstance().mAgency_id = getString(R.string.agency_id);

        // checkReview keeps its default 0 until this listener is called with is_check_review.
        SDKHelper.checkStatus(new OnCheckReviewListener() {
            @Override
            public void onResultReview(int result, String message, int is_check_review) {
                NativeVegaID.getInstance().checkReview = is_check_review;
            }
        });

        NativeVegaID.getInstance().mRoleId = "";
        NativeVegaID.getInstance().mRoleName = "";

        // Overrides the field's default "0".
        NativeVegaID.getInstance().mServerId = "1";

        NativeVegaID.getInstance().isIapAuto = getResources().getBoolean(R.bool.iap_autocheck);

        // Values other than 0, 1 or 2 match no branch and leave mServiceOTT at its prior value,
        // null on a fresh singleton.
        int typeService = getApplicationContext().getResources().getInteger(R.integer.service_ott);
        if (typeService == 0) {
            NativeVegaID.getInstance().mServiceOTT = ServiceOTT.WAKA;
        } else if (typeService == 1) {
            NativeVegaID.getInstance().mServiceOTT = ServiceOTT.CLIP;
        } else if (typeService == 2) {
            NativeVegaID.getInstance().mServiceOTT = ServiceOTT.NHAC;
        }

        NativeVegaID.getInstance().mPlatform = "android";

        // On success build_version and mIosVersion both get versionName, and build_number gets
        // versionCode as text, e.g. 12 becomes "12". If the lookup throws, mIosVersion becomes ""
        // and the build fields keep their earlier values.
        String versiosn_name = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int version_code = pInfo.versionCode;
            versiosn_name = pInfo.versionName;
            NativeVegaID.getInstance().build_version = versiosn_name;
            NativeVegaID.getInstance().build_number = "" + version_code;
            Log.e("version code + number", versiosn_name + "-" + version_code);
            NativeVegaID.getInstance().mIosVersion = "" + versiosn_name;
        } catch (PackageManager.NameNotFoundException e) {
            NativeVegaID.getInstance().mIosVersion = "";
            e.printStackTrace();
        }


        NativeVegaID.getInstance().mRateRecharge = getResources().getInteger(R.integer.rate_recharge);

        NativeVegaID.getInstance().isQuickLogin = getResources().getBoolean(R.bool.is_quick_login);

        // Values outside 0 to 4 match no branch and keep the field's default VEGAID.
        int serviceType = getResources().getInteger(R.integer.service_type);
        if (serviceType == 0) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.VEGAID;
        } else if (serviceType == 1) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.VEGAGAME;
        } else if (serviceType == 2) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.ZENID;
        } else if (serviceType == 3) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.GABAID;
        } else if (serviceType == 4) {
            NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.GAME_OFFLINE;
        }


        // true selects NORMAL_REGISTER and false QUICK_REGISTER, so this field is always
        // overwritten.
        if (getResources().getBoolean(R.bool.first_register_way))
            NativeVegaID.getInstance().mTypeFirstRegister = SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER;
        else
            NativeVegaID.getInstance().mTypeFirstRegister = SDKHelper.VegaIDRegisterWayFirst.QUICK_REGISTER;


        // Outside 0 to 3 no branch matches and mQuickRegisterType keeps its prior value, null on a
        // fresh singleton.
        int quickRegisterType = getResources().getInteger(R.integer.quick_register_type);
        if (quickRegisterType == 0) {
            NativeVegaID.getInstance().mQuickRegisterType = SDKHelper.VegaIDQuickRegisterType.GONE_REGISTER_VIA_MAIL_PHONE;
        } else if (quickRegisterType == 1) {
            NativeVegaID.getInstance().mQuickRegisterType = SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER;
        } else if (quickRegisterType == 2) {
            NativeVegaID.getInstance().mQuickRegisterType = SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER;
        } else if (quickRegisterType == 3) {
            NativeVegaID.getInstance().mQuickRegisterType = SDKHelper.VegaIDQuickRegisterType.PHONEORMAIL_REGISTER;
        }

        // Outside 0 to 2 the field's default PHONE is kept.
        int verifyType = getResources().getInteger(R.integer.verify_type);
        if (verifyType == 0) {
            NativeVegaID.getInstance().mVerifyType = SDKHelper.VegaIDVerifyType.PHONE;
        } else if (verifyType == 1) {
            NativeVegaID.getInstance().mVerifyType = SDKHelper.VegaIDVerifyType.EMAIL;
        } else if (verifyType == 2) {
            NativeVegaID.getInstance().mVerifyType = SDKHelper.VegaIDVerifyType.EMAIL_OR_PHONE;
        }

        NativeVegaID.getInstance().isShowPopupAutoPayment = getBaseContext().getResources().getBoolean(R.bool.show_popup_auto_payment);
        // check vietnam or foreign
        SDKUtils.checkForeign(getBaseContext());
        PreferenceUtil.restoreIntent(getApplicationContext());
        // Runs last, after the intent restore, so each process start retries any purchase data
        // still stored in preferences.
        checkBillingGoogle();
    }

    /**
     * Re-sends a stored Google Play purchase to the server for confirmation. The five values are
     * read once, as finals, so the callback sees them as they were when this method ran.
     */
    public void checkBillingGoogle() {
        Log.e("GoogleBilling", "checkBillingGoogle - start");
        final String orderId = PreferenceUtil.getOrderIDConfirm(getBaseContext());
        final String productId = PreferenceUtil.getProductIDConfirm(getBaseContext());
        final String accountName = PreferenceUtil.getAccountNameConfirm(getBaseContext());
        final String signature = PreferenceUtil.getSignatureConfirm(getBaseContext());
        final String purchaseData = PreferenceUtil.getDataConfirm(getBaseContext());
        // With an empty stored signature the method stops here and no request is sent.
        if (signature.isEmpty())
            return;


        // The confirmation request is built and started only inside this callback.
        SDKUtils.setOnTime(getBaseContext(), new OnTimeListener() {
            @Override
            public void onResult(String timeSystem) {
                VegaIDSaltForBillingGoogle saltGet = new VegaIDSaltForBillingGoogle(getApplicationContext());
                saltGet.setAccount(accountName);
                saltGet.setItemId(productId);
                saltGet.setOrderNo(orderId);
                // URL-encoded because a base64 signature and JSON purchase data contain characters
                // such as '+', '/', '{' and '"' that are reserved in a query string; e.g. '+'
                // becomes %2B.
                saltGet.setSignature(URLEncoder.encode(signature));
                saltGet.setPurchaseData(URLEncoder.encode(purchaseData));
                // Order matters: mOnRechaseListener() assigns mRechaseCallback as a side effect,
                // so it must run before the next line reads that field. Swapping the two would
                // pass null, or the callback from an earlier call.
                saltGet.setListener(mOnRechaseListener());
                saltGet.setCallbackNew(mRechaseCallback);
                saltGet.getSalt();
            }
        });
    }


    /**
     * Builds two result handlers for the confirmation request: it stores an
     * OnResponseBaseRequestListener in mRechaseCallback and returns a LoadObjectListenerV1. Both
     * handle codes 0, -1 and others alike. The order, product and account values used in analytics
     * labels are read from preferences when this method is called, not when a result arrives.
     */
    private LoadObjectListenerV1 mOnRechaseListener() {
        final String orderID = PreferenceUtil.getOrderIDBillingGoogle(getBaseContext());
        final String productID = PreferenceUtil.getProductID(getBaseContext());
        final String account = PreferenceUtil.getAccountID(getBaseContext());

        mRechaseCallback = new OnResponseBaseRequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(String message) {
                // A request failure only logs and reports an analytics event with "404" in its
                // label. Unlike the other branches, stored confirmation data is not reset here.
                Log.e("VEGA", "CONFIRM GG FAIL");

                Common.eventGA("THANH TO\u00c1N SDK", "IN APP PURCHASE - SAU KHI G\u1eccI API", account + " - " + orderID +
                        " - " + productID + "- - 404 - " + message);
            }

            @Override
            public void onResult(int error, String message, String transaction_id) {

                // Code 0 resets the stored confirmation and billing data to empty strings and
                // flags the SDK to close. For ZENID it then raises the Zen balance before the
                // restore listener gets the code, the message and mAmount.
                if (error == 0) {

                    PreferenceUtil.saveDataToConfirmGooglePlay("", "", "", "", "");

                    Log.e("VEGA", "CONFIRM GG SUCCESS");

                    PreferenceUtil.saveDataBilling("", "");

                    Common.eventGA("THANH TO\u00c1N SDK", "IN APP PURCHASE - SAU KHI G\u1eccI API", account + " - " + orderID +
                            " - " + productID + " - Google - " + error + " -" + message);

                    NativeVegaID.getInstance().isCloseSDK = true;

                    Log.e("VEGA", "PURCHASE GOOGLE SUCCESS! (CODE 0)");
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        // The added amount uses int division, 10 / mRateRecharge, before widening
                        // to double. With rate 2 and mZenAmount "3", zenAdd is 5.0 and the field
                        // becomes "8.0"; with rate 3, 10 / 3 gives 3.
                        double zenOld = Double.parseDouble(NativeVegaID.getInstance().mZenAmount);
                        double zenAdd = 10 / NativeVegaID.getInstance().mRateRecharge;
                        NativeVegaID.getInstance().mZenAmount = (zenOld + zenAdd) + "";
                    }

                    Log.e("VEGA", "CODE 0 CALLBACK PAYMENT");
                    if (NativeVegaID.getInstance().onRestoreBillingGoogleListener != null) {
                        Log.e("VEGA", "CALLBACK PAYMENT IS CALLED!");
                        NativeVegaID.getInstance().onRestoreBillingGoogleListener.onResult(error, message, NativeVegaID.getInstance().mAmount);
                    }
                } else {
                    Common.eventGA("THANH TO\u00c1N SDK", "IN APP PURCHASE - SAU KHI G\u1eccI API", account + " - " + orderID +
                            " - " + productID + " - " + error + " -" + message);
                    // Code -1 is handled like success for the caller: close flag, Zen top-up and
                    // listener call with -1. However, the stored confirmation and billing data are
                    // not reset.
                    if (error == -1) {
                        Log.e("VEGA", "CONFIRM GG SUCCESS");

                        NativeVegaID.getInstance().isCloseSDK = true;
                        Log.e("VEGA", "PURCHASE GOOGLE SUCCESS! (CODE -1)");

                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                            double zenOld = Double.parseDouble(NativeVegaID.getInstance().mZenAmount);
                            double zenAdd = 10 / NativeVegaID.getInstance().mRateRecharge;
                            NativeVegaID.getInstance().mZenAmount = (zenOld + zenAdd) + "";
                        }

                        Log.e("VEGA", "CODE -1 CALLBACK PAYMENT");
                        if (NativeVegaID.getInstance().onRestoreBillingGoogleListener != null) {
                            Log.e("VEGA", "CALLBACK PAYMENT IS CALLED!");
                            NativeVegaID.getInstance().onRestoreBillingGoogleListener.onResult(error, message, NativeVegaID.getInstance().mAmount);
                        }
                        Log.e("VEGA", "CODE -1 CALLBACK RECHARGE");
                    } else {


                        // Any other error code resets the stored confirmation data to empty
                        // strings without notifying the restore listener.
                        PreferenceUtil.saveDataToConfirmGooglePlay("", "", "", "", "");
                    }
                }
            }
        };

        // Returned as the request's primary listener; it mirrors mRechaseCallback but reads the
        // outcome from the VegaJsonV1 reply.
        return new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String message) {
                Log.e("VEGA", "CONFIRM GG FAIL");

                Common.eventGA("THANH TO\u00c1N SDK", "IN APP PURCHASE - SAU KHI G\u1eccI API", account + " - " + orderID +
                        " - " + productID + "- - 404 - " + message);
            }

            @Override
            public void onFinish(boolean success, VegaObject object, VegaJsonV1 json) {
                // Precondition: json must be non-null, as it is used here before success is
                // checked.
                Log.e("google confirm", json.toString());
                // success true is treated as code 0; the listener receives 0 explicitly and a
                // message re-parsed from json.toString().
                if (success) {

                    PreferenceUtil.saveDataToConfirmGooglePlay("", "", "", "", "");

                    Log.e("VEGA", "CONFIRM GG SUCCESS");

                    PreferenceUtil.saveDataBilling("", "");

                    Common.eventGA("THANH TO\u00c1N SDK", "IN APP PURCHASE - SAU KHI G\u1eccI API", account + " - " + orderID +
                            " - " + productID + " - Google - 0 -" + json.message);

                    NativeVegaID.getInstance().isCloseSDK = true;

                    Log.e("VEGA", "PURCHASE GOOGLE SUCCESS! (CODE 0)");
                    // The try covers the Zen update and the JSON re-parse. A JSONException, e.g. a
                    // reply with no "message" key, silently skips the listener call, while the
                    // resets and close flag above have already taken effect.
                    try {
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                            double zenOld = Double.parseDouble(NativeVegaID.getInstance().mZenAmount);
                            double zenAdd = 10 / NativeVegaID.getInstance().mRateRecharge;
                            NativeVegaID.getInstance().mZenAmount = (zenOld + zenAdd) + "";
                        }

                        Log.e("VEGA", "CODE 0 CALLBACK PAYMENT");
                        if (NativeVegaID.getInstance().onRestoreBillingGoogleListener != null) {
                            Log.e("VEGA", "CALLBACK PAYMENT IS CALLED!");
                            NativeVegaID.getInstance().onRestoreBillingGoogleListener.onResult(0,
                                    new JSONObject(json.toString()).getString("message"), NativeVegaID.getInstance().mAmount);
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    Common.eventGA("THANH TO\u00c1N SDK", "IN APP PURCHASE - SAU KHI G\u1eccI API", account + " - " + orderID +
                            " - " + productID + " - " + json.error + " -" + json.message);
                    // json.error -1 mirrors the -1 branch of mRechaseCallback, except that a
                    // JSONException here is logged.
                    if (json.error == -1) {
                        Log.e("VEGA", "CONFIRM GG SUCCESS");

                        NativeVegaID.getInstance().isCloseSDK = true;
                        Log.e("VEGA", "PURCHASE GOOGLE SUCCESS! (CODE -1)");

                        try {
                            if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                                double zenOld = Double.parseDouble(NativeVegaID.getInstance().mZenAmount);
                                double zenAdd = 10 / NativeVegaID.getInstance().mRateRecharge;
                                NativeVegaID.getInstance().mZenAmount = (zenOld + zenAdd) + "";
                            }

                            Log.e("VEGA", "CODE -1 CALLBACK PAYMENT");
                            if (NativeVegaID.getInstance().onRestoreBillingGoogleListener != null) {
                                Log.e("VEGA", "CALLBACK PAYMENT IS CALLED!");
                                NativeVegaID.getInstance().onRestoreBillingGoogleListener.onResult(-1,
                                        new JSONObject(json.toString()).getString("message"), NativeVegaID.getInstance().mAmount);
                            }
                            Log.e("VEGA", "CODE -1 CALLBACK RECHARGE");
                        } catch (JSONException e) {
                            Log.e("VEGA", "CRASH CODE -1: " + e.toString());
                        }
                    } else {


                        // Other error codes reset the stored confirmation data and notify no
                        // listener.
                        PreferenceUtil.saveDataToConfirmGooglePlay("", "", "", "", "");
                    }
                }
            }
        };
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs an attached base context, so it follows super.attachBaseContext;
        // it lets classes in secondary dex files load on devices without native multidex support.
        MultiDex.install(this);
    }

}
