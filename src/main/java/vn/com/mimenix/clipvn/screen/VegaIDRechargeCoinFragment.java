/*
 * Builds a payment-method screen for buying a coin package: a header row with the package name,
 * amount and balance, a step indicator, and then the recharge types the server returns, each of
 * which starts its own flow when tapped. Most flows first fetch a time value with
 * SDKUtils.setOnTime and then send a VegaIDSaltLogin request carrying a screen code and the
 * package amount. The card flow rebuilds the list in place. The Google flow loads products and
 * either lists them as rows or, when NativeVegaID.isIapAuto is set, picks one itself and opens
 * VegaIDRechargeGoogleActivity. The MoMoPayment flow requests a token, receives it in
 * onActivityResult, posts it with RequestToServerAsyncTask and confirms it in
 * receiveResultFromServer. Every flow shares mListItem, which setAdapter binds through a fresh
 * adapter, and reads account and rate values from the NativeVegaID singleton.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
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
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeType;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.MoMoProgressBar;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Registers itself as the RequestToServerListener of the RequestToServerAsyncTask it starts, so
 * receiveResultFromServer is the last step of the wallet payment.
 */
public class VegaIDRechargeCoinFragment extends NativeFragmentBaseCheckNetwork implements
		RequestToServerAsyncTask.RequestToServerListener {
	/**
	 * Rows that back the RecyclerView, in display order: the header, then a step row, then payment
	 * rows. Each rebuild clears this list before adding rows, and the adapter is built directly
	 * over it.
	 */
	private ArrayList<VegaObjectBase> mListItem;
	private RecyclerView mListMenu;
	/**
	 * Holds the recharge type most recently parsed by initData; each pass of the parse loop
	 * overwrites it.
	 */
	private RechargeTypeObject recharge;
	/**
	 * Holds the Google product most recently parsed by listenerGoogle; each loop pass replaces it.
	 */
	private PaywayObject coin;
	private PaywayObject headerItem;
	private NativeRecyclerViewAdapter<PaywayObject> adapter;
	private MoMoProgressBar mProgressbarMomo;
	/**
	 * Set from the data field of the salt-login reply in mListenerLoadObject, and later sent as
	 * the bill id in the token request params.
	 */
	private String mBillId;
	/**
	 * Set once in initViewObject and passed both to MoMoPayment.requestToken and to the server
	 * request in onActivityResult.
	 */
	private String mTransactionIdMomo;
	private String mPackagePurchaseName;
	/**
	 * Package amount as a decimal string, equal to the recharge amount divided by mRateRecharge;
	 * for example, 50000 with a rate of 10 gives "5000". It holds "0" until initViewObject sets
	 * it.
	 */
	private String mPackageAmount = "0";
	/**
	 * Holds the same value as mBillId and is sent as the order number in the confirming request in
	 * receiveResultFromServer.
	 */
	private String mMomoOrderNo;
	private String mUsername;
	private String mDescriptionMomo;
	private String urlCurrent;
	/**
	 * Analytics label holding the account's mobile number, or its id when no mobile number is set.
	 */
	private String labelGa = "";
	private int numberItemsPayment = 0;

	/**
	 * Raises the shared isDestroyView flag on the NativeVegaID singleton before the base class
	 * tears the view down.
	 */
	@Override
	public void onDestroyView() {
		NativeVegaID.getInstance().isDestroyView = true;
		super.onDestroyView();
	}

	/**
	 * Handles the reply to the salt-login request that doPaymentByMomo starts. On success, the
	 * returned data becomes both the bill id and the order number, and then the wallet token is
	 * requested.
	 */
	private LoadObjectListenerV1 mListenerLoadObject = new LoadObjectListenerV1() {
		@Override
		public void onRequestError(String aErrorMessage) {
			mAct.hideProgressDialog();
			mAct.showToast(aErrorMessage);
		}

		@Override
		public void onFinish(boolean aSuccess, VegaObject aObject,
				VegaJsonV1 aVegaJsonV1) {
			mAct.hideProgressDialog();
			if (aSuccess) {
				mBillId = aVegaJsonV1.data;
				mMomoOrderNo = aVegaJsonV1.data;
				((VegaIDActivityBilling)getActivity()).isShown = false;
				// Converts the amount back with mRateRecharge. With mPackageAmount "5000" and a
				// rate of 10, requestToken receives 50000.
				MoMoPayment.requestToken(mAct, mTransactionIdMomo, Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().mRateRecharge, MoMoConfig.transactionFee,mDescriptionMomo,
						NativeVegaID.getInstance().mAccount.mFullName);
			} else {
				// Errors -102 and -103 each show their own string and close the activity. Any
				// other error shows the message field of the reply.
				if (aVegaJsonV1.error == -102) {
					mAct.showToast(mAct
							.getString(R.string.accesstoken_error));
					mAct.finish();
				} else if(aVegaJsonV1.error == -103){
					mAct.showToast(mAct.getString(R.string.phienlamviechethan));
					mAct.finish();
				}else {
					try {
						// Parses the reply's string form to read "message". If that field is
						// missing, the JSONException is only printed and no toast appears.
						JSONObject jsonObject = new JSONObject(aVegaJsonV1.toString());
						mAct.showToast(jsonObject.getString("message"));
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

	/**
	 * Does nothing unless the fragment is attached and has its activity. It sets the analytics
	 * label and package values, requests the recharge types, adds the header and step 0 rows, and
	 * installs a back handler that repeats the same load.
	 */
	@Override
	protected void initViewObject() {
		if(!isAdded() || mAct == null){
			return;
		}
		VegaIDAccountObject _account = NativeVegaID.getInstance().mAccount;
		String account = _account.mMobile;
		// Falls back to the account id when the mobile number is null or empty.
		if (account == null || account.isEmpty()) {
			account = _account.mId;
		}
		labelGa = account;
		if (mAct != null) {
			mAct.setVisibilityBackButton(View.GONE);
		}

		mListItem = new ArrayList<>();
		mAct.showProgressDialog(getString(R.string.loading_please), null);

		mPackagePurchaseName = NativeVegaID.getInstance().mRechaseCoinObject
				.getRecharseName();
		// For example, a recharge amount of 50000 and mRateRecharge of 10 give "5000".
		mPackageAmount = "" + NativeVegaID.getInstance().mRechaseCoinObject.getRecharseAmount()/NativeVegaID.getInstance().mRateRecharge;
		mTransactionIdMomo = "123456";
		mUsername = NativeVegaID.getInstance().mAccount.mName;
		mDescriptionMomo = NativeVegaID.getInstance().mPackageMoney;
		VegaIDRechargeType aActionGetRechargeType = new VegaIDRechargeType(
				mAct);
		// The reply comes back to listener, which passes successful data to initData to append the
		// payment rows.
		aActionGetRechargeType.setCallbackNew(listener);
		aActionGetRechargeType.doGetRechargeType();
		// The header and step rows go in now; initData later appends the payment rows after them
		// and binds the adapter.
		addHeaderItem();

		addStepPayment(0);
		((VegaIDActivityBilling) getActivity())
				.setOnBackPress(new OnBackPressNavigationButtonClick() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick() {
						// Going back returns to the first step. It clears the rows, sets
						// setNextFragment(true) and reloads the recharge types the same way
						// initViewObject does.
						mListItem.clear();
						mAct.showProgressDialog(
								getString(R.string.loading_please), null);
						((VegaIDActivityBilling) getActivity())
								.setNextFragment(true);
						VegaIDRechargeType aActionGetRechargeType = new VegaIDRechargeType(
								mAct);
						aActionGetRechargeType.setCallbackNew(listener);
						aActionGetRechargeType.doGetRechargeType();
						addHeaderItem();
						addStepPayment(0);
					}
				});

	}

	/**
	 * Appends the header row built from the package name, the amount and the account's mTotal_Pay.
	 * Each rebuild clears mListItem before calling this.
	 */
	private void addHeaderItem() {
		headerItem = new PaywayObject(mPackagePurchaseName, mPackageAmount, NativeVegaID.getInstance().mAccount.mTotal_Pay+"");
		headerItem.setViewType(R.string.type_header_item_payway);
		mListItem.add(headerItem);
	}

	/**
	 * Parses the recharge-type array into PaywayObjects whose click handlers dispatch on each
	 * entry's url. A malformed entry stops the loop at that entry, but the rows added before it
	 * remain and the adapter is still bound.
	 */
	private void initData(String aResponeString) {
		try {
			JSONArray jsonArray = new JSONArray(aResponeString);
			for (int i = 0; i < jsonArray.length(); i++) {
				recharge = new RechargeTypeObject();
				JSONObject aJsonObject = jsonArray.getJSONObject(i);
				recharge.mIcon = aJsonObject.getString("icon");
				recharge.mUrl = aJsonObject.getString("url");
				recharge.mType = aJsonObject.getString("type");
				recharge.mName = aJsonObject.getString("name");

				PaywayObject paywayObject = new PaywayObject(recharge,
						new HandleOnClick() {

							@Override
							public void onClickCallback(
									RechargeTypeObject aRechargeTypeObject) {
								// Dispatch matches the exact url string; a url not listed here
								// does nothing when tapped.
								switch (aRechargeTypeObject.mUrl) {
									case "inapp://?action=momo_addcoin":
										doPaymentByMomo();
										break;
									// The Google flow clears the rows here; listenerGoogle adds
									// the header, step and product rows once the products arrive.
									case "inapp://?action=google_addcoin":
										((VegaIDActivityBilling) getActivity()).setNextFragment(false);
										Common.eventGA("THANH TOÁN SDK", "IAP_ADD_COIN - TRƯỚC KHI GỌI API", labelGa);
										mListItem.clear();
										addPayByGooglePackage();
										break;
									// The visa, Vxu, ATM and wallet flows each call
									// setNextFragment(true), fetch a time value and then send a
									// salt-login request with their own screen code and
									// mPackageAmount.
									case "inapp://?action=visa_addcoin": {
										((VegaIDActivityBilling) getActivity()).setNextFragment(true);
										Common.eventGA("THANH TOÁN SDK", "RECHARGE_VISA - TRƯỚC KHI GỌI API", labelGa);
										mAct.showProgressDialog(getString(R.string.loading_please), null);
										SDKUtils.setOnTime(mAct, new OnTimeListener() {
											@Override
											public void onResult(String time) {
												VegaIDSaltLogin _APISaltLogin = new VegaIDSaltLogin(mAct);
												_APISaltLogin.setScreen(14);
												_APISaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
												_APISaltLogin.setAmount(mPackageAmount);
												_APISaltLogin.setTime(time);
												_APISaltLogin.getSalt();
											}
										});
										break;
									}
									case "inapp://?action=vxu_addcoin": {
										((VegaIDActivityBilling) getActivity()).setNextFragment(true);
										Common.eventGA("THANH TOÁN SDK", "CONVERT_VXU_TO_COIN - TRƯỚC KHI GỌI API", labelGa);
										mAct.showProgressDialog(getString(R.string.loading_please), null);
										SDKUtils.setOnTime(mAct, new OnTimeListener() {
											@Override
											public void onResult(String time) {
												VegaIDSaltLogin _APISaltLogin = new VegaIDSaltLogin(mAct, null, 7, mPackageAmount, NativeVegaID.getInstance().mAccount.mName);
												_APISaltLogin.setTime(time);
												_APISaltLogin.getSalt();
											}
										});
										break;
									}
									// The card flow stays on this screen. It rebuilds the rows as
									// header, step 1 and the card row, then binds a new adapter.
									case "inapp://?action=card_addcoin":
										Common.eventGA("THANH TOÁN SDK", "CARD_ADD_COIN - TRƯỚC KHI GỌI API", labelGa);
										((VegaIDActivityBilling) getActivity()).setNextFragment(false);
										mListItem.clear();
										addHeaderItem();
										addStepPayment(1);
										addPayByCard();
										// Drops the old child views before setAdapter binds a new
										// adapter to the rebuilt list.
										mListMenu.removeAllViewsInLayout();
										setAdapter();
										break;
									case "inapp://?action=atm_addcoin":
										((VegaIDActivityBilling) getActivity()).setNextFragment(true);
										Common.eventGA("THANH TOÁN SDK", "ATM_ADD_COIN - TRƯỚC KHI GỌI API", labelGa);
										mAct.showProgressDialog(getString(R.string.loading_please), null);
										SDKUtils.setOnTime(mAct, new OnTimeListener() {
											@Override
											public void onResult(String time) {
												VegaIDSaltLogin _APISaltLogin = new VegaIDSaltLogin(mAct);
												_APISaltLogin.setVxu(mPackageAmount);
												_APISaltLogin.setScreen(15);
												_APISaltLogin.setTime(time);
												_APISaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
												_APISaltLogin.getSalt();
											}
										});
										break;
									case "inapp://?action=wallet_addcoin":
										((VegaIDActivityBilling) getActivity()).setNextFragment(true);
										Common.eventGA("THANH TOÁN SDK", "WALLET_ADD_COIN - TRƯỚC KHI GỌI API", labelGa);
										mAct.showProgressDialog(getString(R.string.loading_please), null);
										SDKUtils.setOnTime(mAct, new OnTimeListener() {
											@Override
											public void onResult(String time) {
												VegaIDSaltLogin _APISaltLogin = new VegaIDSaltLogin(mAct, null, 13, mPackageAmount, NativeVegaID.getInstance().mAccount.mName);
												_APISaltLogin.setTime(time);
												_APISaltLogin.getSalt();
											}
										});
										break;
								}
							}
						});
				// Vxu conversion is only listed when the balance covers the required amount
				if (recharge.mUrl.equals("inapp://?action=vxu_addcoin")) {
					// A balance exactly equal to the amount covers it.
					if (NativeVegaID.getInstance().mAccount.mTotal_Pay >= NativeVegaID.getInstance().mAmount) {
						paywayObject.setViewType(R.string.type_content_payway);
						mListItem.add(paywayObject);
					}
				} else {
					// Every type other than Vxu is listed without a balance check.
					paywayObject.setViewType(R.string.type_content_payway);
					mListItem.add(paywayObject);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse failure, so whatever rows were collected before the error are
		// shown.
		setAdapter();
	}

	/**
	 * Starts the wallet flow by sending a salt-login request with screen code 27, whose reply goes
	 * to mListenerLoadObject.
	 */
	private void doPaymentByMomo() {
		((VegaIDActivityBilling)getActivity()).isShown = false;
		mAct.showProgressDialog(getString(R.string.loading_please), null);
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			@Override
			public void onResult(String time) {
				VegaIDSaltLogin _APISaltLogin = new VegaIDSaltLogin(mAct);
				_APISaltLogin.setScreen(27);
				_APISaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
				// Integer arithmetic from left to right. For example, "5000" times a rate of 10
				// divided by a rateClientServer of 2 gives "25000".
				_APISaltLogin.setAmount("" + Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().mRateRecharge / NativeVegaID.getInstance().rateClientServer);
				_APISaltLogin.setListener(mListenerLoadObject);
				_APISaltLogin.setTime(time);
				_APISaltLogin.getSalt();
			}
		});
	}

	/**
	 * Looks up the RecyclerView on mRoot and binds a new adapter over mListItem on every call, so
	 * a changed list shows only after this runs again.
	 */
	private void setAdapter() {
		mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
		mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
		adapter = new NativeRecyclerViewAdapter<>(getActivityBase(),
				mListItem);
		mListMenu.setAdapter(adapter);

	}

	@Override
	protected String titleActionBar() {
		return null;
	}

	/**
	 * Receives the recharge-type list. Success fills the rows through initData. Code -103
	 * refreshes the token and passes this same listener as the callback, so the refresh's reply is
	 * also handled here. Any other code shows an error toast.
	 */
	private OnResponseBaseRequestListener listener = new OnResponseBaseRequestListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onResult(final int errorCode, String errorMessage, String data) {
			// With no activity the reply is dropped, so no dialog or toast is touched.
			if (mAct == null) {
				return;
			}
			mAct.hideProgressDialog();
			if (errorCode == 0) {
				// Both success and error are logged to analytics, with the code and message joined
				// by "-".
				Common.eventGA("LAY DANH SACH THANH TOAN", "SUCCESS", errorCode + "-" + errorMessage);
				initData(data);
			} else {
				Common.eventGA("LAY DANH SACH THANH TOAN", "ERROR", errorCode + "-" + errorMessage);
				if (errorCode == -103){
					VegaIDRefreshToken _VegaIDRefreshToken = new VegaIDRefreshToken(mAct);
					_VegaIDRefreshToken.setFlag("recharge type");
					_VegaIDRefreshToken.setCallbackNew(listener);
					_VegaIDRefreshToken.doRefreshToken();
				}else {
					mAct.showToastError(errorCode, errorMessage);
				}
			}
		}

		@Override
		public void onError(String errorMessage) {
			if (mAct == null){
				return;
			}
			mAct.hideProgressDialog();
			// Transport errors are reported with code -404, which is also written into the
			// analytics label.
			mAct.showToastError(-404, errorMessage);
			Common.eventGA("LAY DANH SACH THANH TOAN", "ERROR", "-404" + errorMessage);
		}
	};

	/**
	 * Appends a step-indicator row for the given step. The back button is hidden on step 0, shown
	 * on steps 1 and 2, and left unchanged for any other value.
	 */
	private void addStepPayment(int step) {
		PaywayObject item = new PaywayObject();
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

		default:
			break;
		}

	}

	/**
	 * Appends a row with view type type_pay_by_card that carries no other data.
	 */
	private void addPayByCard() {
		PaywayObject item = new PaywayObject();
		item.setViewType(R.string.type_pay_by_card);
		mListItem.add(item);
	}

	/**
	 * Appends a row with view type recharge_by_card that carries no other data.
	 */
	private void addRechargeByCard() {
		PaywayObject item = new PaywayObject();
		item.setViewType(R.string.recharge_by_card);
		mListItem.add(item);
	}

	/**
	 * Shows the progress dialog and requests the Google product list; listenerGoogle, built with
	 * the addpackage url, handles the reply.
	 */
	private void addPayByGooglePackage() {
		mAct.showProgressDialog(getString(R.string.loading_please), null);
		((VegaIDActivityBilling) getActivity()).setNextFragment(false);
		Common.eventGA("THANH TOÁN SDK", "RECHARGE_IAP - TRƯỚC KHI GỌI API", labelGa);

		VegaIDGetProduct getProduct = new VegaIDGetProduct(mAct);
		getProduct.setCallbackNew(listenerGoogle("inapp://?action=google_addpackage"));
		getProduct.doGetProduct();
	}

	/**
	 * Products from the automatic flow are sorted by their issub field: "0" goes to the no-sub
	 * list, and any other value goes to the sub list.
	 */
	private ArrayList<PaywayObject> arrItemGoogleSub = new ArrayList<>();
	private ArrayList<PaywayObject> arrItemGoogleNoSub = new ArrayList<>();

	/**
	 * Builds the handler for the product-list reply. When isIapAuto is false, every product
	 * becomes a row whose tap starts a purchase. When it is true, products are sorted into the two
	 * lists, and then either the renewal dialog is shown or a no-sub product is bought directly.
	 * Error -103 refreshes the token and retries with a new handler of the same kind.
	 */
	private OnResponseBaseRequestListener listenerGoogle(final String aUrl) {
		return new OnResponseBaseRequestListener() {

			@Override
			public void onError(String errorMessage) {
				if (mAct == null) {
					return;
				}
				mAct.hideProgressDialog();
				mAct.showToastError(-404, errorMessage);
			}

			@Override
			public void onResult(final int errorCode, String errorMessage,
					String data) {
				if(mAct == null){
					return;
				}
				mAct.hideProgressDialog();
				if (errorCode == 0) {
					if (!NativeVegaID.getInstance().isIapAuto) {
						addHeaderItem();
						addStepPayment(1);
						try {
							JSONArray jsonArray = new JSONArray(data);
							if (jsonArray.length() != 0 && jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject aJsonObject = jsonArray
											.getJSONObject(i);
									coin = new PaywayObject();
									coin.mIDGoogle = aJsonObject
											.getString("id");
									coin.mProductIDGoogle = aJsonObject
											.getString("product_id");
									coin.mProductNameGoogle = aJsonObject
											.getString("product_name");
									coin.mPriceUSAGoogle = aJsonObject
											.getString("price_usa");
									coin.mPriceVNDGoogle = aJsonObject
											.getInt("price_vnd") + "";
									coin.mPriceVegaGoogle = aJsonObject
											.getString("price_vega");
									// Tapping a product sends a salt-login request for its product
									// id with screen code 16; mRechargePackageListener opens the
									// purchase activity on success.
									coin.mListenerGoogle = new CoinPackageListener() {

										@Override
										public void onCoinPackageListener(final String productID) {
											Log.e("productID", productID+"|");
											mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);
											SDKUtils.setOnTime(mAct, new OnTimeListener() {
												@Override
												public void onResult(String time) {
													VegaIDSaltLogin _APISaltLogin = new VegaIDSaltLogin(mAct);
													_APISaltLogin.setItemId(productID);
													_APISaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
													_APISaltLogin.setScreen(16);
													_APISaltLogin.setTime(time);
													_APISaltLogin.setCallbackNew(mRechargePackageListener(productID));
													_APISaltLogin.getSalt();
												}
											});
										}
									};
									coin.setViewType(R.string.pay_by_google);
									mListItem.add(coin);
								}
							}
							// Clears the old child views and binds a new adapter over the rebuilt
							// rows.
							mListMenu.removeAllViewsInLayout();
							setAdapter();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							JSONArray jsonArray = new JSONArray(data);
							if (jsonArray.length() != 0 && jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject aJsonObject = jsonArray.getJSONObject(i);
									coin = new PaywayObject();
									coin.mIDGoogle = aJsonObject.getString("id");
									coin.mProductIDGoogle = aJsonObject.getString("product_id");
									coin.mProductNameGoogle = aJsonObject.getString("product_name");
									coin.mPriceUSAGoogle = aJsonObject.getString("price_usa");
									coin.mPriceVNDGoogle = aJsonObject.getInt("price_vnd") + "";
									coin.mPriceVegaGoogle = aJsonObject.getString("price_vega");
									coin.isSub = aJsonObject.getString("issub");
									// Only an issub of exactly "0" counts as no-sub; any other
									// string goes to the sub list.
									if (coin.isSub.equals("0")) {
										arrItemGoogleNoSub.add(coin);
									} else {
										arrItemGoogleSub.add(coin);
									}
								}
								mAct.hideProgressDialog();
								// Subscription products take precedence, and the dialog lets the
								// user choose between the sub list and the no-sub list.
								if (arrItemGoogleSub != null && arrItemGoogleSub.size() > 0) {
									showAutoPayPackage(aUrl);
								} else if (arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
									for (int k = 0; k < arrItemGoogleNoSub.size(); k++) {
										// Picks the first product, in reply order, whose VND price
										// is at least the package amount. With amount 5000 and
										// prices 2000, 5000 and 10000, the 5000 item is chosen. If
										// no product qualifies, no purchase starts.
										if (Integer.parseInt(arrItemGoogleNoSub.get(k).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)){
											final PaywayObject selected = arrItemGoogleNoSub.get(k);
											SDKUtils.setOnTime(mAct, new OnTimeListener() {
												@Override
												public void onResult(String time) {
													VegaIDSaltLogin _APISaltLogin = new VegaIDSaltLogin(mAct);
													_APISaltLogin.setItemId(selected.mProductIDGoogle);
													_APISaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
													_APISaltLogin.setScreen(16);
													_APISaltLogin.setTime(time);
													_APISaltLogin.setCallbackNew(mRechargePackageListener(selected.mProductIDGoogle));
													_APISaltLogin.getSalt();
												}
											});
											// Returning here means only one purchase request is
											// sent.
											return;
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					if (errorCode == -103){
						// Refreshes the token and then retries the product request through a new
						// handler built for the same url.
						VegaIDRefreshToken _VegaIDRefreshToken = new VegaIDRefreshToken(mAct, null, "1000000", "product");
						_VegaIDRefreshToken.setCallbackNew(listenerGoogle("inapp://?action=google_addpackage"));
						_VegaIDRefreshToken.doRefreshToken();
					}else {
						mAct.showToastError(errorCode, errorMessage);
					}
				}
			}

			@Override
			public void onStart() {
			}
		};
	}

	/**
	 * Asks whether to renew mPackagePurchaseName monthly. Accept buys from the sub list and Cancel
	 * buys from the no-sub list. Both pick the first product priced at or above mPackageAmount and
	 * send a salt-login request with screen code 16.
	 */
	private void showAutoPayPackage(final String urlGoogle) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_auto_pay_package);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
		TextView btnAccept = (TextView) dialog.findViewById(R.id.btnAccept);
		TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);

		tvMessage.setText("Bạn đang thanh toán cho " + mPackagePurchaseName + ". " + "Bạn có muốn hệ thống tự động gia hạn " + mPackagePurchaseName + " hàng tháng không?");
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(arrItemGoogleSub != null && arrItemGoogleSub.size() != 0) {
					for (int k = 0; k < arrItemGoogleSub.size(); k++) {
						// The dialog closes only when a matching product is found; otherwise it
						// stays open.
						if(Integer.parseInt(arrItemGoogleSub.get(k).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
							dialog.dismiss();
							// Copies k into a final local so the anonymous listener can capture
							// it.
							final int j = k;
							SDKUtils.setOnTime(mAct, new OnTimeListener() {
								@Override
								public void onResult(String time) {
									VegaIDSaltLogin _APISaltLogin = new VegaIDSaltLogin(mAct);
									_APISaltLogin.setItemId(arrItemGoogleSub.get(j).mProductIDGoogle);
									_APISaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
									_APISaltLogin.setScreen(16);
									_APISaltLogin.setTime(time);
									_APISaltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleSub.get(j).mProductIDGoogle));
									_APISaltLogin.getSalt();
								}
							});
							return;
						}
					}
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(arrItemGoogleNoSub != null && arrItemGoogleNoSub.size() != 0) {
					for (int k = 0; k < arrItemGoogleNoSub.size(); k++) {
						// This button dismisses the dialog on the first loop pass, whether or not
						// that product matches.
						dialog.dismiss();
						if(Integer.parseInt(arrItemGoogleNoSub.get(k).mPriceVNDGoogle) >= Integer.parseInt(mPackageAmount)) {
							final int j = k;
							SDKUtils.setOnTime(mAct, new OnTimeListener() {
								@Override
								public void onResult(String time) {
									VegaIDSaltLogin _APISaltLogin = new VegaIDSaltLogin(mAct);
									_APISaltLogin.setItemId(arrItemGoogleNoSub.get(j).mProductIDGoogle);
									_APISaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
									_APISaltLogin.setScreen(16);
									_APISaltLogin.setTime(time);
									_APISaltLogin.setCallbackNew(mRechargePackageListener(arrItemGoogleNoSub.get(j).mProductIDGoogle));
									_APISaltLogin.getSalt();
								}
							});
							return;
						}
					}
				}
			}
		});
		dialog.show();

	}

	/**
	 * Handles the salt-login reply for a chosen product. Success opens
	 * VegaIDRechargeGoogleActivity with the product id and the reply data as the extras "product
	 * id recharge package" and "no order". Any other code shows the error.
	 */
	private OnResponseBaseRequestListener mRechargePackageListener(
			final String productID) {
		return new OnResponseBaseRequestListener() {

			@Override
			public void onError(String errorMessage) {
				if (mAct == null){
					return;
				}
				mAct.hideProgressDialog();
				mAct.showToastError(-404, errorMessage);
			}

			@Override
			public void onResult(final int errorCode, String errorMessage,
								 String data) {
				if (mAct == null){
					return;
				}
				mAct.hideProgressDialog();
				if (errorCode == 0) {
					Intent intent = new Intent(getActivity(),
								VegaIDRechargeGoogleActivity.class);
					intent.putExtra("product id recharge package",
								productID);
					intent.putExtra("no order", data);
					getActivity().startActivity(intent);
				} else {
					mAct.showToastError(errorCode, errorMessage);
				}
			}

			@Override
			public void onStart() {
			}
		};
	}

	/**
	 * Handles the reply from RequestToServerAsyncTask. Status 0 sends a confirming salt-login
	 * request with screen code 19, carrying the order number, transid and amount. Any other
	 * status, including a missing one read as -1, shows a failure. A reply without "transid" fails
	 * getString and reaches the catch block, even when its status is 0.
	 */
	@Override
	public void receiveResultFromServer(String result) {
		Log.d("MoMo - receiveResult", result);
		int status;
		String message;
		try {
			JSONObject jsonObject = new JSONObject(result);
			status = jsonObject.optInt("status", -1);
			final String transId = jsonObject.getString("transid");
			if (status == 0) {
				
				// The progress dialog stays up for the confirming request; the other branches hide
				// it.
				mAct.showProgressDialog(getString(R.string.loading_please), null);
				SDKUtils.setOnTime(mAct, new OnTimeListener() {
					@Override
					public void onResult(String time) {
						VegaIDSaltLogin _APISaltLogin = new VegaIDSaltLogin(mAct);
						_APISaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
						_APISaltLogin.setOrderNo(mMomoOrderNo);
						_APISaltLogin.setTransId(transId);
						_APISaltLogin.setAmount(mPackageAmount);
						_APISaltLogin.setTime(time);
						_APISaltLogin.setScreen(19);
						// Status is always 0 on this path, so the request sends "0".
						_APISaltLogin.setStatus(status + "");
						_APISaltLogin.getSalt();
					}
				});

				// An empty or missing message falls back to the success string.
				message = jsonObject.optString("message");
				if (message.equals("")) {
					message = getString(R.string.txt_success);
				}
				Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
			} else {
				mAct.hideProgressDialog();
				
				// An empty or missing message falls back to the failure string.
				message = jsonObject.optString("message");
				if (message.equals("")){
					message = getString(R.string.txt_fail);
				}
				Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mAct.hideProgressDialog();
			
			Toast.makeText(mAct, getString(R.string.txt_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the back button every time the fragment resumes, including on return from another
	 * activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mAct != null) {
			mAct.setVisibilityBackButton(View.GONE);
		}
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {

		}
	}

	/**
	 * Dismisses the wallet progress bar if one exists, then handles only request code 1. An OK
	 * result with status 0 and a non-empty token starts RequestToServerAsyncTask; status -1 asks
	 * for an app update; other statuses show the returned message. Any other request code, a
	 * result other than OK, or null data shows not_receive_info.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("on result", "onresult");
		if (mProgressbarMomo != null) {
			mProgressbarMomo.dimissProgessDialog();
		}
		if (requestCode == 1) {
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(mAct, getString(R.string.not_receive_info),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (data != null) {
					int status = data.getIntExtra("status", -1);

					if (status == 0) {
						// TOKEN IS AVAILABLE
						String token = data.getStringExtra("data");

						if (token != null && !token.equals("")) {
							mAct.showProgressDialog(getString(R.string.loading_please), null);
							// Params in order: the token, the transaction id, the bill id, the
							// username, and the amount computed as in doPaymentByMomo.
							String[] requestParams = new String[] {
									token,
									mTransactionIdMomo,
									mBillId,
									mUsername,
									""
											+ Integer.parseInt(mPackageAmount)
											*NativeVegaID.getInstance().mRateRecharge
											/ NativeVegaID.getInstance().rateClientServer };

							// From Honeycomb on, the task runs on the thread pool with all five
							// params; older versions pass only the token.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								new RequestToServerAsyncTask(mAct, this)
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												requestParams);
							} else {
								new RequestToServerAsyncTask(mAct, this)
										.execute(token);
							}

						} else {
							Toast.makeText(mAct,
									getString(R.string.not_receive_info),
									Toast.LENGTH_SHORT).show();
						}
					} else if (status == -1) {
						Toast.makeText(
								mAct,
								getString(R.string.txt_please_update_app_momo),
								Toast.LENGTH_SHORT).show();
					} else {
						String message = data.getStringExtra("message");
						if (message != null) {
							Toast.makeText(mAct, message, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mAct,
									getString(R.string.not_receive_info),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(mAct, getString(R.string.not_receive_info),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(mAct, getString(R.string.not_receive_info),
					Toast.LENGTH_SHORT).show();
		}
	}
}
