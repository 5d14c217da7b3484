/*
 * Sends an identity-card update (card number, issue date and issue place) to the server's addcard
 * endpoint as a signed POST. The constructor points the shared ApplicationBase.baseUrl at the
 * ZenID or default server. The caller then fills the fields through setters and calls doAddCard,
 * which builds its form through getParams. getParams triple-DES-encrypts a pipe-joined record
 * under the client secret and signs the raw ciphertext with MD5, together with the request time
 * and local IP. Results go to the listener given to setCallbackNew. A LoadObjectListenerV1 field
 * holds handling that copies the card into the shared account and picks a next screen by mFlag.
 */
package vn.com.mimenix.clipvn.api;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;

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
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentUpdatePhoneNumber;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentUpdatePhoneNumberForGame;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.Constant;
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

public class VegaIDAddCard implements ConstantAPI,Constant{

    private String mRequestTime; //thoi gian request real time
    private AddRequestTag mTag;
    private String mCardCode; //chuoi ma the
    private String mCardDate; //ngay ghi trong cmt
    private String mCardLocation; //dia chi ghi trong cmt
    private NativeActivityBase mAct;
    private String mFlag; //co de biet la man hinh nao
    private OnResponseBaseRequestListener callbackNew;
    private String mMobileOrPhone;

    public VegaIDAddCard(NativeActivityBase context) {
        super();

        // This writes the static ApplicationBase.baseUrl, so the server chosen here is seen by
        // every other reader of that field, not only by this object.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        }  else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }

        mAct = context;
    }

    /**
     * Set this before doAddCard: the same string is sent as request_time and is also part of the
     * sign input, where a null would appear as the text "null".
     */
    public void setTime(String time) {
        this.mRequestTime = time;
    }

    public void setTag(AddRequestTag tag) {
        this.mTag = tag;
    }

    public void setCardCode(String cardCode) {
        this.mCardCode = cardCode;
    }

    public void setCardDate(String cardDate) {
        this.mCardDate = cardDate;
    }

    public void setCardLocation(String cardLocation) {
        this.mCardLocation = cardLocation;
    }

    /**
     * The listener compares this exact, case-sensitive text with "change email", "change phone"
     * and "Change username" on success, and with "REGISTER GAME" on failure. Any other value leads
     * to no navigation after success.
     */
    public void setFlag(String flag) {
        this.mFlag = flag;
    }

    public void setCallbackNew(OnResponseBaseRequestListener callbackNew) {
        this.callbackNew = callbackNew;
    }

