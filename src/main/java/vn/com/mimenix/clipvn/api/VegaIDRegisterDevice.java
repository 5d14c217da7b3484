/*
 * Creates an account tied to this device's id and passes the returned VegaIDAccountObject to
 * VegaIDLoginResultListener tagged LOGIN_QUICK. This class fetches nothing itself: before calling
 * doRegisterDevice, the caller must supply the salt and request time through setSalt and setTime,
 * plus the campaign, channel, version and platform values. The constructor sets the shared
 * ApplicationBase.baseUrl according to the service type. The device id from VegaUtil.getDeviceId
 * appears both inside the encrypted data and as the plain DeviceId parameter.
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
 * Choi ngay: tao tai khoan theo ma thiet bi, ky voi salt vua lay. Thanh cong thi dang nhap luon.
 */
public class VegaIDRegisterDevice implements ConstantAPI {

    /**
     * This activity is the Context for the request and the device id lookup, and it is also the
     * activity given to VegaIDLoginResultListener.
     */
    private NativeActivityBase mAct;
    private String mSalt, mRequestTime;
    /**
     * These four values are sent as plain parameters; they are not part of the encrypted data or
     * the signature.
     */
    private String mCampaignId, mChannelId, mVersion, mPlatform;

    public VegaIDRegisterDevice(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
    }

    public void setCampaignId(String campaignId) {
        this.mCampaignId = campaignId;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setTime(String requestTime) {
        this.mRequestTime = requestTime;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    /**
     * data and sign are computed when the parameters are built, from whatever mSalt and
     * mRequestTime hold at that moment, so setSalt and setTime must come first.
     */
    private LinkedHashMap<String, String> getParams() {
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem campaign = ParaItem.buildItem("campaign_id", mCampaignId);
        ParaItem channel = ParaItem.buildItem("channel_id", mChannelId);
        ParaItem version = ParaItem.buildItem("version", mVersion);
        ParaItem platform = ParaItem.buildItem("platform", mPlatform);
        ParaItem device = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        return RequestUtil.buildPara(client_key, merch, mode, time, data, sign,
                campaign, channel, version, platform, device);
    }

    public void doRegisterDevice() {
        NewApiBaseV1 api = new NewApiBaseV1("registerdevice", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                return VegaIDAccountObject.class;
            }
        }, mAct, null);
        api.setPara(getParams()).setRequestMethod(Request.Method.POST).setNeedCache(false);
        // The parsed account goes to the login-result listener, tagged LOGIN_QUICK, so a
        // successful registration continues as a login.
        api.loadObject(new VegaIDLoginResultListener(mAct, SDKHelper.VegaIDLoginType.LOGIN_QUICK));
    }

    // clientkey|deviceId|ip|secret
    private String EncriptData(boolean isEncode) {
        // The device id is read here and read again for the DeviceId parameter in getParams.
        String textEncrypt = NativeVegaID.getInstance().CLIENT_KEY + "|" + VegaUtil.getDeviceId(mAct) + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, textEncrypt);
    }

    // clientkey|data|salt|ip|time|secret
    private String doSign(String data) {
        // This uses the same layout as the other registration signatures: key, data, salt, IP,
        // time and secret, joined by "|".
        String textSign = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(textSign);
    }
}
