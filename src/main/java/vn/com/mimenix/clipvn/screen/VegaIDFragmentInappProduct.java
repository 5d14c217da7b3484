/*
 * Loads the app's in-app products, shows them as rows, and starts a purchase when a row is tapped.
 * initViewObject sends VegaIDGetProduct. listenerProduct hands the JSON result to initData, which
 * builds PaywayObject rows that each carry mOnProductListener. A tap fetches the time, then sends
 * VegaIDSaltLogin with screen 16, the product id and the account name. On success
 * mRechargePackageListener starts VegaIDRechargeGoogleActivity with the product id and the
 * returned data as extras.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetProduct;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.SDKUtils;

/**
 * Google Play in-app products of the app (ListInAppProducts). A picked product gets an order
 * (salt screen 16) and is bought in VegaIDRechargeGoogleActivity, which reports to
 * NativeVegaID.mPaymentListener.
 */
public class VegaIDFragmentInappProduct extends NativeFragmentBaseCheckNetwork {
    private RecyclerView mListMenu;
    private NativeRecyclerViewAdapter<PaywayObject> adapter;
    /**
     * initData clears and rebuilds this list on each successful load; the items are held as
     * VegaObjectBase for the generic adapter.
     */
    private ArrayList<VegaObjectBase> mListItem = new ArrayList<>();

    private OnResponseBaseRequestListener listenerProduct = new OnResponseBaseRequestListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(int errorCode, String errorMessage, String data) {
            // The progress dialog is hidden before the isAdded check, so it closes even after the
            // fragment is detached, but the list is only rebuilt while the fragment is attached.
            if (mAct == null) return;
            mAct.hideProgressDialog();
            if (!isAdded()) return;
            if (errorCode == 0) {
                initData(data);
            } else {
                // A nonzero errorCode from the server is shown as a toast, and the list stays as
                // it was.
                mAct.showToastError(errorCode, errorMessage);
            }
        }

        @Override
        public void onError(String errorMessage) {
            if (mAct == null) return;
            mAct.hideProgressDialog();
            // Transport failures go through the same toast path as server errors, using the fixed
            // code -404.
            mAct.showToastError(-404, errorMessage);
        }
    };

    private CoinPackageListener mOnProductListener = new CoinPackageListener() {
        @Override
        public void onCoinPackageListener(final String productID) {
            mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);
            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(mAct);
                    saltLogin.setItemId(productID);
                    // The order is placed under the name of the shared NativeVegaID account.
                    saltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
                    saltLogin.setScreen(16);
                    saltLogin.setTime(time);
                    // Each tap builds a new result listener that holds that tap's productID, so
                    // the purchase opened on success is for the product whose order came back.
                    saltLogin.setCallbackNew(mRechargePackageListener(productID));
                    saltLogin.getSalt();
                }
            });
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_inapp_product;
    }

    @Override
    protected void initViewObject() {
        if (!isAdded()) return;
        if (mAct != null) mAct.setVisibilityBackButton(View.GONE);
        mListMenu = (RecyclerView) mRoot.findViewById(R.id.list_inapp_product);
        mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        VegaIDGetProduct product = new VegaIDGetProduct(mAct);
        product.setTag(this);
        product.setCallbackNew(listenerProduct);
        product.doGetProduct();
    }

    /**
     * Expects a JSON array of objects with id, product_id, product_name, price_usa, price_vnd,
     * price_vega and issub. price_vnd is read as an int and turned into text (20000 becomes
     * "20000"); the other fields are read as strings. A JSONException stops the loop, and the rows
     * already added are still shown.
     */
    private void initData(String data) {
        mListItem.clear();
        try {
            // Data of "[]" gives an empty list and an adapter with no rows.
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                PaywayObject item = new PaywayObject();
                item.mIDGoogle = json.getString("id");
                item.mProductIDGoogle = json.getString("product_id");
                item.mProductNameGoogle = json.getString("product_name");
                item.mPriceUSAGoogle = json.getString("price_usa");
                item.mPriceVNDGoogle = json.getInt("price_vnd") + "";
                item.mPriceVegaGoogle = json.getString("price_vega");
                item.isSub = json.getString("issub");
                // Every row shares the one product listener, which receives that row's product id.
                item.mListenerGoogle = mOnProductListener;
                // The string resource id pay_by_google serves as the row's view type key.
                item.setViewType(R.string.pay_by_google);
                mListItem.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new adapter is set on each load instead of the old one being updated.
        adapter = new NativeRecyclerViewAdapter<>(getActivityBase(), mListItem);
        mListMenu.setAdapter(adapter);
    }

    /**
     * On success opens the Google purchase with the product id and the order number (data).
     */
    private OnResponseBaseRequestListener mRechargePackageListener(final String productID) {
        return new OnResponseBaseRequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(int errorCode, String errorMessage, String data) {
                if (mAct == null) return;
                mAct.hideProgressDialog();
                // errorCode 0 means the order was created, and data carries the order number
                // passed on to the purchase screen.
                if (errorCode == 0) {
                    Intent intent = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    // Intent extras are looked up by these exact key strings, so the receiving
                    // activity must read "product id recharge package" and "no order".
                    intent.putExtra("product id recharge package", productID);
                    intent.putExtra("no order", data);
                    getActivity().startActivity(intent);
                } else {
                    mAct.showToastError(errorCode, errorMessage);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (mAct == null) return;
                mAct.hideProgressDialog();
                mAct.showToastError(-404, errorMessage);
            }
        };
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.acc_title_inapp_product);
    }
}
