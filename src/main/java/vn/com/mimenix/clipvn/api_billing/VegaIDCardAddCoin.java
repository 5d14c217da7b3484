/*
 * Sends a phone-card top-up to the billing server's "card_addcoin" endpoint and applies the result
 * to the shared NativeVegaID state. The constructor picks the billing base URL by service type and
 * stores the card data. doAddPackage first fetches a request time through SDKUtils.setOnTime and
 * keeps it in mRequestTime. Only then does it build the parameters, because the signature includes
 * that time. On status 0 or -1 a ZenID session adds the credited amount to mZenAmount, and other
 * sessions re-read the balance and notify mPaymentListener; either way the activity is then
 * finished.
 */
package vn.com.mimenix.clipvn.api_billing;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDCardAddCoin implements ConstantAPI {
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	/**
	 * mSalt comes from the caller and goes only into the signature; mRequestTime stays null until
	 * the time callback in doAddPackage fills it.
	 */
	private String mSalt, mRequestTime;
	private String mCardType;
	private String mCardCode;
	private String mCardSerial;
	/**
	 * Used only in the analytics strings; if setCardName is never called, Java string
	 * concatenation writes "null" there.
	 */
	private String cardName;
	
	public VegaIDCardAddCoin(NativeActivityBase act, AddRequestTag tag, String cardCode, String cardSerial, String cardType, String salt) {
		// ApplicationBase.baseUrl is a static shared by every request, so the most recently
		// constructed billing object decides which host later SDKBaseRequest calls go to.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		mAct = act;
		mTag = tag;
		mCardCode = cardCode;
		mCardSerial = cardSerial;
		mCardType = cardType;
		mSalt = salt;
	}
	
	/**
	 * Call this before doAddPackage so the analytics events carry the card name.
	 */
	public void setCardName(String name) {
		cardName = name;
	}
	
	/**
	 * The payload is encrypted twice: the URL-encoded ciphertext is sent as "data", while the raw
	 * ciphertext is signed. The server can therefore check the sign against the decoded data. This
	 * must run after mRequestTime is set, since doSign includes it.
	 */
	private LinkedHashMap<String, String> getParams() {
		return RequestUtil.buildPara(
				ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY),
				ParaItem.buildItem("request_time", mRequestTime),
				ParaItem.buildItem("data", EncriptData(true)),
				ParaItem.buildItem("sign", doSign(EncriptData(false))),
				ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct)),
				ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId),
				ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode),
				ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct)),
				ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame),
				ParaItem.buildItem("mode", "client"),
				ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId),
				ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId),
				ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId),
				ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName),
				ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId)
				);
	}
	
	public void doAddPackage() {
		// Tags the session with the coin/Vxu refresh-token type before the network call starts.
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			
			@Override
			public void onResult(String requestTime) {
				// Stored before getParams runs because both the "request_time" parameter and the
				// signature read this field.
				mRequestTime = requestTime;
				new SDKBaseRequest(mAct)
				.setUrl("card_addcoin")
				.setParams(getParams())
				.setJsonConverter(new JSONConverter())
				.setCallback(new OnResponseBaseRequestListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onResult(int status, final String message, final String data) {
						if (mAct == null) {
							return;
						}
						mAct.hideProgressDialog();
						VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
						// The user label is the mobile number when it is present and non-empty,
						// otherwise the account id; status and message are appended to the card
						// details.
						Common.eventGA("THANH TOÁN SDK", "THẺ ĐIỆN THOẠI - SAU KHI GỌI API", (account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile : account.mId) + " - " + cardName + " - " + mCardCode + " - " + mCardSerial + " - " + status + " - " + message);
						if (status == 0) {
							Common.eventGA("PAYMENT_CARD", "SUCCESS", message);
							if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
								// The credited value in data is divided by mRateRecharge and added
								// to the ZenID balance. For example, "100" plus "20000" / 100
								// gives 300.0, stored as "300.0". A non-numeric mZenAmount or data
								// throws NumberFormatException here.
								Double zenAmount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount);
								zenAmount += Double.parseDouble(data) / NativeVegaID.getInstance().mRateRecharge;
								NativeVegaID.getInstance().mZenAmount = zenAmount + "";
								mAct.finish();
							} else {
								// A non-ZenID session reads the balance back from the server,
								// stores it in mTotal_Pay, and reports it to mPaymentListener with
								// status 0. The activity is finished only after that callback.
								getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {

									@Override
									public void onResult(int balance) {
										NativeVegaID.getInstance().mAccount.mTotal_Pay = balance;
										NativeVegaID.getInstance().mPaymentListener.onPayment(0, message, SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
										mAct.finish();
									}
								});
							}
							Common.paymentEvent(Common.TypePayment.CARD_PAYMENT);
						} else {
							Common.eventGA("PAYMENT_CARD", "ERROR", message);
							// Status -1 is handled like success apart from the analytics events
							// and the paymentEvent call; the listener still receives 0.
							if (status == -1) {
								if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
									Double zenAmount = Double.parseDouble(NativeVegaID.getInstance().mZenAmount);
									zenAmount += Double.parseDouble(data) / NativeVegaID.getInstance().mRateRecharge;
									NativeVegaID.getInstance().mZenAmount = zenAmount + "";
									mAct.finish();
								} else {
									getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {

										@Override
										public void onResult(int balance) {
											NativeVegaID.getInstance().mAccount.mTotal_Pay = balance;
											NativeVegaID.getInstance().mPaymentListener.onPayment(0, message, SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
											if (mAct != null) {
												mAct.finish();
											} else {
												System.exit(0);
											}
										}
									});
								}	
							} else {
								// Any other non-zero status leaves the activity open and shows the
								// server message.
								mAct.showToastError(status, message);
							}
						}
					}
					
					@Override
					public void onError(String error) {
						if (mAct == null) {
							return;
						}
						mAct.hideProgressDialog();
						// -404 is passed as the status so showToastError reports a transport
						// failure rather than a server status.
						mAct.showToastError(-404, error);
						Common.eventGA("PAYMENT_CARD", "ERROR", error);
						VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
						Common.eventGA("THANH TOÁN SDK", "THẺ ĐIỆN THOẠI - SAU KHI GỌI API", (account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile : account.mId) + " - " + cardName + " - " + mCardCode + " - " + mCardSerial);
					}
				}).doRequest();
			}
		});
	}
	
	// Pipe-joined card payload, 3DES-encrypted with the client secret; URL-encoded when isEncode is set
	private String EncriptData(boolean isEncode) {
		// The field order in the plaintext is part of the format the server decrypts. CLIENT_KEY,
		// code, serial, type, player, local IP and CLIENT_SECRET are joined with "|", and any null
		// field appears as the text "null".
		String temp = "";
		temp = NativeVegaID.getInstance().CLIENT_KEY + "|" +
				mCardCode + "|" +
				mCardSerial + "|" +
				mCardType + "|" +
				NativeVegaID.getInstance().mPlayer + "|" +
				VegaUtil.getLocalIpAddress() + "|" +
				NativeVegaID.getInstance().CLIENT_SECRET;
		if (isEncode) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, temp));
		} else {
			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, temp);
		}
	}
	
	/**
	 * The MD5 input is CLIENT_KEY, raw ciphertext, salt, local IP, request time and CLIENT_SECRET
	 * joined with "|". Changing any one of them, or their order, changes the sign.
	 */
	private String doSign(String data) {
		String temp = "";
		temp = NativeVegaID.getInstance().CLIENT_KEY + "|" +
				data + "|" +
				mSalt + "|" +
				VegaUtil.getLocalIpAddress() + "|" +
				mRequestTime + "|" +
				NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(temp);
	}
}
