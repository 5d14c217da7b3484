/*
 * Fragment that lists the payment methods for the current purchase. On init it shows a progress
 * dialog and starts a recharge-type request. It then adds a header row with the product name and
 * amount, and a step row at step 0. The shared listener turns the response into clickable rows in
 * mListItem, which the adapter built in setAdapter displays. Picking the card entry rebuilds the
 * list at step 1 with a card-entry row. Picking the ATM entry fetches server time and then
 * requests a salt, and a back press from the activity clears the list and repeats the initial
 * load.
 */
package vn.com.mimenix.clipvn.screen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.api_billing.GabaIDListRecharseTypeGameOffline;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDPaymentGaba extends NativeFragmentBaseCheckNetwork {
    /**
     * Single row list shared by header, step and content rows; setAdapter wraps this same list, so
     * the screen is redrawn by clearing it, re-adding rows and calling setAdapter again.
     */
    private ArrayList<VegaObjectBase> mListItem;
    private PaywayObject headerItem;
    private RecyclerView mListMenu;
    private NativeRecyclerViewAdapter<PaywayObject> adapter;
    private String mPackagePurchaseName;
    /**
     * Replaced in initViewObject by the string form of the global amount; the header row reads it.
     */
    private String mPackageAmount = "0";
    /**
     * Reassigned for every JSON entry in initData; click callbacks use their own parameter rather
     * than this field.
     */
    private RechargeTypeObject recharge;

    /**
     * Used by both the first load and the back-press reload, so both paths end here.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            Log.e("error", error);
            mAct.hideProgressDialog();
            mAct.showToast(error);
        }

        @Override
        public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            Log.e("Lấy List PTTT", json.toString());
            if (success) {
                initData(json.data);
            } else {
                // Error -102 clears the remembered token and the global account, then closes the
                // activity.
                if (json.error == -102) {
                    mAct.showToast(mAct.getString(R.string.accesstoken_error));
                    PreferenceUtil.removeRememberToken(mAct);
                    NativeVegaID.getInstance().mAccount = null;
                    mAct.finish();
                } else if (json.error == -103) {
                    // Error -103 only starts a token refresh; the list is not requested again
                    // here.
                    new VegaIDRefreshToken(mAct, null, "1000000", "recharge type").doRefreshToken();
                } else {
                    try {
                        // Any other failure re-parses the response to read "message"; if that key
                        // is absent the exception is printed and no toast appears.
                        JSONObject object = new JSONObject(json.toString());
                        mAct.showToast(object.getString("message"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    @Override
    protected void initViewObject() {
        // When the fragment is not attached, nothing is set up, not even mListItem.
        if (!isAdded()) return;
        if (mAct != null) {
            mAct.setVisibilityBackButton(View.GONE);
        }
        mListItem = new ArrayList<>();
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        mPackagePurchaseName = NativeVegaID.getInstance().mProductName;
        // String concatenation, e.g. an amount of 20000 gives "20000".
        mPackageAmount = "" + NativeVegaID.getInstance().mAmount;
        GabaIDListRecharseTypeGameOffline load = new GabaIDListRecharseTypeGameOffline(mAct);
        load.setListener(listener);
        load.doGetRechargeType();
        addHeaderItem();
        addStepPayment(0);
        ((VegaIDActivityBilling) getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {
            @Override
            public void onClick() {
                mListItem.clear();
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                GabaIDListRecharseTypeGameOffline load = new GabaIDListRecharseTypeGameOffline(mAct);
                load.setListener(listener);
                load.doGetRechargeType();
                addHeaderItem();
                addStepPayment(0);


            }
        });


    }


    private void addHeaderItem() {

        headerItem = new PaywayObject(mPackagePurchaseName, mPackageAmount, "");
        headerItem.setViewType(R.string.type_header_item_payway);
        mListItem.add(headerItem);

    }

    private void initData(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            // With an empty array, getJSONObject(0) throws, the loop is skipped and setAdapter
            // still runs, so only the header and step rows show.
            Log.e("item", jsonArray.getJSONObject(0).toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                recharge = new RechargeTypeObject();
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                // Each of the four keys is required; a missing key throws and drops that entry and
                // all later ones, while rows added before it stay.
                recharge.mIcon = jsonObj.getString("icon");
                recharge.mUrl = jsonObj.getString("url");
                recharge.mType = jsonObj.getString("type");
                recharge.mName = jsonObj.getString("name");
                PaywayObject item = new PaywayObject(recharge, new HandleOnClick() {
                    @Override
                    public void onClickCallback(RechargeTypeObject recharge) {
                        Log.e("url", recharge.mUrl);
                        // URLs other than these two cases do nothing on click.
                        switch (recharge.mUrl) {
                            case "inapp://?action=card_addgameoffline":
                                Common.eventGA("PAYMENT_CARD", "START", "");
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(false);
                                // Rebuilds the list in this order: header, step 1 (back button
                                // shown), card-entry row; old views are then dropped and a fresh
                                // adapter is attached.
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addPayByCard();
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=atm_addgameoffline":
                                ((VegaIDActivityBilling) getActivity()).setNextFragment(true);
                                Common.eventGA("PAY_NOIDIA", "START", "");
                                // The dialog is shown here but not hidden in this class; the time
                                // is fetched first and the salt request runs in its callback with
                                // screen 29 and the device id as account.
                                mAct.showProgressDialog(getString(R.string.loading_please), null);
                                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                    @Override
                                    public void onResult(String time) {
                                        final VegaIDSaltLogin login = new VegaIDSaltLogin(mAct);
                                        login.setAppName(NativeVegaID.getInstance().mAppNameCurrent);
                                        login.setScreen(29);
                                        login.setTime(time);
                                        login.setAccount(VegaUtil.getDeviceId(mAct));
                                        login.getSalt();
                                    }
                                });

                                break;


                        }
                    }

                });
                // This entry is listed only when mTotal_Pay covers mAmount, equal included.
                if (recharge.mUrl.equals("inapp://?action=vxu_addcoin")) {
                    if (NativeVegaID.getInstance().mAccount.mTotal_Pay >= NativeVegaID.getInstance().mAmount) {
                        item.setViewType(R.string.type_content_payway);
                        mListItem.add(item);
                    }
                } else {
                    // All entries other than the coin one are listed unconditionally.
                    item.setViewType(R.string.type_content_payway);
                    mListItem.add(item);
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse exception, so whatever rows were added before the failure are
        // still displayed.
        setAdapter();

    }

    private void setAdapter() {
        // Looks the view up again and creates a new adapter each call, so it can be called
        // repeatedly to refresh.
        mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
        mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        adapter = new NativeRecyclerViewAdapter<>(getActivityBase(), mListItem);
        mListMenu.setAdapter(adapter);
    }

    private void addStepPayment(int step) {
        PaywayObject item = new PaywayObject();
        // Appends a step row with the given status; step 0 hides the back button, steps 1 and 2
        // show it, and any other value only adds the row.
        item.setStepStatus(step);
        item.setViewType(R.string.type_step_pay);
        mListItem.add(item);

        switch (step) {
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

        }
    }

    private void addPayByCard() {
        PaywayObject item = new PaywayObject();
        // Row identified only by its view type; it carries no data of its own.
        item.setViewType(R.string.gaba_by_card);
        mListItem.add(item);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    protected String titleActionBar() {
        // No title is supplied for the action bar.
        return null;
    }
}
