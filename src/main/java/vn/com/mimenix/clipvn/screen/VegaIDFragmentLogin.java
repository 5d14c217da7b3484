/*
 * Sign-in screen. init binds views and decides whether quick play shows, and mListener wires the
 * buttons and text helpers. Each sign-in route ends in a VegaIDSaltLogin request built in a
 * SDKUtils.setOnTime callback, with campaign, channel, version and platform added by
 * setSourceInfo. The route is told by the screen number: 0 for user name and password, 3 for quick
 * play, 20 for social sign-in after Facebook or Google returns. Facebook results reach the SDK
 * because onActivityResult passes them to the activity's CallbackManager, and register and forgot
 * password open other screens through showDetailScreen.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentForgotPasswordNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterByPhoneOrEmailNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterNormalNhacFragment;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.vegagoogle.GetTokenListen;

/**
 * Login screen: user name and password, quick play, Facebook and Google sign-in, links to register
 * and forgot password. The API classes behind VegaIDSaltLogin report the result and close the SDK.
 */
public class VegaIDFragmentLogin extends NativeFragmentBaseCheckNetwork {

    private EditText mEtUsername, mEtPassword;
    private RelativeLayout mRIconUser, mRIconPass;
    private ImageView mBtnClearTextUsername, mBtnClearTextPass;
    private TextView mBtnLogin, mBtnForgotPassword, mBtnRegister, mBtnPlayFast, mBtnLoginFacebook, mBtnLoginGoogle;
    /**
     * Set by isValidate and read later in onLogin's time callback.
     */
    private String username, password;

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_fragment_login;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.login_title);
    }

    @Override
    protected void initViewObject() {
        // Views and resources need an attached fragment, so setup stops when it is not added.
        if (!isAdded()) return;

        init();
        mListener();
    }

    public void init() {
        mRIconUser = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
        mRIconPass = (RelativeLayout) mRoot.findViewById(R.id.relative_password);
        mEtUsername = (EditText) mRoot.findViewById(R.id.et_login_username);
        mEtPassword = (EditText) mRoot.findViewById(R.id.et_login_password);
        mBtnClearTextUsername = (ImageView) mRoot.findViewById(R.id.clear_login_username);
        mBtnClearTextPass = (ImageView) mRoot.findViewById(R.id.clear_login_pass);
        mBtnLogin = (TextView) mRoot.findViewById(R.id.btn_login);
        mBtnForgotPassword = (TextView) mRoot.findViewById(R.id.btn_forgot_password);
        mBtnRegister = (TextView) mRoot.findViewById(R.id.btn_register);
        mBtnPlayFast = (TextView) mRoot.findViewById(R.id.btn_play_fast);
        mBtnLoginFacebook = (TextView) mRoot.findViewById(R.id.btn_login_facebook);
        mBtnLoginGoogle = (TextView) mRoot.findViewById(R.id.btn_login_google);

        // Resetting the typeface keeps the password field in the default font, instead of the font
        // a password input type can switch to, while the transformation still masks the
        // characters.
        mEtPassword.setTypeface(Typeface.DEFAULT);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());

        // Quick play is offered only when the app enables it (R.bool.is_quick_login).
        if (((VegaIDActivityHome) getActivity()).enablePlayFast()) {
            mBtnPlayFast.setVisibility(View.VISIBLE);
        } else {
            mBtnPlayFast.setVisibility(View.GONE);
        }

        // Focus order is user row, password row, then the login button; onResume rebuilds this
        // list when the screen returns.
        setFocusList();
        mRIconUser.setOnClickListener(mOnFocusUsername);
        mRIconPass.setOnClickListener(mOnFocusPassword);
    }

    private void mListener() {
        mBtnLogin.setOnClickListener(mOnLoginListener);
        mBtnForgotPassword.setOnClickListener(mOnForgotPasswordListener);
        mBtnRegister.setOnClickListener(mOnRegisterListener);
        mBtnPlayFast.setOnClickListener(mOnPlayFastListener);
        mBtnLoginFacebook.setOnClickListener(mOnLoginFacebookListener);
        mBtnLoginGoogle.setOnClickListener(mOnLoginGoogleListener);
        mEtPassword.setOnEditorActionListener(mOnEnterListener);

        mAct.setVisibility(mEtUsername, mBtnClearTextUsername);
        mAct.setStatusPassword(mEtPassword, mBtnClearTextPass);
    }

    private void setFocusList() {
        ArrayList<View> list = new ArrayList<>();
        list.add(mRIconUser);
        list.add(mRIconPass);
        list.add(mBtnLogin);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(list);
    }

    private View.OnClickListener mOnFocusUsername = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtUsername.requestFocus();
            mAct.showKeyBoard(mEtUsername);
        }
    };

    private View.OnClickListener mOnFocusPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtPassword.requestFocus();
            mAct.showKeyBoard(mEtPassword);
        }
    };

    /**
     * Done or Enter in the password field goes through the login button's click, so the GA start
     * event is logged the same way as a tap; returning true marks the action as handled.
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnLogin.performClick();
            }
            return true;
        }
    };

    private View.OnClickListener mOnLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.eventGA(Constant.CATE_LOGIN, "START", "");
            onLogin();
        }
    };

    private View.OnClickListener mOnForgotPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAct.showDetailScreen(new VegaIDFragmentForgotPasswordNhac(), null);
        }
    };

    /**
     * With QUICK_REGISTER the phone/email screen comes first (its "register with username" button
     * then opens the normal form); otherwise the normal register form is opened.
     */
    private View.OnClickListener mOnRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: with first way QUICK_REGISTER and type GONE_REGISTER_VIA_MAIL_PHONE, or
            // with a null type, isQuickFirst is false and the normal form opens.
            SDKHelper.VegaIDQuickRegisterType quickRegisterType = NativeVegaID.getInstance().mQuickRegisterType;
            boolean isQuickFirst = NativeVegaID.getInstance().mTypeFirstRegister == SDKHelper.VegaIDRegisterWayFirst.QUICK_REGISTER
                    && quickRegisterType != null
                    && quickRegisterType != SDKHelper.VegaIDQuickRegisterType.GONE_REGISTER_VIA_MAIL_PHONE;
            if (isQuickFirst) {
                // VEGAGAME is checked before NHAC, so a game service gets the game phone/email
                // screen whatever mServiceOTT holds.
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                    mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmailForGame(), null);
                } else if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                    mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmailNhac(), null);
                } else {
                    mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmail(), null);
                }
            } else {
                if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                    mAct.showDetailScreen(new VegaIDRegisterNormalNhacFragment(), null);
                } else {
                    mAct.showDetailScreen(new VegaIDFragmentRegister(), null);
                }
            }
        }
    };

    // Quick play signs in with the device account (salt for the device id, then register device).
    private View.OnClickListener mOnPlayFastListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.eventGA(Constant.CATE_LOGIN_QUICK, "START", "");
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    VegaIDSaltLogin mSalt = new VegaIDSaltLogin(mAct);
                    // Screen 3 sets no user name or account here; only the time and the source
                    // info are sent.
                    mSalt.setScreen(3);
                    mSalt.setTime(time);
                    setSourceInfo(mSalt);
                    mSalt.getSalt();
                }
            });
        }
    };

    private View.OnClickListener mOnLoginFacebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.eventGA(Constant.CATE_LOGIN_FACE, "START", "");
            LoginManager manager = LoginManager.getInstance();
            // A callback is registered on the activity's shared CallbackManager on each tap, and
            // onActivityResult below delivers the login result to it.
            manager.registerCallback(((VegaIDActivityHome) getActivity()).mCallBackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    onLoginSocial(Constant.TYPE_LOGIN_FACEBOOK);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException exception) {
                    // The exception message goes to GA as the event label, and the toast is shown
                    // only while the fragment is attached.
                    Common.eventGA(Constant.CATE_LOGIN_FACE, "ERROR", exception.getMessage());
                    if (isAdded()) mAct.showToast(getString(R.string.login_social_fail));
                }
            });
            // Only the public_profile and email read permissions are asked for.
            manager.logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
        }
    };

    private View.OnClickListener mOnLoginGoogleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.eventGA(Constant.CATE_LOGIN_GG, "START", "");
            ((VegaIDActivityHome) getActivity()).doGetToken.getToken(new GetTokenListen() {
                @Override
                public void onGetTokenSuccess(String token) {
                    // Both overloads fire on success; the one with the account runs the login.
                }

                @Override
                public void onGetTokenSuccess(String token, String accountId, String email) {
                    onLoginSocial(Constant.TYPE_LOGIN_GOOGLE);
                }

                @Override
                public void onGetTokenFail() {
                    Common.eventGA(Constant.CATE_LOGIN_GG, "ERROR", "");
                    if (isAdded()) mAct.showToast(getString(R.string.login_social_fail));
                }

                @Override
                public void onCancelGetToken() {

                }
            });
        }
    };

    /**
     * After a Facebook or Google sign-in: salt for the device id, then login device with the
     * social login type ("4" Facebook, "8" Google).
     */
    private void onLoginSocial(final String typeLogin) {
        // Called from Facebook and Google callbacks that can arrive after the fragment has left,
        // so it returns when not added.
        if (!isAdded()) return;
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDSaltLogin mSalt = new VegaIDSaltLogin(mAct);
                mSalt.setScreen(20);
                mSalt.setTypeLogin(typeLogin);
                // The account sent is the device id, not the social account, and typeLogin tells
                // the server which provider signed in.
                mSalt.setAccount(VegaUtil.getDeviceId(mAct));
                mSalt.setTime(time);
                setSourceInfo(mSalt);
                mSalt.getSalt();
            }
        });
    }

    /**
     * Adds the same campaign, channel, build version and platform from the shared NativeVegaID
     * state to every login route.
     */
    private void setSourceInfo(VegaIDSaltLogin mSalt) {
        mSalt.setCampaignId(NativeVegaID.getInstance().mCampaignId);
        mSalt.setChannelId(NativeVegaID.getInstance().mChannelId);
        mSalt.setVersion(NativeVegaID.getInstance().build_version);
        mSalt.setPlatform(NativeVegaID.getInstance().mPlatform);
    }

    /**
     * The progress dialog and request happen only when validation passes, and failures leave the
     * screen as it is with a toast.
     */
    private void onLogin() {
        if (isValidate()) {
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    VegaIDSaltLogin mSalt = new VegaIDSaltLogin(mAct);
                    mSalt.setScreen(0);
                    mSalt.setUsername(username);
                    mSalt.setAccount(username);
                    mSalt.setPass(password);
                    mSalt.setTime(time);
                    setSourceInfo(mSalt);
                    mSalt.getSalt();
                }
            });
        }
    }

    private boolean isValidate() {
        if (getActivity() == null || !isAdded()) return false;

        // Both values are trimmed, so " abc " is sent as "abc", including for the password.
        username = mEtUsername.getText().toString().trim();
        password = mEtPassword.getText().toString().trim();

        if (username.isEmpty()) {
            mAct.showToast(getString(R.string.username_empty));
            mAct.showKeyBoard(mEtUsername);
            return false;
        }
        // After trimming, "john doe" splits into two parts and is rejected, while "john" gives one
        // part and passes.
        if (username.split(" ").length > 1) {
            mAct.showToast(getString(R.string.username_has_space));
            mAct.showKeyBoard(mEtUsername);
            return false;
        }
        if (password.isEmpty()) {
            mAct.showToast(getString(R.string.pass_empty));
            mAct.showKeyBoard(mEtPassword);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity passes its results to this fragment, and the Facebook login result goes on
        // to the shared CallbackManager.
        super.onActivityResult(requestCode, resultCode, data);
        // The activity forwards results here; the Facebook result goes on to its CallbackManager.
        CallbackManager callbackManager = ((VegaIDActivityHome) getActivity()).mCallBackManager;
        // The CallbackManager is only called when the activity has created one.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores this screen's focus list after a pushed screen replaced it.
        setFocusList();

        // Login is a pushed screen only when register was the entry screen.
        if (NativeVegaID.getInstance().isShowRegister) {
            mAct.setVisibilityBackButton(View.VISIBLE);
        } else {
            mAct.setVisibilityBackButton(View.GONE);
        }

        // On each resume the clear button is hidden and the user name field takes focus; both
        // checks cover a resume before init bound the views.
        if (mBtnClearTextUsername != null) mBtnClearTextUsername.setVisibility(View.GONE);
        if (mEtUsername != null) mEtUsername.requestFocus();
    }
}
