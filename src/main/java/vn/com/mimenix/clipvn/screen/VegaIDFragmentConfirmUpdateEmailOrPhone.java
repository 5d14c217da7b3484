/*
 * Lets the user type the code sent to a new email address or phone number and submit it, or ask
 * for the code again. initArguments picks the channel (isEmail) and reads the new value and an
 * optional server message, and initViewObject then binds the views and opens the keyboard. Confirm
 * and resend both show a progress dialog and wait for a time value from SDKUtils.setOnTime. They
 * then build the email or phone API object from the new value, the shared account's identity card
 * and that time. initArguments and isVerifyAction are protected, so a subclass can feed this
 * screen different arguments or flag the verify flow.
 */
package vn.com.mimenix.clipvn.screen;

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
import vn.com.mimenix.clipvn.api.VegaIDChangeEmail;
import vn.com.mimenix.clipvn.api.VegaIDChangeMobile;
import vn.com.mimenix.clipvn.api.VegaIDConfirmChangePhone;
import vn.com.mimenix.clipvn.api.VegaIDConfirmEmail;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.SDKUtils;

/**
 * Code sent to the new email or phone of the account (arguments "send email or phone number",
 * "message", "confirm update email or phone"). The confirm API reports CHANGE_EMAIL or
 * CHANGE_PHONE and goes back to the account screen.
 */
public class VegaIDFragmentConfirmUpdateEmailOrPhone extends NativeFragmentBaseCheckNetwork {
    private TextView mTvMessage;
    private RelativeLayout mRCode;
    private EditText mEtCode;
    private ImageView mBtnClearCode;
    private TextView mBtnConfirm;
    private TextView mBtnResend;
    /**
     * True picks the email API classes and false picks the phone ones; it stays false when no
     * arguments are given, because getBoolean defaults to false.
     */
    protected boolean isEmail;
    /**
     * Both start as "" so the message fallback and the API setters get an empty string rather than
     * null when no arguments arrive; initArguments also defaults missing keys to "".
     */
    protected String mNewValue = "";
    protected String mMessage = "";
    /**
     * Holds the trimmed code read by onConfirm, so the later time callback sends exactly the value
     * that passed the empty check.
     */
    private String mCode;

    /**
     * The IME Done action or a hardware Enter press acts like tapping confirm; returning true
     * marks every editor action as handled, so the default handling does not also run.
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnConfirm.performClick();
            }
            return true;
        }
    };

    /**
     * One listener serves both buttons and tells them apart by object identity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnConfirm) {
                onConfirm();
            } else if (v == mBtnResend) {
                onResend();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_confirm_update_email_or_phone;
    }

    @Override
    protected void initViewObject() {
        // The views and getString need an attached fragment, so nothing is bound when it is not
        // added.
        if (!isAdded()) return;
        if (mAct != null) mAct.setVisibilityBackButton(View.VISIBLE);
        // Without arguments the field defaults stay in place: isEmail false (phone path) and empty
        // value and message.
        if (getArguments() != null) {
            initArguments();
        }
        mTvMessage = (TextView) mRoot.findViewById(R.id.tv_confirm_message);
        mRCode = (RelativeLayout) mRoot.findViewById(R.id.relative_code);
        mEtCode = (EditText) mRoot.findViewById(R.id.et_code);
        mBtnClearCode = (ImageView) mRoot.findViewById(R.id.clear_code);
        mBtnConfirm = (TextView) mRoot.findViewById(R.id.btn_confirm_code);
        mBtnResend = (TextView) mRoot.findViewById(R.id.btn_resend_code);

        // The server's text is shown when it sent one, else where the code went.
        mTvMessage.setText(mMessage == null || mMessage.isEmpty() ? getString(R.string.acc_code_sent_to, mNewValue) : mMessage);

        mBtnConfirm.setOnClickListener(mOnClickListener);
        mBtnResend.setOnClickListener(mOnClickListener);
        mEtCode.setOnEditorActionListener(mOnEnterListener);
        // Tapping the row around the field gives the field focus and opens the keyboard, so the
        // row can stand in for the field in the focus list.
        mRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtCode.requestFocus();
                mAct.showKeyBoard(mEtCode);
            }
        });
        mAct.setVisibility(mEtCode, mBtnClearCode);
        // Registers the row, confirm and resend as the activity's focus views and replaces the
        // previous screen's list; onResume does this again when the screen comes back.
        setViewIdFocus();
        mAct.showKeyBoard(mEtCode);
    }

    protected void initArguments() {
        isEmail = getArguments().getBoolean(Constant.MAIL_PHONE);
        mNewValue = getArguments().getString(Constant.CONFIRM_UPDATE_EMAIL_PHONE, "");
        mMessage = getArguments().getString(Constant.MESSAGE_UPDATE, "");
    }

    /**
     * false: account change flow (reports to mShowAccountListener); true: verify flow.
     */
    protected boolean isVerifyAction() {
        return false;
    }

