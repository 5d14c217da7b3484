/*
 * Requests a change of the account's email or other contact value through a signed POST to
 * changeemail. As with the other request classes, the constructor selects the shared base URL by
 * service type and setters fill the fields. getParams encrypts key|newMail|card|ip|secret with
 * triple DES and signs the raw ciphertext with MD5. doChangeMail handles the response inline. On
 * success it either toasts a resend confirmation or opens a confirmation screen, chosen by isFlag,
 * mIsResend and mFlag. On code -103 it fetches a time and hands off to VegaIDRefreshToken.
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
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.screen.VegaIDConfirmUpdateEmailOrPhoneFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentConfirmUpdateEmailOrPhone;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDChangeEmail implements ConstantAPI, Constant {
    private AddRequestTag mTag;
    private String mRequestTime; // thoi gian request real time
    private String mNewMail; // mail moi
    private String mCard; // chuoi so the
    private NativeActivityBase mAct;
    private boolean isFlag = false; // co de biet request phat sinh tu man hinh nao
    private String mFlag;
    private boolean mIsResend;

    public VegaIDChangeEmail(NativeActivityBase context) {
        super();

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
     * The no-argument overload only sets isFlag and has no link to setFlag(String). Once isFlag is
     * true, it takes precedence over mFlag in the success branch.
     */
    public void setFlag() {
        isFlag = true;
    }

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    public void setNewMail(String newMail) {
        this.mNewMail = newMail;
    }

    /**
     * A null card is stored as an empty string. The encrypted record then has an empty segment
     * (key|mail||ip|secret) instead of the text "null".
     */
    public void setCard(String card) {
        if (card == null) {
            mCard = "";
        } else {
            this.mCard = card;
        }
    }

    /**
     * This is consulted only when isFlag is true. It chooses a toast (true) over opening the
     * confirmation screen (false).
     */
    public void setResendStatus(boolean isResend) {
        mIsResend = isResend;
    }

    /**
     * This is compared with "update email" only when isFlag is false. Any other text on success
     * just shows the resend toast.
     */
    public void setFlag(String flag) {
        mFlag = flag;
    }

    private LinkedHashMap<String, String> getParams() {
        ParaItem param1 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem param2 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem param3 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        ParaItem param4 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem param5 = ParaItem.buildItem("mode", "client");
        ParaItem param6 = ParaItem.buildItem("data", EncriptData(true));
        // sign hashes the raw ciphertext, while data carries the URL-encoded form.
        ParaItem param7 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        // Entries are passed in a different order from their variable names: client_key, mode,
        // MerchanrId, request_time, access_token, data, sign.
        return RequestUtil.buildPara(param1, param5, param4, param2, param3, param6, param7);
    }

    public void doChangeMail() {
        JSONConverter jsonConverter = new JSONConverter() {

            @Override
            public Class getTypeClass(JSONObject data) {
                return super.getTypeClass(data);
            }
        };

        new SDKBaseRequest(mAct).setUrl("changeemail").setParams(getParams()).setJsonConverter(jsonConverter)
                .setRequestMethod(Request.Method.POST).setCallback(new OnResponseBaseRequestListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(int code, String message, String response) {
                // Returns before any UI call when there is no activity to update.
                if (mAct == null) return;

                mAct.hideProgressDialog();
                // Code 0 is the only success value. Every other code, including positive ones,
                // goes to the error branch.
                if (code == 0) {
                    if (isFlag == true) {
                        if (mIsResend == true) {
                            mAct.showToast(mAct.getString(R.string.resend_phone_success));
                        } else {
                            Bundle arg = new Bundle();
                            arg.putString("phone_or_email", mNewMail);
                            mAct.showDetailScreen(new VegaIDConfirmUpdateEmailOrPhoneFragment(), arg);
                        }
                    } else {
                        if (mFlag.equals("update email")) {
                            SDKUtils.hideSoftKeyboard(mAct);
                            Common.eventGA("CHANGE_EMAIL", "SUCCESS", "");
                            Bundle arg = new Bundle();
                            // VegaUtil.isEmail on the new value decides the screen's
                            // email-or-phone flag. The raw server response is passed through as
                            // "message".
                            if (VegaUtil.isEmail(mNewMail) == true) {
                                arg.putBoolean("send email or phone number", true);
                            } else {
                                arg.putBoolean("send email or phone number", false);
                            }
                            arg.putString("message", response);
                            arg.putString("confirm update email or phone", mNewMail);
                            mAct.showDetailScreen(new VegaIDFragmentConfirmUpdateEmailOrPhone(), arg);
                        } else {
                            mAct.showToast(mAct.getString(R.string.resend_phone_success));
                        }
                    }
                } else {
                    Common.eventGA("CHANGE_EMAIL", "ERROR", message);
                    // For -103, a time is obtained first through SDKUtils.setOnTime. A
                    // VegaIDRefreshToken request is then built with the new mail as its mobile
                    // value, flag CHANGE_MAIL and resend off. The progress dialog is already
                    // hidden at this point.
                    if (code == -103) {
                        SDKUtils.setOnTime(mAct, new OnTimeListener() {

                            @Override
                            public void onResult(String time) {
                                VegaIDRefreshToken refreshToken = new VegaIDRefreshToken(mAct);
                                refreshToken.setMobile(mNewMail);
                                refreshToken.setTime(time);
                                refreshToken.setFlag("CHANGE_MAIL");
                                refreshToken.setResendStatus(false);
                                refreshToken.doRefreshToken();
                            }
                        });
                    } else {
                        // Other codes show the server's message with its own code.
                        mAct.showToastError(code, message);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // The network-failure path mirrors the result path: it guards on the activity,
                // hides the dialog and reports the error with the fixed code -404.
                if (mAct == null) return;

                mAct.hideProgressDialog();
                mAct.showToastError(-404, error);
                Common.eventGA("CHANGE_EMAIL", "ERROR", error);
            }
        }).doRequest();
        return;
    }

    private String EncriptData(boolean isEncoder) {
        String dataItem = NativeVegaID.getInstance().CLIENT_KEY + "|" + mNewMail + "|" + mCard + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncoder) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataItem));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataItem);
        }
    }

    /**
     * The IP is looked up again here, so it must match the one read inside EncriptData for the
     * signature to fit the data.
     */
    private String doSign(String data) {
        String encodeValue = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(encodeValue);
    }
}
