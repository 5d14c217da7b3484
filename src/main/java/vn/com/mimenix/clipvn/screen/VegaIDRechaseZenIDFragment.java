/*
 * Builds the recharge screen as a single RecyclerView whose rows are RechargeVxuObject items in
 * mListItem: a header, a step indicator and one row per payment method returned by
 * ZenIDRechargeType. Picking a method clears the list and rebuilds it for that method, as an
 * amount entry row, a card row or a list of Google packages fetched with VegaIDGetProduct. An
 * amount goes through a salted request for screen 31, then a MoMo token request, then
 * RequestToServerAsyncTask, and ends in a salted request for screen 19 in receiveResultFromServer.
 * A Google package goes through a salted request for screen 16 and, on success, opens
 * VegaIDRechargeGoogleActivity. Fields such as mPackageAmount, mMomoOrderNo and mBillId carry
 * values between these asynchronous steps, so each step reads what an earlier callback stored.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetProduct;
import vn.com.mimenix.clipvn.api_billing.ZenIDRechargeType;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.MoMoProgressBar;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackListener;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnClickListener;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Implements RequestToServerListener so that the RequestToServerAsyncTask started from
 * onActivityResult reports back to receiveResultFromServer on this fragment.
 */
public class VegaIDRechaseZenIDFragment extends NativeFragmentBaseCheckNetwork implements RequestToServerAsyncTask.RequestToServerListener {
    /**
     * Amount chosen on the amount row, kept as text; the automatic Google path and the MoMo steps
     * parse it with Integer.parseInt, so it must hold a plain integer. Until an amount is picked
     * it is "0".
     */
    private String mPackageAmount = "0";
    private String mPackagePurchaseName;
    /**
     * Sent as the MoMo transaction id in the token request and in the server request; the amount
     * click sets it back to this same value before each payment.
     */
    private String mTransactionIdMomo = "123456";
    /**
     * Set from json.data when the screen-31 request succeeds and sent as the order number in the
     * screen-19 request.
     */
    private String mMomoOrderNo;
    private String mDescriptionMomo;
    private MoMoProgressBar mProgressbarMomo;
    /**
     * Holds the same json.data value as mMomoOrderNo and goes into the parameters of the server
     * request after the MoMo token arrives.
     */
    private String mBillId;

