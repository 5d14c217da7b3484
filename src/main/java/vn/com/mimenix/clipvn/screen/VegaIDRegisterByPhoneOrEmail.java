/*
 * Runs a two-step quick registration with an email or a phone number. init reads the register-way
 * and quick-register type from the NativeVegaID singleton, sets the heading, hint and input type,
 * and calls updateStep to show step 1 or step 2 according to isSentCode. The register button, or
 * Done or Enter in either field, validates the email or phone and calls sendCode in step 1, or
 * validates the code and calls confirmCode in step 2. Both calls show a progress dialog, wait for
 * a time from SDKUtils.setOnTime and run VegaIDSaltLogin with a different screen value. The
 * validators fill mMailPhone and mCode, which the callbacks read later. Other buttons open the
 * username form or return to login, picking the NHAC versions of those screens when that service
 * is set.
 */
package vn.com.mimenix.clipvn.screen;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentLoginNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterNormalNhacFragment;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.vegautils.validateData.ValidateDataUtil;

/**
 * Quick registration with an email or a phone number: step 1 sends a code to it (salt, then
 * register phone), step 2 confirms the code (salt, then confirm quick register), which reports the
 * new account and closes the SDK. mQuickRegisterType decides which input is accepted.
 */
public class VegaIDRegisterByPhoneOrEmail extends NativeFragmentBaseCheckNetwork {

