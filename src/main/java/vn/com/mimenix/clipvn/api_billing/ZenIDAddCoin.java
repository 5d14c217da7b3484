/*
 * Asks the billing server for a coin top-up through the endpoint named by methodName, and on
 * success opens the payment webview with the payment way set to VISA. The constructor sets the
 * shared ApplicationBase.baseUrl and stores all inputs. doWalletAddCoin waits for
 * SDKUtils.setOnTime, saves the time in mRequestTime, and builds an uncached POST with encrypted
 * data and an MD5 sign, whose result goes to the listener field. Every error is reported through
 * showToastError with a code, and token errors also set the activity's isError.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;

import com.android.volley.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentPaymentWebview;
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

public class ZenIDAddCoin implements ConstantAPI {
    private AddRequestTag mTag;
    private NativeActivityBase mAct;
    private String mVxu;
    private String mGName;
    private String mSalt;
    private String mMethodName;
    private String mRequestTime;

    /**
     * methodName becomes the NewApiBaseV1 endpoint name, so this one class serves any coin method
     * the caller names. gName is placed inside the encrypted payload.
     */
    public ZenIDAddCoin(NativeActivityBase act, AddRequestTag tag, String methodName, String vxu, String gName, String salt) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
        mTag = tag;
        this.mMethodName = methodName;
        this.mVxu = vxu;
        this.mGName = gName;
        this.mSalt = salt;
    }

    /**
     * Unlike ZenIDATMAddCoin, this listener never finishes the activity. Failures are only
     * reported, and the token cases also set isError.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String err) {
            mAct.hideProgressDialog();
            // Network errors carry no server code, so they are passed on as -404.
            mAct.showToastError(-404, err);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject dataReturn, VegaJsonV1 vegaJsonV1) {

            mAct.hideProgressDialog();

            if (isSuccess) {
                Bundle args = new Bundle();
                args.putString("url payment", vegaJsonV1.data);
                // The payment way is always VISA, whatever methodName the request used.
                args.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.VISA.toString());
                args.putString("amount", mVxu);

                mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), args);

            } else {

                // Both -102 and -103 set mAct.isError to -102, while the toast passes each one's
                // own code and localized message.
                if (vegaJsonV1.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (vegaJsonV1.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        // The server's error code and its "message" field are shown together. If
                        // the string form cannot be parsed or has no message, the exception is
                        // only printed and no toast appears.
                        JSONObject jsonObject = new JSONObject(vegaJsonV1.toString());
                        mAct.showToastError(vegaJsonV1.error, jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public void doWalletAddCoin() {
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                mRequestTime = time;
                // The converter subclass only delegates to super. Its effect matches a plain
                // JSONConverter.
                NewApiBaseV1 api = new NewApiBaseV1(mMethodName, new JSONConverter() {
                    @Override
                    public Class getTypeClass(JSONObject params) {
                        return super.getTypeClass(params);
                    }
                }, mAct, mTag);

                ParaItem pItem1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
                ParaItem pItem2 = ParaItem.buildItem("request_time", mRequestTime);
                ParaItem pItem3 = ParaItem.buildItem("data", EncriptData(true));
                ParaItem pItem4 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
                ParaItem pItem5 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
                ParaItem pItem6 = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
                ParaItem pItem7 = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
                ParaItem pItem8 = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
                ParaItem pItem9 = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
                ParaItem pItem10 = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
                ParaItem pItem11 = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
                ParaItem pItem12 = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
                ParaItem pItem13 = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
                ParaItem pItem14 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);

                // Items go in the same order as ZenIDATMAddCoin, and ServerId and AppId are sent
                // for every service type.
                api.setNeedCache(false).setRequestMethod(Request.Method.POST).setPara(RequestUtil.buildPara(pItem1, pItem2, pItem3,
                        pItem4, pItem5, pItem10, pItem11, pItem12, pItem14, pItem7, pItem6, pItem8, pItem9, pItem13));
                api.loadObject(listener);
            }
        });
    }

    // Pipe-joined payload, triple-DES encrypted with the client secret; URL-encoded on request
    private String EncriptData(boolean withUrlEncoder) {
        // For example, a coin amount of "100000" and game name "g1" give
        // "KEY|100000|g1|IP|SECRET", which is encrypted with the client secret as its key.
        String strDataQuery = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + mVxu + "|"
                + mGName + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return withUrlEncoder == true ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, strDataQuery)) : VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, strDataQuery);
    }

    // MD5 signature over the encrypted payload, salt, local IP and request time
    private String doSign(String data) {
        // The signature joins key, raw ciphertext, salt, local IP, request time and secret with
        // "|". A null salt joins as the text "null".
        String strSing = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + data + "|"
                + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(strSing);
    }
}
