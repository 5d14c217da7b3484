/*
 * Sends a top-up request to billing/topup and handles the reply on the activity. The constructor
 * sets the static ApplicationBase.baseUrl to the billing host for the service type, and keeps the
 * vxu value, description, reference transaction id and salt. doPopup waits for a request time from
 * SDKUtils.setOnTime, then builds parameters through getParams, EncriptData and doSign and sends
 * them. On reply code -103 it passes the same stored values, with the string "popup", to a new
 * VegaIDRefreshToken and calls doRefreshToken. Other non-zero codes and transport errors become
 * error toasts after the progress dialog is hidden.
 */
package vn.com.mimenix.clipvn.api_billing;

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
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDTopup implements ConstantAPI {
    /**
     * Set in onResult of doPopup, before getParams and doSign read it.
     */
    private String             mRequestTime;
    private NativeActivityBase mAct;
    private AddRequestTag      mTag;
    /**
     * Placed in the encrypted data, and forwarded to VegaIDRefreshToken when the reply code is
     * -103.
     */
    private String             mVxu;
    private String             mDescription;
    /**
     * Filled from the constructor's sid argument. It sits in the plaintext between mVxu and the
     * local IP.
     */
    private String             mReferenceTransactionID;
    /**
     * Used in doSign between the ciphertext and the local IP, and forwarded to VegaIDRefreshToken
     * on code -103.
     */
    private String             mSalt;

    public VegaIDTopup(NativeActivityBase act, AddRequestTag tag, String vxu, String des,
            String sid, String salt) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        }
        mAct = act;
        mTag = tag;
        mVxu = vxu;
        mDescription = des;
        mReferenceTransactionID = sid;
        mSalt = salt;
    }

    /**
     * Unlike the recharge-type requests, this map has no mode, AppId or build fields. It adds
     * description as a plain parameter, which is covered by neither the encrypted data nor the
     * signature.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem request_time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem MerchanrId = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem access_token = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem description = ParaItem.buildItem("description", mDescription);
        return RequestUtil.buildPara(client_key, request_time, data, MerchanrId, sign, access_token,
                 description);
    }

    public void doPopup() {
        // Nothing is sent until setOnTime calls onResult, so the signature always covers the
        // request time that callback provides.
        SDKUtils.setOnTime(mAct,
                new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        // Must be set before getParams runs, since request_time and the signature
                        // both depend on it.
                        mRequestTime = requestTime;
                        new SDKBaseRequest(mAct)
                                .setUrl("billing/topup").setParams(getParams())
                                .setJsonConverter(new JSONConverter())
                                .setCallback(new OnResponseBaseRequestListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onResult(int code, String message, String res_data) {
                                        // mAct is only assigned in the constructor, so this
                                        // returns early only when a null activity was passed in.
                                        if (mAct == null) {
                                            return;
                                        }
                                        // Called before the code is inspected, so the dialog is
                                        // hidden on success, on refresh and on error alike.
                                        mAct.hideProgressDialog();
                                        if (code == 0) {
                                            // success needs no further handling here
                                        } else if (code == -103) {
                                            // expired token: refresh it and retry the top-up
                                            new VegaIDRefreshToken(mAct, null, mVxu,
                                                    mDescription, mReferenceTransactionID, mSalt,
                                                    "popup").doRefreshToken();
                                        } else {
                                            // Any code other than 0 and -103 is shown with the
                                            // server's message through showToastError.
                                            mAct.showToastError(code, message);
                                        }
                                    }

                                    @Override
                                    public void onError(String message) {
                                        if (mAct == null) {
                                            return;
                                        }
                                        mAct.hideProgressDialog();
                                        // A transport failure carries no server code, so the fixed
                                        // code -404 is passed together with the error message.
                                        mAct.showToastError(-404, message);
                                    }
                                }).doRequest();

                    }
                });
    }

    /*
   * Encrypts the request data with Triple DES using the client secret, URL-encoded when requested.
   * data format ="ClientKey|vxu|referenceTransactionId|IPPayer|CLIENTSEC"
  */
    private String EncriptData(boolean isEncode)
    {
        String requestString = NativeVegaID.getInstance().CLIENT_KEY+ "|"
                + mVxu + "|" + mReferenceTransactionID + "|"
                + VegaUtil.getLocalIpAddress() + "|" +  NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, requestString));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, requestString) ;
    }

    /**
     * Signature: MD5 of (ClientKey | encrypted data | salt | IPPayer | request time | client secret)
     */
    private String doSign(String parameters) {
        // The salt sits between the ciphertext and the IP. Changing mSalt therefore changes sign
        // while leaving data untouched.
        String message = NativeVegaID.getInstance().CLIENT_KEY + "|" + parameters + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress()
                + "|" + mRequestTime + "|" +  NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(message);
    }
}
