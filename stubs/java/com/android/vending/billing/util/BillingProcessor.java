// Stand-in for the in-app billing library's com.android.vending.billing.util.BillingProcessor (Google Play
// billing). There is no Play billing service here, so it answers unpaid: every purchase ends in
// onBillingError with BILLING_RESPONSE_RESULT_USER_CANCELED and nothing is owned. Only a test, through the
// package-private setPaidForTest, can make purchases succeed.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static volatile boolean sPaidForTest = false;

    public interface IBillingHandler {
        void onProductPurchased(String gpaId, String productId, TransactionDetails details, String signature);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mLicenseKey;
    private final IBillingHandler mBillingHandler;
    private Context mContext;
    private String mOrderNo;
    private boolean mReleased = false;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        mContext = context;
        mLicenseKey = licenseKey;
        mBillingHandler = handler;
        // Posted: the caller keeps the processor only after this constructor returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased) {
                    mBillingHandler.onBillingInitialized();
                }
            }
        });
    }

    /**
     * Called by code among the tests only: makes purchases succeed (true) or be refused (false, the default).
     */
    static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setOrderNo(String orderNo) {
        mOrderNo = orderNo;
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        // Nothing is ever owned.
        return false;
    }

    public boolean consumePurchase(String productId) {
        return false;
    }

    public boolean purchase(Activity activity, final String productId) {
        final boolean paid = sPaidForTest;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                if (!paid) {
                    mBillingHandler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED,
                            new IllegalStateException("Chưa thanh toán: giao dịch không được thực hiện"));
                    return;
                }
                String gpaId = "GPA." + UUID.randomUUID();
                String responseData;
                try {
                    responseData = new JSONObject()
                            .put("orderId", gpaId)
                            .put("packageName", mContext.getPackageName())
                            .put("productId", productId)
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("developerPayload", mOrderNo == null ? "" : mOrderNo)
                            .put("purchaseToken", UUID.randomUUID().toString())
                            .toString();
                } catch (JSONException e) {
                    mBillingHandler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, e);
                    return;
                }
                String signature = sign(responseData);
                mBillingHandler.onProductPurchased(gpaId, productId,
                        new TransactionDetails(new PurchaseInfo(responseData, signature)), signature);
            }
        });
        return true;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No billing activity is started, so no result belongs to the processor.
        return false;
    }

    public void release() {
        mReleased = true;
    }

    // Base64 of SHA-256 over the license key and the purchase data (a local stand-in for Play's RSA signature).
    private String sign(String responseData) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((mLicenseKey + "|" + responseData).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
