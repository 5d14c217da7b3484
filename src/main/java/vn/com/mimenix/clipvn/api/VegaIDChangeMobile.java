/*
 * Sends a signed POST to changemobile through SDKBaseRequest, carrying the remembered access
 * token. The new mobile number and card string travel only inside the encrypted data field. The
 * constructor points the shared ApplicationBase.baseUrl at the account URL for the service type.
 * Time, mobile and card must be set before doChangePhone, because the params are built when it
 * runs. On a zero code, the two flags decide what follows: a resend toast, the confirm fragment
 * carrying the number, or the confirm screen carrying the server message.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;

import com.android.volley.Request;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.network.SDKBaseRequest;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmUpdateEmailOrPhoneFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentConfirmUpdateEmailOrPhone;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Doi so dien thoai buoc 1: may chu gui ma OTP ve so moi; buoc xac nhan la VegaIDConfirmChangePhone.
 */
public class VegaIDChangeMobile implements ConstantAPI {
    /**
     * Supplied by the caller through setTime rather than taken here. It feeds both request_time
     * and the sign.
     */
    private String mRequestTime; // thoi gian request real time
    private String mMobile; // so dien thoai moi
    /**
     * setCard turns null into "", so the plain text then has an empty field rather than the word
     * null.
     */
    private String mCard; // chuoi so the
    private NativeActivityBase mAct;
    private boolean isFlag = false; // co de biet request phat sinh tu man hinh nao
    /**
     * Read only when isFlag is false. Only the exact text "update email" opens the confirm screen;
     * any other value shows the resend toast.
     */
    private String mFlag;
    /**
     * Read only when isFlag is true: true shows a toast, false opens the confirm fragment.
     */
    private boolean mIsResend;

    public VegaIDChangeMobile(NativeActivityBase context) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        mAct = context;
    }

    public void setTime(String time) {
        this.mRequestTime = time;
    }

    /**
     * This overload sets the boolean that picks the first success branch; the String overload
     * below sets mFlag, which is used only in the other branch.
     */
    public void setFlag() {
        isFlag = true;
    }

    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }

    public void setCard(String card) {
        if (card == null) {
            mCard = "";
        } else {
            this.mCard = card;
        }
    }

    public void setResendStatus(boolean isResend) {
        mIsResend = isResend;
    }

    public void setFlag(String flag) {
        mFlag = flag;
    }

    private LinkedHashMap<String, String> getParams() {
        ParaItem param1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem param2 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem param3 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem param4 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem param5 = ParaItem.buildItem("mode", "client");
        // data is sent URL-encoded, while the sign below is computed over the same cipher text
        // before encoding.
        ParaItem param6 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem param7 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        return RequestUtil.buildPara(param1, param5, param4, param2, param3, param6, param7);
    }

    public void doChangePhone() {
        JSONConverter jsonConverter = new JSONConverter() {

            @Override
            public Class getTypeClass(JSONObject data) {
                // Defers to the base converter, so the typed result is whatever JSONConverter
                // gives by default.
                return super.getTypeClass(data);
            }
        };

        new SDKBaseRequest(mAct).setUrl("changemobile").setParams(getParams()).setJsonConverter(jsonConverter)
                .setRequestMethod(Request.Method.POST).setCallback(new OnResponseBaseRequestListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(int code, String message, String response) {
                // With no activity there is no dialog or screen to update, so the result is
                // dropped.
                if (mAct == null) return;

                // The progress dialog is hidden before any branch, on success and on failure
                // alike.
                mAct.hideProgressDialog();
                if (code == 0) {
                    if (isFlag) {
                        if (mIsResend) {
                            mAct.showToast(mAct.getString(R.string.resend_phone_success));
                        } else {
                            Bundle arg = new Bundle();
                            // The confirm fragment reads the new number from the "phone_or_email"
                            // key.
                            arg.putString("phone_or_email", mMobile);
                            mAct.showDetailScreen(new VegaIDConfirmUpdateEmailOrPhoneFragment(), arg);
                        }
                    } else {
                        if ("update email".equals(mFlag)) {
                            SDKUtils.hideSoftKeyboard(mAct);
                            Bundle arg = new Bundle();
                            arg.putBoolean("send email or phone number", false);
                            // The server's response text goes to the confirm screen as "message",
                            // next to the number under its own key.
                            arg.putString("message", response);
                            arg.putString("confirm update email or phone", mMobile);
                            mAct.showDetailScreen(new VegaIDFragmentConfirmUpdateEmailOrPhone(), arg);
                        } else {
                            mAct.showToast(mAct.getString(R.string.resend_phone_success));
                        }
                    }
                } else {
                    // Any non-zero code is shown through the activity's error toast along with the
                    // server message.
                    mAct.showToastError(code, message);
                }
            }

            @Override
            public void onError(String error) {
                if (mAct == null) return;

                mAct.hideProgressDialog();
                // Transport failures are shown with code -404.
                mAct.showToastError(-404, error);
            }
        }).doRequest();
    }

    // clientkey|newMobile|card|ip|secret
    private String EncriptData(boolean isEncoder) {
        String dataItem = NativeVegaID.getInstance().CLIENT_KEY + "|" + mMobile + "|" + mCard + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncoder) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataItem));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataItem);
        }
    }

    // clientkey|data|time|ip|secret
    private String doSign(String data) {
        String encodeValue = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(encodeValue);
    }
}
