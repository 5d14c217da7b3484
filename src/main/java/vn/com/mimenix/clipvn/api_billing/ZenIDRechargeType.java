/*
 * Requests the list of recharge types from the billing server as a signed POST. The constructor
 * points the static ApplicationBase.baseUrl at one of two billing URLs depending on the service
 * type, so it changes the base for every later request that reads that shared value. setTag and
 * setListener must be called before doGetRechargeType, because the request is built with whatever
 * mTag and mListener hold when the time callback runs. doGetRechargeType first waits for
 * SDKUtils.setOnTime to supply a time and stores it in mRequestTime, and only then builds the data
 * and sign parameters, because doSign reads that field.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class ZenIDRechargeType implements ConstantAPI {

	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private LoadObjectListenerV1 mListener;
	private String mRequestTime;
	private String mAppId, mMerchantID;

	public ZenIDRechargeType(NativeActivityBase act) {
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
		} else {
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
		}
		mAct = act;
	}

	public void setTag(AddRequestTag tag) {
		mTag = tag;
	}

	public void setListener(LoadObjectListenerV1 listener) {
		mListener = listener;
	}

	public void doGetRechargeType() {
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			
			@Override
			public void onResult(String time) {
				// This has to be stored before the parameters below are built, since doSign puts
				// mRequestTime into the signed string.
				mRequestTime = time;

				NewApiBaseV1 api = new NewApiBaseV1("listrechargetype", new JSONConverter() {

					@Override
					public Class getTypeClass(JSONObject jsonObject) {
						return super.getTypeClass(jsonObject);
					}
				}, mAct, mTag);

				String access_token = PreferenceUtil.getRememberAccessToken(mAct);
				ParaItem p1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
				ParaItem p2 = ParaItem.buildItem("request_time", mRequestTime);
				// The data parameter carries the URL-encoded cipher text, while sign is computed
				// over the same cipher text without encoding, so the two EncriptData calls differ
				// only in that step.
				ParaItem p3 = ParaItem.buildItem("data", EncriptData(true));
				ParaItem p4 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
				ParaItem p5 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
				ParaItem p6 = ParaItem.buildItem("access_token", access_token);
				ParaItem p7 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
				ParaItem p8 = ParaItem.buildItem("Build_Number", NativeVegaID.getInstance().build_number);
				ParaItem p9 = ParaItem.buildItem("Build_Version", NativeVegaID.getInstance().build_version);

				api.setNeedCache(false).setRequestMethod(Request.Method.POST)
						.setPara(RequestUtil.buildPara(p1, p4, p7, p2, p3, p5, p6, p8, p9));
				api.loadObject(mListener);
			}
		});		
	}

	private String EncriptData(boolean isEncoded) {
		String input = NativeVegaID.getInstance().CLIENT_KEY + "|"
				+ VegaUtil.getLocalIpAddress() + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;
		if(isEncoded) {
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, input));
		}
		return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, input);
	}

	/**
	 * Joins CLIENT_KEY, the data, the local IP, mRequestTime and CLIENT_SECRET with "|" and
	 * returns VegaUtil.MD5 of that string; if mRequestTime is not yet set, it is concatenated as
	 * "null".
	 */
	private String doSign(String data) {
		String sign = NativeVegaID.getInstance().CLIENT_KEY+"|"+ data + "|"
				+ VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|"
				+ NativeVegaID.getInstance().CLIENT_SECRET;

		return VegaUtil.MD5(sign);
	}

}
