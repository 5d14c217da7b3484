/*
 * Reads either a new email or a new phone number, chosen by the boolean argument under
 * Constant.MAIL_PHONE, and sends it with the account's identity card to the matching change API.
 * initViewObject reads that argument, shows the current value from the shared NativeVegaID
 * account, and sets the hint and keyboard type. The update button and the Done or Enter key all
 * lead to onUpdate. onUpdate validates the trimmed input, logs a start event and shows a progress
 * dialog, then builds VegaIDChangeEmail or VegaIDChangeMobile once SDKUtils.setOnTime supplies a
 * time. isEmail must be set before any click, because both the validation and the request branch
 * on it.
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
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.vegautils.validateData.ValidateDataUtil;

/**
 * New email (argument "send email or phone number" true) or new phone (false) of the account,
 * opened after the identity card was saved. The request sends a code and opens
 * VegaIDFragmentConfirmUpdateEmailOrPhone.
 */
public class VegaIDFragmentUpdatePhoneNumber extends NativeFragmentBaseCheckNetwork {
    private TextView mTvCurrent;
    private RelativeLayout mRNewValue;
    private EditText mEtNewValue;
    private ImageView mBtnClearNewValue;
    private TextView mBtnUpdate;
    /**
     * Set only from the arguments in initViewObject; with no arguments it stays false, so the
     * phone form is the default.
     */
    private boolean isEmail;
    /**
     * Filled by onUpdate before the asynchronous request and read later inside the time callback,
     * so it carries the validated value across that wait.
     */
    private String mNewValue;

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done on the soft keyboard or a hardware Enter key-down both act like tapping the
            // button; returning true consumes every editor action, including ones ignored here.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Going through performClick runs mOnUpdateListener, so Enter gets exactly the
                // same validation as a tap.
                mBtnUpdate.performClick();
            }
            return true;
        }
    };

    private View.OnClickListener mOnUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onUpdate();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_update_phone_number;
    }

    @Override
    protected void initViewObject() {
        if (!isAdded()) return;
        if (mAct != null) mAct.setVisibilityBackButton(View.VISIBLE);
        if (getArguments() != null) {
            isEmail = getArguments().getBoolean(Constant.MAIL_PHONE);
        }
        mTvCurrent = (TextView) mRoot.findViewById(R.id.tv_current_value);
        mRNewValue = (RelativeLayout) mRoot.findViewById(R.id.relative_new_value);
        mEtNewValue = (EditText) mRoot.findViewById(R.id.et_new_value);
        mBtnClearNewValue = (ImageView) mRoot.findViewById(R.id.clear_new_value);
        mBtnUpdate = (TextView) mRoot.findViewById(R.id.btn_update_value);

        VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
        // With no account the value is an empty string, and so is a null field; for example,
        // isEmail true with mEmail null hides the current-value line below.
        String current = account == null ? "" : (isEmail ? account.mEmail : account.mMobile);
        if (current == null || current.isEmpty()) {
            mTvCurrent.setVisibility(View.GONE);
        } else {
            mTvCurrent.setText(getString(R.string.acc_current_value, current));
        }
        if (isEmail) {
            mEtNewValue.setHint(R.string.acc_new_email_hint);
            mEtNewValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            mEtNewValue.setHint(R.string.acc_new_phone_hint);
            mEtNewValue.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        mBtnUpdate.setOnClickListener(mOnUpdateListener);
        mEtNewValue.setOnEditorActionListener(mOnEnterListener);
        // Tapping anywhere on the row around the field focuses it and opens the keyboard.
        mRNewValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtNewValue.requestFocus();
                mAct.showKeyBoard(mEtNewValue);
            }
        });
        mAct.setVisibility(mEtNewValue, mBtnClearNewValue);
        setViewIdFocus();
        mAct.showKeyBoard(mEtNewValue);
    }

    private void setViewIdFocus() {
        // Replaces the host activity's focus list with the row, then the button, in that order;
        // the cast throws ClassCastException if the host is not VegaIDActivityHome.
        ArrayList<View> viewIdList = new ArrayList<View>();
        viewIdList.add(mRNewValue);
        viewIdList.add(mBtnUpdate);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(viewIdList);
    }

    private void onUpdate() {
        // Trimming means surrounding spaces never fail validation; an empty field reaches the
        // validator as an empty string.
        mNewValue = mEtNewValue.getText().toString().trim();
        // On a failed check the toast and keyboard are shown and the method returns before any
        // analytics event, dialog or request.
        if (isEmail && !ValidateDataUtil.isValidEmail(mNewValue)) {
            mAct.showToast(getString(R.string.acc_email_invalid));
            mAct.showKeyBoard(mEtNewValue);
            return;
        }
        if (!isEmail && !ValidateDataUtil.isValidPhone(mNewValue)) {
            mAct.showToast(getString(R.string.acc_phone_invalid));
            mAct.showKeyBoard(mEtNewValue);
            return;
        }
        Common.eventGA(isEmail ? Constant.CATE_CHANGE_EMAIL : Constant.CATE_UPDATE_PHONE, "START", "");
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        // The request is built only after setOnTime delivers a time value, while the progress
        // dialog shown above stays up.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                // Account flow (flag "update email" for both): on success the API
                // opens VegaIDFragmentConfirmUpdateEmailOrPhone.
                String card = NativeVegaID.getInstance().mAccount.mIdentity_Card;
                if (isEmail) {
                    VegaIDChangeEmail changeEmail = new VegaIDChangeEmail(mAct);
                    changeEmail.setNewMail(mNewValue);
                    changeEmail.setCard(card);
                    changeEmail.setFlag(Constant.UPDATE);
                    changeEmail.setTag(VegaIDFragmentUpdatePhoneNumber.this);
                    changeEmail.setTime(time);
                    changeEmail.doChangeMail();
                } else {
                    VegaIDChangeMobile changeMobile = new VegaIDChangeMobile(mAct);
                    changeMobile.setMobile(mNewValue);
                    changeMobile.setCard(card);
                    changeMobile.setFlag(Constant.UPDATE);
                    changeMobile.setTime(time);
                    changeMobile.doChangePhone();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mRNewValue is null until initViewObject has found the views, so an early resume does
        // nothing beyond super.
        if (mRNewValue == null) return;
        mAct.setVisibilityBackButton(View.VISIBLE);
        setViewIdFocus();
    }

    @Override
    protected String titleActionBar() {
        // Reads the argument itself instead of isEmail, so the title does not depend on
        // initViewObject having run.
        if (getArguments() != null && getArguments().getBoolean(Constant.MAIL_PHONE)) {
            return getString(R.string.acc_title_update_email);
        }
        return getString(R.string.acc_title_update_phone);
    }
}
