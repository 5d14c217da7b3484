package vn.com.mimenix.clipvn.api;

import android.os.Bundle;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Dang ky tai khoan thuong (ten dang nhap + mat khau), ky voi salt vua lay. Thanh cong thi dang nhap luon.
 */
public class VegaIDRegisterNormal implements ConstantAPI {

    private NativeActivityBase mAct;
    private String mUsername, mPassword, mEmailOrPhone, mSalt, mRequestTime;
    private String mBirthday = "", mCmtCode = "", mCmtDate = "", mCmtAddress = "";
    private String mAdsCampaign, mChannelId, mVersion, mPlatform;

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String message) {
            if (mAct == null) return;
            NativeVegaID.getInstance().isLogined = false;
            mAct.hideProgressDialog();
            mAct.showToastError(-404, message);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject objResponse, VegaJsonV1 jsonData) {
            if (mAct == null) return;
            mAct.hideProgressDialog();

            if (isSuccess) {
                NativeVegaID.getInstance().isLogined = true;
                SDKUtils.hideSoftKeyboard(mAct);
                VegaIDAccountObject account = new Gson().fromJson(jsonData.data, VegaIDAccountObject.class);
                NativeVegaID.getInstance().mAccount = account;
                PreferenceUtil.saveRememberToken(mAct, account);
                PreferenceUtil.saveRefreshToken(mAct, account.mRefresh_Token);
                PreferenceUtil.saveLoginType(mAct, SDKHelper.VegaIDLoginType.REGISTER_USERNAME.ordinal());
                PreferenceUtil.saveAccountInformation(mAct, jsonData.data);

                try {
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME
                            || NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        if (NativeVegaID.getInstance().mLoginGameListener != null) {
                            NativeVegaID.getInstance().mLoginGameListener.onLogin(new JSONObject(jsonData.toString()).getInt("code"), new JSONObject(jsonData.toString()).getString("message"), account, SDKHelper.VegaIDLoginType.REGISTER_USERNAME);
                        }
                    } else {
                        if (NativeVegaID.getInstance().mLoginListener != null) {
                            NativeVegaID.getInstance().mLoginListener.onLogin(new JSONObject(jsonData.toString()).getString("message"), account, SDKHelper.VegaIDLoginType.REGISTER_USERNAME);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (NativeVegaID.getInstance().isFloatingEventClick) {
                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                        if (NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type login", "Action login by Intent");
                            mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
                        } else {
                            mAct.showHomeScreenContent(new VegaIDFragmentAccountController(), null);
                        }
                    } else {
                        mAct.finish();
                    }
                    NativeVegaID.getInstance().isFloatingEventClick = false;
                } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                    if (NativeVegaID.getInstance().mAccount.mNickName.isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type login", "Action login by Intent");
                        mAct.showHomeScreenContent(new VegaIDUpdateNickNameFragment(), bundle);
                    } else {
                        mAct.finish();
                    }
                } else {
                    mAct.finish();
                }
            } else {
                NativeVegaID.getInstance().isLogined = false;
                try {
                    mAct.showToastError(jsonData.error, new JSONObject(jsonData.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public VegaIDRegisterNormal(NativeActivityBase act) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            ApplicationBase.baseUrl = SDKUtils.getUrlZenID();
        } else {
            ApplicationBase.baseUrl = SDKUtils.getUrl();
        }
        this.mAct = act;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public void setBirthday(String birthday) {
        this.mBirthday = birthday;
    }

    public void setCmtCode(String cmtCode) {
        this.mCmtCode = cmtCode;
    }

    public void setCmtDate(String cmtDate) {
        this.mCmtDate = cmtDate;
    }

    public void setCmtAddress(String cmtAddress) {
        this.mCmtAddress = cmtAddress;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public void setTime(String time) {
        this.mRequestTime = time;
    }

    public void setEmailOrPhone(String emailOrPhone) {
        this.mEmailOrPhone = emailOrPhone;
    }

    public void setSalt(String salt) {
        this.mSalt = salt;
    }

    public void setAdsCampaign(String adsCampaign) {
        this.mAdsCampaign = adsCampaign;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    private LinkedHashMap<String, String> getParams() {
        ParaItem client_key = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
        ParaItem merch = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
        ParaItem mode = ParaItem.buildItem("mode", "client");
        ParaItem time = ParaItem.buildItem("request_time", mRequestTime);
        ParaItem data = ParaItem.buildItem("data", EncriptData(true));
        ParaItem sign = ParaItem.buildItem("sign", doSign(EncriptData(false)));
        ParaItem campaign = ParaItem.buildItem("campaign_id", mAdsCampaign);
        ParaItem channel = ParaItem.buildItem("channel_id", mChannelId);
        ParaItem version = ParaItem.buildItem("version", mVersion);
        ParaItem platform = ParaItem.buildItem("platform", mPlatform);
        ParaItem device = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
        return RequestUtil.buildPara(client_key, merch, mode, time, data, sign,
                campaign, channel, version, platform, device);
    }

    public void doRegister() {
        NewApiBaseV1 api = new NewApiBaseV1("register", new JSONConverter() {
            @Override
            public Class getTypeClass(JSONObject jsonObject) {
                return VegaIDAccountObject.class;
            }
        }, mAct, null);
        api.setPara(getParams()).setRequestMethod(1).setNeedCache(false);
        api.loadObject(listener);
    }

    // clientkey|username|password|emailOrPhone|birthday|cmtCode|cmtDate|cmtAddress|ip|secret
    private String EncriptData(boolean isEncode) {
        String string = NativeVegaID.getInstance().CLIENT_KEY + "|" + mUsername + "|" + mPassword + "|"
                + mEmailOrPhone + "|" + mBirthday + "|" + mCmtCode + "|" + mCmtDate + "|" + mCmtAddress + "|"
                + VegaUtil.getLocalIpAddress() + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        if (isEncode) {
            return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, string));
        }
        return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, string);
    }

    // clientkey|data|salt|ip|time|secret
    private String doSign(String data) {
        String string = NativeVegaID.getInstance().CLIENT_KEY + "|" + data + "|" + mSalt + "|"
                + VegaUtil.getLocalIpAddress() + "|" + mRequestTime + "|" + NativeVegaID.getInstance().CLIENT_SECRET;
        return VegaUtil.MD5(string);
    }
}
