/*
 * Sends a phone-card recharge of Vxu to the billing server's "card_addvxu" endpoint. The caller
 * constructs the object, sets the card code, serial, type and salt, then calls doAddVxu. That
 * method first obtains a request time, then builds a parameter map with a 3DES-encrypted card
 * payload and an MD5 signature that includes the time. On status 0 or -1 it broadcasts a header
 * update (status 0 only), re-reads the balance, notifies the account and recharge listeners
 * registered on the NativeVegaID singleton, and finishes the activity. Other statuses show an
 * error toast.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.content.Intent;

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
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDCardAddVxu implements ConstantAPI {
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	/**
	 * The request map built in getParams reads partner, refcode, merchant, server, role and app
	 * values from the NativeVegaID singleton rather than from these fields.
	 */
	private String mAppId,  mRefcode, mPartnerId, mRoleID, mRoleName, mMerchantId;
	private String mPayCode, mSalt, mRequestTime;
	private String mGName;
	private String mCardType;
	private String mCardCode;
	private String mCardSerial;
	private String mServerId;
	
	/**
	 * Unlike the coin flow, this always sets the static shared baseUrl to the plain billing host,
	 * whatever the service type.
	 */
	public VegaIDCardAddVxu(NativeActivityBase act) {
		ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		mAct = act;
	}
	
	public void setPartnerId(String partnerId) {
		mPartnerId = partnerId;
	}
	
	public void setRefcode(String refCode) {
		mRefcode = refCode;
	}
	
	public void setAppId(String appId) {
		mAppId = appId;
	}
	
	public void setServerId(String serverId) {
		mServerId = serverId;
	}
	
	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}
	
	/**
	 * Card code, serial and type must be set before doAddVxu, since EncriptData concatenates them;
	 * unset values become "null".
	 */
	public void setCardCode(String cardCode) {
		mCardCode = cardCode;
	}
	
	public void setCardSerial(String cardSerial) {
		mCardSerial = cardSerial;
	}
	
	public void setCardType(String cardType) {
		mCardType = cardType;
	}
	
	public void setMerchantId(String merchantId) {
		mMerchantId = merchantId;
	}
	
	public void setRole(String roleID, String roleName) {
		mRoleID = roleID;
		mRoleName = roleName;
	}
	
	/**
	 * The salt enters only the MD5 signature in doSign.
	 */
	public void setSalt(String salt) {
		mSalt = salt;
	}
	
	/**
	 * EncriptData runs twice: once URL-encoded for the "data" parameter, and once raw for the
	 * signature. This depends on mRequestTime already being set by the time callback.
	 */
	private LinkedHashMap<String, String> getParams() {
		return RequestUtil.buildPara(
				ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY),
				ParaItem.buildItem("mode", "client"),
				ParaItem.buildItem("request_time", mRequestTime),
				ParaItem.buildItem("data", EncriptData(true)),
				ParaItem.buildItem("sign", doSign(EncriptData(false))),
				ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct)),
				ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId),
				ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode),
				ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct)),
				ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId),
				ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId),
				ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId),
				ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName),
				ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId)
				);
	}
	
	/**
	 * The token-refresh type is set on the singleton first, and the request is built only inside
	 * the time callback, so the signed time matches the sent "request_time".
	 */
	public void doAddVxu() {
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			
			@Override
			public void onResult(String requestTime) {
				mRequestTime = requestTime;
				new SDKBaseRequest(mAct)
				.setUrl("card_addvxu")
				.setParams(getParams())
				.setJsonConverter(new JSONConverter())
				.setCallback(new OnResponseBaseRequestListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onResult(int status, final String message, final String data) {
						// mAct is used here without the null check that onError performs.
						mAct.hideProgressDialog();
						if (status == 0) {
							Common.eventGA("THANH TOÁN SDK", "NẠP VXU QUA THẺ ĐIỆN THOẠI - Sau khi gọi API", message);
							Common.paymentEvent(Common.TypePayment.CARD_PAYMENT);
							// The broadcast is sent right away on success, before the balance
							// refresh below completes.
							mAct.sendBroadcast(new Intent("com.action.update.header.payment"));
							// The fresh balance is stored in mTotal_Pay before either listener is
							// called, so both receive the updated account. Each listener is
							// skipped when null.
							getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
								
								@Override
								public void onResult(int balance) {
									NativeVegaID.getInstance().mAccount.mTotal_Pay = balance;
									if (NativeVegaID.getInstance().mShowAccountListener != null) {
										NativeVegaID.getInstance().mShowAccountListener.onChanged(message, NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.RECHARGE_VXU);
									}
									if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
										NativeVegaID.getInstance().mOnRechargeVxuListener.onResult(0, message, SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
									}
									mAct.finish();
								}
							});
						} else {
							Common.eventGA("THANH TOÁN SDK", "NẠP VXU QUA THẺ ĐIỆN THOẠI - Sau khi gọi API", message);
							// Status -1 also refreshes the balance and notifies both listeners,
							// but the recharge listener receives -1 here instead of 0. No
							// broadcast or paymentEvent is sent.
							if (status == -1) {
								getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
									
									@Override
									public void onResult(int balance) {
										NativeVegaID.getInstance().mAccount.mTotal_Pay = balance;
										if (NativeVegaID.getInstance().mShowAccountListener != null) {
											NativeVegaID.getInstance().mShowAccountListener.onChanged(message, NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.RECHARGE_VXU);
										}
										if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
											NativeVegaID.getInstance().mOnRechargeVxuListener.onResult(-1, message, SDKHelper.VegaIDPaymentWay.CARD, NativeVegaID.getInstance().mAccount.mTotal_Pay);
										}
										mAct.finish();
									}
								});
							} else {
								// Other statuses keep the activity open and show the server's
								// message.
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
						// -404 marks a transport failure in the toast, distinct from server
						// statuses.
						mAct.showToastError(-404, error);
						Common.eventGA("THANH TOÁN SDK", "NẠP VXU QUA THẺ ĐIỆN THOẠI - Sau khi gọi API", error);
					}
				}).doRequest();
			}
		});
	}
	
	// Pipe-joined card payload, 3DES-encrypted with the client secret; URL-encoded when isEncode is set
	private String EncriptData(boolean isEncode) {
		// This payload has no player field, unlike the coin request. The server expects
		// CLIENT_KEY, code, serial, type, local IP and CLIENT_SECRET in exactly this order.
		String temp = "";
		temp = NativeVegaID.getInstance().CLIENT_KEY + "|" +
				mCardCode + "|" +
				mCardSerial + "|" +
				mCardType + "|" +
				VegaUtil.getLocalIpAddress() + "|" +
				NativeVegaID.getInstance().CLIENT_SECRET;
		if (isEncode) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, temp));
		} else {
			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, temp);
		}
	}
	
	/**
	 * The MD5 is taken over CLIENT_KEY, raw ciphertext, salt, local IP, request time and
	 * CLIENT_SECRET joined with "|". A different local IP between the two EncriptData calls and
	 * this one would make the data and the sign disagree.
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