    private String mUsername;
    private RecyclerView mListMenu;
    private RechargeTypeObject recharge;
    private RechargeVxuObject headerItem;
    /**
     * Backing list of every row on screen; setAdapter hands this same list to a new adapter, so
     * rows are changed by clearing and appending here and then calling setAdapter.
     */
    private ArrayList<VegaObjectBase> mListItem;
    private NativeRecyclerViewAdapter<RechargeVxuObject> adapter;
    private RechargeVxuObject coin;
    /**
     * Reassigned for each parsed package; the automatic path reads it later inside the time
     * callback, which still points at the chosen package because the loop breaks right after it.
     */
    private RechargeVxuObject coinGoogle;
    /**
     * Set when the card or Google method is picked and cleared by the activity's onBackListener;
     * onResume uses it to decide whether the back button is shown again.
     */
    private boolean isShowBack=false;
    @Override
    public void onDestroyView() {
        // Flags the shared NativeVegaID instance before the view is torn down.
        NativeVegaID.getInstance().isDestroyView=true;
        super.onDestroyView();
    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Recharge Zen",mAct.getSupportFragmentManager().getBackStackEntryCount()+" <-------------- ");
        if (mAct != null) {
            mAct.setVisibilityBackButton(View.GONE);
        }
        // The back button is hidden first and shown again only outside Google-only mode
        // (typeShowPurchase 2) and only after a card or Google selection left isShowBack set.
        if(NativeVegaID.getInstance().typeShowPurchase != 2){
            if(isShowBack){
                if (mAct != null)
                mAct.setVisibilityBackButton(View.VISIBLE);
            }
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_payway;
    }

    @Override
    protected void initViewObject() {
        // Returns early when the fragment is not attached to an activity, leaving the list
        // unbuilt.
        if (!isAdded()) {
            return;
        }
        if (mAct != null) {
            mAct.setVisibilityBackButton(View.GONE);
        }
        mListItem = new ArrayList<>();
        mAct.showProgressDialog(getString(R.string.loading_please),null);
        ZenIDRechargeType zenIDRechargeType = new ZenIDRechargeType(mAct);
        zenIDRechargeType.setListener(listener);
        // The payment methods arrive through listener, which hands json.data to initData; initData
        // only appends, so the methods are added after whatever rows the list already holds.
        zenIDRechargeType.doGetRechargeType();
        addHeaderItem();
        addStepPayment(0);

        // Back from a payment step reloads the list of payment methods
        ((VegaIDActivityBilling)getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {
            @Override
            public void onClick() {
                // Clears the method screen and repeats the same load sequence as initViewObject,
                // returning the user to step 0.
                mListItem.clear();
                mAct.showProgressDialog(getString(R.string.loading_please),null);
                ((VegaIDActivityBilling)getActivity()).setNextFragment(true);
                ZenIDRechargeType zenIDRechargeType = new ZenIDRechargeType(mAct);
                zenIDRechargeType.setListener(listener);
                zenIDRechargeType.doGetRechargeType();
                addHeaderItem();
                addStepPayment(0);
            }
        });
        // Replaces the activity's back hook so that leaving a card or Google screen stops onResume
        // from showing the back button.
        mAct.onBackListener = new OnBackListener() {
            @Override
            public void onBack() {
                isShowBack=false;
            }
        };
    }

    private void addHeaderItem() {
        // The header shows the package name, mPackageAmount as it is at the time of the call and
        // the user's current mZenAmount; a fresh header object is made on every rebuild.
        headerItem = new RechargeVxuObject(mPackagePurchaseName, mPackageAmount,
                (NativeVegaID.getInstance().mZenAmount )+"" );
        headerItem.setViewType(R.string.type_header_item_payway);
        mListItem.add(headerItem);
    }

    /**
     * Parses the recharge types into method rows and then always calls setAdapter, even when
     * parsing failed part way.
     */
    private void initData(String data){
        try {
            JSONArray jsonArray = new JSONArray(data);
            // On an empty array getJSONObject(0) throws JSONException, so the loop is skipped and
            // only the rows already in mListItem are shown.
            Log.e("item",jsonArray.getJSONObject(0).toString());
            for (int i=0;i<jsonArray.length();i++){
                // recharge is a field reused for each element; the checks after the click handler
                // read the element of the current iteration.
                recharge = new RechargeTypeObject();
                JSONObject object = jsonArray.getJSONObject(i);
                // Each element needs icon, url, type and name; a missing key throws, ends the loop
                // and keeps the rows already added.
                recharge.mIcon = object.getString("icon");
                recharge.mUrl = object.getString("url");
                recharge.mType = object.getString("type");
                recharge.mName = object.getString("name");
                RechargeVxuObject item = new RechargeVxuObject(recharge , new HandleOnClick() {
                    @Override
                    public void onClickCallback(RechargeTypeObject recharge) {
                        Log.e("url",recharge.mUrl);
                        // Visa, ATM, Vxu and MoMo all open the same amount screen, and the url is kept
                        // in mFlag to tell them apart. Urls with no case do nothing. Putting
                        // default in the middle does not change which case matches.
                        switch (recharge.mUrl){
                            case "inapp://?action=visa_addcoin":
                                ((VegaIDActivityBilling)getActivity()).setNextFragment(false);
                                Common.eventGA("PAY_QUOCTE", "START", "");
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addATMScreen(recharge.mUrl);
                                // mListMenu is assigned in setAdapter, which has already run by
                                // the time any method row can be clicked.
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=atm_addcoin":
                                ((VegaIDActivityBilling)getActivity()).setNextFragment(false);
                                Common.eventGA("PAY_QUOCTE", "START", "");
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addATMScreen(recharge.mUrl);
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=vxu_addcoin":
                            case "inapp://?action=momo_addcoin":
                                ((VegaIDActivityBilling)getActivity()).setNextFragment(false);
                                Common.eventGA("PAY_QUOCTE", "START", "");
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addATMScreen(recharge.mUrl);
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            default:
                                break;
                            case "inapp://?action=card_addcoin":
                                // Card and Google selections set isShowBack so the back button
                                // comes back in onResume; the card path adds its own header and
                                // step 1 rows here.
                                isShowBack=true;
                                ((VegaIDActivityBilling)getActivity()).setNextFragment(false);
                                mListItem.clear();
                                addHeaderItem();
                                addStepPayment(1);
                                addRechargeByCard();
                                mListMenu.removeAllViewsInLayout();
                                setAdapter();
                                break;
                            case "inapp://?action=google_addcoin":
                                isShowBack=true;
                                ((VegaIDActivityBilling)getActivity()).setNextFragment(false);
                                Common.eventGA("INAPP_GG", "START", "");
                                mListItem.clear();
                                // The Google path only clears the list; in manual mode the header,
                                // step row and package rows are added when the product request
                                // answers in listenerGoogle.
                                addPayByGooglePackage();
                                break;
                        }
                    }
                });
                // Google-only mode goes straight to the Google package list
                if(NativeVegaID.getInstance().typeShowPurchase == 2){
                    if(recharge.mUrl.equals("inapp://?action=google_addcoin")){
                        ((VegaIDActivityBilling)getActivity()).setNextFragment(false);
                        Common.eventGA("INAPP_GG", "START", "");
                        mListItem.clear();
                        addPayByGooglePackage();
                        // This break ends the for loop, not a switch, so no other methods are
                        // added and setAdapter below shows the emptied list.
                        break;
                    }
                }else{
                    // The vxu method is listed only when mTotal_Pay covers mAmount, equal included.
                    if (recharge.mUrl.equals("inapp://?action=vxu_addcoin")) {
                        if ((NativeVegaID.getInstance().mAccount.mTotal_Pay)>=(NativeVegaID.getInstance().mAmount)) {
                            item.setViewType(R.string.type_content_payway);
                            mListItem.add(item);
                        }
                    } else {
                        item.setViewType(R.string.type_content_payway);
                        mListItem.add(item);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after both a normal end and a JSONException, so whatever rows were built before a
        // failure are still displayed.
        setAdapter();
    }

    /**
     * Shows the progress dialog and asks VegaIDGetProduct for the Google packages; listenerGoogle
     * hides the dialog when the answer comes.
     */
    private void addPayByGooglePackage(){
        mAct.showProgressDialog(getString(R.string.loading_please),null);
        ((VegaIDActivityBilling)getActivity()).setNextFragment(false);
        Common.eventGA("INAPP_GG", "START", "");
        VegaIDGetProduct getProdcus = new VegaIDGetProduct(mAct);
        getProdcus.setCallbackNew(listenerGoogle("inapp://?action=google_addpackage"));
        getProdcus.doGetProduct();
    }

    /**
     * Handles the product list: with errCode 0 it either lists the packages (isIapAuto false) or
     * buys one automatically, -103 starts a token refresh whose answer comes to a new instance of
     * this listener, and any other code shows the server error.
     */
    private OnResponseBaseRequestListener listenerGoogle(String flag) {
        return new OnResponseBaseRequestListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(int errCode, String errMess, String data) {
                // The callback can arrive after the fragment lost its activity, so it stops before
                // touching mAct.
                if(mAct == null){
                    return;
                }
                mAct.hideProgressDialog();
                if (errCode == 0) {
                    // Manual mode adds a header and step 1 row before the packages; the Google
                    // click path cleared mListItem beforehand, so these rows come first.
                    if(NativeVegaID.getInstance().isIapAuto==false){
                        addHeaderItem();
                        addStepPayment(1);
                        try {
                            JSONArray jsonArray = new JSONArray(data);
                            if(jsonArray.length() == 0){

                            }else{
                                for (int i = 0 ;i<jsonArray.length();i++)
                                {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    coinGoogle = new RechargeVxuObject();
                                    coinGoogle.mIDGoogle = object.getString("id");
                                    coinGoogle.mProductIDGoogle = object.getString("product_id");
                                    coinGoogle.mProductNameGoogle = object.getString("product_name");
                                    coinGoogle.mPriceUSAGoogle = object.getString("price_usa");
                                    // price_vnd is read as an int and stored as text; getInt
                                    // throws when the value cannot be read as a number, which ends
                                    // parsing in the catch below.
                                    coinGoogle.mPriceVNDGoogle = object.getInt("price_vnd")+"";
                                    coinGoogle.mPriceVegaGoogle = object.getString("price_vega");
                                    coinGoogle.mListenerGoogle = new CoinPackageListener() {
                                        @Override
                                        public void onCoinPackageListener(final String productID) {
                                            Log.e("productID",productID+"|");
                                            mAct.showProgressDialog(mAct.getString(R.string.loading_please),null);
                                            // A tap on a package gets the time from SDKUtils, then
                                            // sends a salted request for screen 16 with the
                                            // product id; mRechargePackageListener opens the
                                            // purchase screen when it succeeds.
                                            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                                @Override
                                                public void onResult(String time) {
                                                    VegaIDSaltLogin vegaIDSaltLogin = new VegaIDSaltLogin(mAct);
                                                    vegaIDSaltLogin.setItemId(productID);
                                                    vegaIDSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                                    vegaIDSaltLogin.setScreen(16);
                                                    vegaIDSaltLogin.setTime(time);
                                                    vegaIDSaltLogin.setCallbackNew(mRechargePackageListener(productID));
                                                    vegaIDSaltLogin.getSalt();
                                                }
                                            });
                                        }
                                    };
                                    coinGoogle.setViewType(R.string.pay_by_google);
                                    mListItem.add(coinGoogle);
                                }
                            }
                            // Rebuilt after the loop even for an empty array, which leaves just
                            // the header and step rows.
                            mListMenu.removeAllViewsInLayout();
                            setAdapter();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // Automatic mode buys the first package that covers the requested amount
                        try {
                            JSONArray jsonArray = new JSONArray(data);
                            if(jsonArray.length() == 0){

                            }else{
                                for (int i = 0 ;i<jsonArray.length();i++)
                                {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    coinGoogle = new RechargeVxuObject();
                                    coinGoogle.mIDGoogle = object.getString("id");
                                    coinGoogle.mProductIDGoogle = object.getString("product_id");
                                    coinGoogle.mProductNameGoogle = object.getString("product_name");
                                    coinGoogle.mPriceUSAGoogle = object.getString("price_usa");
                                    coinGoogle.mPriceVNDGoogle = object.getInt("price_vnd")+"";
                                    coinGoogle.mPriceVegaGoogle = object.getString("price_vega");
                                    // The first package whose price_vnd is at least mPackageAmount
                                    // is bought: with mPackageAmount "50000" and prices 20000,
                                    // 50000, 100000 the second package is picked. If none reaches
                                    // the amount, nothing is bought and no message is shown.
                                    if(object.getInt("price_vnd") >= Integer.parseInt(mPackageAmount)){
                                        SDKUtils.setOnTime(mAct, new OnTimeListener() {
                                            @Override
                                            public void onResult(String time) {
                                                VegaIDSaltLogin vegaIDSaltLogin = new VegaIDSaltLogin(mAct);
                                                vegaIDSaltLogin.setItemId(coinGoogle.mProductIDGoogle);
                                                vegaIDSaltLogin.setTime(time);
                                                vegaIDSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                                vegaIDSaltLogin.setScreen(16);
                                                vegaIDSaltLogin.setCallbackNew(mRechargePackageListener(coinGoogle.mProductIDGoogle));
                                                vegaIDSaltLogin.getSalt();
                                            }
                                        });
                                        // Stops at the first match, so only one salted request is
                                        // sent.
                                        break;
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if(errCode == -103) {
                    // The refresh uses a new listenerGoogle as its callback, so its result is
                    // handled by this same logic.
                    VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct,null,"1000000","product");
                    refreshToken.setCallbackNew(listenerGoogle("inapp://?action=google_addpackage"));
                    refreshToken.doRefreshToken();
                }else{
                    mAct.showToastError(errCode,errMess);
                }

            }

            @Override
            public void onError(String errMess) {
                if(mAct == null){
                    return;
                }
                mAct.hideProgressDialog();
                mAct.showToastError(-404,errMess);
            }
        };
    }

    /**
     * Starts the MoMo path: marks the activity's isShown false, shows progress, gets the time and
     * sends a salted request for screen 31 whose answer goes to mListenerLoadObject.
     */
    private void doPaymentByMomo(final int amount) {
        ((VegaIDActivityBilling)getActivity()).isShown=false;
        mAct.showProgressDialog(getString(R.string.loading_please),null);
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDSaltLogin vegaIDSaltLogin = new VegaIDSaltLogin(mAct);
                vegaIDSaltLogin.setScreen(31);
                vegaIDSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
                // The amount is multiplied by mRateRecharge and then divided by rateClientServer;
                // with amount 100, mRateRecharge 1000 and rateClientServer 10 the value sent is
                // 10000.
                vegaIDSaltLogin.setAmount((amount * NativeVegaID.getInstance().mRateRecharge/NativeVegaID.getInstance().rateClientServer)+"");
                vegaIDSaltLogin.setListener(mListenerLoadObject);
                vegaIDSaltLogin.setTime(time);
                vegaIDSaltLogin.getSalt();
            }
        });
    }

    /**
     * Result of the screen-16 salted request for one Google package; productID is captured so it
     * can be handed to the purchase screen.
     */
    private OnResponseBaseRequestListener mRechargePackageListener(final String productID) {
        return new OnResponseBaseRequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String message) {
                if(mAct == null){
                    return;
                }
                mAct.hideProgressDialog();
                mAct.showToastError(-404,message);
            }

            @Override
            public void onResult(int error, String message, String data) {
                if(mAct == null){
                    return;
                }
                mAct.hideProgressDialog();
                if(error == 0){
                    // On success data is the order number, passed with the product id as extras to
                    // VegaIDRechargeGoogleActivity.
                    final Intent intent = new Intent(getActivity(), VegaIDRechargeGoogleActivity.class);
                    intent.putExtra("product id recharge package",productID);
                    intent.putExtra("no order",data);
                    getActivity().startActivity(intent);

                }else{
                    // -102 and -103 get fixed messages. Other errors show the server's message.
                    if (error == -102) {
                        mAct.showToastError(-102,mAct.getString(R.string.accesstoken_error));
                        mAct.isError =-102;
                    }else if(error == -103){
                        mAct.showToastError(-103,mAct.getString(R.string.phienlamviechethan));
                        mAct.isError =-102;
                    }else{
                        mAct.showToastError(error, message);
                    }
                }
            }
        };
    }

    /**
     * Looks up the list view on every call and attaches a new adapter over mListItem, so the
     * screen mirrors the list's current content.
     */
    private void setAdapter() {
        mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
        mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        adapter = new NativeRecyclerViewAdapter<>(getActivityBase(), mListItem);
        mListMenu.setAdapter(adapter);
    }
    /**
     * Adds the amount entry row; the flag is the chosen method's url. Its click handler does not
     * read the flag, so each of these methods pays through doPaymentByMomo.
     */
    private void addATMScreen(String flag){
        RechargeVxuObject atm_screen = new RechargeVxuObject();
        atm_screen.mFlag = flag;
        atm_screen.mOnClick = new OnClickListener() {
            @Override
            public void onClick(int amount) {
                // Stores the chosen amount before the payment starts, since the later MoMo steps
                // read mPackageAmount rather than the click argument.
                mPackageAmount = amount+"";
                mTransactionIdMomo="123456";
                doPaymentByMomo(amount);
            }
        };
        atm_screen.setViewType(R.string.recharge_atm_vxu);
        mListItem.add(atm_screen);
    }

    /**
     * Appends the step indicator and sets the back button: hidden at step 0, shown at steps 1 and
     * 2, left as it is for other values.
     */
    private void addStepPayment(int stepStatus) {
        RechargeVxuObject rechargeItem = new RechargeVxuObject();
        rechargeItem.setStepStatus(stepStatus);
        rechargeItem.setViewType(R.string.type_step_pay);
        mListItem.add(rechargeItem);
        // In Google-only mode the back button stays hidden whatever the step.
        if(NativeVegaID.getInstance().typeShowPurchase!=2){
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
            }
        }else{
            if (mAct != null) {
                mAct.setVisibilityBackButton(View.GONE);
            }
        }
    }

    /**
     * Receives the screen-31 answer. On success it stores the returned order number and requests a
     * MoMo token; on failure it maps -102 and -103 to fixed messages and otherwise shows the
     * message from the response JSON.
     */
    private LoadObjectListenerV1 mListenerLoadObject = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            if(mAct == null){
                return;
            }
            mAct.hideProgressDialog();
            mAct.showToastError(-404,message);
        }

        @Override
        public void onFinish(boolean success, VegaObject data, VegaJsonV1 json) {
            if(mAct == null){
                return;
            }
            mAct.hideProgressDialog();
            if (success) {
                mBillId = json.data;
                mMomoOrderNo = json.data;
                // The amount sent to MoMo is mPackageAmount times rateClientServer: "100" with
                // rateClientServer 10 sends 1000. The token comes back through onActivityResult.
                MoMoPayment.requestToken(mAct, mTransactionIdMomo, Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().rateClientServer, MoMoConfig.transactionFee, "Rechase to Zenbet", "SampleUser");
            } else {
                if (json.error == -102) {
                    mAct.showToastError(-102,mAct.getString(R.string.accesstoken_error));
                    mAct.isError =-102;
                }else if(json.error == -103){
                    mAct.showToastError(-103,mAct.getString(R.string.phienlamviechethan));
                    mAct.isError =-102;
                }else{
                    try {
                        // The error message is read from the response's JSON text; if that text is
                        // not JSON or has no message key, no toast is shown.
                        JSONObject object = new JSONObject(json.toString());
                        mAct.showToastError(json.error, object.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void addRechargeByCard() {
        RechargeVxuObject rechargeItem = new RechargeVxuObject();
        rechargeItem.setViewType(R.string.recharge_by_card);
        mListItem.add(rechargeItem);
    }

    /**
     * Receives the list of payment methods and logs each outcome as an analytics event before
     * acting on it.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            if(mAct == null){
                return;
            }
            mAct.hideProgressDialog();
            mAct.showToastError(-404,message);
            Common.eventGA("LAY DANH SACH THANH TOAN","ERROR","-404"+message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject data, VegaJsonV1 json) {
            if(mAct == null){
                return;
            }
            mAct.hideProgressDialog();
            if (isSuccess) {
                Common.eventGA("LAY DANH SACH THANH TOAN","SUCCESS",json.error+json.message);
                // json.data is expected to be a JSON array of method objects.
                initData(json.data);
            } else {
                Common.eventGA("LAY DANH SACH THANH TOAN","ERROR",json.error+json.message);
                if (json.error == -102) {
                    mAct.showToastError(-102,mAct.getString(R.string.accesstoken_error));
                    mAct.isError =-102;
                }else if(json.error == -103){
                    // On -103 the token is refreshed with this same listener as callback, so the
                    // refreshed result lands back in this onFinish.
                    VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct);
                    refreshToken.setFlag("RECHARGE_ZEN");
                    refreshToken.setListener(listener);
                    refreshToken.doRefreshToken();
                }else{
                    try {
                        JSONObject object = new JSONObject(json.toString());
                        mAct.showToastError(json.error, object.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };


    @Override
    public void receiveResultFromServer(String result) {
        Log.d("MoMo - receiveResult", result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing status counts as -1, a failure, while a missing transid throws and ends in
            // the catch.
            final int status = jsonObject.optInt("status", -1);
            final String transId = jsonObject.getString("transid");
            if (status == 0) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                SDKUtils.setOnTime(mAct, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDSaltLogin vegaIDSaltLogin = new VegaIDSaltLogin(mAct);
                        vegaIDSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
                        vegaIDSaltLogin.setOrderNo(mMomoOrderNo);
                        vegaIDSaltLogin.setTransId(transId);
                        vegaIDSaltLogin.setTime(time);
                        vegaIDSaltLogin.setAmount(mPackageAmount);
                        // Confirms with the order number saved in the screen-31 step, the MoMo
                        // transid and the stored amount without rateClientServer scaling.
                        vegaIDSaltLogin.setScreen(19);
                        vegaIDSaltLogin.setStatus(""+status);
                        vegaIDSaltLogin.getSalt();
                    }
                });
                // The success toast is shown right away, not after the screen-19 request answers;
                // an empty or missing message falls back to txt_success.
                String msg = jsonObject.optString("message").equals("") == true ? getString(R.string.txt_success) : jsonObject.optString("message");
                Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
            } else {
                mAct.hideProgressDialog();
                String msg = jsonObject.optString("message").equals("") == true ? getString(R.string.txt_fail) : jsonObject.optString("message");
                Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparsable JSON or a missing transid hides the dialog and shows the generic failure
            // text.
            mAct.hideProgressDialog();
            Toast.makeText(mAct, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("on result", "onresult");
        if (null != mProgressbarMomo) {
            mProgressbarMomo.dimissProgessDialog();
        }
        // Result of the MoMo token request
        if (requestCode == 1 && resultCode == mAct.RESULT_OK) {
            if (data != null) {
                // Status 0 carries the token in the "data" extra; -1, which a missing status also
                // gives, asks the user to update the MoMo app; any other value shows the returned
                // message or a default.
                if (data.getIntExtra("status", -1) == 0) {
                    String token = data.getStringExtra("data");
                    if (token != null && !token.equals("")) {
                        mAct.showProgressDialog(getString(R.string.loading_please), null);
                        // Parameters for the server request, in order: token, transaction id, bill
                        // id, username and the amount scaled by rateClientServer as in the token
                        // request.
                        String[] params = new String[]{
                                token,
                                mTransactionIdMomo,
                                mBillId,
                                mUsername,
                                (Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().rateClientServer) + ""
                        };
                        // From API 11 the task runs on the thread pool with every parameter; on
                        // older versions only the token is passed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new RequestToServerAsyncTask(mAct, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                        } else {
                            new RequestToServerAsyncTask(mAct, this).execute(token);
                        }
                    } else {
                        Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                    }
                } else if (data.getIntExtra("status", -1) == -1) {
                    Toast.makeText(mAct, getString(R.string.txt_please_update_app_momo), Toast.LENGTH_SHORT).show();
                } else {
                    String message = data.getStringExtra("message");
                    Toast.makeText(mAct, message != null ? message : getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
        }
    }


}
