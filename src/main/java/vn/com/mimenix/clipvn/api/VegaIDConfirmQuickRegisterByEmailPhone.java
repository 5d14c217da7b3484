/*
 * Confirms a quick registration by POSTing to confirmregisterphone with the email or phone and the
 * OTP code inside the encrypted data field. The salt appears only in the sign. The response is
 * typed as VegaIDAccountObject and handed to VegaIDLoginResultListener. The login type is
 * REGISTER_EMAIL when VegaUtil.isEmail accepts the value, and REGISTER_PHONE otherwise. Salt,
 * code, time and email or phone must be set before doRegister, and the constructor switches the
 * shared base URL by service type.
 */
package vn.com.mimenix.clipvn.api;

import com.android.volley.Request;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Dang ky nhanh buoc 2: xac nhan ma OTP cua email/so dien thoai, ky voi salt vua lay. Thanh cong thi dang nhap luon.
 */
public class VegaIDConfirmQuickRegisterByEmailPhone implements ConstantAPI {

    private NativeActivityBase mAct;
    /**
     * The salt goes only into the sign, never into data. The request time comes from the caller
     * through setTime.
     */
    private String mSalt, mCode, mRequestTime, mEmailOrPhone;

    public VegaIDConfirmQuickRegisterByEmailPhone(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public void setTime(String requestTime) {
        this.mRequestTime = requestTime;
    }

    public void setEmailOrPhone(String emailOrPhone) {
        this.mEmailOrPhone = emailOrPhone;
    }

    private LinkedHashMap<String, String> getParams() {
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        // Unlike the account-change requests, no access_token is sent.
        return RequestUtil.buildPara(client_key, merch, mode, time, data, sign);
    }

    public void doRegister() {
        NewApiBaseV1 api = new NewApiBaseV1("confirmregisterphone", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                // Every response is typed as an account object for the login result listener.
                return VegaIDAccountObject.class;
            }
        }, mAct, null);
        api.setPara(getParams()).setRequestMethod(Request.Method.POST).setNeedCache(false);
        api.loadObject(new VegaIDLoginResultListener(mAct, VegaUtil.isEmail(mEmailOrPhone) ? SDKHelper.VegaIDLoginType.REGISTER_EMAIL : SDKHelper.VegaIDLoginType.REGISTER_PHONE));
    }

    // clientkey|mailOrPhone|code|ip|secret
    private String EncriptData(boolean isEncode) {
        String textEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|" + mEmailOrPhone + "|" + mCode + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt);
    }

    // clientkey|data|salt|ip|time|secret
    private String doSign(String data) {
        // This order differs from the other requests, with the salt after data and the IP before
        // the time. For example, "K|D|salt|I|T|S" is hashed with MD5.
        String textSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(textSign);
    }
}
