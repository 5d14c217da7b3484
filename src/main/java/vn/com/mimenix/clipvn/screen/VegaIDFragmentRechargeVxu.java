/*
 * Fragment that lets the user top up Vxu. It fetches the list of recharge methods and shows them
 * in a RecyclerView under a header and a step indicator. When a method is picked, the list
 * switches to an amount-entry screen or a card screen. Every screen shares one mutable list,
 * mListItem; each step clears it and rebuilds it as header, step, then content, and a new adapter
 * is bound to it. Picking an amount starts a chain: server time, a salted init request that
 * returns the bill number, a MoMo token request, onActivityResult sending the token to the server,
 * and receiveResultFromServer confirming the transaction.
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
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeTypeVxu;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.MoMoProgressBar;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.HandleOnClick;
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

public class VegaIDFragmentRechargeVxu extends NativeFragmentBaseCheckNetwork implements RequestToServerAsyncTask.RequestToServerListener {
	private NativeRecyclerViewAdapter<RechargeVxuObject> adapter;
	private ArrayList<VegaObjectBase> mListItem;
	private RechargeVxuObject coin; // item vxu
	private RechargeVxuObject headerItem;// item header
	private RecyclerView mListMenu;
	private String mPackagePurchaseName;
	/**
	 * Amount of the chosen package as a decimal string. The MoMo token and server requests
	 * multiply it by 1000, so a pick of 50 is sent as 50000. It starts at "0" so the header has a
	 * value before any pick.
	 */
	private String mPackageAmount = "0";
	/**
	 * Fixed transaction id passed to both the MoMo token request and the server request.
	 */
	private String mTransactionIdMomo = "123456";
	/**
	 * Both this and mBillId are set from the data of a successful init response. The order number
	 * goes into the confirm request and the bill id into the server request.
	 */
	private String mMomoOrderNo;
	private String mBillId;
	private String mUsername;
	private String mDescriptionMomo;
	/**
	 * Read from the SHOW_FROM_PAYMENT_PACKAGE argument; it decides whether the back button shows
	 * on the first step.
	 */
	private boolean isShowFromPaymentPackage = false;
	private MoMoProgressBar mProgressbarMomo;

	@Override
	public void onResume() {
		// This repeats the step-0 rule from addStepPayment. Returning to the fragment therefore
		// sets the back button from the flag alone, whatever step is on screen.
		super.onResume();
		// set icon backbuy
		if (!isShowFromPaymentPackage) {
			if (mAct != null) {
				mAct.setVisibilityBackButton(View.GONE);
			}
		} else {
			if (mAct != null) {
				mAct.setVisibilityBackButton(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected String titleActionBar() {
		return null;
	}

	@Override
	public void onDestroy() {
		// Flags the shared singleton that this view is gone, before the superclass teardown runs.
		NativeVegaID.getInstance().isDestroyView = true;
		super.onDestroy();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.native_fragment_payway;
	}

	@Override
	protected void initViewObject() {
		// Returns early when the fragment is not attached, since getString and the activity calls
		// below need it.
		if (!isAdded()) return;
		if (getArguments() != null) {
			isShowFromPaymentPackage = getArguments().getBoolean("SHOW_FROM_PAYMENT_PACKAGE");
		}

		mListItem = new ArrayList<>();
		// The listener hides this dialog when the list request answers or fails.
		mAct.showProgressDialog(getString(R.string.loading_please), null);

		VegaIDRechargeTypeVxu getRechargeType = new VegaIDRechargeTypeVxu(mAct);
		getRechargeType.setCallbackNew(listener);
		getRechargeType.doGetRechargeType();

		// Header and step 0 are added while the request is still in flight, so the methods parsed
		// in initData land after them in the list.
		addHeaderItem();
		addStepPayment(0);

		((VegaIDActivityBilling) getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {
			@Override
			public void onClick() {
				// A back press from a later step clears the list and repeats the initial load, so
				// the screen returns to header, step 0 and a freshly fetched set of methods.
				mListItem.clear();
				mAct.showProgressDialog(getString(R.string.loading_please), null);
				((VegaIDActivityBilling) getActivity()).setNextFragment(true);
				VegaIDRechargeTypeVxu getRechargeType = new VegaIDRechargeTypeVxu(mAct);
				getRechargeType.setCallbackNew(listener);
				getRechargeType.doGetRechargeType();
				addHeaderItem();
				addStepPayment(0);
			}
		});
	}

	private void addHeaderItem() {
		// The balance shown is the account's total pay, or an empty string when no account is
		// loaded.
		headerItem = new RechargeVxuObject(mPackagePurchaseName, mPackageAmount, NativeVegaID.getInstance().mAccount == null ? "" : NativeVegaID.getInstance().mAccount.mTotal_Pay + "");
		//setdata cho header kèm steppayment
		headerItem.setViewType(R.string.type_header_item_payway); // set type cho header
		mListItem.add(headerItem); // add header vào item lớn nhất
	}

	private OnResponseBaseRequestListener listener = new OnResponseBaseRequestListener() {
		@Override
		public void onStart() {

		}

		@Override
		public void onResult(int code, String msg, String data) {
			// Ignores responses that arrive after the fragment has lost its activity.
			if (mAct == null) return;
			mAct.hideProgressDialog();
			if (code == 0) {
				Common.eventGA("LAY DANH SACH THANH TOAN", "SUCCESS", code + "-" + msg);
				initData(data);
			} else {
				Common.eventGA("LAY DANH SACH THANH TOAN", "ERROR", code + "-" + msg);
				// Code -103 starts a token refresh that reports back to this same listener, tagged
				// with the flag naming the list request.
				if (code == -103) {
					VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct);
					refreshToken.setCallbackNew(listener);
					refreshToken.setFlag("GET_LIST_RECHARGE_VXU");
					refreshToken.doRefreshToken();
				} else {
					mAct.showToast(msg);
				}
			}
		}

		@Override
		public void onError(String error) {
			if (mAct == null) return;
			mAct.hideProgressDialog();
			mAct.showToast(error);
			Common.eventGA("LAY DANH SACH THANH TOAN", "ERROR", "-404" + error);
		}
	};

	// coin + recharge
	private RechargeTypeObject recharge;
	private void initData(String data) {
		try {
			// Each entry must carry icon, url, type and name. A missing key or bad JSON throws and
			// ends the loop with only the entries added so far.
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				recharge = new RechargeTypeObject();
				JSONObject object = jsonArray.getJSONObject(i);
				recharge.mIcon = object.getString("icon");
				recharge.mUrl = object.getString("url");
				recharge.mType = object.getString("type");
				recharge.mName = object.getString("name");
				// Add recharge
				String accountId = NativeVegaID.getInstance().mAccount.mId;
				RechargeVxuObject objectItem = new RechargeVxuObject(recharge, new HandleOnClick() {
					@Override
					public void onClickCallback(RechargeTypeObject object) {
						// The url picks the next screen. ATM, MoMo and Visa each rebuild the list
						// as header, step 1 and an amount-entry item tagged with that url; card
						// adds the card form instead; any other url leaves the list unchanged.
						switch (object.mUrl) {
							case "inapp://?action=atm_addvxu":
								((VegaIDActivityBilling) getActivity()).setNextFragment(false);
								Common.eventGA("THANH TOÁN SDK", "RECHARGE_ATM - TRƯỚC KHI GỌI API", accountId);
								mListItem.clear();
								addHeaderItem();
								addStepPayment(1);
								addATMScreen("inapp://?action=atm_addvxu");
								// Old rows are dropped before setAdapter binds a fresh adapter to
								// the rebuilt list.
								mListMenu.removeAllViewsInLayout();
								setAdapter();
								break;
							case "inapp://?action=momo_addvxu":
								((VegaIDActivityBilling) getActivity()).setNextFragment(false);
								Common.eventGA("THANH TOÁN SDK", "RECHARGE_MOMO - TRƯỚC KHI GỌI API", accountId);
								mListItem.clear();
								addHeaderItem();
								addStepPayment(1);
								addATMScreen("inapp://?action=momo_addvxu");
								mListMenu.removeAllViewsInLayout();
								setAdapter();
								break;
							case "inapp://?action=visa_addvxu":
								((VegaIDActivityBilling) getActivity()).setNextFragment(false);
								Common.eventGA("THANH TOÁN SDK", "RECHARGE_VISA - TRƯỚC KHI GỌI API", accountId);
								mListItem.clear();
								addHeaderItem();
								addStepPayment(1);
								addATMScreen("inapp://?action=visa_addvxu");
								mListMenu.removeAllViewsInLayout();
								setAdapter();
								break;
							case "inapp://?action=card_addvxu":
								((VegaIDActivityBilling) getActivity()).setNextFragment(false);
								mListItem.clear();
								addHeaderItem();
								addStepPayment(1);
								addRechargeByCard();
								mListMenu.removeAllViewsInLayout();
								setAdapter();
								break;
						}
					}
				});
				// transfer is only shown when the balance covers the amount
				if (recharge.mUrl.equals("inapp://?action=vxu_addcoin")) {
					if (NativeVegaID.getInstance().mAccount != null) {
						// A balance equal to the amount covers it. A null account hides the
						// transfer.
						if (NativeVegaID.getInstance().mAccount.mTotal_Pay >= NativeVegaID.getInstance().mAmount) {
							objectItem.setViewType(R.string.type_content_payway); // set type cho item
							mListItem.add(objectItem);
						}
					}
				} else {
					objectItem.setViewType(R.string.type_content_payway); // set type cho item
					mListItem.add(objectItem);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so the header and step rows still show.
		setAdapter();
	}

	private void doPaymentByMomo(final int amount) {
		// Stored so that the header, the confirm request and onActivityResult all use the same
		// amount.
		mPackageAmount = "" + amount;
		mAct.showProgressDialog(getString(R.string.loading_please), null);
		// Fetches the server time first. The init request, screen 24, is built inside its callback
		// with the account name, the amount and a quantity of 1.
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			@Override
			public void onResult(String time) {
				VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(mAct);
				saltLogin.setScreen(24);
				saltLogin.setTime(time);
				saltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
				saltLogin.setVxu(amount + "");
				saltLogin.setQuantity("1");
				saltLogin.setListener(mListenerLoadObject(amount));
				saltLogin.getSalt();
			}
		});
	}

	private LoadObjectListenerV1 mListenerLoadObject(final int amount) {
		return new LoadObjectListenerV1() {
			@Override
			public void onRequestError(String msg) {
				mAct.hideProgressDialog();
				mAct.showToast(msg);
			}

			@Override
			public void onFinish(boolean success, VegaObject obj, VegaJsonV1 json) {
				Log.e("momo init", json.toString());
				mAct.hideProgressDialog();
				if (success) {
					mBillId = json.data;
					mMomoOrderNo = json.data;
					// The token request asks for amount times 1000, so an amount of 20 becomes
					// 20000.
					MoMoPayment.requestToken(mAct, mTransactionIdMomo, amount * 1000, MoMoConfig.transactionFee, "Nạp tiền", NativeVegaID.getInstance().mAccount.mFullName);
				} else {
					// Errors -102 and -103 close the activity after a message. Any other error
					// shows the response's message field, and nothing if that field is missing.
					if (json.error == -102) {
						mAct.showToast(mAct.getString(R.string.accesstoken_error));
						mAct.finish();
					} else if (json.error == -103) {
						mAct.showToast(mAct.getString(R.string.phienlamviechethan));
						mAct.finish();
					} else {
						try {
							JSONObject jsonObject = new JSONObject(json.toString());
							mAct.showToast(jsonObject.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
	}

	private void setAdapter() {
		// The view is looked up on each call, and a new layout manager and adapter are created
		// over the shared mListItem.
		mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu); // set list
		mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));// set va trí hiển thị list item
		adapter = new NativeRecyclerViewAdapter<>(getActivityBase(), mListItem); // bỏ list vào adapter
		mListMenu.setAdapter(adapter); // hiển thị list item
	}

	private void addATMScreen(String flag) {
		RechargeVxuObject objectATM = new RechargeVxuObject();
		objectATM.mFlag = flag;
		// Entering an amount on this item calls doPaymentByMomo with that amount.
		objectATM.mOnClick = new OnClickListener() {
			@Override
			public void onClick(int amount) {
				doPaymentByMomo(amount);
			}
		};
		objectATM.setViewType(R.string.recharge_atm_vxu);
		mListItem.add(objectATM);
	}

	private void addStepPayment(int number) {
		RechargeVxuObject step = new RechargeVxuObject();
		step.setStepStatus(number);
		step.setViewType(R.string.type_step_pay);
		mListItem.add(step);
		// set back buy
		switch (number) {
			// Step 0 shows the back button only when opened from a payment package. Steps 1 and 2
			// always show it, and any other number leaves it as it is.
			case 0:
				if (!isShowFromPaymentPackage) {
					if (mAct != null) {
						mAct.setVisibilityBackButton(View.GONE);
					}
				} else {
					if (mAct != null) {
						mAct.setVisibilityBackButton(View.VISIBLE);
					}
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

	private void addRechargeByCard() {
		RechargeVxuObject objectCard = new RechargeVxuObject();
		objectCard.setViewType(R.string.recharge_by_card);
		mListItem.add(objectCard);
	}

	@Override
	public void receiveResultFromServer(String message) {
		Log.d("MoMo - receiveResult", message);
		try {
			JSONObject object = new JSONObject(message);
			// A missing status counts as failure (-1). A missing transid throws and ends in the
			// failure toast below.
			final int status = object.optInt("status", -1);
			final String transId = object.getString("transid");
			if (status == 0) {
				// On status 0, a confirm request, screen 25, goes out with the saved order number,
				// the MoMo transaction id and the amount. The success toast shows at once, without
				// waiting for that request.
				SDKUtils.setOnTime(mAct, new OnTimeListener() {
					@Override
					public void onResult(String time) {
						VegaIDSaltLogin saltLogin = new VegaIDSaltLogin(mAct);
						saltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
						saltLogin.setOrderNo(mMomoOrderNo);
						saltLogin.setTransId(transId);
						saltLogin.setScreen(25);
						saltLogin.setTime(time);
						saltLogin.setAmount(mPackageAmount);
						saltLogin.setStatus(status + "");
						saltLogin.getSalt();
					}
				});
				Toast.makeText(mAct, !object.optString("message").equals("") ? object.optString("message") : getString(R.string.txt_success), Toast.LENGTH_SHORT).show();
			} else {
				mAct.hideProgressDialog();
				Toast.makeText(mAct, !object.optString("message").equals("") ? object.optString("message") : getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mAct.hideProgressDialog();
			Toast.makeText(mAct, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("on result", "onresult");
		// Any MoMo progress indicator is closed before the result is checked.
		if (mProgressbarMomo != null) {
			mProgressbarMomo.dimissProgessDialog();
		}
		// Request code 1 carries the MoMo token. Status 0 with a non-empty token sends it on, -1
		// asks the user to update the MoMo app, and other statuses show the returned message.
		switch (requestCode) {
			case 1:
				if (resultCode == mAct.RESULT_OK) {
					if (data != null) {
						if (data.getIntExtra("status", -1) == 0) {
							String token = data.getStringExtra("data");
							if (token != null && !token.equals("")) {
								mAct.showProgressDialog(getString(R.string.loading_please), null);

								// From Honeycomb on, the task runs on the thread pool with the
								// token, transaction id, bill id, user name and the amount times
								// 1000. Older versions pass the token only.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new RequestToServerAsyncTask(mAct, VegaIDFragmentRechargeVxu.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
											token, mTransactionIdMomo, mBillId, mUsername, "" + (Integer.parseInt(mPackageAmount) * 1000));
								} else {
									new RequestToServerAsyncTask(mAct, VegaIDFragmentRechargeVxu.this).execute(token);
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
				break;
			// Any other request code is reported as no information received.
			default:
				Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
