/*
 * Pays from the account's vxu balance with a signed POST to vxu_addcoin and reports the result to
 * the host app. The constructor rewrites the static baseUrl. doXvuAddCoin sets typeRefreshToken,
 * waits for the request time, and then builds the same parameter set as the card call, but with a
 * smaller encrypted payload. On success, and on error -1, the listener lowers the cached
 * mTotal_Pay by the amount, notifies mPaymentListener (if one is registered) with code 0 or -1,
 * and finishes the activity. Error -102 flags an expired token and -103 hands off to
 * VegaIDRefreshToken; success and failure are both logged with Common.eventGA under "PAY_VXU".
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class ZenIDVxuAddCoin implements ConstantAPI {

	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private String mRequestTime;
	/**
	 * mVxu holds the amount as text. It is parsed with Integer.parseInt when the cached balance is
	 * lowered, so it must be a decimal integer or onFinish throws NumberFormatException.
	 */
	private String mVxu;
	private String mSalt, mGName;

	public ZenIDVxuAddCoin(NativeActivityBase act, AddRequestTag tag, String amount, String gName, String salt) {
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		mAct = act;
		mTag = tag;
		mVxu = amount;
		mGName = gName;
		mSalt = salt;
	}

	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String cause) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, cause);
			Common.eventGA("PAY_VXU", "ERROR", cause);
		}

		@Override
		public void onFinish(boolean success, VegaObject obj, VegaJsonV1 json) {
			mAct.hideProgressDialog();
			if(success) {
				Common.eventGA("PAY_VXU", "SUCCESS", json.message);
				// Keeps the local balance in step without a second balance request: for example,
				// mTotal_Pay 500 with mVxu "120" leaves 380, and that is the value passed to
				// onPayment.
				NativeVegaID.getInstance().mAccount.mTotal_Pay = NativeVegaID.getInstance().mAccount.mTotal_Pay - Integer.parseInt(mVxu);
				try {
					if(NativeVegaID.getInstance().mPaymentListener != null) {
						NativeVegaID.getInstance().mPaymentListener.onPayment(0, new JSONObject(json.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
					}
					// finish sits inside the try, so when a payment listener is registered, a
					// reply without a message field throws before the callback and the activity
					// stays open.
					mAct.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Common.eventGA("PAY_VXU", "ERROR", json.message);
				// Error -1 is handled like a completed charge: the balance is reduced and
				// onPayment gets code -1. Because -1 is not excluded from the chain below, it also
				// reaches the final branch, which shows the message as a toast.
				if(json.error == -1) {
					NativeVegaID.getInstance().mAccount.mTotal_Pay = NativeVegaID.getInstance().mAccount.mTotal_Pay - Integer.parseInt(mVxu);
					try {
						if(NativeVegaID.getInstance().mPaymentListener != null) {
							NativeVegaID.getInstance().mPaymentListener.onPayment(-1, new JSONObject(json.toString()).getString("message"), SDKHelper.VegaIDPaymentWay.VXU, NativeVegaID.getInstance().mAccount.mTotal_Pay);
						}
						mAct.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(json.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				}
				else if(json.error == -103) {
					// Uses a different VegaIDRefreshToken constructor from the card flow, passing
					// the amount, gName, salt and the label "vxu add coin".
					new VegaIDRefreshToken(mAct, null, mVxu, mGName, mSalt, "vxu add coin").doRefreshToken();
				} else {
					try {
						mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	public void doXvuAddCoin() {
		NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			
			@Override
			public void onResult(String time) {
				mRequestTime = time;

				NewApiBaseV1 api = new NewApiBaseV1("vxu_addcoin", new JSONConverter() {

					@Override
					public Class getTypeClass(JSONObject jsonObject) {
						return super.getTypeClass(jsonObject);
					}
				}, mAct, mTag);

				ParaItem p1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY); 
				ParaItem p2 = ParaItem.buildItem("request_time", mRequestTime); 
				ParaItem p3 = ParaItem.buildItem("data", EncriptData(true));
				ParaItem p4 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
				ParaItem p5 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
				ParaItem p6 = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
				ParaItem p7 = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
				ParaItem p8 = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
				ParaItem p9 = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
				ParaItem p10 = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
				ParaItem p11 = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
				ParaItem p12 = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
				ParaItem p13 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
				ParaItem p14 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

				api.setNeedCache(false).setRequestMethod(Request.Method.POST)
						.setPara(RequestUtil.buildPara(p1, p2, p3, p4, p5, p10, p11, p12, p14, p7, p6, p8, p9, p13));
				api.loadObject(listener);
			}
		});	
	}

	private String EncriptData(boolean isEncoded) {
		String input = NativeVegaID.getInstance().CLIENT_KEY + "|"
				+ mVxu + "|" + mGName + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
		if(isEncoded) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, input));
		}

		return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, input);
	}

	/**
	 * Has the same shape as the card signature,
	 * CLIENT_KEY|data|salt|ip|mRequestTime|CLIENT_SECRET, so mRequestTime must be set first, which
	 * the setOnTime callback does.
	 */
	private String doSign(String data) {
		String sign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|"
				+ VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;

		return VegaUtil.MD5(sign);
	}
}
