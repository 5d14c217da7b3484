/*
 * Sends a signed request that confirms a change of the account's phone number and handles the
 * server's reply. Callers create the object with an activity, call the setters, then call
 * doConfirmChangePhone. That method builds the form parameters from the fields, encrypting the
 * phone, codes and identity card and signing the result, and posts them to "verifymobile". On
 * success the parsed account is stored on the NativeVegaID singleton, the registered listener is
 * told, and the screen either closes or returns to the account controller. An error code of -103
 * starts a token refresh that carries the same phone data.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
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

public class VegaIDConfirmChangePhone implements ConstantAPI {

	private NativeActivityBase mAct;
	private String mRequestTime;
	private AddRequestTag mTag;
	private String mNewMobile;
	private String mCodeNewMobile;
	private String mCodeOldMobile;
	private String mIdentityCard;
	private boolean isVerifyAction;

	/**
	 * Sets the static ApplicationBase.baseUrl, which is shared by every request, so the service
	 * type active at construction picks the ZenID host or the default host.
	 */
	public VegaIDConfirmChangePhone(NativeActivityBase act) {
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrl();
		}
		mAct = act;
	}

	public void setTime(String mRequestTime) {
		this.mRequestTime = mRequestTime;
	}

	public void setVerifyAction(boolean isVerifyAction) {
		this.isVerifyAction = isVerifyAction;
	}

	public void setNewMobile(String mMobile) {
		this.mNewMobile = mMobile;
	}

	public void setCodeOld(String mCodeOldMobile) {
		this.mCodeOldMobile = mCodeOldMobile;
	}

	public void setCodeNew(String mCodeNewMobile) {
		this.mCodeNewMobile = mCodeNewMobile;
	}

	public void setTag(AddRequestTag tag) {
		this.mTag = tag;
	}

	public void setIdentityCard(String mIdentityCard) {
		this.mIdentityCard = mIdentityCard;
	}

	/**
	 * Reads every field at call time, so all setters, and setTime above all, must run before
	 * doConfirmChangePhone. The "data" value is the URL-encoded ciphertext, while "sign" is
	 * computed from a separate call that returns the ciphertext without URL encoding.
	 */
	private LinkedHashMap<String, String> getParams() {
		return RequestUtil.buildPara(
				ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY),
				ParaItem.buildItem("MerchanrId",
						NativeVegaID.getInstance().mMerchantId),
				ParaItem.buildItem("request_time", mRequestTime),
				ParaItem.buildItem("mode", "client"),
				ParaItem.buildItem("access_token",
						PreferenceUtil.getRememberAccessToken(mAct)),
				ParaItem.buildItem("data", EncriptData(true)),
				ParaItem.buildItem("sign", doSign(EncriptData(false))));
	}

	/**
	 * Posts the form built by getParams; the result is handled in the callback below on the
	 * success, -103 and other error paths.
	 */
	public void doConfirmChangePhone() {
		new SDKBaseRequest(mAct).setUrl("verifymobile")
				.setParams(getParams()).setRequestMethod(Request.Method.POST)
				.setJsonConverter(new JSONConverter())
				.setCallback(new OnResponseBaseRequestListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResult(int errorCode, String message,
							String response) {

						// The callback can arrive after the activity reference is gone, so it does
						// nothing then.
						if (mAct == null) {
							return;
						}
						mAct.hideProgressDialog();
						if (errorCode == 0) {
							SDKUtils.hideSoftKeyboard(mAct);
							// The account is stored on the singleton before any listener runs, so
							// listeners read the updated account from there.
							VegaIDAccountObject mAccount = new Gson()
									.fromJson(response,
											VegaIDAccountObject.class);
							NativeVegaID.getInstance().mAccount = mAccount;
							// A verify action reports to mVerifyListener with the stored verify
							// type and then finishes the activity. Otherwise mShowAccountListener
							// gets CHANGE_PHONE and the screen returns to the foreign or domestic
							// account controller.
							if (isVerifyAction) {
								if (NativeVegaID.getInstance().mVerifyListener != null) {
									NativeVegaID
											.getInstance()
											.mVerifyListener
											.onResult(
													message,
													NativeVegaID.getInstance().mAccount,
													NativeVegaID.getInstance().mVerifyType);
								}
								mAct.finish();
							} else {
								if (NativeVegaID.getInstance().mShowAccountListener != null) {
									NativeVegaID
											.getInstance()
											.mShowAccountListener
											.onChanged(
													message,
													NativeVegaID.getInstance().mAccount,
													SDKHelper.VegaIDUpdateAccountType.CHANGE_PHONE);
								}

								if (NativeVegaID.getInstance().isForeign) {
									mAct.backHomeScreenContent(
											new VegaIDAccountControllerForeignFragment(),
											null);
								} else {
									mAct.backHomeScreenContent(
											new VegaIDFragmentAccountController(),
											null);
								}

							}

						} else if (errorCode == -103) {
							// Request time rejected: fetch a fresh time, then refresh the token
							SDKUtils.setOnTime(mAct, new OnTimeListener() {
								
								@Override
								public void onResult(String time) {
									// The refresh carries the flag "CONFIRM_PHONE" plus the same
									// new number, both codes and identity card, with the freshly
									// fetched time. It passes false for the verify action whatever
									// this object's flag is.
									VegaIDRefreshToken mBody = new VegaIDRefreshToken(
											mAct);
									mBody.setFlag("CONFIRM_PHONE");
									mBody.setMobile(mNewMobile);
									mBody.setNewCode(mCodeNewMobile);
									mBody.setOldCode(mCodeOldMobile);
									mBody.setTime(time);
									mBody.setVerifyAction(false);
									mBody.setIdentityCard(mIdentityCard);
									mBody.doRefreshToken();
								}
							});
						} else {
							// Other nonzero codes are shown to the user with the server message.
							mAct.showToastError(errorCode, message);
						}
					}

					@Override
					public void onError(String message) {
						if (mAct == null) {
							return;
						}

						mAct.hideProgressDialog();
						// Transport failures are reported under the code -404.
						mAct.showToastError(-404, message);
					}
				}).doRequest();
	}

	/**
	 * Handles a VegaJsonV1 result. It logs event "16" on success and "15" on failure, and uses the
	 * same success routing as the request callback.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onFinish(boolean isOK, VegaObject data,
				VegaJsonV1 resultVegaJson) {
			if (mAct == null) {
				return;
			}
			mAct.hideProgressDialog();
			if (isOK) {
				mAct.setLogEventFirebase("16",
						"CONFIRM-CHANGE-PHONE-SUCCESS",
						"ACCOUNT-INFORMATION");
				SDKUtils.hideSoftKeyboard(mAct);
				// The account comes from resultVegaJson.data, but the message comes from parsing
				// resultVegaJson.toString() again as JSON and reading "message".
				VegaIDAccountObject mAccount = new Gson().fromJson(
						resultVegaJson.data, VegaIDAccountObject.class);
				NativeVegaID.getInstance().mAccount = mAccount;
				// If "message" is absent the JSONException jumps past finish and navigation as
				// well, so the screen stays where it is.
				try {
					if (isVerifyAction) {
						if (NativeVegaID.getInstance().mVerifyListener != null) {
							NativeVegaID.getInstance().mVerifyListener
									.onResult(
											new JSONObject(resultVegaJson
													.toString())
													.getString("message"),
											NativeVegaID.getInstance().mAccount,
											NativeVegaID.getInstance().mVerifyType);
						}
						mAct.finish();
					} else {
						if (NativeVegaID.getInstance().mShowAccountListener != null) {
							NativeVegaID.getInstance().mShowAccountListener
									.onChanged(
											new JSONObject(resultVegaJson
													.toString())
													.getString("message"),
											NativeVegaID.getInstance().mAccount,
											SDKHelper.VegaIDUpdateAccountType.CHANGE_PHONE);
						}

						if (NativeVegaID.getInstance().isForeign) {
							mAct.backHomeScreenContent(
									new VegaIDAccountControllerForeignFragment(),
									null);
						} else {
							mAct.backHomeScreenContent(
									new VegaIDFragmentAccountController(), null);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				mAct.setLogEventFirebase("15",
						"CONFIRM-CHANGE-PHONE-ERROR",
						"ACCOUNT-INFORMATION");
				// For -102 the remembered token is removed and the activity is marked with isError
				// = -102. onTokenExpired, if set, gets VGSDK_EXP_VERIFY_ACCOUNT.
				if (resultVegaJson.error == -102) {
					mAct.showToastError(-102,
							mAct.getString(R.string.accesstoken_error));
					PreferenceUtil.removeRememberToken(mAct);
					mAct.isError = -102;
					if (NativeVegaID.getInstance().onTokenExpired != null) {
						NativeVegaID.getInstance().onTokenExpired.onToken(-102,
								mAct.getString(R.string.accesstoken_error),
								TypeRefreshToken.VGSDK_EXP_VERIFY_ACCOUNT);
					}
				} else if (resultVegaJson.error == -103) {
					// Same recovery as the -103 path in the request callback: fetch a time, then
					// refresh the token with the stored phone data.
					SDKUtils.setOnTime(mAct, new OnTimeListener() {

						@Override
						public void onResult(String time) {
							VegaIDRefreshToken mBody = new VegaIDRefreshToken(
									mAct);
							mBody.setFlag("CONFIRM_PHONE");
							mBody.setMobile(mNewMobile);
							mBody.setNewCode(mCodeNewMobile);
							mBody.setOldCode(mCodeOldMobile);
							mBody.setTime(time);
							mBody.setVerifyAction(false);
							mBody.setIdentityCard(mIdentityCard);
							mBody.doRefreshToken();
						}
					});

				} else {
					try {
						// The error text also comes from the "message" key. If that key is
						// missing, nothing is shown and only the stack trace is printed.
						mAct.showToastError(
								resultVegaJson.error,
								new JSONObject(resultVegaJson.toString())
										.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}

		@Override
		public void onRequestError(String message) {
			if (mAct == null) {
				return;
			}

			mAct.hideProgressDialog();
			mAct.showToastError(-404, message);
			mAct.setLogEventFirebase("15",
					"CONFIRM-CHANGE-PHONE-ERROR",
					"ACCOUNT-INFORMATION");
		}
	};

	/**
	 * Joins CLIENT_KEY, new mobile, new code, old code, identity card, local IP address and
	 * CLIENT_SECRET with "|". For example, a new number N and codes A and B give
	 * "key|N|A|B|card|ip|secret". That text is triple-DES encrypted under CLIENT_SECRET, and
	 * isEncode adds URL encoding for the form field. Null fields are joined as the text "null".
	 */
	private String EncriptData(boolean isEncode) {

		String textEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|"
				+ mNewMobile + "|" + mCodeNewMobile + "|" + mCodeOldMobile
				+ "|" + mIdentityCard + "|" + VegaUtil.getLocalIpAddress()
				+ "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		if (isEncode) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(
					NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt));
		}
		return VegaUtil.tripleDesEncrypt(
				NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt);

	}

	/**
	 * Hashes "CLIENT_KEY|data|mRequestTime|localIp|CLIENT_SECRET" with MD5. With data D and time T
	 * the hashed text is "key|D|T|ip|secret". Changing any of these values, or calling before
	 * setTime, gives a different signature than one computed with the intended time.
	 */
	private String doSign(String data) {
		String textSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data
				+ "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		return VegaUtil.MD5(textSign);
	}

}
