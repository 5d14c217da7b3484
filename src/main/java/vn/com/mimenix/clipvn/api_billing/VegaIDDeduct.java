/*
 * Sends a deduct request to billing/deduct carrying the vxu value, reference transaction id,
 * description and salt given at construction. doDeduct first gets a request time from
 * SDKUtils.setOnTime and stores it, and only then builds the parameters, because both request_time
 * and the sign depend on it. EncriptData and doSign build the data and sign fields from the
 * NativeVegaID singleton's client key and secret, the local IP address and these inputs. A -103
 * reply hands every input to VegaIDRefreshToken with the "deduct" action.
 */
package vn.com.mimenix.clipvn.api_billing;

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
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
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

public class VegaIDDeduct implements ConstantAPI {
    private NativeActivityBase mAct;
    private AddRequestTag mTag;
    private String mVxu;
    private String mDescription;
    private String mReferenceTransactionID;
    private String mSalt;
    private String mRequestTime;

    public VegaIDDeduct(NativeActivityBase act, AddRequestTag tag, String vxu, String des, String referenceTransactionID, String salt) {
        // Overwrites the process-wide static ApplicationBase.baseUrl; the other billing classes
        // write the same field, so the object constructed last decides its value.
        ApplicationBase.baseUrl = SDKUtils.getUrlBilling();
        mAct = act;
        mTag = tag;
        mVxu = vxu;
        mDescription = des;
        mReferenceTransactionID = referenceTransactionID;
        mSalt = salt;
    }

    /**
     * data and sign each call EncriptData: data gets the URL-encoded cipher text for the form,
     * while the sign is taken over the unencoded cipher text.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem p1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem p2 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem p3 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem p4 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem p5 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem p6 = ParaItem.buildItem("mode", "client");
        ParaItem p7 = ParaItem.buildItem("description", mDescription);
        ParaItem p8 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        return RequestUtil.buildPara(p1, p6, p2, p3, p8, p4, p5, p7);
    }

    public void doDeduct() {
        // Records on the shared singleton which kind of operation a token refresh belongs to,
        // before any request is sent.
        NativeVegaID.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // Must be set before getParams runs, since request_time and doSign both read it.
                mRequestTime = time;
                new SDKBaseRequest(mAct).setUrl("billing/deduct")
                        .setParams(getParams())
                        .setJsonConverter(new JSONConverter())
                        .setCallback(new OnResponseBaseRequestListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onResult(int error_code, String message, String data) {
                                mAct.hideProgressDialog();
                                if (error_code != 0) {
                                    // -103 starts a token refresh with all deduct inputs. Any
                                    // other non-zero code shows the server message as an error
                                    // toast. Success only hides the dialog.
                                    if (error_code == -103) {
                                        new VegaIDRefreshToken(mAct, null, mVxu, mDescription, mReferenceTransactionID,
                                                mSalt, "deduct").doRefreshToken();
                                    } else {
                                        mAct.showToastError(error_code, message);
                                    }
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // With no activity held it returns silently. Otherwise the
                                // transport failure is shown under code -404.
                                if (mAct == null) return;
                                mAct.hideProgressDialog();
                                mAct.showToastError(-404, message);
                            }
                        }).doRequest();

            }
        });

    }

    /**
     * LoadObjectListenerV1 handler. -102 shows the access-token message and records -102 in
     * mAct.isError. -103 starts the same refresh as doDeduct. Other failures show the "message"
     * field read back from the JSON text.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            Log.e("error", message);
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
        }

        @Override
        public void onFinish(boolean isSuccess,
                             VegaObject obj, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            if (!isSuccess) {
                if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (json.error == -103) {
                    new VegaIDRefreshToken(mAct, null, mVxu, mDescription, mReferenceTransactionID,
                            mSalt, "deduct").doRefreshToken();
                } else {
                    try {
                        // Parses the response's string form again; if "message" is missing, the
                        // JSONException is only printed and no toast appears.
                        JSONObject j = new JSONObject(json.toString());
                        String message = j.getString("message");
                        mAct.showToastError(json.error, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Plaintext is client_key|vxu|reference|localIP|client_secret, passed to tripleDesEncrypt with
     * the client secret as key. For example, vxu 50 and reference R1 give K|50|R1|IP|S. true
     * returns the URL-encoded result.
     */
    private String EncriptData(boolean isEndcode) {
        String data = NativeVegaID.getInstance().CLIENT_KEY + "|" + mVxu + "|" + mReferenceTransactionID
                + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEndcode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
        }
    }

    /**
     * MD5 over client_key|cipher|salt|localIP|requestTime|client_secret. Because the time is
     * included, this must run after mRequestTime is set; a null time is joined as the text "null".
     */
    private String doSign(String params) {
        return VegaUtil
                .MD5(NativeVegaID.getInstance().CLIENT_KEY + "|" + params + "|" + mSalt + "|" + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|"
                        + NativeVegaID.getInstance().CLIENT_SECRET);
    }
}
