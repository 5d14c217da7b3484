/*
 * Buys a package with the account's Vxu coin balance through the billing endpoint
 * "vxu_addpackage", then refreshes the balance and reports the outcome to the SDK-wide payment
 * listener. The constructor points the shared ApplicationBase.baseUrl at the billing host for the
 * current service type. doXvuAddPackage first fetches a request time and stores it in
 * mRequestTime, and only then builds the parameters, because the signature includes that time.
 * Request data is a pipe-joined string passed through VegaUtil.tripleDesEncrypt with
 * CLIENT_SECRET, and the sign is an MD5 over that encrypted text plus salt, local IP, time and
 * secret.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.analytic.FirebaseAnalyticsLogEvent;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Each instance holds one purchase's product details. It reads session state such as keys,
 * account, role and listener from the NativeVegaID singleton at request time rather than copying
 * it.
 */
public class VegaIDVxuAddPackage implements ConstantAPI {
	private NativeActivityBase mAct;
	private AddRequestTag mTag;

	// others param
	private String mRequestTime;
	// params of request
	private String mProductID;
	/**
	 * Product fields are concatenated in a fixed order into the encrypted data string, so their
	 * order in EncriptData must match what the server expects.
	 */
	private String mProductType;
	private String mProductName;
	private String mAmount;
	private String mTypeCoin;
	// others
	private String mGName;
	/**
	 * Salt is used only inside the signature string, never sent as its own parameter.
	 */
	private String mSalt;

