/*
 * Asks the billing server to charge one product to a wallet and, when it succeeds, opens the
 * payment webview with the URL the server returns. The constructor points the shared static
 * ApplicationBase.baseUrl at the ZenID or the default billing endpoint, so build this object just
 * before calling doWalletAddPackage. That method first fetches a time through SDKUtils.setOnTime
 * and stores it in mRequestTime. Only then does it build the parameters, because getParams,
 * EncriptData and doSign all read mRequestTime and the NativeVegaID singleton. Error -103 hands
 * every constructor argument to VegaIDRefreshToken.
 */
package vn.com.mimenix.clipvn.api_billing;

import android.os.Bundle;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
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

public class VegaIDWalletAddPackage implements ConstantAPI {
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mProductID;
    private String mProductType;
    private String mAmount;
    private String mProductName;
    private String mWallet;
    private String mRequestTime;
    private String mGName;
    private String mSalt;

    /**
     * Setting the static ApplicationBase.baseUrl here is a side effect. It holds for every later
     * request that reads that global until other code overwrites it.
     */
    public VegaIDWalletAddPackage(NativeActivityBase act, AddRequestTag tag, String productID, String productType, String productName, String amount, String wallet, String gName, String salt) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        this.mAct = act;
        this.mTag = tag;
        this.mProductID = productID;
        this.mProductType = productType;
        this.mAmount = amount;
        this.mProductName = productName;
        this.mWallet = wallet;
        this.mGName = gName;
        this.mSalt = salt;
    }

    /**
     * RequestUtil.buildPara keeps the order of the items it is given. The data item carries the
     * URL-encoded ciphertext, but sign is computed over the raw ciphertext, so EncriptData runs
     * twice.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem pItem1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem pItem2 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem pItem3 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem pItem4 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem pItem5 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem pItem7 = ParaItem.buildItem("ext_game", NativeVegaID.getInstance().mExtGame);
        ParaItem pItem8 = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
        ParaItem pItem9 = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
        ParaItem pItem10 = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
        ParaItem pItem11 = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
        ParaItem pItem12 = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        ParaItem pItem13 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem pItem14 = ParaItem.buildItem("mode", "client");
        // Any service type other than VEGAID, including ZENID, also sends ServerId, placed after
        // MerchanrId, and AppId, placed after roleName and before mode.
        if(NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAID) {
            return RequestUtil.buildPara(pItem1, pItem2, pItem3, pItem4, pItem5, pItem7, pItem10, pItem11, pItem12, pItem13, ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId), pItem8, pItem9, ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId), pItem14);
        } else {
            return RequestUtil.buildPara(pItem1, pItem2, pItem3, pItem4, pItem5, pItem7, pItem10, pItem11, pItem12, pItem13, pItem8, pItem9, pItem14);
        }
    }

    /**
     * do thanh toan bang vega id wallet
     */
    public void doWalletAddPackage() {
        // The refresh type is stored on the singleton before the time lookup starts, so it is
        // already set when any later handler reads it.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // mRequestTime is only set here and starts as null, so getParams must run after
                // this line. Both request_time and the signature read this value.
                mRequestTime = time;
                final SDKBaseRequest request = new SDKBaseRequest(mAct);
                request.setUrl("wallet_addpackage").setParams(getParams()).setJsonConverter(new JSONConverter()).setCallback(new OnResponseBaseRequestListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(int errorCode, String message, String data) {
                        // Without this guard a null mAct would throw on the dialog and navigation
                        // calls that follow.
                        if (mAct == null) return;
                        mAct.hideProgressDialog();
                        // Code 0 means success. The returned data string is stored under the "url
                        // payment" key, together with the WALLET payment way and mAmount, before
                        // the webview fragment is shown.
                        if (errorCode == 0) {
                            Bundle args = new Bundle();
                            args.putString("url payment", data);
                            args.putString("phương thức thanh toán qua webview", SDKHelper.VegaIDPaymentWay.WALLET.toString());
                            args.putString("amount", mAmount);
                            mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), args);
                        } else if (errorCode == -103) {
                            // Error -103 builds a VegaIDRefreshToken with the same product,
                            // amount, wallet, game name and salt, plus an inapp action string that
                            // names wallet_addpackage.
                            new VegaIDRefreshToken(mAct, mTag, mProductID, mProductType, mProductName, mAmount, mWallet, mGName, mSalt, "inapp://?action=wallet_addpackage", null).doRefreshToken();
                        } else {
                            mAct.showToastError(errorCode, message);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (mAct == null) return;
                        mAct.hideProgressDialog();
                        // Transport failures carry no server code, so they are always reported as
                        // error -404.
                        mAct.showToastError(-404, message);
                    }
                }).doRequest();
            }
        });
    }

    // Pipe-joined payload, triple-DES encrypted with the client secret; URL-encoded on request
    private String EncriptData(boolean withUrlEncoder) {
        // For example, product "p1", type "t", name "n", amount "100" and wallet "w" give
        // "KEY|p1|t|n|100|w|100|IP|SECRET". The amount appears twice, and the client secret is
        // both the last field and the encryption key.
        String strDataQuery = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + mProductID + "|"
                + mProductType + "|"
                + mProductName + "|"
                + mAmount + "|"
                + mWallet + "|"
                + mAmount + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        // The one-argument URLEncoder.encode uses the platform's default charset. The unencoded
        // branch feeds doSign.
        return withUrlEncoder == true ? URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, strDataQuery)) : VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, strDataQuery);
    }

    // MD5 signature over the encrypted payload, salt, local IP and request time
    private String doSign(String data) {
        // The fields are joined with "|" in this order: key, ciphertext, salt, local IP, request
        // time and secret. The local IP is read again here, separately from the read inside
        // EncriptData.
        String strSing = NativeVegaID.getInstance().CLIENT_KEY + "|"
                + data + "|"
                + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|"
                + mRequestTime + "|"
                + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(strSing);
    }
}
