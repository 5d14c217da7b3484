/*
 * Runs one Google Play in-app purchase for a VegaID account and reports it to the backend.
 * onCreate either reads the product id and order number from the intent extras and builds a
 * BillingProcessor at once, or first fetches the product list. In that second case it picks a
 * product whose VND price covers the requested amount, sometimes through an auto-pay dialog, and
 * asks the server for an order number through VegaIDSaltLogin before building the processor. Once
 * the processor calls onBillingInitialized the purchase starts; onProductPurchased saves the
 * receipt and sends it for confirmation, and mOnRechaseListener fires the SDK payment callbacks
 * and closes the screen. Each BillingProcessor is created only after mProductId and mNoOrder are
 * assigned, because onBillingInitialized reads both.
 */
package vn.com.mimenix.clipvn.google.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.BillingProcessor;
import com.android.vending.billing.util.TransactionDetails;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.analytic.FirebaseAnalyticsLogEvent;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetProduct;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Acts as its own billing handler: every BillingProcessor created here is given this activity, so
 * the IBillingHandler callbacks below drive the purchase once a processor exists.
 */
public class VegaIDRechargeGoogleActivity extends NativeActivityBase implements BillingProcessor.IBillingHandler {
    /**
     * Stays null until a product id and order number are known. mRechargePackageListener replaces
     * it when the server returns a new order, and onDestroy releases it.
     */
    private BillingProcessor bp;
    private String ITEM_SKU = "android.test.purchased";
    /**
     * Filled from the licensekey_google string resource in onCreate and passed to every
     * BillingProcessor.
     */
    private String licensekey = "";
    /**
     * Order number handed to BillingProcessor.setOrderNo, stored in preferences and sent with the
     * confirmation. It comes from the intent extra or from json.data of the order request.
     */
    private String mNoOrder;
    private String mProductId;
    /**
     * Purchase id received by onProductPurchased. It is kept only so the success and network-error
     * log lines can include it.
     */
    private String gpaId = "";
    /**
     * Requested amount in VND as a string. Every product choice parses it with Integer.parseInt
     * and compares it to each product price, so it must be an integer string or a
     * NumberFormatException is thrown. The default "0" is covered by any non-negative price.
     */
    private String mPackageAmount = "0";
    private PaywayObject coin;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when the activity is already finishing after base setup, so no processor or
        // request is started for it.
        if(isFinishing())
            return;
        licensekey = getString(R.string.licensekey_google);
        setContentView(R.layout.activity_native_recharge_google);
        // The finish is delayed by 500 ms through a Handler. A null intent gets a retry toast
        // first, while the missing-account case below closes without a message.
        if (getIntent() == null) {
            showToast("Có lỗi xảy ra. Bạn vui lòng thử lại một lần nữa!");
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              VegaIDRechargeGoogleActivity.this.finish();
                                          }
                                      }
                    , 500);
            return;
        }

        // The account comes from the NativeVegaID singleton, not the intent. Every later step
        // reads fields of this account, so without one the screen closes after the same 500 ms
        // delay.
        final VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
        if (account == null) {
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              VegaIDRechargeGoogleActivity.this.finish();
                                          }
                                      }
                    , 500);
            return;
        }
        // Either flag sends the purchase through the server-chosen product path. ZENID is the
        // exception and still expects the product id and order number in the extras.
        if (NativeVegaID.getInstance().typeShowPurchase == 2 || NativeVegaID.getInstance().checkReview == 1) {
            if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                // The caller must put both keys on the intent, because getExtras() is used
                // directly.
                mProductId = getIntent().getExtras().getString("product id recharge package");
                mNoOrder = getIntent().getExtras().getString("no order");
                // The processor later calls back onBillingInitialized, which starts the purchase
                // with mProductId, so both fields are assigned before the processor is built.
                bp = new BillingProcessor(this, licensekey, this);
                bp.setContext(this);
                bp.setOrderNo(mNoOrder);
                // The pre-purchase event is keyed by the phone number when it is non-empty, else
                // by the account id. Example: an empty mobile and id "42" give "42 - <order> -
                // <product>".
                Common.eventGA("THANH TOÁN SDK", "IN APP PURCHASE - TRƯỚC KHI GỌI API", (account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile : account.mId) + " - " + mNoOrder + " - " + mProductId);
                String customEvent = NativeVegaID.getInstance().mAccount.mId + "_" + mNoOrder + "_" + mProductId;
                FirebaseAnalyticsLogEvent.newInstance(this).sendEvent("OTT payment", "In App Purchase - Trước khi gọi API", customEvent, 1008);
            } else {
                // The amount to cover comes from the singleton. The product list request reports
                // back through listener, which picks a product and requests an order number before
                // any BillingProcessor exists.
                mPackageAmount = "" + NativeVegaID.getInstance().mAmount;
                VegaIDGetProduct lpg = new VegaIDGetProduct(this);
                lpg.setCallbackNew(this.listener);
                lpg.doGetProduct();
            }
        } else {
            // Same setup as the ZENID branch above, used when neither flag is set.
            mProductId = getIntent().getExtras().getString("product id recharge package");
            mNoOrder = getIntent().getExtras().getString("no order");

            bp = new BillingProcessor(this, licensekey, this);
            bp.setContext(this);
            bp.setOrderNo(mNoOrder);
            if (null == account) {
                return;
            }
            Common.eventGA("THANH TOÁN SDK", "IN APP PURCHASE - TRƯỚC KHI GỌI API", (account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile : account.mId) + " - " + mNoOrder + " - " + mProductId);
            String customEvent = NativeVegaID.getInstance().mAccount.mId + "_" + mNoOrder + "_" + mProductId;
            FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "In App Purchase - Trước khi gọi API", customEvent, 1008);
        }
    }

    /**
     * Subscription products (issub other than "0") and one-time products, each in ascending VND
     * price order as filled by listener. The lists are only appended to and are never cleared
     * here.
     */
    private ArrayList<PaywayObject> arrItemGoogleSub = new ArrayList<>();
    private ArrayList<PaywayObject> arrItemGoogleNoSub = new ArrayList<>();
    /**
     * Mirrors the dialog switch. It starts true because the switch is checked before its change
     * listener is attached, so that first setChecked call never reaches the listener.
     */
    private boolean isAutoPayment = true;
    /**
     * Shows a non-cancelable dialog that offers the requested amount as either a subscription or a
     * one-time purchase. url is passed through unchanged to the order request for the chosen
     * product.
     */
    private void showAutoPayPackage(final String url) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_auto_pay_package);
        final TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        TextView btnAccept = (TextView) dialog.findViewById(R.id.btnAccept);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        final Switch sAutoPayment = (Switch) dialog.findViewById(R.id.swAutoPayment);
        final TextView tvNotice = (TextView) dialog.findViewById(R.id.tvNotice);
        // Parses mPackageAmount as an integer for display through Utils.formatNumber, together
        // with the singleton's product name.
        String cost = "Bạn đang thanh toán cho " + NativeVegaID.getInstance().mProductName + " giá " + Utils.formatNumber(Integer.parseInt(mPackageAmount)) + " VNĐ";
        tvMessage.setText(cost);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch state at the moment Accept is pressed picks the list. If no product
                // in it covers the amount, the click returns without dismissing and the dialog
                // stays open.
                if (isAutoPayment) {
                    // With an empty list, Accept does nothing and the dialog stays open.
                    if (arrItemGoogleSub == null || arrItemGoogleSub.size() == 0)
                        return;
                    // The list is sorted ascending, so the first price at or above the amount is
                    // the cheapest product that covers it. Example: amount 50000 with prices
                    // 20000, 50000, 100000 picks index 1.
                    for (int i = 0; i < arrItemGoogleSub.size(); i++) {
                        int activePackage = Integer.parseInt(arrItemGoogleSub.get(i).mPriceVNDGoogle);
                        int packageAmount = Integer.parseInt(mPackageAmount);
                        if (activePackage >= packageAmount) {
                            // The dialog is dismissed before the asynchronous order request
                            // starts, so Accept cannot be pressed twice for it.
                            dialog.dismiss();
                            // The loop index is copied into a final local for the anonymous
                            // callback, which runs later once SDKUtils.setOnTime supplies a time
                            // value.
                            final int index = i;
                            SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                @Override
                                public void onResult(String time) {
                                    // Requests an order number with screen 17, the dialog's url,
                                    // "1" and the amount. On success mRechargePackageListener
                                    // stores this product id and the order, then builds the
                                    // BillingProcessor that starts the purchase.
                                    VegaIDSaltLogin login = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this, 17, null, url, arrItemGoogleSub.get(index).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleSub.get(index).mProductIDGoogle));
                                    login.setTime(time);
                                    login.getSalt();
                                }
                            });

                            // Returns after the first match so only one order is requested per
                            // press.
                            return;
                        }
                    }
                } else {
                    // Same selection as above over the one-time products, used while the switch is
                    // off.
                    if (arrItemGoogleNoSub == null || arrItemGoogleNoSub.size() == 0)
                        return;
                    for (int i = 0; i < arrItemGoogleNoSub.size(); i++) {
                        int activePackage = Integer.parseInt(arrItemGoogleNoSub.get(i).mPriceVNDGoogle);
                        int packageAmount = Integer.parseInt(mPackageAmount);
                        if (activePackage >= packageAmount) {
                            dialog.dismiss();
                            final int index = i;
                            SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                @Override
                                public void onResult(String time) {
                                    VegaIDSaltLogin login = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this, 17, null, url, arrItemGoogleNoSub.get(index).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(index).mProductIDGoogle));
                                    login.setTime(time);
                                    login.getSalt();
                                }
                            });

                            return;
                        }
                    }
                }
            }
        });
        sAutoPayment.setChecked(true);
        // Keeps isAutoPayment and the notice visibility in sync; the notice shows only while
        // auto-pay is on.
        sAutoPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isAutoPayment = b;
                if (b) {
                    tvNotice.setVisibility(View.VISIBLE);
                } else {
                    tvNotice.setVisibility(View.GONE);
                }
            }
        });
        // Cancel closes both the dialog and the activity, ending the flow without calling the SDK
        // payment listeners.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        // Back presses and outside taps cannot dismiss the dialog, so the user must choose Accept
        // or Cancel.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Handles the product list response. It parses and sorts the products and splits them into
     * subscription and one-time lists. It then either shows the auto-pay dialog or directly
     * requests an order for a chosen one-time product.
     */
    private OnResponseBaseRequestListener listener = new OnResponseBaseRequestListener() {
        @Override
        public void onStart() {
            // Progress shows while the list loads. It is hidden after the products are split, on a
            // JSON error, or in onError.
            showProgressDialog(getString(R.string.loading_please), null);
        }

        @Override
        public void onResult(int code, String message, String dataBody) {
            // Only code 0 counts as success; any other code shows the server message and closes
            // the screen.
            if (code == 0) {
                try {
                    // dataBody must be a JSON array of objects with id, product_id, product_name,
                    // price_usa, price_vnd, price_vega and issub. A missing key throws
                    // JSONException, which the catch turns into closing the screen. price_vnd is
                    // read as an int and stored as a string.
                    JSONArray jsonArray = new JSONArray(dataBody);
                    ArrayList<PaywayObject> arrItemGoogle = new ArrayList<>();
                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PaywayObject mPaywayObject = new PaywayObject();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            mPaywayObject.mIDGoogle = jsonObject.getString("id");
                            mPaywayObject.mProductIDGoogle = jsonObject.getString("product_id");
                            mPaywayObject.mProductNameGoogle = jsonObject.getString("product_name");
                            mPaywayObject.mPriceUSAGoogle = jsonObject.getString("price_usa");
                            mPaywayObject.mPriceVNDGoogle = jsonObject.getInt("price_vnd") + "";
                            mPaywayObject.mPriceVegaGoogle = jsonObject.getString("price_vega");
                            mPaywayObject.isSub = jsonObject.getString("issub");
                            arrItemGoogle.add(mPaywayObject);
                        }
                    }
                    // Sort products by VND price, cheapest first
                    for (int i = 0; i < arrItemGoogle.size() - 1; i++) {
                        // Exchange sort: position i ends up with the smallest price among itself
                        // and all later entries. Example: 50000, 20000, 100000 swaps the first two
                        // at i=0, j=1, giving 20000, 50000, 100000, and no later pair swaps.
                        for (int j = i + 1; j < arrItemGoogle.size(); j++) {
                            int mPriceI = Integer.parseInt(arrItemGoogle.get(i).mPriceVNDGoogle);
                            int mPriceJ = Integer.parseInt(arrItemGoogle.get(j).mPriceVNDGoogle);
                            PaywayObject mPayway = new PaywayObject();
                            if (mPriceI > mPriceJ) {
                                mPayway = arrItemGoogle.get(i);
                                arrItemGoogle.set(i, arrItemGoogle.get(j));
                                arrItemGoogle.set(j, mPayway);
                            }
                        }
                    }
                    if (arrItemGoogle.size() > 0) {
                        for (int i = 0; i < arrItemGoogle.size(); i++) {
                            // Only issub exactly "0" marks a one-time product; any other value,
                            // "1" or empty included, counts as a subscription. Each list keeps the
                            // order from the sort.
                            if (arrItemGoogle.get(i).isSub.equals("0"))
                                arrItemGoogleNoSub.add(arrItemGoogle.get(i));
                            else
                                arrItemGoogleSub.add(arrItemGoogle.get(i));
                        }
                        hideProgressDialog();
                        // With the auto-pay popup enabled, subscriptions are tried first, and the
                        // dialog appears only when at least one subscription covers the amount.
                        if (NativeVegaID.getInstance().isShowPopupAutoPayment) {
                            if (arrItemGoogleSub != null && arrItemGoogleSub.size() > 0) {
                                int i = 0;
                                for (i = 0; i < arrItemGoogleSub.size(); i++) {
                                    int activePackage = Integer.parseInt(arrItemGoogleSub.get(i).mPriceVNDGoogle);
                                    int packageAmount = Integer.parseInt(mPackageAmount);
                                    // The dialog is shown once for the first covering
                                    // subscription. The dialog repeats the search itself when
                                    // Accept is pressed, so this index is not passed on.
                                    if (activePackage >= packageAmount) {
                                        showAutoPayPackage("inapp://?action=google_addpackage");
                                        break;
                                    }
                                }
                                // No subscription covers the amount: fall back to a one-time product
                                if (i == arrItemGoogleSub.size() && arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
                                    // When no one-time product covers the amount, the loop ends
                                    // with i equal to the size, which the check below relies on.
                                    for (i = 0; i < arrItemGoogleNoSub.size(); i++) {
                                        int activePackage = Integer.parseInt(arrItemGoogleNoSub.get(i).mPriceVNDGoogle);
                                        int packageAmount = Integer.parseInt(mPackageAmount);
                                        if (activePackage >= packageAmount) {
                                            final int index = i;
                                            // ZENID uses the setter-based request with screen 16
                                            // and no url or amount. Other services use the
                                            // constructor with screen 17, the url, "1" and the
                                            // amount.
                                            if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                                                SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String time) {
                                                        VegaIDSaltLogin loginZen = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this);
                                                        loginZen.setItemId(arrItemGoogleNoSub.get(index).mProductIDGoogle);
                                                        loginZen.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                                        loginZen.setScreen(16);
                                                        loginZen.setTime(time);
                                                        loginZen.setListener(mRechargePackageListener(arrItemGoogleNoSub.get(index).mProductIDGoogle));
                                                        loginZen.getSalt();
                                                    }
                                                });
                                            } else {
                                                SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String time) {
                                                        VegaIDSaltLogin login = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this, 17, null, "inapp://?action=google_addpackage", arrItemGoogleNoSub.get(index).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(index).mProductIDGoogle));
                                                        login.setTime(time);
                                                        login.getSalt();
                                                    }
                                                });
                                            }
                                            break;
                                        }
                                    }
                                    // Nothing covers the amount: use the most expensive product
                                    if (i == arrItemGoogleNoSub.size()) {
                                        // Steps back from the size to the last index, which after
                                        // the ascending sort is the most expensive product.
                                        // Example: prices 20000, 50000 with amount 80000 leave i
                                        // at 2, so index 1 (50000) is ordered.
                                        i = i - 1;
                                        final int index = i;
                                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                                            SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                                @Override
                                                public void onResult(String time) {
                                                    VegaIDSaltLogin loginZen = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this);
                                                    loginZen.setItemId(arrItemGoogleNoSub.get(index).mProductIDGoogle);
                                                    loginZen.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                                    loginZen.setScreen(16);
                                                    loginZen.setTime(time);
                                                    loginZen.setListener(mRechargePackageListener(arrItemGoogleNoSub.get(index).mProductIDGoogle));
                                                    loginZen.getSalt();
                                                }
                                            });
                                        } else {
                                            SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                                @Override
                                                public void onResult(String time) {
                                                    VegaIDSaltLogin login = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this, 17, null, "inapp://?action=google_addpackage", arrItemGoogleNoSub.get(index).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(index).mProductIDGoogle));
                                                    login.setTime(time);
                                                    login.getSalt();
                                                }
                                            });
                                        }
                                    }
                                }
                            } else if (arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
                                int i = 0;
                                for (i = 0; i < arrItemGoogleNoSub.size(); i++) {
                                    int activePackage = Integer.parseInt(arrItemGoogleNoSub.get(i).mPriceVNDGoogle);
                                    int packageAmount = Integer.parseInt(mPackageAmount);
                                    if (activePackage >= packageAmount) {
                                        final int index = i;
                                        SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                            @Override
                                            public void onResult(String time) {
                                                VegaIDSaltLogin login = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this, 17, null, "inapp://?action=google_addpackage", arrItemGoogleNoSub.get(index).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(index).mProductIDGoogle));
                                                login.setTime(time);
                                                login.getSalt();
                                            }
                                        });
                                        break;
                                    }
                                }
                                // Same fallback to the most expensive one-time product as above.
                                if (i == arrItemGoogleNoSub.size()) {
                                    i = i - 1;
                                    final int index = i;
                                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                                        SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                            @Override
                                            public void onResult(String time) {
                                                VegaIDSaltLogin loginZen = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this);
                                                loginZen.setItemId(arrItemGoogleNoSub.get(index).mProductIDGoogle);
                                                loginZen.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                                loginZen.setScreen(16);
                                                loginZen.setTime(time);
                                                loginZen.setListener(mRechargePackageListener(arrItemGoogleNoSub.get(index).mProductIDGoogle));
                                                loginZen.getSalt();
                                            }
                                        });
                                    } else {

                                        SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                            @Override
                                            public void onResult(String time) {
                                                VegaIDSaltLogin login = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this, 17, null, "inapp://?action=google_addpackage", arrItemGoogleNoSub.get(index).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(index).mProductIDGoogle));
                                                login.setTime(time);
                                                login.getSalt();
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            // With the popup disabled, this is the same one-time-product selection
                            // as the no-subscription case, and the dialog is never shown.
                            if (arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
                                int i = 0;
                                for (i = 0; i < arrItemGoogleNoSub.size(); i++) {
                                    int activePackage = Integer.parseInt(arrItemGoogleNoSub.get(i).mPriceVNDGoogle);
                                    int packageAmount = Integer.parseInt(mPackageAmount);
                                    if (activePackage >= packageAmount) {
                                        final int index = i;
                                        SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                            @Override
                                            public void onResult(String time) {
                                                VegaIDSaltLogin login = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this, 17, null, "inapp://?action=google_addpackage", arrItemGoogleNoSub.get(index).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(index).mProductIDGoogle));
                                                login.setTime(time);
                                                login.getSalt();
                                            }
                                        });
                                        break;
                                    }
                                }
                                if (i == arrItemGoogleNoSub.size()) {
                                    i = i - 1;

                                    final int index = i;
                                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                                        SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                            @Override
                                            public void onResult(String time) {
                                                VegaIDSaltLogin loginZen = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this);
                                                loginZen.setItemId(arrItemGoogleNoSub.get(index).mProductIDGoogle);
                                                loginZen.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                                loginZen.setScreen(16);
                                                loginZen.setTime(time);
                                                loginZen.setListener(mRechargePackageListener(arrItemGoogleNoSub.get(index).mProductIDGoogle));
                                                loginZen.getSalt();

                                            }
                                        });
                                    } else {
                                        SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                                            @Override
                                            public void onResult(String time) {
                                                VegaIDSaltLogin login = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this, 17, null, "inapp://?action=google_addpackage", arrItemGoogleNoSub.get(index).mProductIDGoogle, "1", mPackageAmount + "", NativeVegaID.getInstance().mAccount.mName, mRechargePackageListener(arrItemGoogleNoSub.get(index).mProductIDGoogle));
                                                login.setTime(time);
                                                login.getSalt();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException je) {
                    // A malformed response closes the screen, but the analytics lines after the
                    // catch still run.
                    je.printStackTrace();
                    hideProgressDialog();
                    finish();
                }
                // Runs for every code-0 response, including one that hit the JSON error. In this
                // flow mNoOrder and mProductId are still null here, because they are set only when
                // an order arrives later.
                final VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
                Common.eventGA("THANH TOÁN SDK", "IN APP PURCHASE - TRƯỚC KHI GỌI API", (account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile : account.mId) + " - " + mNoOrder + " - " + mProductId);
                String customEvent = NativeVegaID.getInstance().mAccount.mId + "_" + mNoOrder + "_" + mProductId;
                FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "In App Purchase - Trước khi gọi API", customEvent, 1008);
            } else {
                showToast(message);
                finish();
            }
        }

        @Override
        public void onError(String message) {
            hideProgressDialog();
            showToastError(-404, message);
        }
    };

    /**
     * Builds the callback for an order-number request tied to one product id. In the product list
     * flow, this is the only place that creates the BillingProcessor.
     */
    private LoadObjectListenerV1 mRechargePackageListener(final String productID) {
        return new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String err) {
                // Transport errors are logged and shown and the progress is hidden. The activity
                // stays open, and if the dialog was already dismissed no purchase follows.
                Log.e("error", err);
                showToastError(-404, err);
                hideProgressDialog();
            }

            @Override
            public void onFinish(boolean succeeded, VegaObject obj, VegaJsonV1 json) {
                hideProgressDialog();
                if (succeeded) {
                    mProductId = productID;
                    // json.data holds the order number from the server. It replaces any earlier
                    // value and is given to the new processor.
                    mNoOrder = json.data;
                    // A fresh processor is built for this order, and the purchase itself starts
                    // when it calls onBillingInitialized.
                    bp = new BillingProcessor(VegaIDRechargeGoogleActivity.this, licensekey, VegaIDRechargeGoogleActivity.this);
                    bp.setContext(VegaIDRechargeGoogleActivity.this);
                    bp.setOrderNo(mNoOrder);
                    return;
                }
                // -102 and -103 show the token and session messages; both branches set isError to
                // -102.
                if (json.error == -102) {
                    showToastError(-102, getString(R.string.accesstoken_error));
                    isError = -102;
                } else if (json.error == -103) {
                    showToastError(-103, getString(R.string.phienlamviechethan));
                    isError = -102;
                } else {

                    try {
                        // Other errors re-read the response as JSON to take its message field. If
                        // that parse fails, only the stack trace is printed and the user sees no
                        // message.
                        JSONObject dataObj = new JSONObject(json.toString());
                        String message = dataObj.getString("message");
                        showToastError(json.error, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void onProductPurchased(String gpaId, String productId, TransactionDetails details, String signature) {
        // An empty signature is treated as a failed payment: only a toast is shown and the
        // activity stays open.
        if (!signature.isEmpty()) {
            this.gpaId = gpaId;
            // The receipt and order details are written to preferences before the confirmation
            // request. mOnRechaseListener clears the billing data only on code 0, so on every
            // other outcome they remain stored.
            PreferenceUtil.saveDataBilling(signature, details.purchaseInfo.responseData);
            PreferenceUtil.saveDataToConfirmGooglePlay(mNoOrder, productId, NativeVegaID.getInstance().mAccount.mName, signature, details.purchaseInfo.responseData);

            SDKUtils.setOnTime(VegaIDRechargeGoogleActivity.this, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    VegaIDSaltLogin login = new VegaIDSaltLogin(VegaIDRechargeGoogleActivity.this);
                    login.setAccount(NativeVegaID.getInstance().mAccount.mName);
                    // Sends the account name, product id, order number and the URL-encoded
                    // signature and purchase data under screen 30. The result goes to
                    // mOnRechaseListener.
                    login.setScreen(30);
                    login.setItemId(productId);
                    login.setTime(time);
                    login.setOrderNo(mNoOrder);
                    login.setSignature(URLEncoder.encode(signature));
                    login.setPurchaseData(URLEncoder.encode(details.purchaseInfo.responseData));
                    login.setCallbackNew(mOnRechaseListener());
                    login.getSalt();
                }
            });

        } else
            Toast.makeText(VegaIDRechargeGoogleActivity.this, getString(R.string.payment_google_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Clears the saved intent and pending order data, the same reset that onBillingError
        // performs.
        PreferenceUtil.saveIntent(0, 0, null);
        PreferenceUtil.setOrderIDBillingGoogle("", "", "", "");
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        final VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
        // throwable may be null; errorMessage is then null and appears as the text "null" in both
        // log strings.
        String errorMessage = throwable != null ? throwable.getMessage() : null;
        Common.eventGA("THANH TOÁN SDK", "IN APP PURCHASE - TRƯỚC KHI GỌI API", (account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile : account.mId) + " - " + mNoOrder + " - " + mProductId + " - " + i + " - " + errorMessage);
        String customEvent = NativeVegaID.getInstance().mAccount.mId + "_" + mNoOrder + "_" + mProductId + "_" + i + "_" + errorMessage;
        FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "In App Purchase - Sau khi gọi API", customEvent, 1010);
        try {
            Toast.makeText(VegaIDRechargeGoogleActivity.this, getString(R.string.payment_google_fail), Toast.LENGTH_SHORT).show();
            Log.e("VEGA", "GOOGLE-IAP:onBillingError:" + (null == throwable ? " Không xác định được lỗi" : throwable.toString()));
        } catch (Exception e) {
            Log.e("VEGA", e.toString());
        }
        // Clears the pending order data so it is not left behind for this failed attempt.
        PreferenceUtil.saveIntent(0, 0, null);
        PreferenceUtil.setOrderIDBillingGoogle("", "", "", "");
        // finish is posted rather than called directly, so it runs after this callback has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                VegaIDRechargeGoogleActivity.this.finish();
            }
        });
    }

    @Override
    public void onBillingInitialized() {
        // When loading owned purchases returns true, mProductId is consumed first, because Google
        // Play will not sell a managed product again while an unconsumed copy is owned.
        if (bp.loadOwnedPurchasesFromGoogle())
            bp.consumePurchase(mProductId);
        bp.purchase(VegaIDRechargeGoogleActivity.this, mProductId);
        VegaIDAccountObject VegaAccount = NativeVegaID.getInstance().mAccount;
        // The pending order is saved after the purchase flow is launched, with the account's name
        // and id.
        PreferenceUtil.setOrderIDBillingGoogle(mNoOrder, mProductId, VegaAccount.mName, VegaAccount.mId);
        Log.e("product ID", mProductId);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Non-OK results, a user cancel included, close the screen without calling the SDK
        // listeners. OK results go to the processor first and reach the base class only if the
        // processor does not handle them.
        if (resultCode == Activity.RESULT_OK) {
            if (!bp.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.e("VEGA", "GOOGLE-IAP:onActivityResult:CANCEL");
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    VegaIDRechargeGoogleActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Releases the processor only if one was created; bp stays null when the screen closes
        // before an order is known.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    /**
     * Handles the backend's confirmation of a purchase. Codes 0 and -1 both count as success and
     * call the payment and recharge listeners with that code. -102, -103 and other codes only show
     * a message. Every outcome, including a network error, ends by finishing the activity.
     */
    private OnResponseBaseRequestListener mOnRechaseListener() {
        return new OnResponseBaseRequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int e, String message, String dataBody) {
                if (e == 0) {
                    // Only code 0 clears the stored receipt, intent and order data written by
                    // onProductPurchased and onBillingInitialized.
                    PreferenceUtil.saveDataBilling("", "");
                    PreferenceUtil.saveIntent(0, 0, null);
                    PreferenceUtil.setOrderIDBillingGoogle("", "", "", "");
                    VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
                    Common.eventGA("THANH TOÁN SDK", "IN APP PURCHASE - SAU KHI GỌI API", (account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile : account.mId) + " - " + mNoOrder + " - " + mProductId + " - " + gpaId + " - Google - " + "0" + " -" + message);
                    String customEvent = NativeVegaID.getInstance().mAccount.mId + "_" + mNoOrder + "_" + mProductId + "_Google" + "_0_" + message;
                    FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "In App Purchase - Sau khi gọi API", customEvent, 1010);
                    NativeVegaID.getInstance().isCloseSDK = true;
                    Log.e("VEGA", "PURCHASE GOOGLE SUCCESS! (CODE 0)");

                    if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                        // The ZENID balance is kept as a decimal string and raised by 10 divided
                        // by mRateRecharge. Example: "5" with a rate of 2 becomes 5.0 + 5 = 10.0
                        // and is stored as "10.0".
                        double mMoney = Double.parseDouble(NativeVegaID.getInstance().mZenAmount);
                        mMoney = mMoney + 10/NativeVegaID.getInstance().mRateRecharge;
                        NativeVegaID.getInstance().mZenAmount = mMoney + "";
                    }
                    // The Facebook payment log uses the vxu url and the requested amount, not the
                    // url used for the order request.
                    SDKHelper.logEventFacebookPayment("inapp://?action=vxu_addpackage", VegaUtil.getCurrentTime(), mPackageAmount);
                    Log.e("VEGA", "CODE 0 CALLBACK PAYMENT");
                    // Both listeners are optional, and each is called only when set, with code 0,
                    // the message, the Google payment way and the singleton's mAmount.
                    if (NativeVegaID.getInstance().mPaymentListener != null) {
                        Log.e("VEGA", "CALLBACK PAYMENT IS CALLED!");
                        NativeVegaID.getInstance().mPaymentListener.onPayment(0, message, SDKHelper.VegaIDPaymentWay.GOOGLE, NativeVegaID.getInstance().mAmount);
                    }
                    Log.e("VEGA", "CODE 0 CALLBACK RECHARGE");
                    if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
                        Log.e("VEGA", "CALLBACK RECHARGE IS CALLED!");
                        NativeVegaID.getInstance().mOnRechargeVxuListener.onResult(0, message, SDKHelper.VegaIDPaymentWay.GOOGLE, NativeVegaID.getInstance().mAmount);
                    }
                    Common.paymentEvent(Common.TypePayment.GOOGLE_PAYMENT);
                    Log.e("VEGA", "CLOSE SDK GOOGLE BILLING CODE 0");
                    // The close is posted after every listener and event has run.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            VegaIDRechargeGoogleActivity.this.finish();
                        }
                    });

                } else {
                    VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
                    Common.eventGA("THANH TOÁN SDK", "IN APP PURCHASE - SAU KHI GỌI API", (account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile : account.mId) + " - " + mNoOrder + " - " + mProductId + " - " + e + " -" + message);
                    String customEvent = NativeVegaID.getInstance().mAccount.mId + "_" + mNoOrder + "_" + mProductId + "_" + e + "_" + message;
                    FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "In App Purchase - Sau khi gọi API", customEvent, 1010);
                    // -1 is handled like success: the same ZENID increment and listener calls, but
                    // with code -1. The stored receipt and order data are not cleared, and the
                    // Facebook and payment events are not sent.
                    if (e == -1) {
                        Log.e("VEGA", "CONFIRM GG SUCCESS");
                        NativeVegaID.getInstance().isCloseSDK = true;
                        Log.e("VEGA", "PURCHASE GOOGLE SUCCESS! (CODE -1)");
                        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                            double mMoney = Double.parseDouble(NativeVegaID.getInstance().mZenAmount);
                            mMoney = mMoney + 10/NativeVegaID.getInstance().mRateRecharge;
                            NativeVegaID.getInstance().mZenAmount = mMoney + "";
                        }

                        Log.e("VEGA", "CODE -1 CALLBACK PAYMENT");
                        if (NativeVegaID.getInstance().mPaymentListener != null) {
                            Log.e("VEGA", "CALLBACK PAYMENT IS CALLED!");
                            NativeVegaID.getInstance().mPaymentListener.onPayment(-1, message, SDKHelper.VegaIDPaymentWay.GOOGLE, NativeVegaID.getInstance().mAmount);
                        }
                        Log.e("VEGA", "CODE -1 CALLBACK RECHARGE");
                        if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
                            Log.e("VEGA", "CALLBACK RECHARGE IS CALLED!");
                            NativeVegaID.getInstance().mOnRechargeVxuListener.onResult(-1, message, SDKHelper.VegaIDPaymentWay.GOOGLE, NativeVegaID.getInstance().mAmount);
                        }

                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                VegaIDRechargeGoogleActivity.this.finish();
                            }
                        });
                        Log.e("VEGA", "CLOSE SDK GOOGLE BILLING CODE -1");
                    } else if (e == -102) {
                        // -102 and -103 map to the token and session messages; any other code
                        // shows the server's message. Each then posts a finish.
                        showToast(getString(R.string.accesstoken_error));
                        Log.e("VEGA", "GOOGLE-IAP:mOnRechaseListener:Error -102");
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                VegaIDRechargeGoogleActivity.this.finish();
                            }
                        });

                    } else if (e == -103) {
                        showToast(getString(R.string.phienlamviechethan));
                        Log.e("VEGA", "GOOGLE-IAP:mOnRechaseListener:Error -103");
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                VegaIDRechargeGoogleActivity.this.finish();
                            }
                        });
                    } else {
                        showToast(message);
                        Log.e("VEGA", "GOOGLE-IAP:mOnRechaseListener:Error code " + e);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                VegaIDRechargeGoogleActivity.this.finish();
                            }
                        });
                    }

                }
            }

            @Override
            public void onError(String message) {
                // On a network failure the message is shown, logged with code 404 and the purchase
                // id, and the screen closes. The stored receipt data stays in preferences.
                showToast(message);
                VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
                Common.eventGA("THANH TOÁN SDK", "IN APP PURCHASE - SAU KHI GỌI API", (account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile : account.mId) + " - " + mNoOrder + " - " + mProductId + "- " + gpaId + "- - 404 - " + message);
                String customEvent = NativeVegaID.getInstance().mAccount.mId + "_" + mNoOrder + "_" + mProductId + "_404_" + message;
                FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "In App Purchase - Sau khi gọi API", customEvent, 1010);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        VegaIDRechargeGoogleActivity.this.finish();
                    }
                });
            }
        };
    }
    /**
     * Empty: this screen reacts to no main-screen fragment changes.
     */
    @Override
    protected void onMainScreenChangeListener(Fragment fragment) {

    }

    @Override
    protected Intent getIntentStartSplash() {
        return null;
    }


}