    private LinkedHashMap<String, String> getParams() {
        ParaItem param1 = ParaItem.buildItem("client_key",
                NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem param2 = ParaItem.buildItem("MerchanrId",
                NativeVegaID.getInstance().mMerchantId);
        ParaItem param3 = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem param4 = ParaItem.buildItem("mode", "client");
        // EncriptData runs twice. The URL-encoded ciphertext is sent as data, but sign is computed
        // over the raw ciphertext, so the two agree only after data is URL-decoded.
        ParaItem param5 = ParaItem.buildItem("data", EncriptData(true));
        ParaItem param6 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        // The token is read from preferences each time the map is built, so a token removed after
        // an error is not reused.
        ParaItem param7 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
        return RequestUtil.buildPara(param1, param2, param3, param4,
                param5, param6, param7);
    }

    /**
     * Progress and result handling belong entirely to callbackNew, so set it before calling this.
     */
    public void doAddCard() {
        JSONConverter jsonConverter = new JSONConverter() {

            @Override
            public Class getTypeClass(JSONObject data) {
                return super.getTypeClass(data);
            }
        };

        new SDKBaseRequest(mAct)
                .setUrl("addcard")
                .setJsonConverter(jsonConverter)
                .setParams(getParams())
                .setRequestMethod(Request.Method.POST)
                .setCallback(callbackNew)
                .doRequest();
    }

    /**
     * Joins key|cardCode|date|location|ip|secret, for example K|012345678|01/01/2020|Ha
     * Noi|<ip>|S, then encrypts it with triple DES using the client secret as key. A null field
     * becomes "null" inside the record. When isEncoder is true, the ciphertext is also URL-encoded
     * for form transport.
     */
    private String EncriptData(boolean isEncoder) {
        String dataItem = NativeVegaID.getInstance().CLIENT_KEY + "|" + mCardCode + "|" + mCardDate + "|" + mCardLocation + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncoder) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataItem));
        } else {
            return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, dataItem);
        }
    }

    /**
     * The hash input is key|ciphertext|requestTime|ip|secret. The local IP is read here separately
     * from EncriptData, so both calls must see the same address for the record and the signature
     * to agree.
     */
    private String doSign(String data) {
        String encodeValue = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mRequestTime + "|" + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(encodeValue);
    }

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String message) {
            // Transport failures are shown with the fixed code -404 and the raw message. They are
            // also logged to both analytics channels.
            Log.e("error", message);
            mAct.showToastError(-404, message);
            mAct.hideProgressDialog();
            Common.eventGA("CMT", "ERROR", message);
            mAct.setLogEventFirebase("2", "ADD-CARD-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onFinish(boolean status, VegaObject object, VegaJsonV1 response) {
            // The progress dialog is hidden before branching, so every outcome below leaves it
            // closed.
            mAct.hideProgressDialog();
            if (status) {
                SDKUtils.hideSoftKeyboard(mAct);
                mAct.setLogEventFirebase("1", "ADD-CARD-SUCCESS", "ACCOUNT-INFORMATION");
                Common.eventGA("CMT", "SUCCESS", response.message);

                // The shared account is updated with the submitted values only after the server
                // reports success, so the cached account matches what was accepted.
                NativeVegaID.getInstance().mAccount.mIdentity_Card = mCardCode;
                NativeVegaID.getInstance().mAccount.mIdentity_card_date = mCardDate;
                NativeVegaID.getInstance().mAccount.mIdentity_card_loc = mCardLocation;

                switch (mFlag) {
                    // Both contact-change cases open the same update screen and differ only in the
                    // boolean argument: true for email, false for phone. The VEGAGAME service type
                    // gets the game variant of that screen.
                    case "change email":
                        Bundle emailArgs = new Bundle();
                        emailArgs.putBoolean("send email or phone number", true);
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumberForGame(), emailArgs);
                        } else {
                            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), emailArgs);
                        }
                        break;
                    case "change phone":
                        Bundle phoneArgs = new Bundle();
                        phoneArgs.putBoolean("send email or phone number", false);
                        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumberForGame(), phoneArgs);
                        } else {
                            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), phoneArgs);
                        }
                        break;
                    case "Change username":
                        // The message is re-parsed from response.toString(). A JSONException is
                        // only printed, so the account-changed callback is skipped but the account
                        // screen is still shown.
                        try {
                            NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(response.toString()).getString("message"), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.UPDATE_IDENTITY);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (NativeVegaID.getInstance().isForeign) {
                            mAct.showDetailScreen(new VegaIDAccountControllerForeignFragment(), null);
                        } else {
                            mAct.showDetailScreen(new VegaIDFragmentAccountController(), null);
                        }
                        break;
                }
            } else {
                // Failures from the "REGISTER GAME" flow produce no logging or toast here.
                if (!mFlag.equals("REGISTER GAME")) {
                    mAct.setLogEventFirebase("2", "ADD-CARD-ERROR", "ACCOUNT-INFORMATION");
                    Common.eventGA("CMT", "ERROR", response.message);
                    // Both -102 and -103 drop the remembered token, set isError to -102 and return
                    // early. Each shows its own string resource.
                    if (response.error == -102) {
                        mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                        PreferenceUtil.removeRememberToken(mAct);
                        mAct.isError = -102;
                        return;
                    } else if (response.error == -103) {
                        mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                        PreferenceUtil.removeRememberToken(mAct);
                        mAct.isError = -102;
                        return;
                    } else {
                        // Other error codes show the server's message field, read by parsing the
                        // response text again.
                        try {
                            mAct.showToastError(response.error, new JSONObject(response.toString()).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };
}
