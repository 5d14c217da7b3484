/*
 * Builds the payment-method screen for one package purchase and starts whichever payment flow the
 * user taps. initViewObject copies the product name, amount and account from the NativeVegaID
 * singleton, then loadData sends the recharge-type request. Its listener passes the JSON to
 * initData, which filters the entries into PaywayObject rows under a header row and a step row and
 * hands mListItem to a new RecyclerView adapter. Each row's click handler opens a webview payment,
 * replaces the rows (card form, Google product list) or hands the chosen method to
 * VegaIDSaltLogin. Google products are split into two field lists that showAutoPayPackage reads
 * later, and the external app's answer comes back through onActivityResult and
 * receiveResultFromServer.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.analytic.FirebaseAnalyticsLogEvent;
import vn.com.mimenix.clipvn.api.SDKRefreshToken;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.api_billing.VegaIDBankPlusAddPackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetProduct;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetRechargeTypePackage;
import vn.com.mimenix.clipvn.api_billing.VegaIDMomoAddPackage;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.customview.CustomLinearLayoutManager;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnPayGoogleResultListener;
import vn.com.mimenix.clipvn.object.OnRefreshTokenListener;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;

public class VegaIDPayPackageFragment extends NativeFragmentBaseCheckNetwork implements RequestToServerAsyncTask.RequestToServerListener {

    /**
     * RecyclerView that shows mListItem. It is assigned only in setAdapter, so the card and Google
     * branches that call removeAllViewsInLayout on it rely on initData having built the list at
     * least once before.
     */
    private RecyclerView mListMenu;
    /**
     * Rows shown on screen, in order: normally the header at index 0, the step indicator at index
     * 1, then the payment options. loadData replaces it with a new list, while the back handler,
     * the card branch and the Google branch clear it in place and refill it.
     */
    private ArrayList<VegaObjectBase> mListItem;

    /**
     * Recreated by setAdapter on every rebuild. onUpdateHeader calls notifyDataSetChanged on
     * whichever instance is current at that moment.
     */
    private NativeRecyclerViewAdapter<PaywayObject> adapter;
    /**
     * headerItem is the row built by addHeaderItem from product name, amount and the account's
     * mTotal_Pay; coin holds the last Google product row parsed in the non-auto branch of
     * listenerGoogle.
     */
    private PaywayObject headerItem, coin;
    /**
     * Reused for every JSON entry in initData. Each PaywayObject gets the instance current when it
     * is created, and the clip-code branch replaces it with a new object for its extra row.
     */
    private RechargeTypeObject recharge;
    /**
     * Package price as a decimal string, set from NativeVegaID.mAmount in initViewObject. It is
     * passed to Integer.parseInt wherever it is compared or formatted, so it must hold digits
     * only.
     */
    private String mPackageAmount = "0";
    /**
     * mPackagePurchaseName feeds the header row and the auto-pay dialog text. mTransactionIdMomo,
     * mBillId, mUsername and mPackageAmount are passed to RequestToServerAsyncTask, and
     * mMomoOrderNo is passed to the salt request in receiveResultFromServer.
     */
    private String mPackagePurchaseName, mDescriptionMomo, mMomoOrderNo, mTransactionIdMomo, mBillId, mUsername;

    private String urlImagePaymentClipTv;
    /**
     * Google products whose issub is not "0", filled by the auto branch of listenerGoogle.
     * showAutoPayPackage picks the first one priced at or above mPackageAmount. This code only
     * appends to both lists, so a later fetch adds to the entries from an earlier one.
     */
    private ArrayList<PaywayObject> arrItemGoogleSub = new ArrayList<>();
    /**
     * Products whose issub equals "0". They are bought directly, and they are the fallback when no
     * subscription price reaches the package amount.
     */
    private ArrayList<PaywayObject> arrItemGoogleNoSub = new ArrayList<>();
    private OnPayGoogleResultListener mOnPayGoogleResultListener;
    /**
     * Label sent with the Common.eventGA events: the account's mobile number, or its mId when no
     * mobile is set. It is computed in initViewObject.
     */
    private String labelGa = "";
    /**
     * Follows the switch in the auto-pay dialog. true makes Accept search arrItemGoogleSub, and
     * false makes it search arrItemGoogleNoSub. Because it is a field, its value carries over from
     * one dialog to the next.
     */
    private boolean isAutoPayment = true;

    /**
     * Receiver for the "com.action.update.header.payment" action, registered in initViewObject and
     * unregistered in onDestroy. It only calls notifyDataSetChanged, so existing rows are rebound
     * without rebuilding mListItem.
     */
    private BroadcastReceiver onUpdateHeader = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles the VegaIDBankPlusAddPackage answer. Code 0 opens the payment webview with
     * result_value as its URL, -103 refreshes the token and repeats the request with this same
     * listener, and any other code hides the dialog and shows err_message.
     */
    private OnResponseBaseRequestListener bankplusAddPackageListener = new OnResponseBaseRequestListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(int err_code, String err_message, String result_value) {
            // Only mAct is checked here. The refresh-failure and onError paths also check isAdded
            // before they touch the UI.
            if(mAct == null) return;
            if (err_code == 0) {
                mAct.hideProgressDialog();
                try {
                    // The bundle keys are literal strings, so any reader of this bundle must use
                    // exactly the same text. The amount is read again from NativeVegaID.mAmount
                    // rather than from mPackageAmount.
                    Bundle bundle = new Bundle();
                    bundle.putString("url payment", result_value);
                    bundle.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.BANK_PLUS.toString());
                    bundle.putString("amount", "" + NativeVegaID.getInstance().mAmount);
                    mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(err_code == -103) {
                // The progress dialog stays up while the token refreshes. On success the request
                // is sent again with this listener as callback, so a second -103 starts another
                // refresh. On failure the dialog is hidden and the refresh error is shown.
                new SDKRefreshToken(mAct).doRefreshToken(new OnRefreshTokenListener() {
                    @Override
                    public void onSuccess() {
                        new VegaIDBankPlusAddPackage(getContext()).getUrl(bankplusAddPackageListener);
                    }

                    @Override
                    public void onFail(int err_code, String err_message) {
                        if(isAdded() == false || mAct == null) return;
                        VegaIDPayPackageFragment.this.showToast(err_message);
                        mAct.hideProgressDialog();
                    }
                });
            } else {
                mAct.hideProgressDialog();
                VegaIDPayPackageFragment.this.showToast(err_message);
            }
        }

        @Override
        public void onError(String err_message) {
            // onError ignores err_message and shows the generic error_system string instead.
            if(isAdded() == false || mAct == null) return;
            mAct.hideProgressDialog();
            VegaIDPayPackageFragment.this.showToast(mAct.getString(R.string.error_system));
        }
    };

    /**
     * Same flow as bankplusAddPackageListener, using VegaIDMomoAddPackage and the MOMO payment-way
     * value in the webview bundle. Keep the two listeners in step when changing either one.
     */
    private OnResponseBaseRequestListener momoAddPackageListener = new OnResponseBaseRequestListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(int err_code, String err_message, String result_value) {
            // As in the bankplus listener, only mAct is checked before the result is handled.
            if(mAct == null) return;
            if (err_code == 0) {
                mAct.hideProgressDialog();
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("url payment", result_value);
                    bundle.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.MOMO.toString());
                    bundle.putString("amount", "" + NativeVegaID.getInstance().mAmount);
                    mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(err_code == -103) {
                new SDKRefreshToken(mAct).doRefreshToken(new OnRefreshTokenListener() {
                    @Override
                    public void onSuccess() {
                        new VegaIDMomoAddPackage(getContext()).getUrl(momoAddPackageListener);
                    }

                    @Override
                    public void onFail(int err_code, String err_message) {
                        if(isAdded() == false || mAct == null) return;
                        VegaIDPayPackageFragment.this.showToast(err_message);
                        mAct.hideProgressDialog();
                    }
                });
            } else {
                mAct.hideProgressDialog();
                VegaIDPayPackageFragment.this.showToast(err_message);
            }
        }

        @Override
        public void onError(String err_message) {
            // Like the bankplus listener, the raw err_message is replaced by error_system in the
            // toast.
            if(isAdded() == false || mAct == null) return;
            mAct.hideProgressDialog();
            VegaIDPayPackageFragment.this.showToast(mAct.getString(R.string.error_system));
        }
    };

    /**
     * Flags on the shared NativeVegaID instance that this view has been destroyed, then delegates
     * to the base class. This fragment never resets the flag.
     */
    @Override
    public void onDestroyView() {
        NativeVegaID.getInstance().isDestroyView = true;
        super.onDestroyView();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    @Override
    protected void initViewObject() {
        if(mAct == null || getActivity() == null) return;
        if(contextFragment == null || isAdded() == false || NativeVegaID.getInstance().mAccount == null) return;

        VegaIDAccountObject vegaIDAccountObject = NativeVegaID.getInstance().mAccount;
        // For example, an account with an empty mMobile and the mId "A1" gives labelGa "A1". A
        // null mMobile takes the same path because the null check comes first.
        labelGa = vegaIDAccountObject.mMobile != null
            && !vegaIDAccountObject.mMobile.isEmpty() ? vegaIDAccountObject.mMobile : vegaIDAccountObject.mId;

        // Step 0 has no back button. addStepPayment(0) and onResume hide it again later.
        mAct.setVisibilityBackButton(View.GONE);

        // The purchase details are copied once from the singleton, so later changes to
        // NativeVegaID.mAmount do not reach mPackageAmount. The webview bundles, however, read
        // mAmount directly.
        mPackagePurchaseName = NativeVegaID.getInstance().mProductName;
        mPackageAmount = "" + NativeVegaID.getInstance().mAmount;
        // Fixed value passed as the transaction id argument when onActivityResult starts
        // RequestToServerAsyncTask.
        mTransactionIdMomo = "123456";
        mUsername = NativeVegaID.getInstance().mAccount.mName;
        mDescriptionMomo = NativeVegaID.getInstance().mPackageMoney;

        // load data
        loadData();

        // The receiver is registered on the activity, so it stays registered until onDestroy
        // removes it, even after this fragment's view is destroyed.
        mAct.registerReceiver(onUpdateHeader, new IntentFilter("com.action.update.header.payment"));
    }

    private boolean isLoadData = false;

    /**
     * Starts a fresh row list and the recharge-type request, then adds the header and step rows.
     * The request is sent first, so the options that initData appends follow those two rows only
     * if the answer arrives after this method returns. It also installs the activity's back
     * handler, which repeats the same sequence on the existing list.
     */
    private void loadData() {
        isLoadData = true;
        // listener hides this dialog when the request answers or fails; onPause hides it too.
        mAct.showProgressDialog(getString(R.string.loading_please), null);

        mListItem = new ArrayList<VegaObjectBase>();

        // The second constructor argument is null. listener handles every outcome, including the
        // fallback to the cached payment list.
        VegaIDGetRechargeTypePackage getRechargeType = new VegaIDGetRechargeTypePackage(mAct, null);
        getRechargeType.setCallbackNew(listener);
        getRechargeType.doGetRechargeType();

        addHeaderItem();
        addStepPayment(0);

        ((VegaIDActivityBilling)getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {
            @Override
            public void onClick() {
                // Clears the list in place instead of creating a new one, then rebuilds it the
                // same way loadData does. addStepPayment(0) hides the back button that the card
                // step had shown. The options come back through listener and initData, which calls
                // setAdapter again.
                mListItem.clear();

                mAct.showProgressDialog(getString(R.string.loading_please), null);
                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                VegaIDGetRechargeTypePackage getRechargeType = new VegaIDGetRechargeTypePackage(mAct, null);
                getRechargeType.setCallbackNew(listener);
                getRechargeType.doGetRechargeType();

                addHeaderItem();
                addStepPayment(0);
            }
        });
    }

    /**
     * Returns without adding a row when there is no account. The options would then start at index
     * 0, and the index-2 insertion of the Google row in initData would land among the options
     * instead of right after the step row.
     */
    private void addHeaderItem() {
        if (NativeVegaID.getInstance().mAccount == null) {
            return;
        }

        // mTotal_Pay is joined with an empty string to turn it into text for the header row.
        headerItem = new PaywayObject(mPackagePurchaseName, mPackageAmount, NativeVegaID.getInstance().mAccount.mTotal_Pay + "");
        headerItem.setViewType(R.string.type_header_item_payway);
        mListItem.add(headerItem);
    }

    /**
     * Turns the recharge-type JSON array into option rows and ends with setAdapter, even after a
     * parse error part-way through, so rows parsed before the error still show. A null or empty
     * input returns before setAdapter and leaves the previous adapter in place.
     */
    private void initData(String data) {
        if(data == null || data.isEmpty()) {
            return;
        }
        JSONArray arr;
        try {
            // Each entry needs icon, url, type and name. getString throws JSONException for a
            // missing key, which ends the loop and drops the remaining entries.
            arr = new JSONArray(data);
            for(int i = 0; i < arr.length(); i++) {
                recharge = new RechargeTypeObject();
                JSONObject json = arr.getJSONObject(i);
                recharge.mIcon = json.getString("icon");
                recharge.mUrl = json.getString("url");
                recharge.mType = json.getString("type");
                recharge.mName = json.getString("name");

                // The click handler switches on the tapped item's mUrl, so the action strings
                // below must match the url values in the server JSON exactly. An unknown url falls
                // to default and does nothing.
                PaywayObject option = new PaywayObject(recharge, new HandleOnClick() {
                    @Override
                    public void onClickCallback(RechargeTypeObject item) {
                        switch (item.mUrl) {
                            case "inapp://?action=bankplus_addpackage":
                                doPayByBankplus();
                                break;
                            case "inapp://?action=momo_addpackage":
                                doPaymentByMomo();
                                break;
                            // ATM, wallet and visa follow one pattern: mark the activity to move
                            // to the next fragment, log the tap, then wait for the time and give
                            // VegaIDSaltLogin the product fields, mPackageAmount, a method name
                            // and a numeric code. Only the wallet case skips the progress dialog.
                            case "inapp://?action=atm_addpackage":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                Common.eventGA("THANH TOÁN SDK", "ATM - TRƯỚC KHI GỌI API", labelGa);
                                String mCode = NativeVegaID.getInstance().mAccount.mId;
                                FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "Ngân hàng ATM - Trước khi gọi API", mCode, 1004);
                                mAct.showProgressDialog(getString(R.string.loading_please), null);
                                // SDKUtils.setOnTime returns the time string through a callback,
                                // so the salt request is built inside it. Every salt request in
                                // this file calls setTime before getSalt.
                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                    @Override
                                    public void onResult(String time) {
                                        VegaIDSaltLogin salt = new VegaIDSaltLogin(
                                                mAct, null,
                                                NativeVegaID.getInstance().mAccount.mName,
                                                NativeVegaID.getInstance().mProductId,
                                                NativeVegaID.getInstance().mProductType,
                                                NativeVegaID.getInstance().mProductName,
                                                mPackageAmount,
                                                "atm",
                                                12
                                        );
                                        salt.setTime(time);
                                        salt.getSalt();
                                    }
                                });
                                break;
                            case "inapp://?action=wallet_addpackage":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                mAct.setLogEventFirebase("68", "WALLET-PAYMENT", "BILLING");
                                Common.eventGA("PAY_NOIDIA", "START", "");
                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                    @Override
                                    public void onResult(String time) {
                                        VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                            mAct, null,
                                            NativeVegaID.getInstance().mAccount.mName,
                                            NativeVegaID.getInstance().mProductId,
                                            NativeVegaID.getInstance().mProductType,
                                            NativeVegaID.getInstance().mProductName,
                                            mPackageAmount,
                                            "wallet",
                                            11
                                        );
                                        saltLogin.setTime(time);
                                        saltLogin.getSalt();
                                    }
                                });
                                break;
                            case "inapp://?action=visa_addpackage":
                                Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG QUỐC TẾ - TRƯỚC KHI GỌI API", labelGa);
                                String mId = NativeVegaID.getInstance().mAccount.mId;
                                FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "Ngân hàng Quốc Tế - Trước khi gọi API", mId, 1006);
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                mAct.setLogEventFirebase("67", "VISA-PAYMENT", "BILLING");
                                mAct.showProgressDialog(getString(R.string.loading_please), null);
                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                    @Override
                                    public void onResult(String time) {
                                        VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                            mAct, null,
                                            NativeVegaID.getInstance().mAccount.mName,
                                            NativeVegaID.getInstance().mProductId,
                                            NativeVegaID.getInstance().mProductType,
                                            NativeVegaID.getInstance().mProductName,
                                            mPackageAmount,
                                            "visa",
                                            10
                                        );
                                        saltLogin.setTime(time);
                                        saltLogin.getSalt();
                                    }
                                });
                                break;
                            // Stays on this fragment by passing false to setNextFragment. It
                            // rebuilds the rows as header, step 1 (which shows the back button)
                            // and the card-form row, and removes the old child views before the
                            // new adapter is attached. The back handler from loadData returns to
                            // the option list.
                            case "inapp://?action=card_addpackage":
                                Common.eventGA("THANH TOÁN SDK", "CARD - TRƯỚC KHI GỌI API", labelGa);
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addPayByCard();
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=vxu_addpackage":
                                // The Common.eventGA label is the mobile number, or mId when the
                                // mobile is null or empty, followed by "-" and the vxu balance,
                                // for example "A1-120".
                                Common.eventGA("THANH TOÁN SDK", "VXU - TRƯỚC KHI GỌI API", ((NativeVegaID.getInstance().mAccount.mMobile == null || NativeVegaID.getInstance().mAccount.mMobile.isEmpty()) ? NativeVegaID.getInstance().mAccount.mId : NativeVegaID.getInstance().mAccount.mMobile) + "-" + NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                FirebaseAnalyticsLogEvent.newInstance(getActivity()).sendEvent("OTT payment", "Vxu - Trước khi gọi API", NativeVegaID.getInstance().mAccount.mId, 1000);
                                // Uses integer division: an amount of 50500 with mRateRecharge
                                // 1000 needs 50 vxu. A mTotal_Pay of 50 or more goes on to the
                                // salt request, while 49 opens alertRechaseVxu. mRateRecharge must
                                // be non-zero, because dividing by zero throws
                                // ArithmeticException.
                                int vxuQuantity = Integer.parseInt(mPackageAmount) / NativeVegaID.getInstance().mRateRecharge;
                                if(vxuQuantity <= NativeVegaID.getInstance().mAccount.mTotal_Pay) {
                                    ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                    mAct.showProgressDialog(getString(R.string.loading_please), null);
                                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                        @Override
                                        public void onResult(String time) {
                                            // This call uses the constructor whose third argument
                                            // is an int and whose last argument is the account
                                            // name, unlike the ATM, wallet and visa calls.
                                            VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                mAct,
                                                null,
                                                6,
                                                NativeVegaID.getInstance().mProductId,
                                                NativeVegaID.getInstance().mProductType,
                                                NativeVegaID.getInstance().mProductName,
                                                mPackageAmount,
                                                "vxu",
                                                NativeVegaID.getInstance().mAccount.mName
                                            );
                                            saltLogin.setTime(time);
                                            saltLogin.getSalt();
                                        }
                                    });
                                } else {
                                    alertRechaseVxu();
                                    return;
                                }
                                break;
                            // Clears the rows and fetches the Google products. The non-auto branch
                            // of listenerGoogle re-adds the header and step rows. The auto branch
                            // leaves the list empty and goes straight to a purchase or to the
                            // auto-pay dialog.
                            case "inapp://?action=google_addpackage":
                                mListItem.clear();

                                addPayByGooglePackage();

                                break;
                            default:
                                break;
                        }
                    }
                });
                // When Utils.isClip is true and typeShowPurchase is 1, only the Google option is
                // kept. Otherwise the Google option goes to index 2, the atm, visa, wallet,
                // bankplus and momo options are kept only for amounts of 20000 or more, and every
                // other option is kept.
                if (Utils.isClip(getActivity())) {
                    if(NativeVegaID.getInstance().typeShowPurchase == 1) {
                        if(recharge.mUrl.equals("inapp://?action=google_addpackage")) {
                            option.setViewType(R.string.type_content_payway);
                            mListItem.add(option);
                        } else {
                            continue;
                        }
                    } else {
                        if(recharge.mUrl.equals("inapp://?action=google_addpackage")) {
                            option.setViewType(R.string.type_content_payway);
                            // With the header and step rows at indices 0 and 1, index 2 is the
                            // first option slot, so the Google row moves ahead of options already
                            // added. For example, [header, step, atm] becomes [header, step,
                            // google, atm]. With only the header and step present, the row is
                            // appended, which is also index 2.
                            if (mListItem.size() >= 3) {
                                mListItem.add(2, option);
                            } else {
                                mListItem.add(option);
                            }
                        } else if(recharge.mUrl.equals("inapp://?action=atm_addpackage") || recharge.mUrl.equals("inapp://?action=visa_addpackage") || recharge.mUrl.equals("inapp://?action=wallet_addpackage"
                                ) || recharge.mUrl.equals("inapp://?action=bankplus_addpackage") || recharge.mUrl.equals("inapp://?action=momo_addpackage")) {
                            // Below 20000 these entries are dropped without continue, so the
                            // clip-code check below still runs for the same entry.
                            if(Integer.parseInt(mPackageAmount) >= 20000) {
                                option.setViewType(R.string.type_content_payway);
                                mListItem.add(option);
                            }
                        } else {
                            option.setViewType(R.string.type_content_payway);
                            mListItem.add(option);
                        }
                        // Adds one pay-by-clip-code row right after handling the first JSON entry
                        // (i == 0), whether or not that entry was kept. It reuses that entry's
                        // icon and type and sets url "TYPE_PAY_CLIP", so its own click handler can
                        // recognise it. A tap is forwarded to
                        // NativeVegaID.onClickPayClipCodeListener when one is set.
                        if(NativeVegaID.getInstance().typeShowClipCard == SDKHelper.VGSDKCLType.VGSDK_EN_CLIPK && i == 0) {
                            recharge = new RechargeTypeObject();
                            recharge.mIcon = json.getString("icon");
                            recharge.mUrl = "TYPE_PAY_CLIP";
                            recharge.mType = json.getString("type");
                            recharge.mName = getString(R.string.pay_by_clip_code);

                            PaywayObject clipCodeItem = new PaywayObject(recharge, new HandleOnClick() {
                                @Override
                                public void onClickCallback(RechargeTypeObject item) {
                                    switch (item.mUrl) {
                                        case "TYPE_PAY_CLIP":
                                            if (NativeVegaID.getInstance().onClickPayClipCodeListener != null) {
                                                NativeVegaID.getInstance().onClickPayClipCodeListener.onClick();
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });
                            // The clip-code row gets the same view type as ordinary options, so
                            // the adapter draws it like any other payment method.
                            clipCodeItem.setViewType(R.string.type_content_payway);
                            mListItem.add(clipCodeItem);
                        }
                    }
                } else {
                    // When Utils.isClip is false, checkReview == 1 keeps only the Google option.
                    // Otherwise the atm, wallet, visa, momo and bankplus options need an amount of
                    // at least 20000, and isBuyBookWaka hides the Google option while keeping
                    // every other one. This branch keeps the server's order and inserts nothing at
                    // index 2.
                    if (NativeVegaID.getInstance().checkReview == 1) {
                        if(recharge.mUrl.equals("inapp://?action=google_addpackage")) {
                            option.setViewType(R.string.type_content_payway);
                            mListItem.add(option);
                        } else {
                            continue;
                        }
                    } else {
                        // The view type is set before the filters run, so every row this branch
                        // keeps is drawn as a payment option.
                        option.setViewType(R.string.type_content_payway);
                        if(recharge.mUrl.equals("inapp://?action=atm_addpackage") || recharge.mUrl.equals("inapp://?action=wallet_addpackage"
                        ) || recharge.mUrl.equals("inapp://?action=visa_addpackage") || recharge.mUrl.equals("inapp://?action=momo_addpackage")
                                || recharge.mUrl.equals("inapp://?action=bankplus_addpackage")) {
                            if(Integer.parseInt(mPackageAmount) >= 20000) {
                                mListItem.add(option);
                            } else {
                                continue;
                            }
                        } else {
                            if(NativeVegaID.getInstance().isBuyBookWaka) {
                                if(recharge.mUrl.equals("inapp://?action=google_addpackage")) {
                                    continue;
                                } else {
                                    mListItem.add(option);
                                }
                            } else {
                                mListItem.add(option);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after the loop or after a JSONException, so the rows appended so far are always
        // shown.
        setAdapter();
    }

    /**
     * Asks whether to top up vxu. The negative button opens VegaIDFragmentRechargeVxu with
     * SHOW_FROM_PAYMENT_PACKAGE set to true, and the neutral button only closes the dialog.
     * Calling show() on the builder creates and displays the dialog.
     */
    private void alertRechaseVxu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle("Thông báo")
                .setMessage("Số vxu của bạn không đủ để thanh toán gói cước. Bạn có muốn nạp thêm vxu để tiếp tục thực hiện giao dịch?")
                .setNegativeButton("Nạp Vxu", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("SHOW_FROM_PAYMENT_PACKAGE", true);
                        mAct.showDetailScreen(new VegaIDFragmentRechargeVxu(), bundle);
                    }
                })
                .setNeutralButton("Hủy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        builder.show();
    }

    /**
     * Logs the tap, marks the activity to move on, shows the progress dialog and asks
     * VegaIDMomoAddPackage for a payment URL. momoAddPackageListener hides the dialog and opens
     * the webview, or retries after a token refresh.
     */
    private void doPaymentByMomo() {
        Common.eventGA("THANH TOÁN SDK", "MOMO - TRƯỚC KHI GỌI API", labelGa);
        String mCode = NativeVegaID.getInstance().mAccount.mId;
        FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "MOMO - Trước khi gọi API", mCode, 1006);
        ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        new VegaIDMomoAddPackage(getContext()).getUrl(momoAddPackageListener);
    }

    /**
     * Same sequence as doPaymentByMomo, using VegaIDBankPlusAddPackage and
     * bankplusAddPackageListener.
     */
    private void doPayByBankplus() {
        Common.eventGA("THANH TOÁN SDK", "BANKPLUS - TRƯỚC KHI GỌI API", labelGa);
        String mCode = NativeVegaID.getInstance().mAccount.mId;
        FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "BANKPLUS - Trước khi gọi API", mCode, 1006);
        ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        new VegaIDBankPlusAddPackage(getContext()).getUrl(bankplusAddPackageListener);
    }

    /**
     * Rebuilds the list view from scratch: it finds listMenu in mRoot, gives it a new
     * CustomLinearLayoutManager and attaches a new NativeRecyclerViewAdapter over mListItem.
     * Callers run it after every change to mListItem instead of notifying the old adapter, so
     * mRoot must already be inflated.
     */
    private void setAdapter() {
        mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
        mListMenu.setLayoutManager(new CustomLinearLayoutManager(getActivityBase()));

        adapter = new NativeRecyclerViewAdapter<PaywayObject>(getActivityBase(), mListItem);
        if (mListMenu != null && adapter != null) {
            mListMenu.setAdapter(adapter);
        }
    }

    /**
     * Appends the step-indicator row and sets the back button from the step: 0 hides it, 1 and 2
     * show it, and any other value leaves it as it is. Callers add this row right after the
     * header, so it sits at index 1.
     */
    private void addStepPayment(int stepStatus) {
        PaywayObject item = new PaywayObject();
        item.setStepStatus(stepStatus);
        item.setViewType(R.string.type_step_pay);
        mListItem.add(item);
        switch (stepStatus) {
            case 0:
                if (mAct != null) {
                    mAct.setVisibilityBackButton(View.GONE);
                }
                break;
            case 1:
                if (mAct != null) {
                    mAct.setVisibilityBackButton(View.VISIBLE);
                }
                break;
            case 2:
                if (mAct != null) {
                    mAct.setVisibilityBackButton(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Appends the row whose view type the adapter draws as the card-payment form. The card branch
     * adds it after the header and step 1.
     */
    private void addPayByCard() {
        PaywayObject item = new PaywayObject();
        item.setViewType(R.string.type_pay_by_card);
        mListItem.add(item);
    }

    private void addRechargeByCard() {
        PaywayObject item = new PaywayObject();
        item.setViewType(R.string.recharge_by_card);
        mListItem.add(item);
    }

    /**
     * Shows the progress dialog, passes false to setNextFragment so the product list or purchase
     * starts from this screen, logs the event and requests the Google products. listenerGoogle
     * receives the google_addpackage action as the type that it passes on to VegaIDSaltLogin.
     */
    private void addPayByGooglePackage() {
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
        mAct.setLogEventFirebase("72", "INAPP_GG", "BILLING");
        VegaIDGetProduct product = new VegaIDGetProduct(mAct);
        product.setCallbackNew(listenerGoogle("inapp://?action=google_addpackage"));
        product.doGetProduct();
    }

    /**
     * Builds the callback for the Google product request. With NativeVegaID.isIapAuto set, it
     * parses, sorts and splits the products and then starts a purchase or the auto-pay dialog
     * without showing a list. Otherwise it rebuilds mListItem as header, step 1 and one tappable
     * row per product. type is captured and passed to every VegaIDSaltLogin call made from here.
     */
    private OnResponseBaseRequestListener listenerGoogle(final String type) {
        return new OnResponseBaseRequestListener() {
            @Override
            public void onStart() {
                if(mAct == null) return;
                mAct.showProgressDialog(getString(R.string.loading_please), null);
            }

            @Override
            public void onResult(int err_code, String err_message, String result_value) {
                if(mAct == null) return;
                mAct.hideProgressDialog();
                // isAdded is checked after the dialog is hidden, so a detached fragment still
                // clears the spinner but touches no views.
                if (!isAdded()) {
                    return;
                }
                if (err_code == 0) {
                    JSONArray arr;
                    if(NativeVegaID.getInstance().isIapAuto) {
                        try {
                            arr = new JSONArray(result_value);
                            ArrayList<PaywayObject> list = new ArrayList<PaywayObject>();
                            if(arr.length() != 0) {
                                for(int i = 0; i < arr.length(); i++) {
                                    PaywayObject googlePackage = new PaywayObject();
                                    JSONObject json = arr.getJSONObject(i);
                                    googlePackage.mIDGoogle = json.getString("id");
                                    googlePackage.mProductIDGoogle = json.getString("product_id");
                                    googlePackage.mProductNameGoogle = json.getString("product_name");
                                    googlePackage.mPriceUSAGoogle = json.getString("price_usa");
                                    // price_vnd is read with getInt and stored as text, so the
                                    // later Integer.parseInt calls on mPriceVNDGoogle succeed for
                                    // every parsed product.
                                    googlePackage.mPriceVNDGoogle = json.getInt("price_vnd") + "";
                                    googlePackage.mPriceVegaGoogle = json.getString("price_vega");
                                    googlePackage.isSub = json.getString("issub");

                                    list.add(googlePackage);
                                }
                            }
                            int n = list.size();

                            // sort by VND price, ascending
                            for (int i = 0; i < n - 1; i++) {
                                // Exchange sort: any later product cheaper than the one at
                                // position i is swapped in, so after pass i the cheapest remaining
                                // product is at i. For example, the prices [45000, 22000, 99000]
                                // become [22000, 45000, 99000].
                                for (int j = i + 1; j < n; j++) {
                                    int x = Integer.parseInt(list.get(i).mPriceVNDGoogle);
                                    int y = Integer.parseInt(list.get(j).mPriceVNDGoogle);
                                    PaywayObject temp = new PaywayObject();

                                    if (x > y) {
                                        temp = list.get(i);
                                        list.set(i, list.get(j));
                                        list.set(j, temp);
                                    }
                                }
                            }

                            // Splitting keeps the sorted order, so each fetch appends to the
                            // subscription and one-time lists cheapest first. An empty product
                            // list skips this block and nothing more happens, because the dialog
                            // was already hidden above.
                            if(list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).isSub.equals("0")) {
                                        arrItemGoogleNoSub.add(list.get(i));
                                    } else {
                                        arrItemGoogleSub.add(list.get(i));
                                    }
                                }

                                if(mAct == null) return;
                                mAct.hideProgressDialog();
                                // For the VEGAID service type, the auto-pay dialog is considered
                                // only when mProductType is empty or "1" and
                                // isShowPopupAutoPayment is set; in every other case a one-time
                                // product is bought directly. Other service types offer the dialog
                                // whenever some subscription price reaches the amount.
                                if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
                                    if (NativeVegaID.getInstance().mProductType.isEmpty() || NativeVegaID.getInstance().mProductType.equals("1")) {
                                        if(NativeVegaID.getInstance().isShowPopupAutoPayment) {
                                            if(arrItemGoogleSub != null && arrItemGoogleSub.size() > 0) {
                                                int subIndex;
                                                // Finds the first subscription priced at or above
                                                // the amount. Finding one opens showAutoPayPackage
                                                // and leaves subIndex below the size, which skips
                                                // the one-time fallback below. For example, an
                                                // amount of 50000 with subscription prices [30000,
                                                // 60000] stops at index 1.
                                                for (subIndex = 0; subIndex < arrItemGoogleSub.size(); subIndex++) {
                                                    if (Integer.parseInt(arrItemGoogleSub.get(subIndex).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
                                                        showAutoPayPackage(type);
                                                        break;
                                                    }
                                                }
                                                //Khong tim thay phim bo lon hon gia tien
                                                if (arrItemGoogleSub.size() == 0 || subIndex == arrItemGoogleSub.size()) {
                                                    // Reached only when no subscription is expensive
                                                    // enough. The one-time search that follows is the
                                                    // same as in the branches below.
                                                    if(arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
                                                        int noSubIndex;
                                                        // The first one-time product priced at or above the
                                                        // amount is bought. For example, an amount of 50000
                                                        // with prices [22000, 45000, 99000] picks index 2,
                                                        // the 99000 product.
                                                        for (noSubIndex = 0; noSubIndex < arrItemGoogleNoSub.size(); noSubIndex++) {
                                                            if (Integer.parseInt(arrItemGoogleNoSub.get(noSubIndex).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
                                                                final int productIndex = noSubIndex;
                                                                // productIndex is a final copy because an anonymous
                                                                // OnTimeListener can capture only final locals. The
                                                                // list entry is read again when the time arrives.
                                                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                                    @Override
                                                                    public void onResult(String time) {
                                                                        // The salt request gets code 17, the type captured
                                                                        // by listenerGoogle, the product id, the literal
                                                                        // "1", mPackageAmount and the account name. Its
                                                                        // answer goes to mRechargePackageListener for the
                                                                        // same product.
                                                                        VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                                            mAct,
                                                                            17,
                                                                            null,
                                                                            type,
                                                                            arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                                            1 + "",
                                                                            mPackageAmount,
                                                                            NativeVegaID.getInstance().mAccount.mName,
                                                                            null
                                                                        );
                                                                        saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                                        saltLogin.setTime(time);
                                                                        saltLogin.getSalt();
                                                                    }
                                                                });
                                                                break;
                                                            }
                                                        }

                                                        //Khong tim thay goi cuoc lon hon gia tien
                                                        if (noSubIndex == arrItemGoogleNoSub.size()) {
                                                            // When every product is cheaper than the amount, the
                                                            // loop ends with noSubIndex equal to the size, and
                                                            // the last, most expensive product of a single fetch
                                                            // is bought instead. For example, prices [22000,
                                                            // 45000] with an amount of 50000 give productIndex
                                                            // 1.
                                                            final int productIndex = noSubIndex - 1;
                                                            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                                @Override
                                                                public void onResult(String time) {
                                                                    VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                                        mAct,
                                                                        17,
                                                                        null,
                                                                        type,
                                                                        arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                                        1 + "",
                                                                        mPackageAmount,
                                                                        NativeVegaID.getInstance().mAccount.mName,
                                                                        null
                                                                    );
                                                                    saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                                    saltLogin.setTime(time);
                                                                    saltLogin.getSalt();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            } else if(arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
                                                int noSubIndex;
                                                for (noSubIndex = 0; noSubIndex < arrItemGoogleNoSub.size(); noSubIndex++) {
                                                    if (Integer.parseInt(arrItemGoogleNoSub.get(noSubIndex).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
                                                        final int productIndex = noSubIndex;
                                                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                            @Override
                                                            public void onResult(String time) {
                                                                VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                                    mAct,
                                                                    17,
                                                                    null,
                                                                    type,
                                                                    arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                                    1 + "",
                                                                    mPackageAmount,
                                                                    NativeVegaID.getInstance().mAccount.mName,
                                                                    null
                                                                );
                                                                saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                                saltLogin.setTime(time);
                                                                saltLogin.getSalt();
                                                            }
                                                        });
                                                        break;
                                                    }
                                                }

                                                //Khong tim thay goi cuoc lon hon gia tien
                                                if (noSubIndex == arrItemGoogleNoSub.size()) {
                                                    final int productIndex = noSubIndex - 1;
                                                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String time) {
                                                            VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                                mAct,
                                                                17,
                                                                null,
                                                                type,
                                                                arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                                1 + "",
                                                                mPackageAmount,
                                                                NativeVegaID.getInstance().mAccount.mName,
                                                                null
                                                            );
                                                            saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                            saltLogin.setTime(time);
                                                            saltLogin.getSalt();
                                                        }
                                                    });
                                                }
                                            }
                                        } else if(arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
                                            int noSubIndex;
                                            for (noSubIndex = 0; noSubIndex < arrItemGoogleNoSub.size(); noSubIndex++) {
                                                if (Integer.parseInt(arrItemGoogleNoSub.get(noSubIndex).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
                                                    final int productIndex = noSubIndex;
                                                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String time) {
                                                            VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                                mAct,
                                                                17,
                                                                null,
                                                                type,
                                                                arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                                1 + "",
                                                                mPackageAmount,
                                                                NativeVegaID.getInstance().mAccount.mName,
                                                                null
                                                            );
                                                            saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                            saltLogin.setTime(time);
                                                            saltLogin.getSalt();
                                                        }
                                                    });
                                                    break;
                                                }
                                            }

                                            //Khong tim thay goi cuoc lon hon gia tien
                                            if (noSubIndex == arrItemGoogleNoSub.size()) {
                                                final int productIndex = noSubIndex - 1;
                                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String time) {
                                                        VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                            mAct,
                                                            17,
                                                            null,
                                                            type,
                                                            arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                            1 + "",
                                                            mPackageAmount,
                                                            NativeVegaID.getInstance().mAccount.mName,
                                                            null
                                                        );
                                                        saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                        saltLogin.setTime(time);
                                                        saltLogin.getSalt();
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        // Product types other than empty or "1" skip subscriptions
                                        // and buy a one-time product directly.
                                        if(arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
                                            int noSubIndex;
                                            for (noSubIndex = 0; noSubIndex < arrItemGoogleNoSub.size(); noSubIndex++) {
                                                if (Integer.parseInt(arrItemGoogleNoSub.get(noSubIndex).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
                                                    final int productIndex = noSubIndex;
                                                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String time) {
                                                            VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                                mAct,
                                                                17,
                                                                null,
                                                                type,
                                                                arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                                1 + "",
                                                                mPackageAmount,
                                                                NativeVegaID.getInstance().mAccount.mName,
                                                                null
                                                            );
                                                            saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                            saltLogin.setTime(time);
                                                            saltLogin.getSalt();
                                                        }
                                                    });
                                                    break;
                                                }
                                            }

                                            //Khong tim thay goi cuoc lon hon gia tien
                                            if (noSubIndex == arrItemGoogleNoSub.size()) {
                                                final int productIndex = noSubIndex - 1;
                                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String time) {
                                                        VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                            mAct,
                                                            17,
                                                            null,
                                                            type,
                                                            arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                            1 + "",
                                                            mPackageAmount,
                                                            NativeVegaID.getInstance().mAccount.mName,
                                                            null
                                                        );
                                                        saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                        saltLogin.setTime(time);
                                                        saltLogin.getSalt();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } else {
                                    // Service types other than VEGAID offer the auto-pay dialog
                                    // when a subscription price reaches the amount, and otherwise
                                    // fall back to the one-time search.
                                    if(arrItemGoogleSub != null && arrItemGoogleSub.size() > 0) {
                                        if (arrItemGoogleSub != null && arrItemGoogleSub.size() > 0) {
                                            int subIndex;
                                            for (subIndex = 0; subIndex < arrItemGoogleSub.size(); subIndex++) {
                                                if (Integer.parseInt(arrItemGoogleSub.get(subIndex).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
                                                    showAutoPayPackage(type);
                                                    break;
                                                }
                                            }
                                            //Khong tim thay phim bo lon hon gia tien
                                            if (arrItemGoogleSub.size() == 0 || subIndex == arrItemGoogleSub.size()) {
                                                if (arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
                                                    int noSubIndex;
                                                    for (noSubIndex = 0; noSubIndex < arrItemGoogleNoSub.size(); noSubIndex++) {
                                                        if (Integer.parseInt(arrItemGoogleNoSub.get(noSubIndex).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
                                                            final int productIndex = noSubIndex;
                                                            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                                @Override
                                                                public void onResult(String time) {
                                                                    VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                                        mAct,
                                                                        17,
                                                                        null,
                                                                        type,
                                                                        arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                                        1 + "",
                                                                        mPackageAmount,
                                                                        NativeVegaID.getInstance().mAccount.mName,
                                                                        null
                                                                    );
                                                                    saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                                    saltLogin.setTime(time);
                                                                    saltLogin.getSalt();
                                                                }
                                                            });
                                                            break;
                                                        }
                                                    }

                                                    //Khong tim thay goi cuoc lon hon gia tien
                                                    if (noSubIndex == arrItemGoogleNoSub.size()) {
                                                        final int productIndex = noSubIndex - 1;
                                                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                            @Override
                                                            public void onResult(String time) {
                                                                VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                                    mAct,
                                                                    17,
                                                                    null,
                                                                    type,
                                                                    arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                                    1 + "",
                                                                    mPackageAmount,
                                                                    NativeVegaID.getInstance().mAccount.mName,
                                                                    null
                                                                );
                                                                saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                                saltLogin.setTime(time);
                                                                saltLogin.getSalt();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        } else if(arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
                                            int noSubIndex;
                                            for (noSubIndex = 0; noSubIndex < arrItemGoogleNoSub.size(); noSubIndex++) {
                                                if (Integer.parseInt(arrItemGoogleNoSub.get(noSubIndex).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
                                                    final int productIndex = noSubIndex;
                                                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String time) {
                                                            VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                                mAct,
                                                                17,
                                                                null,
                                                                type,
                                                                arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                                1 + "",
                                                                mPackageAmount,
                                                                NativeVegaID.getInstance().mAccount.mName,
                                                                null
                                                            );
                                                            saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                            saltLogin.setTime(time);
                                                            saltLogin.getSalt();
                                                        }
                                                    });
                                                    break;
                                                }
                                            }

                                            //Khong tim thay goi cuoc lon hon gia tien
                                            if (noSubIndex == arrItemGoogleNoSub.size()) {
                                                final int productIndex = noSubIndex - 1;
                                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String time) {
                                                        VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                            mAct,
                                                            17,
                                                            null,
                                                            type,
                                                            arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                            1 + "",
                                                            mPackageAmount,
                                                            NativeVegaID.getInstance().mAccount.mName,
                                                            null
                                                        );
                                                        saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                        saltLogin.setTime(time);
                                                        saltLogin.getSalt();
                                                    }
                                                });
                                            }
                                        }
                                    } else if(arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
                                        int noSubIndex;
                                        for (noSubIndex = 0; noSubIndex < arrItemGoogleNoSub.size(); noSubIndex++) {
                                            if (Integer.parseInt(arrItemGoogleNoSub.get(noSubIndex).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
                                                final int productIndex = noSubIndex;
                                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String time) {
                                                        VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                            mAct,
                                                            17,
                                                            null,
                                                            type,
                                                            arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                            1 + "",
                                                            mPackageAmount,
                                                            NativeVegaID.getInstance().mAccount.mName,
                                                            null
                                                        );
                                                        saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                        saltLogin.setTime(time);
                                                        saltLogin.getSalt();
                                                    }
                                                });
                                                break;
                                            }
                                        }

                                        //Khong tim thay goi cuoc lon hon gia tien
                                        if (noSubIndex == arrItemGoogleNoSub.size()) {
                                            final int productIndex = noSubIndex - 1;
                                            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                @Override
                                                public void onResult(String time) {
                                                    VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                        mAct,
                                                        17,
                                                        null,
                                                        type,
                                                        arrItemGoogleNoSub.get(productIndex).mProductIDGoogle,
                                                        1 + "",
                                                        mPackageAmount,
                                                        NativeVegaID.getInstance().mAccount.mName,
                                                        null
                                                    );
                                                    saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(productIndex).mProductIDGoogle));
                                                    saltLogin.setTime(time);
                                                    saltLogin.getSalt();
                                                }
                                            });
                                        }
                                    }
                                }
                                // Returning here skips the non-auto list rebuild. A JSONException
                                // instead falls out of the try, and nothing is shown.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Rebuilds the list as header, step 1 (back button shown) and one row per
                        // product. The google_addpackage click has already cleared the list.
                        addHeaderItem();
                        addStepPayment(1);
                        try {
                            arr = new JSONArray(result_value);
                            if(arr.length() != 0) {
                                for(int i = 0; i < arr.length(); i++) {
                                    JSONObject json = arr.getJSONObject(i);
                                    coin = new PaywayObject();
                                    coin.mIDGoogle = json.getString("id");
                                    coin.mProductIDGoogle = json.getString("product_id");
                                    coin.mProductNameGoogle = json.getString("product_name");
                                    coin.mPriceUSAGoogle = json.getString("price_usa");
                                    coin.mPriceVNDGoogle = json.getInt("price_vnd") + "";
                                    coin.mPriceVegaGoogle = json.getString("price_vega");
                                    coin.isSub = json.getString("issub");

                                    // For VEGAID, only one-time products (issub "0") get a row;
                                    // other service types list every product. A tap on a row
                                    // passes its product id to mListenerGoogle, which starts the
                                    // salt request for that product.
                                    if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
                                        if(coin.isSub.equals("0")) {
                                            coin.mListenerGoogle = new CoinPackageListener() {
                                                @Override
                                                public void onCoinPackageListener(final String productID) {
                                                    // mRechargePackageListener hides this dialog when
                                                    // the salt request answers.
                                                    mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);
                                                    SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                        @Override
                                                        public void onResult(String time) {
                                                            VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                                mAct,
                                                                17,
                                                                null,
                                                                type,
                                                                productID,
                                                                "1",
                                                                mPackageAmount,
                                                                NativeVegaID.getInstance().mAccount.mName,
                                                                null
                                                            );
                                                            saltLogin.setCallbackNew(mRechargePackageListener(productID));
                                                            saltLogin.setTime(time);
                                                            saltLogin.getSalt();
                                                        }
                                                    });
                                                }
                                            };
                                            coin.setViewType(R.string.pay_by_google);
                                            mListItem.add(coin);
                                        }
                                    } else {
                                        coin.mListenerGoogle = new CoinPackageListener() {
                                            @Override
                                            public void onCoinPackageListener(final String productID) {
                                                mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);
                                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                    @Override
                                                    public void onResult(String time) {
                                                        VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                                            mAct,
                                                            17,
                                                            null,
                                                            type,
                                                            productID,
                                                            "1",
                                                            mPackageAmount,
                                                            NativeVegaID.getInstance().mAccount.mName,
                                                            null
                                                        );
                                                        saltLogin.setCallbackNew(mRechargePackageListener(productID));
                                                        saltLogin.setTime(time);
                                                        saltLogin.getSalt();
                                                    }
                                                });
                                            }
                                        };
                                        coin.setViewType(R.string.pay_by_google);
                                        mListItem.add(coin);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Old child views are removed before the new adapter is attached, as in
                        // the card branch.
                        mListMenu.removeAllViewsInLayout();
                        setAdapter();
                    }
                } else {
                    // A product request that fails with a non-zero code leaves the list cleared by
                    // the click and shows the error.
                    showToastError(err_code, err_message);
                }
            }

            @Override
            public void onError(String err_message) {
                // showToastError receives -404 as the code whenever onError fires.
                if(mAct == null) return;
                mAct.hideProgressDialog();
                showToastError(-404, err_message);
            }
        };
    }

    /**
     * Shows a dialog with the package name and price and a switch that chooses between
     * subscription and one-time purchase. On Accept it buys the first product in the chosen list
     * priced at or above mPackageAmount, using the same salt request as listenerGoogle. In
     * subscription mode, a list with no match leaves the dialog open; in one-time mode, the dialog
     * is dismissed as soon as the list has any entry.
     */
    private void showAutoPayPackage(final String type) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_auto_pay_package);

        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        TextView btnAccept = (TextView) dialog.findViewById(R.id.btnAccept);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        Switch swAutoPayment = (Switch) dialog.findViewById(R.id.swAutoPayment);
        final TextView tvNotice = (TextView) dialog.findViewById(R.id.tvNotice);
        // The message passes the parsed amount through Utils.formatNumber, so mPackageAmount must
        // also be numeric here.
        tvMessage.setText("Bạn đang thanh toán cho " + mPackagePurchaseName + " giá " + Utils.formatNumber(Integer.parseInt(mPackageAmount)) + " VNĐ");

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isAutoPayment is read at click time, so the switch position at the moment of
                // Accept decides which list is searched.
                if(isAutoPayment) {
                    if(arrItemGoogleSub != null && arrItemGoogleSub.size() != 0) {
                        for (int i = 0; i < arrItemGoogleSub.size(); i++) {
                            if (Integer.parseInt(arrItemGoogleSub.get(i).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
                                dialog.dismiss();
                                final int finalI = i;
                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                    @Override
                                    public void onResult(String time) {
                                        VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                            mAct,
                                            17,
                                            null,
                                            type,
                                            arrItemGoogleSub.get(finalI).mProductIDGoogle,
                                            1 + "",
                                            mPackageAmount,
                                            NativeVegaID.getInstance().mAccount.mName,
                                            null
                                        );
                                        saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleSub.get(finalI).mProductIDGoogle));
                                        saltLogin.setTime(time);
                                        saltLogin.getSalt();
                                    }
                                });
                                return;
                            }
                        }
                    }
                } else {
                    if(arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
                        for (int i = 0; i < arrItemGoogleNoSub.size(); i++) {
                            dialog.dismiss();

                            if (Integer.parseInt(arrItemGoogleNoSub.get(i).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
                                final int finalI = i;
                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                    @Override
                                    public void onResult(String time) {
                                        VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(
                                            mAct,
                                            17,
                                            null,
                                            type,
                                            arrItemGoogleNoSub.get(finalI).mProductIDGoogle,
                                            1 + "",
                                            mPackageAmount,
                                            NativeVegaID.getInstance().mAccount.mName,
                                            null
                                        );
                                        saltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(finalI).mProductIDGoogle));
                                        saltLogin.setTime(time);
                                        saltLogin.getSalt();
                                    }
                                });
                                return;
                            }
                        }
                    }

                }
            }
        });

        // setChecked runs before the listener is attached, so it changes only the switch and not
        // isAutoPayment, and tvNotice keeps its layout visibility.
        swAutoPayment.setChecked(true);

        swAutoPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch off hides tvNotice and makes Accept search
                // arrItemGoogleNoSub.
                isAutoPayment = b;
                if(isAutoPayment) {
                    tvNotice.setVisibility(View.VISIBLE);
                } else {
                    tvNotice.setVisibility(View.GONE);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Callback for the salt request of a chosen Google product. On success it starts
     * VegaIDRechargeGoogleActivity with the product id and result_value as the order number, under
     * literal extra keys. Any error code or failure goes to showToastError, with -404 when onError
     * fires.
     */
    private OnResponseBaseRequestListener mRechargePackageListener(final String productID) {
        return new OnResponseBaseRequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(int err_code, String err_message, String result_value) {
                if(mAct == null) return;
                mAct.hideProgressDialog();
                if(err_code == 0) {
                    Intent intent = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    intent.putExtra("product id recharge package", productID);
                    intent.putExtra("no order", result_value);
                    // getActivity() is used without a null check, unlike mAct above.
                    getActivity().startActivity(intent);
                } else {
                    showToastError(err_code, err_message);
                }
            }

            @Override
            public void onError(String err_message) {
                if(mAct == null) return;
                showToastError(-404, err_message);
                mAct.hideProgressDialog();
            }
        };
    }

    /**
     * Returns null, so this fragment gives the base class no action-bar title.
     */
    @Override
    protected String titleActionBar() {
        return null;
    }

    /**
     * Receives the answer to RequestToServerAsyncTask as JSON text. status defaults to -1 when
     * absent, but transid is required: without it getString throws JSONException, which ends in
     * the failure toast. Status 0 reports the transaction through VegaIDSaltLogin and shows the
     * server message or txt_success. Any other status hides the dialog and shows the message or
     * txt_fail.
     */
    @Override
    public void receiveResultFromServer(String message) {
        Log.d("MoMo - receiveResult", message);
        try {
            JSONObject object = new JSONObject(message);
            final int status = object.optInt("status", -1);
            final String transId = object.getString("transid");
            if (status == 0) {
                // Xu ly giao dich thang cong
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(mAct);
                        saltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
                        saltLogin.setOrderNo(mMomoOrderNo);
                        saltLogin.setTime(time);
                        saltLogin.setTransId(transId);
                        saltLogin.setAmount(mPackageAmount);
                        saltLogin.setScreen(19);
                        saltLogin.setStatus(status + "");
                        saltLogin.getSalt();
                    }
                });

                // optString returns an empty string for a missing key, so a missing message and an
                // empty message both fall back to txt_success.
                Toast.makeText(mAct, !object.optString("message").equals("") ? object.optString("message") : getString(R.string.txt_success), Toast.LENGTH_SHORT).show();
            } else {
                if(mAct == null) return;
                mAct.hideProgressDialog();
                // Cham dut phien lam viec.
                Toast.makeText(mAct, !object.optString("message").equals("") ? object.optString("message") : getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(mAct == null) return;
            mAct.hideProgressDialog();
            Toast.makeText(mAct, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback for the recharge-type request, used by loadData, by the back handler and by its own
     * token refresh. On success it builds rows and caches result_value in
     * NativeVegaID.listPayment. On any failure or error, a non-empty cache is used instead, so the
     * screen still shows the last known list. Only when the cache is empty does -103 start
     * VegaIDRefreshToken; other codes show a toast.
     */
    private OnResponseBaseRequestListener listener = new OnResponseBaseRequestListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(int err_code, String err_message, String result_value) {
            if(mAct == null) return;
            mAct.hideProgressDialog();
            if (!isAdded()) {
                return;
            }
            if (err_code == 0) {
                // initData appends to mListItem, which loadData or the back handler has already
                // seeded with the header and step rows.
                initData(result_value);
                NativeVegaID.getInstance().listPayment = result_value;
                Common.eventGA("LAY DANH SACH THANH TOAN", "SUCCESS", err_code + "-" + err_message);
            } else {
                if(NativeVegaID.getInstance().listPayment.isEmpty()) {
                    Common.eventGA("LAY DANH SACH THANH TOAN", "ERROR", err_code + "-" + err_message);
                    if (err_code == -103) {
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct);
                                // The refresh reports back to this same listener, so another -103
                                // with an empty cache starts another refresh.
                                refreshToken.setCallbackNew(listener);
                                refreshToken.setTime(time);
                                refreshToken.setFlag("recharge type package");
                                refreshToken.doRefreshToken();
                            }
                        });
                    } else {
                        showToastError(err_code, err_message);
                    }
                } else {
                    // The cached list is still a success for the user, so the event is logged as
                    // SUCCESS with the failing code in the label.
                    initData(NativeVegaID.getInstance().listPayment);
                    Common.eventGA("LAY DANH SACH THANH TOAN", "SUCCESS", err_code + "-" + err_message);
                }
            }
        }

        @Override
        public void onError(String err_message) {
            if(mAct == null) return;
            mAct.hideProgressDialog();
            if(NativeVegaID.getInstance().listPayment.isEmpty()) {
                showToastError(-404, err_message);
                Common.eventGA("LAY DANH SACH THANH TOAN", "ERROR", "-404" + err_message);
            } else {
                // With a cached list, network errors also rebuild the options from it and show no
                // toast.
                initData(NativeVegaID.getInstance().listPayment);
                Common.eventGA("LAY DANH SACH THANH TOAN", "SUCCESS", "-404 " + err_message);
            }
        }
    };

    @Override
    public void onResume() {
        // Hides the back button on every resume, even when the card step or the Google list step
        // had shown it.
        super.onResume();

        if (mAct == null) return;

        mAct.setVisibilityBackButton(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(mAct == null) return;
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (intent != null) {
                            if (intent.getIntExtra("status", -1)==0){
                                // handle status
                                String token = intent.getStringExtra("data");
                                if (token != null && !token.equals("")){
                                    // The dialog shown here is hidden later by
                                    // receiveResultFromServer on a failed or unreadable answer.
                                    mAct.showProgressDialog(getString(R.string.loading_please), null);
                                    // RequestToServerAsyncTask receives these positionally: token,
                                    // transId, billId, username, amount.
                                    // From Honeycomb on, plain execute runs tasks one after
                                    // another on a single background thread, so the thread pool
                                    // lets this request run alongside other tasks. Older devices
                                    // send only the token.
                                    if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.HONEYCOMB) {
                                        new RequestToServerAsyncTask(mAct, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token, mTransactionIdMomo, mBillId, mUsername, mPackageAmount);
                                    } else {
                                        new RequestToServerAsyncTask(mAct, this).execute(token);
                                    }
                                } else {
                                    Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                                }
                            } else if(intent.getIntExtra("status", -1) == -1) {
                                Toast.makeText(mAct, getString(R.string.txt_please_update_app_momo), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mAct, intent.getStringExtra("message") != null ? intent.getStringExtra("message") : getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onPause() {
        if(mAct != null) {
            mAct.hideProgressDialog();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(mAct != null) {
            mAct.hideProgressDialog();
            try {
                mAct.unregisterReceiver(onUpdateHeader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }
}
