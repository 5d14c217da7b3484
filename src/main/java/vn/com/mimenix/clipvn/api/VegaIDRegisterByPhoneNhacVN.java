/*
 * Registers an email or phone number with no screen, in three chained steps: SDKSaltAPI fetches a
 * salt for the account name, SDKUtils.setOnTime supplies a request time, and only then is the
 * "registerphone" POST built and sent. Each step starts inside the previous step's callback, so
 * mSalt and mRequestTime are already set when getParams signs the request. Every outcome,
 * including a salt failure and a transport error, goes to the singleton's
 * mRegisterPhoneNhacListener as a code and a message, and nothing is reported when that listener
 * is null. Call setMailPhone first, because the same value is both the salt lookup key and the
 * encrypted payload.
 */
package vn.com.mimenix.clipvn.api;

import android.content.Context;

import com.android.volley.Request;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.object.OnSaltListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Dang ky nhanh bang email/so dien thoai cho Nhac (khong giao dien): lay salt, gui yeu cau OTP,
 * ket qua tra ve mRegisterPhoneNhacListener.
 */
public class VegaIDRegisterByPhoneNhacVN implements ConstantAPI {

    private Context mCtx;
    private String mMailPhone, mSalt, mRequestTime;

    /**
     * This listener reads mRegisterPhoneNhacListener from the singleton when the callback runs,
     * not when the request is made, so a listener replaced mid-request receives the result.
     */
    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            // A transport-level failure has no server code, so the fixed code -404 marks it.
            if (NativeVegaID.getInstance().mRegisterPhoneNhacListener != null) {
                NativeVegaID.getInstance().mRegisterPhoneNhacListener.onResult(-404, message);
            }
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject objResponse, VegaJsonV1 jsonData) {
            // Success and server-side failure take the same path: the server's error code and
            // message are forwarded unchanged, and the caller tells them apart.
            if (NativeVegaID.getInstance().mRegisterPhoneNhacListener != null) {
                NativeVegaID.getInstance().mRegisterPhoneNhacListener.onResult(jsonData.error, jsonData.message);
            }
        }
    };

    public VegaIDRegisterByPhoneNhacVN(Context context) {
        this.mCtx = context;
    }

    public void setMailPhone(String mailPhone) {
        this.mMailPhone = mailPhone;
    }

    public void doRegisterPhone() {
        // If the salt lookup fails, onFail forwards its code and message, and then no time is
        // fetched and no registration request is sent.
        new SDKSaltAPI(mCtx).setAccountName(mMailPhone).getSalt(new OnSaltListener() {
            @Override
            public void onSuccess(String salt) {
                mSalt = salt;
                SDKUtils.setOnTime(mCtx, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        mRequestTime = time;
                        NewApiBaseV1 api = new NewApiBaseV1("registerphone", new JSONConverter() {
                            @Override
                            public Class getTypeClass(JSONObject jsonObject) {
                                // The response body is typed as a String; only the error and
                                // message fields of jsonData are used.
                                return String.class;
                            }
                        }, mCtx, null);
                        api.setPara(getParams()).setRequestMethod(Request.Method.POST).setNeedCache(false);
                        api.loadObject(listener);
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                if (NativeVegaID.getInstance().mRegisterPhoneNhacListener != null) {
                    NativeVegaID.getInstance().mRegisterPhoneNhacListener.onResult(code, message);
                }
            }
        });
    }

    /**
     * data and sign are both derived here from the current mMailPhone, mSalt and mRequestTime, so
     * this must run only after the salt and time callbacks have filled them.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        return RequestUtil.buildPara(client_key, merch, mode, time, data, sign);
    }

    // clientkey|mailOrPhone|ip|secret
    private String EncriptData(boolean isEncode) {
        // With isEncode true this returns the percent-encoded ciphertext for the data field; with
        // false it returns the raw ciphertext that doSign hashes.
        String textEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|" + mMailPhone + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt);
    }

    // clientkey|data|salt|ip|time|secret
    private String doSign(String data) {
        // Unlike the refresh-token signature, this one includes the salt and puts the IP before
        // the time: key K, data D, salt A, IP I, time T and secret S give "K|D|A|I|T|S".
        String textSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(textSign);
    }
}
