/*
 * Runs a two-step forgot-password flow, with the boolean isSentCode choosing the step. The single
 * confirm button first validates the email or phone and calls sendOTP, which sets isSentCode.
 * updateStep then locks the field and shows the code row, so the next press validates the code and
 * calls confirmOTP. Both requests are built in SDKUtils.setOnTime callbacks and read the
 * mMailPhone and mCode fields filled by the validators. confirmOTP handles its own response and,
 * on success, returns to the login screen that matches NativeVegaID.mServiceOTT.
 */
package vn.com.mimenix.clipvn.screen.nhac;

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
import vn.com.mimenix.clipvn.api.VegaIDConfirmOTP;
import vn.com.mimenix.clipvn.api.VegaIDSendOTP;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.vegautils.validateData.ValidateDataUtil;

/**
 * Forgot password: step 1 sends a code to the registered email or phone (authorize/sendotp, type
 * forgot password), step 2 verifies it (authorize/verifyotp). On success the server's message is
 * shown and the screen goes back to login.
 */
public class VegaIDFragmentForgotPasswordNhac extends NativeFragmentBaseCheckNetwork {

    private EditText mEtMailPhone, mEtCode;
    private RelativeLayout mRMailPhone, mRCode;
    private ImageView mBtnClearTextMailPhone, mBtnClearTextCode;
    private TextView mTvNotice, mBtnConfirm, mBtnResendCode;
    /**
     * Step flag. Only sendOTP changes it, and nothing in this class sets it back to false, so the
     * screen stays on the code step once it is reached.
     */
    private boolean isSentCode = false;
    /**
     * Trimmed values captured by isValidateMailPhone and isValidateCode. The request callbacks
     * read them when they run.
     */
    private String mMailPhone = "", mCode = "";

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_fragment_forgot_password_nhac;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.login_forgot_title);
    }

    @Override
    protected void initViewObject() {
        // When the fragment is not attached, no view is looked up and no listener is set.
        if (!isAdded()) return;

        init();
        listener();
    }

    private void init() {
        if (mAct != null) mAct.setVisibilityBackButton(View.VISIBLE);
        mRMailPhone = (RelativeLayout) mRoot.findViewById(R.id.relative_mail_phone);
        mEtMailPhone = (EditText) mRoot.findViewById(R.id.et_forgot_mail_phone);
        mBtnClearTextMailPhone = (ImageView) mRoot.findViewById(R.id.clear_forgot_mail_phone);
        mTvNotice = (TextView) mRoot.findViewById(R.id.tv_forgot_notice);
        mRCode = (RelativeLayout) mRoot.findViewById(R.id.relative_code);
        mEtCode = (EditText) mRoot.findViewById(R.id.et_forgot_code);
        mBtnClearTextCode = (ImageView) mRoot.findViewById(R.id.clear_forgot_code);
        mBtnConfirm = (TextView) mRoot.findViewById(R.id.btn_confirm);
        mBtnResendCode = (TextView) mRoot.findViewById(R.id.btn_resend_code);

        // Makes the layout match isSentCode from the start. A new fragment begins on the
        // email/phone step.
        updateStep();
    }

    private void listener() {
        // The focus list holds the code row even while it is hidden during step one.
        setFocusList();

        mRMailPhone.setOnClickListener(mOnFocus(mEtMailPhone));
        mRCode.setOnClickListener(mOnFocus(mEtCode));
        mBtnConfirm.setOnClickListener(mOnConfirmListener);
        mBtnResendCode.setOnClickListener(mOnResendListener);
        mEtMailPhone.setOnEditorActionListener(mOnEnterListener);
        mEtCode.setOnEditorActionListener(mOnEnterListener);

        mAct.setVisibility(mEtMailPhone, mBtnClearTextMailPhone);
        mAct.setVisibility(mEtCode, mBtnClearTextCode);
    }

    private void setFocusList() {
        ArrayList<View> viewIdList = new ArrayList<View>();
        viewIdList.add(mRMailPhone);
        viewIdList.add(mRCode);
        viewIdList.add(mBtnConfirm);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(viewIdList);
    }

    // Once a code was sent the email/phone is locked and the code row and resend link appear.
    private void updateStep() {
        if (isSentCode) {
            mEtMailPhone.setEnabled(false);
            mTvNotice.setText(R.string.login_code_notice);
            mRCode.setVisibility(View.VISIBLE);
            mBtnResendCode.setVisibility(View.VISIBLE);
            mBtnConfirm.setText(R.string.confirm);
        } else {
            mEtMailPhone.setEnabled(true);
            mTvNotice.setText(R.string.login_forgot_notice);
            mRCode.setVisibility(View.GONE);
            mBtnResendCode.setVisibility(View.GONE);
            mBtnConfirm.setText(R.string.login_send_code);
        }
    }

    /**
     * Builds one listener per field. A tap on a row focuses its own EditText and opens the
     * keyboard on it.
     */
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
            // Both fields press the confirm button, so Enter does whatever the current step's
            // button does.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnConfirm.performClick();
            }
            return true;
        }
    };

    private View.OnClickListener mOnConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Step one validates the email or phone, logs START and sends the code. Step two
            // validates only the code and confirms it.
            if (!isSentCode) {
                if (isValidateMailPhone()) {
                    Common.eventGA(Constant.CATE_MISS_PASSWORD, "START", "");
                    sendOTP();
                }
            } else {
                if (isValidateCode()) {
                    confirmOTP();
                }
            }
        }
    };

    /**
     * Resend skips validation and reuses mMailPhone from step one. That value cannot change any
     * more, because the field is disabled after the first send.
     */
    private View.OnClickListener mOnResendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendOTP();
        }
    };

    /**
     * Shows the progress dialog and schedules the send. The step switches right after scheduling,
     * without waiting for the server's answer.
     */
    private void sendOTP() {
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDSendOTP sendOTP = new VegaIDSendOTP(mAct);
                sendOTP.setTag(VegaIDFragmentForgotPasswordNhac.this);
                sendOTP.setType(Constant.TYPE_FOTGOT_PASS);
                sendOTP.setMailPhone(mMailPhone);
                sendOTP.setFlag(Constant.FORGOT);
                sendOTP.setTime(time);
                sendOTP.sendOTP();
            }
        });
        // isSentCode must be set before updateStep, so that updateStep shows the code row and the
        // resend link. Only after that does the keyboard move to the code field.
        isSentCode = true;
        updateStep();
        mAct.showKeyBoard(mEtCode);
    }

    private void confirmOTP() {
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDConfirmOTP confirmOTP = new VegaIDConfirmOTP(mAct);
                confirmOTP.setTag(VegaIDFragmentForgotPasswordNhac.this);
                confirmOTP.setType(Constant.TYPE_FOTGOT_PASS);
                confirmOTP.setMailPhone(mMailPhone);
                confirmOTP.setCode(mCode);
                // Channel of the code, as R.integer.verify_type counts it: 1 email, 0 phone.
                confirmOTP.setVerifyType(ValidateDataUtil.isValidEmail(mMailPhone) ? "1" : "0");
                confirmOTP.setRemove(Constant.NOT_REMOVE);
                confirmOTP.setTime(time);
                confirmOTP.setCallbackNew(new OnResponseBaseRequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(int code, String message, String dataString) {
                        // With no activity, nothing is done. The dialog is hidden before the
                        // isAdded check, so it closes even when the fragment is detached, and only
                        // the screen changes are skipped.
                        if (mAct == null) {
                            return;
                        }
                        mAct.hideProgressDialog();
                        if (!isAdded()) {
                            return;
                        }
                        // Code 0 means success. Any other code is logged as ERROR and shown
                        // through showToastError together with the server's message.
                        if (code == 0) {
                            SDKUtils.hideSoftKeyboard(mAct);
                            Common.eventGA(Constant.CATE_MISS_PASSWORD, "SUCCESS", message);
                            // When the server sends no message text, the success toast falls back
                            // to the local string.
                            if (message == null || message.isEmpty()) {
                                mAct.showToast(getString(R.string.login_forgot_success));
                            } else {
                                mAct.showToast(message);
                            }
                            backLogin();
                        } else {
                            Common.eventGA(Constant.CATE_MISS_PASSWORD, "ERROR", message);
                            mAct.showToastError(code, message);
                        }
                    }

                    @Override
                    public void onError(String messageError) {
                        // Unlike onResult, this path does not check isAdded before showing the
                        // toast.
                        if (mAct == null) {
                            return;
                        }
                        mAct.hideProgressDialog();
                        mAct.showToastError(-404, messageError);
                        Common.eventGA(Constant.CATE_MISS_PASSWORD, "ERROR", messageError);
                    }
                });
                confirmOTP.ConfirmOTP();
            }
        });
    }

    /**
     * Replaces the content with a new login screen. The NHAC service gets the NHAC login, and
     * every other service gets the generic one.
     */
    private void backLogin() {
        if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
            mAct.backHomeScreenContent(new VegaIDFragmentLoginNhac(), null);
        } else {
            mAct.backHomeScreenContent(new VegaIDFragmentLogin(), null);
        }
    }

    /**
     * Stores the trimmed text in mMailPhone before checking it, even when it is then rejected. The
     * value passes if either the email check or the phone check accepts it.
     */
    private boolean isValidateMailPhone() {
        mMailPhone = mEtMailPhone.getText().toString().trim();
        if (mMailPhone.isEmpty()) {
            mAct.showToast(getString(R.string.login_mail_phone_empty));
            mAct.showKeyBoard(mEtMailPhone);
            return false;
        }
        if (!ValidateDataUtil.isValidEmail(mMailPhone) && !ValidateDataUtil.isValidPhone(mMailPhone)) {
            mAct.showToast(getString(R.string.login_mail_phone_invalid));
            mAct.showKeyBoard(mEtMailPhone);
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked here. There is no length or format check on the code.
     */
    private boolean isValidateCode() {
        mCode = mEtCode.getText().toString().trim();
        if (mCode.isEmpty()) {
            mAct.showToast(getString(R.string.login_code_empty));
            mAct.showKeyBoard(mEtCode);
            return false;
        }
        return true;
    }

    /**
     * Restores this screen's focus list and keeps the back button visible each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        setFocusList();
        if (mAct != null) mAct.setVisibilityBackButton(View.VISIBLE);
    }
}