	/**
	 * The cash argument is stored as mTypeCoin and sent as the coin-type slot of the data string.
	 */
	public VegaIDVxuAddPackage(NativeActivityBase act, AddRequestTag tag, String productID, String productType, String productName,
							   String amount, String cash, String gName, String salt) {
		// Writes a static global, so any later request through ApplicationBase also goes to the
		// billing host chosen here until something else changes it.
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		}else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		mAct = act;
		mTag = tag;
		mProductID = productID;
		mProductType = productType;
		mProductName = productName;
		mAmount = amount;
		mTypeCoin = cash;
		mGName = gName;
		mSalt = salt;
	}

	/**
	 * Must run after mRequestTime is set, since both the request_time item and the sign depend on
	 * it; called from the time callback in doXvuAddPackage.
	 */
	private LinkedHashMap<String, String> getParams() {

		ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem mRequestTimeItem=  ParaItem.buildItem("request_time", mRequestTime);
		// EncriptData runs twice: the URL-encoded cipher text goes in "data", and the raw cipher
		// text is what gets signed.
		ParaItem data = ParaItem.buildItem("data", EncriptData(true));
		ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));

		ParaItem paramAccessToken = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));

		ParaItem extGame = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
		ParaItem roleId = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
		ParaItem roleName = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
		ParaItem partnerId = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
		ParaItem refcodeId = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
		ParaItem deviceid = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
		ParaItem merchantId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
		ParaItem reqMode = ParaItem.buildItem("mode", "client");
		// Services other than VEGAID add ServerId and AppId, giving 15 parameters instead of 13.
		if(NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID){
			ParaItem serverId = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
			ParaItem appId = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
			return RequestUtil.buildPara(client_key, mRequestTimeItem, data, sign, paramAccessToken, extGame,
					partnerId, refcodeId, deviceid, merchantId, serverId, roleId, roleName, appId, reqMode);
		}
		return RequestUtil.buildPara(client_key, mRequestTimeItem, data, sign, paramAccessToken, extGame, partnerId,
				refcodeId, deviceid, merchantId, roleId, roleName, reqMode);
	}

	/**
	 * Marks the refresh-token type before the call, then performs the request asynchronously, so
	 * results arrive only through the callbacks below.
	 */
	public void doXvuAddPackage() {
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		// The request is built inside the time callback because the sign needs the time returned
		// here.
		SDKUtils.setOnTime(mAct, new OnTimeListener() {

			@Override
			public void onResult(String time) {
				mRequestTime = time;
				new SDKBaseRequest(mAct)
				.setUrl("vxu_addpackage")
				.setParams(getParams())
				.setJsonConverter(new JSONConverter())
				.setCallback(new OnResponseBaseRequestListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(final int code, final String message, String body) {
						// mAct is checked before use because the callbacks may fire after the
						// request started.
						if (mAct == null) return;
						mAct.hideProgressDialog();
						// Code 0 means success: analytics events are sent, the balance is
						// reloaded, the listener gets code 0, and the activity closes once the
						// balance arrives.
						if(code == 0){
							Common.eventGA("THANH TOÁN SDK", "VXU - SAU KHI GỌI API", new StringBuilder()
									.append(NativeVegaID.getInstance().mAccount.mMobile == null ? NativeVegaID.getInstance().mAccount.mId : NativeVegaID.getInstance().mAccount.mMobile)
									.append(" - ").append(code).append(" - ").append(message).toString());

							String label = NativeVegaID.getInstance().mAccount.mId + "_" + code
									+ " - " + message;
							FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx)
									.sendEvent("OTT payment", "Vxu - Sau khi gọi API",
											label, 1001);

							mAct.setLogEventFirebase("64", "VXU-ADD-PACKAGE-SUCCESS", "BILLING");
							SDKHelper.logEventFacebookPayment("inapp://?action=vxu_addpackage", mRequestTime, mAmount);
							// The activity is finished only after the balance call returns, so the
							// listener receives the updated mTotal_Pay.
							getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {

								@Override
								public void onResult(int mTotal_Pay) {
									NativeVegaID.getInstance().mAccount.mTotal_Pay = mTotal_Pay;
									if (NativeVegaID.getInstance().mPaymentListener != null) {
										NativeVegaID.getInstance().mPaymentListener.onPayment(0, message, SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
									}
									mAct.finish();
								}
							});
							Common.paymentEvent(Common.TypePayment.VXU_PAYMENT);
						}else{
							Common.eventGA("THANH TOÁN SDK", "VXU - SAU KHI GỌI API", new StringBuilder()
									.append(NativeVegaID.getInstance().mAccount.mMobile == null ? NativeVegaID.getInstance().mAccount.mId : NativeVegaID.getInstance().mAccount.mMobile)
									.append(" - ").append(code).append(" - ").append(message).toString());

							String label = NativeVegaID.getInstance().mAccount.mId + "_" + code
									+ " - " + message;
							FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx)
									.sendEvent("OTT payment", "Vxu - Sau khi gọi API",
											label, 1001);

							// Code -1 is handled like success apart from the reported code: the
							// balance is refreshed, the listener gets -1, and the activity closes.
							// Any other code only shows a toast and leaves the activity open.
							if (code == -1) {
								getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {

									@Override
									public void onResult(int mTotal_Pay) {
										NativeVegaID.getInstance().mAccount.mTotal_Pay = mTotal_Pay;
										if (NativeVegaID.getInstance().mPaymentListener != null) {
											NativeVegaID.getInstance().mPaymentListener.onPayment(-1, message, SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
										}
										mAct.finish();
									}
								});

							} else {
								mAct.showToastError(code, message);
							}
						}

					}

					// Transport-level failure is reported as code -404 to the user and analytics,
					// but the payment listener is not called and the activity stays open.
					@Override
					public void onError(String errorMessage) {
						if (mAct == null) return;
						mAct.hideProgressDialog();
						mAct.showToastError(-404, errorMessage);
						Common.eventGA("THANH TOÁN SDK", "VXU - SAU KHI GỌI API", "-404" + errorMessage);

						String label = NativeVegaID.getInstance().mAccount.mId + "_404_" + errorMessage;
						FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx)
								.sendEvent("OTT payment", "Vxu - Sau khi gọi API",
										label, 1001);
					}
				}).doRequest();
			}
		});
	}

	/**
	 * A callback that handles a VegaJsonV1 response with the same success and -1 paths as the
	 * callback in doXvuAddPackage, plus toasts for specific error codes.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
		@Override
		public void onRequestError(String message) {
			if (mAct == null) return;
			mAct.hideProgressDialog();
			mAct.showToastError(-404, message);
			Common.eventGA("THANH TOÁN SDK", "VXU - SAU KHI GỌI API", "-404" + message);
			mAct.setLogEventFirebase("63", "VXU-ADD-PACKAGE-ERROR", "BILLING");
			String label = NativeVegaID.getInstance().mAccount.mId + "_404_" + message;
			FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx)
					.sendEvent("OTT payment", "Vxu - Sau khi gọi API",
							label, 1001);

		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject object,
							 final VegaJsonV1 response) {

			if (mAct == null) return;
			mAct.hideProgressDialog();
			if (isSuccess) {
				Common.eventGA("THANH TOÁN SDK", "VXU - SAU KHI GỌI API", new StringBuilder()
						.append(NativeVegaID.getInstance().mAccount.mMobile == null ? NativeVegaID.getInstance().mAccount.mId : NativeVegaID.getInstance().mAccount.mMobile)
						.append(" - ").append(response.error).append(" - ").append(response.message).toString());

				String label = NativeVegaID.getInstance().mAccount.mId + "_" + response.error
						+ "_" + response.message;
				FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx)
						.sendEvent("OTT payment", "Vxu - Sau khi gọi API",
								label, 1001);

				mAct.setLogEventFirebase("64", "VXU-ADD-PACKAGE-SUCCESS", "BILLING");
				SDKHelper.logEventFacebookPayment("inapp://?action=vxu_addpackage", mRequestTime, mAmount);
				getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {

					@Override
					public void onResult(int mTotal_Pay) {
						NativeVegaID.getInstance().mAccount.mTotal_Pay = mTotal_Pay;
						try {
							if (NativeVegaID.getInstance().mPaymentListener != null) {
								// The message is read by re-parsing response.toString() as JSON.
								// If that throws JSONException, the exception is only printed and
								// mAct.finish() is skipped.
								NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"),
										SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
							}
							mAct.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				Common.paymentEvent(Common.TypePayment.VXU_PAYMENT);
			} else {
				mAct.setLogEventFirebase("63", "VXU-ADD-PACKAGE-ERROR", "BILLING");
				Common.eventGA("THANH TOÁN SDK", "VXU - SAU KHI GỌI API", new StringBuilder()
						.append(NativeVegaID.getInstance().mAccount.mMobile == null ? NativeVegaID.getInstance().mAccount.mId : NativeVegaID.getInstance().mAccount.mMobile)
						.append(" - ").append(response.error).append(" - ").append(response.message).toString());

				String label = NativeVegaID.getInstance().mAccount.mId + "_" + response.error
						+ "_" + response.message;
				FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx)
						.sendEvent("OTT payment", "Vxu - Sau khi gọi API",
								label, 1001);

				// After the -1 balance refresh is scheduled, execution still falls into the chain
				// below, so a -1 response also shows a toast with the server message.
				if (response.error == -1) {
					getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {

						@Override
						public void onResult(int mTotal_Pay) {
							NativeVegaID.getInstance().mAccount.mTotal_Pay = mTotal_Pay;
							try {
								if (NativeVegaID.getInstance().mPaymentListener != null) {
									NativeVegaID.getInstance().mPaymentListener.onPayment(-1, new JSONObject(response.toString()).getString("message"),
											SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
								}
								mAct.finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

				// -102 and -103 get fixed localized texts; any other code shows the "message"
				// field from the response JSON.
				if (response.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if (response.error == -103) {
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
	 * Builds the plain text as
	 * CLIENT_KEY|productID|type|name|amount|coinType|amount|localIP|CLIENT_SECRET. For example,
	 * product P1, type T, name N, amount 100 and coin C give KEY|P1|T|N|100|C|100|ip|SECRET before
	 * encryption.
	 */
	private String EncriptData(boolean isEncode) {

		StringBuilder data = new StringBuilder();
		data.append(NativeVegaID.getInstance().CLIENT_KEY).append("|");
		data.append(mProductID).append("|");
		data.append(mProductType).append("|");
		data.append(mProductName).append("|");
		data.append(mAmount).append("|");
		data.append(mTypeCoin).append("|");
		// The amount fills two slots, so the fifth and seventh fields always hold the same value.
		data.append(mAmount).append("|");
		data.append(VegaUtil.getLocalIpAddress()).append("|");
		data.append(NativeVegaID.getInstance().CLIENT_SECRET);
		// Only the form sent as a parameter is URL-encoded. The signature is computed over the raw
		// cipher text, so the server must decode "data" before checking "sign".
		if (isEncode) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data.toString()));
		} else {
			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data.toString());
		}
	}


	/**
	 * Signs CLIENT_KEY|encrypted data|salt|localIP|requestTime|CLIENT_SECRET. The IP is fetched
	 * again here, so it must match the value used in EncriptData for the server check to pass.
	 */
	private String doSign(String encriptData) {
		StringBuilder signStr = new StringBuilder();
		signStr.append(NativeVegaID.getInstance().CLIENT_KEY).append("|");
		signStr.append(encriptData).append("|");
		signStr.append(mSalt).append("|");
		signStr.append(VegaUtil.getLocalIpAddress()).append("|");
		signStr.append(mRequestTime).append("|");
		signStr.append(NativeVegaID.getInstance().CLIENT_SECRET);
		// Returns the MD5 of the joined string; because mRequestTime is part of it, a sign built
		// before setOnTime returns would include the text "null".
		return VegaUtil.MD5(signStr.toString());
	}
}