    private EditText mEtMailPhone, mEtCode;
    private RelativeLayout mRMailPhone, mRCode;
    private ImageView mBtnClearTextMailPhone, mBtnClearTextCode;
    private TextView mTvTypeRegister, mTvNotice, mBtnRegister, mBtnResendCode, mBtnRegisterUsername, mTvBackLogin;
    private SDKHelper.VegaIDRegisterWayFirst typeScreen;
    private SDKHelper.VegaIDQuickRegisterType mQuickRegisterType;
    /**
     * Which step the form is in; only sendCode sets it, to true, and nothing here sets it back, so
     * once a code is requested the form stays on step 2.
     */
    private boolean isSentCode = false;
    /**
     * Start empty and are set only by the validators, so a request never sees input that failed
     * validation.
     */
    private String mMailPhone = "", mCode = "";

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_register_by_phone_or_email;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.register_notice1);
    }

    @Override
    protected void initViewObject() {
        if (!isAdded()) return;

        // init must run first, because mListener attaches handlers to the views that init looks
        // up.
        init();
        mListener();
    }

    public void init() {
        // Both types are read once here; later changes on the singleton do not affect this screen.
        typeScreen = NativeVegaID.getInstance().mTypeFirstRegister;
        mQuickRegisterType = NativeVegaID.getInstance().mQuickRegisterType;

        mTvTypeRegister = (TextView) mRoot.findViewById(R.id.tv_register_type);
        mRMailPhone = (RelativeLayout) mRoot.findViewById(R.id.relative_mail_phone);
        mEtMailPhone = (EditText) mRoot.findViewById(R.id.et_register_mail_phone);
        mBtnClearTextMailPhone = (ImageView) mRoot.findViewById(R.id.clear_register_mail_phone);
        mTvNotice = (TextView) mRoot.findViewById(R.id.tv_register_notice);
        mRCode = (RelativeLayout) mRoot.findViewById(R.id.relative_code);
        mEtCode = (EditText) mRoot.findViewById(R.id.et_register_code);
        mBtnClearTextCode = (ImageView) mRoot.findViewById(R.id.clear_register_code);
        mBtnRegister = (TextView) mRoot.findViewById(R.id.btn_register);
        mBtnResendCode = (TextView) mRoot.findViewById(R.id.btn_resend_code);
        mBtnRegisterUsername = (TextView) mRoot.findViewById(R.id.btn_register_username);
        mTvBackLogin = (TextView) mRoot.findViewById(R.id.btn_back_login);

        // The heading and the input follow the quick-register type, as the register button does.
        if (mQuickRegisterType == SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER) {
            mTvTypeRegister.setText(R.string.register_by_email);
            mEtMailPhone.setHint(R.string.login_hint_mail);
            mEtMailPhone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (mQuickRegisterType == SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER) {
            mTvTypeRegister.setText(R.string.register_by_phone);
            mEtMailPhone.setHint(R.string.login_hint_phone);
            mEtMailPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            // Any other type, including null, accepts either kind of input, and the input type is
            // left as set in the layout.
            mTvTypeRegister.setText(R.string.register_by_email_or_phone);
            mEtMailPhone.setHint(R.string.login_hint_mail_phone);
        }

        // The focus order is the email/phone row, the code row, then the button, even while the
        // code row is hidden.
        setFocusList();
        mRMailPhone.setOnClickListener(mOnFocus(mEtMailPhone));
        mRCode.setOnClickListener(mOnFocus(mEtCode));

        // On first display isSentCode is false, so only step 1 is shown.
        updateStep();
    }

    private void mListener() {
        mBtnRegister.setOnClickListener(mOnRegisterListener);
        mBtnResendCode.setOnClickListener(mOnResendListener);
        mBtnRegisterUsername.setOnClickListener(mOnRegisterUsernameListener);
        mTvBackLogin.setOnClickListener(mBackLoginListener);
        mEtMailPhone.setOnEditorActionListener(mOnEnterListener);
        mEtCode.setOnEditorActionListener(mOnEnterListener);

        mAct.setVisibility(mEtMailPhone, mBtnClearTextMailPhone);
        mAct.setVisibility(mEtCode, mBtnClearTextCode);
    }

    private void setFocusList() {
        ArrayList<View> list = new ArrayList<>();
        list.add(mRMailPhone);
        list.add(mRCode);
        list.add(mBtnRegister);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(list);
    }

    /**
     * Step 1 shows only the email/phone field; once a code was sent the field is locked and the
     * code row, the resend link and the confirm button are shown.
     */
    private void updateStep() {
        if (isSentCode) {
            // Locking the field keeps it matching mMailPhone, which resend and confirm reuse
            // without reading the field again.
            mEtMailPhone.setEnabled(false);
            mTvNotice.setVisibility(View.VISIBLE);
            mRCode.setVisibility(View.VISIBLE);
            mBtnResendCode.setVisibility(View.VISIBLE);
            mBtnRegister.setText(R.string.confirm);
        } else {
            mEtMailPhone.setEnabled(true);
            mTvNotice.setVisibility(View.GONE);
            mRCode.setVisibility(View.GONE);
            mBtnResendCode.setVisibility(View.GONE);
            mBtnRegister.setText(R.string.register_notice1);
        }
    }

    private View.OnClickListener mOnFocus(final EditText et) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.requestFocus();
                mAct.showKeyBoard(et);
            }
        };
    }

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both fields share this handler, so Enter acts on whichever step the form is in.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnRegister.performClick();
            }
            return true;
        }
    };

    private View.OnClickListener mOnRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The start event is logged on every tap, before validation and in both steps.
            Common.eventGA("REGISTER", "START", "");
            if (!isSentCode) {
                if (isValidateMailPhone()) {
                    sendCode(false);
                }
            } else {
                if (isValidateCode()) {
                    confirmCode();
                }
            }
        }
    };

    private View.OnClickListener mOnResendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resend skips validation and reuses mMailPhone from the last successful step-1 check,
            // passing true as the resend status.
            sendCode(true);
        }
    };

    // Mirrors the register screen's phone button: opens the username form when this screen came
    // first, otherwise goes back to it.
    private View.OnClickListener mOnRegisterUsernameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When quick register was the first screen, the username form is opened as a new
            // screen; otherwise it already sits below this one and is popped back to.
            if (typeScreen == SDKHelper.VegaIDRegisterWayFirst.QUICK_REGISTER) {
                if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                    mAct.showDetailScreen(new VegaIDRegisterNormalNhacFragment(), null);
                } else {
                    mAct.showDetailScreen(new VegaIDFragmentRegister(), null);
                }
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };

    private View.OnClickListener mBackLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isShowRegister picks showDetailScreen or backHomeScreenContent to open login; in
            // both cases NHAC gets its own login fragment.
            if (NativeVegaID.getInstance().isShowRegister) {
                if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                    mAct.showDetailScreen(new VegaIDFragmentLoginNhac(), null);
                } else {
                    mAct.showDetailScreen(new VegaIDFragmentLogin(), null);
                }
            } else {
                if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                    mAct.backHomeScreenContent(new VegaIDFragmentLoginNhac(), null);
                } else {
                    mAct.backHomeScreenContent(new VegaIDFragmentLogin(), null);
                }
            }
        }
    };

    // Step 1 (and resend): salt for the email/phone, then the code is sent to it.
    private void sendCode(final boolean isResend) {
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDSaltLogin mSalt = new VegaIDSaltLogin(mAct);
                // Screen value 2 is used here and 26 in confirmCode; the same VegaIDSaltLogin
                // class serves both requests.
                mSalt.setScreen(2);
                mSalt.setMailOrPhone(mMailPhone);
                // The same email or phone is passed both as mail-or-phone and as the account.
                mSalt.setAccount(mMailPhone);
                mSalt.setResendStatus(isResend);
                mSalt.setTime(time);
                mSalt.getSalt();
            }
        });
        // The form moves to step 2 right after scheduling the request, without waiting for a
        // reply, so the code row appears while the progress dialog is up.
        isSentCode = true;
        updateStep();
        // The keyboard moves to the code field, ready for the code that was just sent.
        mAct.showKeyBoard(mEtCode);
    }

    // Step 2: salt for the email/phone, then the code confirms the registration.
    private void confirmCode() {
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDSaltLogin mSalt = new VegaIDSaltLogin(mAct);
                mSalt.setScreen(26);
                // Sends the code together with the email or phone from step 1, unchanged because
                // that field is locked.
                mSalt.setCode(mCode);
                mSalt.setMailOrPhone(mMailPhone);
                mSalt.setAccount(mMailPhone);
                mSalt.setTime(time);
                mSalt.getSalt();
            }
        });
    }

    private boolean isValidateMailPhone() {
        if (getActivity() == null || !isAdded()) return false;

        mMailPhone = mEtMailPhone.getText().toString().trim();
        // Both checks are computed first and the type decides which must pass; for example, a
        // valid email under PHONE_REGISTER fails with the phone-invalid message.
        boolean isEmail = ValidateDataUtil.isValidEmail(mMailPhone);
        boolean isPhone = ValidateDataUtil.isValidPhone(mMailPhone);

        if (mQuickRegisterType == SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER) {
            if (mMailPhone.isEmpty()) {
                return onValidateFail(mEtMailPhone, R.string.login_mail_empty);
            }
            if (!isEmail) {
                return onValidateFail(mEtMailPhone, R.string.login_mail_invalid);
            }
        } else if (mQuickRegisterType == SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER) {
            if (mMailPhone.isEmpty()) {
                return onValidateFail(mEtMailPhone, R.string.login_phone_empty);
            }
            if (!isPhone) {
                return onValidateFail(mEtMailPhone, R.string.login_phone_invalid);
            }
        } else {
            if (mMailPhone.isEmpty()) {
                return onValidateFail(mEtMailPhone, R.string.login_mail_phone_empty);
            }
            // In mixed mode input fails only when it is neither a valid email nor a valid phone.
            if (!isEmail && !isPhone) {
                return onValidateFail(mEtMailPhone, R.string.login_mail_phone_invalid);
            }
        }
        return true;
    }

    private boolean isValidateCode() {
        if (getActivity() == null || !isAdded()) return false;

        mCode = mEtCode.getText().toString().trim();
        // Only emptiness is checked; any non-empty code is sent to the server.
        if (mCode.isEmpty()) {
            return onValidateFail(mEtCode, R.string.login_code_empty);
        }
        return true;
    }

    /**
     * Always returns false, so callers can return its result directly as the failed validation.
     */
    private boolean onValidateFail(EditText et, int message) {
        mAct.showToast(getString(message));
        mAct.showKeyBoard(et);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume re-registers this screen's focus list on the host activity.
        setFocusList();
        if (mAct != null) mAct.setVisibilityBackButton(View.VISIBLE);
        // The null checks cover a resume before init has found the views, because initViewObject
        // returns early when the fragment is not added.
        if (mBtnClearTextMailPhone != null) mBtnClearTextMailPhone.setVisibility(View.GONE);
        if (mBtnClearTextCode != null) mBtnClearTextCode.setVisibility(View.GONE);
    }
}