    private void setViewIdFocus() {
        ArrayList<View> viewIdList = new ArrayList<View>();
        viewIdList.add(mRCode);
        viewIdList.add(mBtnConfirm);
        viewIdList.add(mBtnResend);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(viewIdList);
    }

    /**
     * Reads and trims the code (for example " 1234 " becomes "1234") and rejects it when empty.
     * Otherwise it sends the new value with an empty old code, because this screen only asks for
     * the code sent to the new address or number.
     */
    private void onConfirm() {
        mCode = mEtCode.getText().toString().trim();
        // Input of spaces only trims to empty: a toast is shown and the keyboard stays open, with
        // no progress dialog and no request.
        if (mCode.isEmpty()) {
            mAct.showToast(getString(R.string.acc_code_empty));
            mAct.showKeyBoard(mEtCode);
            return;
        }
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // The identity card is read from the shared NativeVegaID account when the time
                // arrives, not when the button was tapped.
                String card = NativeVegaID.getInstance().mAccount.mIdentity_Card;
                if (isEmail) {
                    VegaIDConfirmEmail confirmEmail = new VegaIDConfirmEmail(mAct);
                    confirmEmail.setNewEmail(mNewValue);
                    confirmEmail.setNewCode(mCode);
                    confirmEmail.setOldCode("");
                    confirmEmail.setIdentityCard(card);
                    // The false default marks the account change flow, and an override returning
                    // true marks the verify flow.
                    confirmEmail.setVerifyAction(isVerifyAction());
                    confirmEmail.setTag(VegaIDFragmentConfirmUpdateEmailOrPhone.this);
                    confirmEmail.setTime(time);
                    confirmEmail.doConfirm();
                } else {
                    VegaIDConfirmChangePhone confirmPhone = new VegaIDConfirmChangePhone(mAct);
                    confirmPhone.setNewMobile(mNewValue);
                    confirmPhone.setCodeNew(mCode);
                    confirmPhone.setCodeOld("");
                    confirmPhone.setIdentityCard(card);
                    confirmPhone.setVerifyAction(isVerifyAction());
                    confirmPhone.setTag(VegaIDFragmentConfirmUpdateEmailOrPhone.this);
                    confirmPhone.setTime(time);
                    confirmPhone.doConfirmChangePhone();
                }
            }
        });
    }

    /**
     * Sends the code again; the API only shows "resent" (resend status).
     */
    private void onResend() {
        // Resend skips any code check. It asks the change API again with resend status true for
        // the same new value, and the callback again reads the card from the shared account.
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                String card = NativeVegaID.getInstance().mAccount.mIdentity_Card;
                if (isEmail) {
                    VegaIDChangeEmail changeEmail = new VegaIDChangeEmail(mAct);
                    changeEmail.setNewMail(mNewValue);
                    changeEmail.setCard(card);
                    changeEmail.setFlag();
                    changeEmail.setResendStatus(true);
                    changeEmail.setTag(VegaIDFragmentConfirmUpdateEmailOrPhone.this);
                    changeEmail.setTime(time);
                    changeEmail.doChangeMail();
                } else {
                    VegaIDChangeMobile changeMobile = new VegaIDChangeMobile(mAct);
                    changeMobile.setMobile(mNewValue);
                    changeMobile.setCard(card);
                    changeMobile.setFlag();
                    changeMobile.setResendStatus(true);
                    changeMobile.setTime(time);
                    changeMobile.doChangePhone();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null row means initViewObject returned early without binding views, so the back button
        // and focus list are left alone.
        if (mRCode == null) return;
        mAct.setVisibilityBackButton(View.VISIBLE);
        setViewIdFocus();
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.acc_title_confirm);
    }
}
