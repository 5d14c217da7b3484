/*
 * Starts a Visa top-up of vxu for the signed-in account and handles the reply. The caller builds
 * an instance with an activity, sets the vxu amount, the salt and the identity values through the
 * setters, then calls doRecharge. doRecharge fetches a request time, builds the signed parameters
 * and posts them to visa_addvxu. The vxu amount is the only business value in the triple-DES
 * ciphertext, and the request's identity fields come from the NativeVegaID singleton; the values
 * given to the setters are passed on only to the token refresh on code -103. Code 0 opens the
 * payment webview marked as a vxu top-up, and any other code shows an error toast.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentPaymentWebview;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDVisaAddVxu implements ConstantAPI {
    private String mVxu;
    private AddRequestTag mTag;

    private NativeActivityBase mAct;
    private String mPartnerId;
    private String mRefcode;
    private String mMerchantId;
    private String mServerId;
    private String mRoleId;
    private String mRoleName;
    private String mAppId;

    private String mRequestTime;
    private String mSalt;

    /**
     * This always sets the shared static base URL to the default billing host; there is no
     * separate ZenID branch.
     */
    public VegaIDVisaAddVxu(NativeActivityBase act) {
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
    }

    public void setTag(AddRequestTag tag) {
        mTag = tag;
    }

    /**
     * The vxu value is encrypted into the data field and is also passed as the amount in the
     * webview bundle, so it must be set before doRecharge.
     */
    public void setVxu(String vxu) {
        mVxu = vxu;
    }

    /**
     * The salt goes into the MD5 signature and is also handed to a token refresh; if it is unset,
     * the signature contains the text "null".
     */
    public void setSalt(String salt) {
        mSalt = salt;
    }

    /**
     * This setter and the identity setters below feed only the -103 token refresh; the request
     * itself reads the same names from NativeVegaID.
     */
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

    public void setRole(String roleId, String roleName) {
        mRoleId = roleId;
        mRoleName = roleName;
    }

    public void setAppId(String appID) {
        mAppId = appID;
    }

    /**
     * Sends all fourteen fields, ServerId and AppId included, whatever the service type;
     * request_time and sign need mRequestTime, so this runs only inside the time callback.
     */
    private ArrayList<ParaItem> getParaItems() {

        ArrayList<ParaItem> items = new ArrayList<>();

        items.add(ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY));
        items.add(ParaItem.buildItem("mode", "client"));
        items.add(ParaItem.buildItem("request_time", mRequestTime));
        items.add(ParaItem.buildItem("data", EncriptData(true)));
        // The signature covers the raw ciphertext from a second EncriptData call, while data
        // carries the URL-encoded ciphertext.
        items.add(ParaItem.buildItem("sign", doSign(EncriptData(false))));
        items.add(ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct)));
        items.add(ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId));
        items.add(ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode));
        items.add(ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct)));
        items.add(ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId));
        items.add(ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId));
        items.add(ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId));
        items.add(ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName));
        items.add(ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId));

        return items;
    }

    /**
     * RequestUtil.buildPara returns a LinkedHashMap, so the fields keep the order from
     * getParaItems.
     */
    private LinkedHashMap<String, String> getParams() {
        ArrayList<ParaItem> items = getParaItems();
        return RequestUtil.buildPara(items.toArray(new ParaItem[0]));
    }

    /**
     * Records the refresh type on the singleton, then builds and sends the request only after
     * SDKUtils.setOnTime delivers a time string.
     */
    public void doRecharge() {

        NativeVegaID.getInstance().typeRefreshToken =TypeRefreshToken.VGSDK_EXP_VXU_COIN;

        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // The time is stored before getParams() runs, because both the request_time field
                // and the signature read it.
                mRequestTime = time;

                new SDKBaseRequest(mAct)
                        .setUrl("visa_addvxu")
                        .setParams(getParams())
                        .setJsonConverter(new JSONConverter())
                        .setCallback(new OnResponseBaseRequestListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onResult(int code, String message, String data) {
                                // The reply is dropped when there is no activity to hide the
                                // dialog on or to show a screen on.
                                if (mAct == null) {
                                    return;
                                }

                                mAct.hideProgressDialog();
                                if (code == 0) {
                                    // The cast to VegaIDActivityBilling comes before
                                    // showDetailScreen, so if mAct is another activity type the
                                    // ClassCastException is caught and printed, and no webview
                                    // opens.
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url payment", data);
                                        ((VegaIDActivityBilling) mAct).setNextFragment(true);
                                        bundle.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.VISA.toString());
                                        bundle.putString("amount", mVxu);
                                        // This flag marks the webview session as a vxu top-up to
                                        // the account, and the amount key carries the vxu value
                                        // rather than a package price.
                                        bundle.putBoolean("nạp vxu vào tài khoản vegaid", true);
                                        mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (code == -103) {
                                    // Refresh the access token for this action
                                    VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct);
                                    // The refresh gets every value set through the setters, plus
                                    // the salt, the vxu amount and the flag "action atm vxu".
                                    refreshToken.setMerchantId(mMerchantId);
                                    refreshToken.setAppId(mAppId);
                                    refreshToken.setRefcode(mRefcode);
                                    refreshToken.setRole(mRoleId, mRoleName);
                                    refreshToken.setServerId(mServerId);
                                    refreshToken.setFlag("action atm vxu");
                                    refreshToken.setVxu(mVxu);
                                    refreshToken.setPartnerId(mPartnerId);
                                    refreshToken.setSalt(mSalt);
                                    refreshToken.doRefreshToken();
                                } else {
                                    mAct.showToastError(code, message);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // Network failures are shown with code -404, after the progress
                                // dialog is hidden.
                                if (mAct == null) {
                                    return;
                                }

                                mAct.hideProgressDialog();
                                mAct.showToastError(-404, message);
                            }
                        }).doRequest();
            }
        });
    }

    /**
     * Encrypts four pipe-joined fields (key, vxu, local IP, secret) with triple DES keyed by the
     * client secret; for example, vxu 100000 gives key|100000|ip|secret before encryption. When
     * url is true the result is also URL-encoded.
     */
    private String EncriptData(boolean url) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                mVxu + "|" +
                VegaUtil.getLocalIpAddress() + "|" +
                NativeVegaID.getInstance().CLIENT_SECRET;
        if (url) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
    }

    /**
     * Returns the MD5 of six pipe-joined fields: key, ciphertext, salt, local IP, request time and
     * secret. This is why setSalt and the time callback must run before the parameters are built.
     */
    private String doSign(String data) {
        data = NativeVegaID.getInstance().CLIENT_KEY + "|" +
                data + "|" +
                mSalt + "|" +
                VegaUtil.getLocalIpAddress() + "|" +
                mRequestTime + "|" +
                NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(data);
    }
}
