/*
 * Sends a prepaid phone-card payment to the billing server's "card_addpackage" endpoint and acts
 * on the reply. The constructor points the shared base URL at the billing host for the current
 * service type. doAddPackage first asks for a time value through SDKUtils.setOnTime, stores it in
 * mRequestTime, and only then builds the parameters, because both request_time and the signature
 * read that field. The card and product fields are pipe-joined and triple-DES encrypted with the
 * client secret to form "data". An MD5 over key, ciphertext, salt, IP, time and secret forms
 * "sign". The reply callback logs an analytics event, then refreshes the balance, starts a salt
 * login, or shows an error, depending on the code.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.content.Intent;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.analytic.FirebaseAnalyticsLogEvent;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDAddPackageCard implements ConstantAPI {
	private AddRequestTag mTag;
	/**
	 * Stays null until the setOnTime callback in doAddPackage fills it; getParams and doSign must
	 * not run before that.
	 */
	private String mRequestTime;
	private NativeActivityBase mAct;
	private String mAmount;
	private String mCardCode;
	private String mCardSerial;
	private String mCardType;
	/**
	 * Salt supplied by the caller; it is used only inside the signature, never sent as its own
	 * parameter.
	 */
	private String mSalt;

	public VegaIDAddPackageCard(NativeActivityBase act, AddRequestTag tag, String amount, String cardCode, String cardSerial, String telco, String salt) {
		// baseUrl is a static field shared by all requests, so this choice holds for every request
		// built afterwards until other code sets it again.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		mAct = act;
		mTag = tag;
		mAmount = amount;
		mCardCode = cardCode;
		mCardSerial = cardSerial;
		mCardType = telco;
		mSalt = salt;
	}

	private LinkedHashMap<String, String> getParams() {
		ParaItem mClientKey = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem mRequestTime = ParaItem.buildItem("request_time", this.mRequestTime);
		// "data" carries the URL-encoded ciphertext, while the signature is computed over the raw
		// ciphertext, so EncriptData runs twice with different flags.
		ParaItem mData = ParaItem.buildItem("data", EncriptData(true));
		ParaItem mSign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem mAccessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		ParaItem mRoleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
		ParaItem mRoleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
		ParaItem mPartnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
		ParaItem mRefcode = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
		ParaItem mDeviceId = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
		ParaItem mMode = ParaItem.buildItem("mode", "client");
		ParaItem ext_game = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
		ParaItem mMerchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

		// Services other than VEGAID also send ServerId and AppId; for VEGAID both are left out of
		// the map.
		if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID) {
			ParaItem mServerId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
			ParaItem mAppId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
			return RequestUtil.buildPara(mClientKey, mRequestTime,
					mData, mSign, mAccessToken, ext_game, mPartnerId, mRefcode, mDeviceId, mMerchantId,
					mServerId, mRoleId, mRoleName, mAppId, mMode
			);
		}
		return RequestUtil.buildPara(mClientKey, mRequestTime,
				mData, mSign, mAccessToken, ext_game, mPartnerId, mRefcode, mDeviceId, mMerchantId,
				mRoleId, mRoleName, mMode
		);
	}

	public void doAddPackage() {
		// Marks the singleton's refresh-token type before any network call starts for this
		// payment.
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			@Override
			public void onResult(String result) {
				// The time must be stored before getParams runs on the next line, since
				// request_time and doSign both read this field.
				VegaIDAddPackageCard.this.mRequestTime = result;
				new SDKBaseRequest(mAct).setUrl("card_addpackage").setParams(getParams()).setJsonConverter(new JSONConverter()).setCallback(new OnResponseBaseRequestListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(final int error, final String msg, final String data) {
						// The progress dialog is hidden on every server reply, whatever the error
						// code.
						mAct.hideProgressDialog();

						// Builds an underscore-joined record of account id, telco, card code,
						// serial, error and message, and sends it as an analytics event before any
						// branching.
						String data_firebase = NativeVegaID.getInstance().mAccount.mId + "_" + mCardType + "_" + mCardCode + "_" + mCardSerial + "_" + error + "_" + msg;
						FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "Thẻ điện thoại - Sau khi gọi API", data_firebase, 1003);

						// Code 0 logs purchase events, then fetches the new balance; the payment
						// listener is told only after the balance returns, and the activity is
						// then finished.
						if (error == 0) {
							// set facebook sdk inapp
							SDKHelper.logEventFacebookPayment("inapp://?action=card_addpackage", mRequestTime, mAmount);

							Common.paymentEvent(Common.TypePayment.CARD_PAYMENT);

							getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
								@Override
								public void onResult(int mTotal_Pay) {
									NativeVegaID.getInstance().mAccount.mTotal_Pay = mTotal_Pay;
									NativeVegaID.getInstance().mPaymentListener.onPayment(error, msg, SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
									mAct.finish();
								}
							});
						} else if(error == -51 || error == -54) {
							if( Utils.isClip(mAct)) {
								SDKUtils.setOnTime(mAct, new OnTimeListener() {
									@Override
									public void onResult(String result) {
										VegaIDSaltLogin mLoginTask = new VegaIDSaltLogin(mAct);
										mLoginTask.setAccount(NativeVegaID.getInstance().mAccount.mName);
										mLoginTask.setVxu("" + (Integer.parseInt(data) / NativeVegaID.getInstance().mRateRecharge));
										mLoginTask.setScreen(7);
										mLoginTask.setTime(result);
										mLoginTask.getSalt();
									}
								});
							} else {
								// Outside the clip app the toast always uses code -51, even when
								// the server returned -54, and a broadcast asks listeners to
								// update the payment header.
								mAct.showToastError(-51, msg);
								mAct.sendBroadcast(new Intent("com.action.update.header.payment"));
							}
						} else if(error == -1){
							getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
								@Override
								public void onResult(int mTotal_Pay) {
									NativeVegaID.getInstance().mAccount.mTotal_Pay = mTotal_Pay;
									NativeVegaID.getInstance().mPaymentListener.onPayment(-1, msg, SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
									mAct.finish();
								}
							});

						} else {
							// Any other code only shows the server message; the activity stays
							// open.
							mAct.showToastError(error, msg);
						}
					}

					@Override
					public void onError(final String msg) {
						// Transport failures reach here rather than onResult; they are shown and
						// logged under the fixed code -404.
						if(mAct == null) {
							return;
						}
						mAct.hideProgressDialog();
						mAct.showToastError(-404, msg);
						String data_firebase = NativeVegaID.getInstance().mAccount.mId + "_" + mCardType + "_" + mCardCode + "_" + mCardSerial + "_-404_" + msg;
						FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "Thẻ điện thoại - Sau khi gọi API", data_firebase, 1003);
					}
				}).doRequest();

			}
		});
	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
		@Override
		public void onRequestError(final String message) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, message);
			mAct.setLogEventFirebase("55", "PACKAGE-CARD-ERROR", "BILLING");
			String data_firebase = NativeVegaID.getInstance().mAccount.mId + "_" + mCardType + "_" + mCardCode + "_" + mCardSerial + "_-404_" + message;
			FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "Thẻ điện thoại - Sau khi gọi API", data_firebase, 1003);

		}

		@Override
		public void onFinish(final boolean status, final VegaObject object, final VegaJsonV1 response) {
			mAct.hideProgressDialog();

			String data_firebase = NativeVegaID.getInstance().mAccount.mId + "_" + mCardType + "_" + mCardCode + "_" + mCardSerial + "_" + response.error + "_" + response.message;
			FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx).sendEvent("OTT payment", "Thẻ điện thoại - Sau khi gọi API", data_firebase, 1003);

			if (status) {
				// set facebook sdk inapp
				SDKHelper.logEventFacebookPayment("inapp://?action=card_addpackage", mRequestTime, mAmount);

				Common.paymentEvent(Common.TypePayment.CARD_PAYMENT);

				getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
					@Override
					public void onResult(int mTotal_Pay) {
						NativeVegaID.getInstance().mAccount.mTotal_Pay = mTotal_Pay;
						try {
							NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
							mAct.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}  else if (response.error == -51 || response.error == -54) {
				if (Utils.isClip(mAct)) {
					SDKUtils.setOnTime(mAct, new OnTimeListener() {
						@Override
						public void onResult(String result) {
							VegaIDSaltLogin mLoginTask = new VegaIDSaltLogin(mAct);
							mLoginTask.setAccount(NativeVegaID.getInstance().mAccount.mName);
							mLoginTask.setVxu("" + (Integer.parseInt(response.data) / NativeVegaID.getInstance().mRateRecharge));
							mLoginTask.setScreen(7);
							mLoginTask.setTime(result);
							mLoginTask.getSalt();
						}
					});
				} else {
					mAct.showToastError(-51, response.message);
					mAct.sendBroadcast(new Intent("com.action.update.header.payment"));
				}
			} else if(response.error == -1){
				mAct.setLogEventFirebase("56", "PACKAGE-CARD-SUCCESS", "BILLING");
				getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
					@Override
					public void onResult(int mTotal_Pay) {
						NativeVegaID.getInstance().mAccount.mTotal_Pay = mTotal_Pay;
						try {
							NativeVegaID.getInstance().mPaymentListener.onPayment(-1, new JSONObject(response.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
							mAct.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			} else if(response.error == -102) {
				mAct.setLogEventFirebase("55", "PACKAGE-CARD-ERROR", "BILLING");
				mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
				mAct.isError = -102;
			} else {
				mAct.setLogEventFirebase("55", "PACKAGE-CARD-ERROR", "BILLING");
				if (response.error == -103) {
					mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
					mAct.isError = -102;
				} else {
					try {
						mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Plaintext order is client key, product id, type, name, amount, card code, serial, telco,
	 * amount again, local IP, client secret. The whole string is triple-DES encrypted with the
	 * client secret, and URL-encoded only when isUrl is true.
	 */
	private String EncriptData(boolean isUrl) {
		String params = NativeVegaID.getInstance().CLIENT_KEY + "|" + NativeVegaID.getInstance().mProductId + "|" +
				NativeVegaID.getInstance().mProductType + "|" + NativeVegaID.getInstance().mProductName + "|" + mAmount + "|" +
				mCardCode + "|" + mCardSerial + "|" + mCardType + "|" + mAmount + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		if (isUrl) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, params));
		} else {
			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, params);
		}
	}

	/**
	 * Expects the raw, unencoded ciphertext. The signature is the MD5 of
	 * key|ciphertext|salt|IP|request time|secret, so mRequestTime must already be set.
	 */
	private String doSign(String mEncriptData) {
		String params = NativeVegaID.getInstance().CLIENT_KEY + "|" + mEncriptData + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(params);
	}
}
