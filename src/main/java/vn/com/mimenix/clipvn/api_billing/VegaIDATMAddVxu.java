/*
 * Starts a Vxu top-up by ATM bank card. The caller fills the fields through the setters and then
 * calls doATMAddPackage. That method fetches a request time, posts atm_addvxu with getParams, and
 * on success opens VegaIDFragmentPaymentWebview with the returned payment URL and the amount. The
 * data parameter is a triple-DES ciphertext from EncriptData, and sign is an MD5 from doSign over
 * that ciphertext and mRequestTime, so the time must be set before getParams runs. Error -103
 * hands the stored values to VegaIDRefreshToken and other errors show a toast. Each phase sends a
 * GA event labelled with the account's mobile, or its id when the mobile is null or empty.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentPaymentWebview;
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

public class VegaIDATMAddVxu implements ConstantAPI {
	/**
	 * Set to the device clock in the constructor and replaced by the time from SDKUtils.setOnTime
	 * before each request; doSign hashes it, so it must match the request_time sent.
	 */
	private String mRequestTime;
	private String mVxu;
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	/**
	 * Partner, server, role, app, refcode and merchant values are read only on the -103 path,
	 * where they go to VegaIDRefreshToken; mSalt is also hashed by doSign.
	 */
	private String mPartnerId, mSalt, mServerId, mRoleId, mRoleName, mAppId, mRefcode, mMerchantId;

	public VegaIDATMAddVxu(NativeActivityBase act) {
		// Writes a static field on ApplicationBase, so creating this object changes the base URL
		// for any other code that reads that field.
		ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		mAct = act;
		// Biến thời gian
		mRequestTime = VegaUtil.getCurrentTime();
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	public void setVxu(String vxu) {
		mVxu = vxu;
	}

	public void setSalt(String salt) {
		mSalt = salt;
	}

	public void setPartnerId(String partnerId) {
		mPartnerId = partnerId;
	}

	public void setRefcode(String refcode) {
		mRefcode = refcode;
	}

	public void setMerchantId(String merchantId) {
		mMerchantId = merchantId;
	}

	public void setServerId(String serverId) {
		mServerId = serverId;
	}

	public void setRole(String id, String name) {
		mRoleId = id;
		mRoleName = name;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	/**
	 * Called only inside the setOnTime callback, after mRequestTime is replaced, because sign
	 * depends on it. EncriptData runs twice: the URL-encoded ciphertext is sent as data, while the
	 * raw ciphertext is what doSign hashes.
	 */
	private LinkedHashMap<String, String> getParams() {
		ParaItem param0 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem param1 = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem param4 = ParaItem.buildItem("data", EncriptData(true));
		ParaItem param5 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem param6 = ParaItem.buildItem("access_token",
				PreferenceUtil.getRememberAccessToken(mAct));

		// These values come from the NativeVegaID singleton, not from this object's setter fields.
		ParaItem param10 = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
		ParaItem param11 = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
		ParaItem param12 = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
		ParaItem param13 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
		ParaItem param14 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
		ParaItem param15 = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
		ParaItem param16 = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
		ParaItem param17 = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
		ParaItem param7 = ParaItem.buildItem("mode", "client");
		return RequestUtil.buildPara(param0, param7, param1, param4, param5, param6, param10, param11, param12,
				param14, param15, param16,param17, param13);
	}

	/**
	 * Covers the same outcomes as the callback in doATMAddPackage, but reads them from a
	 * VegaJsonV1 and also handles -102.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onStartRequest() {
			super.onStartRequest();
			VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
			//Event bắn lên GA
			Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - TRƯỚC KHI GỌI API",
					account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile : account.mId);
		}

		@Override
		public void onFinish(boolean success, VegaObject object, VegaJsonV1 json) {
			
				// GA label example: with mobile null or empty, id 123, error -5 and message bad,
				// the label is 123 - -5 - bad; with mobile M it is M - -5 - bad.
				mAct.hideProgressDialog();
				VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
				//Event bắn lên GA
				Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - SAU KHI GỌI API",
						account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile + " - " + json.error
								+ " - " + json.message : account.mId + " - " + json.error + " - " + json.message);
				
			
			if(success){
				try {
					// The cast below throws if mAct is not a VegaIDActivityBilling; the catch only
					// prints it, so no payment screen opens.
					Bundle arg = new Bundle();
					arg.putString("url payment", json.data);
					((VegaIDActivityBilling) mAct).setNextFragment(true);
					arg.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
					Log.e("atm", SDKHelper.VegaIDPaymentWay.ATM.toString());
					arg.putString("amount", mVxu);
					arg.putBoolean("nạp vxu vào tài khoản vegaid", true);
					mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), arg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(json.error==-102){
				// Tach nay de check loi la -102
				mAct.showToastError(json.error, mAct.getString(R.string.accesstoken_error));
				// After the toast, the code is also kept on the activity's isError field.
				mAct.isError = json.error;
				
			}else if (json.error == -103) {
				//Tach nay de check loi la -103
				VegaIDRefreshToken rt = new VegaIDRefreshToken(mAct);
				rt.setMerchantId(mMerchantId);
				rt.setAppId(mAppId);
				rt.setRefcode(mRefcode);
				rt.setRole(mRoleId,mRoleName);
				rt.setServerId(mServerId);
				rt.setFlag("action atm vxu");
				rt.setVxu(mVxu);
				rt.setPartnerId(mPartnerId);
				rt.setSalt(mSalt);
				rt.doRefreshToken();
			} else {
				//Các lỗi khác: hiển thị thông báo lỗi trả về.
				try {
					// If the JSON text has no message key, getString throws JSONException, which
					// is only printed, so no toast appears.
					JSONObject jsonObj = new JSONObject(json.toString());
					String message = jsonObj.getString("message");
					mAct.showToastError(json.error, message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onRequestError(String message) {
			Log.e("error", message);
			mAct.hideProgressDialog();
			// Transport failures are reported with the fixed code -404; the GA label below writes
			// it as 404.
			mAct.showToastError(-404, message);
			VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
			//Event bắn lên GA
			Common.eventGA("THANH TOÁN SDK", "NGÂN HANG ATM - SAU KHI GỌI API",
					account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile + " - " + "404" + " - "
							+ message : account.mId + " - " + "404" + " - " + message);

		}

	};

	public void doATMAddPackage() {
		// Sets the shared refresh type on the singleton before the request starts.
		NativeVegaID.getInstance().typeRefreshToken=TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			
			@Override
			public void onResult(String time) {
				// Replaces the constructor's device time before getParams runs, so the time inside
				// the signature is the one sent as request_time.
				mRequestTime = time;
				new SDKBaseRequest(mAct).setUrl("atm_addvxu").setParams(getParams()).setJsonConverter(new JSONConverter())
				.setCallback(new OnResponseBaseRequestListener() {

					@Override
					public void onStart() {
						VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
						//Event bắn lên GA
						Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - TRƯỚC KHI GỌI API",
								account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile : account.mId);
					}

					@Override
					public void onResult(int error, String message, String result) {
						// Returns before any use of the activity when it is null, so no toast, GA
						// event or screen change happens.
						if (mAct == null) {
							return;
						}
						mAct.hideProgressDialog();
						VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
						//Event bắn lên GA
						Common.eventGA("THANH TOÁN SDK", "NGÂN HÀNG ATM - SAU KHI GỌI API",
								account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile + " - " + error
										+ " - " + message : account.mId + " - " + error + " - " + message);
						
						// Error 0 means success, and result holds the payment URL passed to the
						// web view under the url payment key.
						if (error == 0) {
							try {
								Bundle arg = new Bundle();
								arg.putString("url payment", result);
								((VegaIDActivityBilling) mAct).setNextFragment(true);
								arg.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.ATM.toString());
								Log.e("atm", SDKHelper.VegaIDPaymentWay.ATM.toString());
								arg.putString("amount", mVxu);
								arg.putBoolean("nạp vxu vào tài khoản vegaid", true);
								mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), arg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if (error == -103) {
							//Tach nay de check loi la -103
							VegaIDRefreshToken rt = new VegaIDRefreshToken(mAct);
							// Every stored field, plus vxu, salt and the action atm vxu flag, goes
							// to VegaIDRefreshToken before doRefreshToken is called.
							rt.setMerchantId(mMerchantId);
							rt.setAppId(mAppId);
							rt.setRefcode(mRefcode);
							rt.setRole(mRoleId,mRoleName);
							rt.setServerId(mServerId);
							rt.setFlag("action atm vxu");
							rt.setVxu(mVxu);
							rt.setPartnerId(mPartnerId);
							rt.setSalt(mSalt);
							rt.doRefreshToken();
						} else {
							// Any other code shows the server message together with its code.
							mAct.showToastError(error, message);
						}
					}

					@Override
					public void onError(String message) {
						
						if (mAct == null) {
							return;
						}
						mAct.hideProgressDialog();
						// As in the listener, a failed request is shown with the fixed code -404.
						mAct.showToastError(-404, message);
						VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
						//Event bắn lên GA
						Common.eventGA("THANH TOÁN SDK", "NGÂN HANG ATM - SAU KHI GỌI API",
								account.mMobile != null && !account.mMobile.isEmpty() ? account.mMobile + " - " + "404"
										+ " - " + message : account.mId + " - " + "404" + " - " + message);
					}

				}).doRequest();
			}
		});
		
	}

	/**
	 * The plaintext is the client key, vxu, local IP and client secret joined by |, triple-DES
	 * encrypted with the client secret as key. With encode true, the ciphertext is passed through
	 * the one-argument URLEncoder.encode, which uses the platform default charset.
	 */
	private String EncriptData(boolean encode) {
		String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + mVxu + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;

		if (encode)
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
		else
			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
	}

	private String doSign(String data) {
		String temp = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|"
				+ VegaUtil.getLocalIpAddress() + "|"
				+ mRequestTime + "|" + 
				NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(temp);
	}

}
