/*
 * Lets the user enter the email or phone to verify and asks the server to send a code to it.
 * initViewObject reads NativeVegaID's mVerifyType to pick the hint, keyboard type and prefilled
 * account value, and onSend reads it again to decide which inputs it accepts. A valid entry is
 * sent from inside the SDKUtils.setOnTime callback, as a VegaIDChangeEmail or VegaIDChangeMobile
 * request that carries the account's identity card. The Done/Enter key and a tap on the row lead
 * to the same send and keyboard paths as the button.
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
import vn.com.mimenix.clipvn.api.VegaIDChangeEmail;
import vn.com.mimenix.clipvn.api.VegaIDChangeMobile;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.vegautils.validateData.ValidateDataUtil;

/**
 * First screen of the verify flow (SDKHelper.showVerifyScreen): the email and/or phone to verify,
 * as NativeVegaID.mVerifyType asks. The request sends a code and opens
 * VegaIDConfirmUpdateEmailOrPhoneFragment.
 */
public class VegaIDUpdateEmailOrPhoneFragment extends NativeFragmentBaseCheckNetwork {
    private RelativeLayout mRValue;
    private EditText mEtValue;
    private ImageView mBtnClearValue;
    private TextView mBtnSend;
    /**
     * Trimmed input from the last onSend. The time callback reads this field when it runs, not a
     * copy taken when the button was pressed.
     */
    private String mValue;

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Either the keyboard's Done action or a hardware Enter key-down presses the send
            // button. Returning true consumes every editor action, including ones that trigger
            // nothing here.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnSend.performClick();
            }
            return true;
        }
    };

    private View.OnClickListener mOnSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSend();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.native_update_email_or_phone_fragment;
    }

    @Override
    protected void initViewObject() {
        // When the fragment is not attached, the method returns early and mRValue stays null.
        // onResume checks mRValue for that reason.
        if (!isAdded()) return;
        if (mAct != null) mAct.setVisibilityBackButton(View.GONE);
        mRValue = (RelativeLayout) mRoot.findViewById(R.id.relative_verify_value);
        mEtValue = (EditText) mRoot.findViewById(R.id.et_verify_value);
        mBtnClearValue = (ImageView) mRoot.findViewById(R.id.clear_verify_value);
        mBtnSend = (TextView) mRoot.findViewById(R.id.btn_send_code);

        // EMAIL fixes an email keyboard and prefills the account email, and PHONE does the same
        // for the mobile number. Any other value, null included, keeps the default input type with
        // a combined hint and no prefill.
        SDKHelper.VegaIDVerifyType verifyType = NativeVegaID.getInstance().mVerifyType;
        if (verifyType == SDKHelper.VegaIDVerifyType.EMAIL) {
            mEtValue.setHint(R.string.acc_label_email);
            mEtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mEtValue.setText(NativeVegaID.getInstance().mAccount.mEmail);
        } else if (verifyType == SDKHelper.VegaIDVerifyType.PHONE) {
            mEtValue.setHint(R.string.acc_label_phone);
            mEtValue.setInputType(InputType.TYPE_CLASS_PHONE);
            mEtValue.setText(NativeVegaID.getInstance().mAccount.mMobile);
        } else {
            mEtValue.setHint(R.string.acc_email_or_phone_hint);
        }

        mBtnSend.setOnClickListener(mOnSendListener);
        mEtValue.setOnEditorActionListener(mOnEnterListener);
        mRValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtValue.requestFocus();
                mAct.showKeyBoard(mEtValue);
            }
        });
        mAct.setVisibility(mEtValue, mBtnClearValue);
        setViewIdFocus();
    }

    /**
     * Replaces the host activity's focus list with the row and the send button. Clearing first
     * keeps views of the previous screen out of the list. The cast requires the host to be a
     * VegaIDActivityHome.
     */
    private void setViewIdFocus() {
        ArrayList<View> viewIdList = new ArrayList<View>();
        viewIdList.add(mRValue);
        viewIdList.add(mBtnSend);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(viewIdList);
    }

    private void onSend() {
        mValue = mEtValue.getText().toString().trim();
        SDKHelper.VegaIDVerifyType verifyType = NativeVegaID.getInstance().mVerifyType;
        // Both checks run on the same text. When verify type is EMAIL, a value that passes only
        // isValidPhone is rejected with the email toast. When the type is neither, either kind
        // passes. If a value passed both checks, isEmail would win and the email request would be
        // sent.
        final boolean isEmail = ValidateDataUtil.isValidEmail(mValue);
        boolean isPhone = ValidateDataUtil.isValidPhone(mValue);
        if (verifyType == SDKHelper.VegaIDVerifyType.EMAIL && !isEmail) {
            mAct.showToast(getString(R.string.acc_email_invalid));
            mAct.showKeyBoard(mEtValue);
            return;
        } else if (verifyType == SDKHelper.VegaIDVerifyType.PHONE && !isPhone) {
            mAct.showToast(getString(R.string.acc_phone_invalid));
            mAct.showKeyBoard(mEtValue);
            return;
        } else if (!isEmail && !isPhone) {
            mAct.showToast(getString(R.string.acc_email_or_phone_invalid));
            mAct.showKeyBoard(mEtValue);
            return;
        }
        // The analytics category follows the same isEmail choice as the request built below.
        Common.eventGA(isEmail ? Constant.CATE_CHANGE_EMAIL : Constant.CATE_UPDATE_PHONE, "START", "");
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        // The request is built only inside this callback, because the time string it receives goes
        // into setTime.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // setFlag() with no value: on success the API opens the code screen of the verify
                // flow.
                String card = NativeVegaID.getInstance().mAccount.mIdentity_Card;
                // card is read from the shared account at callback time and is sent with both
                // kinds of request.
                if (isEmail) {
                    VegaIDChangeEmail changeEmail = new VegaIDChangeEmail(mAct);
                    changeEmail.setNewMail(mValue);
                    changeEmail.setCard(card);
                    changeEmail.setFlag();
                    changeEmail.setResendStatus(false);
                    changeEmail.setTag(VegaIDUpdateEmailOrPhoneFragment.this);
                    changeEmail.setTime(time);
                    changeEmail.doChangeMail();
                } else {
                    VegaIDChangeMobile changeMobile = new VegaIDChangeMobile(mAct);
                    changeMobile.setMobile(mValue);
                    changeMobile.setCard(card);
                    changeMobile.setFlag();
                    changeMobile.setResendStatus(false);
                    changeMobile.setTime(time);
                    changeMobile.doChangePhone();
                }
            }
        });
    }

    /**
     * Runs again when the user comes back to this screen. It re-hides the back button and restores
     * this screen's focus list. A null mRValue means initViewObject returned early, so the views
     * do not exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mRValue == null) return;
        mAct.setVisibilityBackButton(View.GONE);
        setViewIdFocus();
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.acc_title_verify);
    }
}
