/*
 * A change-password screen hosted in VegaIDActivityHome. It reads three password fields, checks
 * them locally in isValidate, then asks SDKUtils.setOnTime for a time string and only inside that
 * callback builds and sends a VegaIDChangePassword request. The outcome comes back through two
 * handlers registered on the same request: changePasswordListener (onFinish/onRequestError) and an
 * OnResponseBaseRequestListener (onResult/onError). On success both handlers toast, notify
 * NativeVegaID's mShowAccountListener with type CHANGE_PASSWORD and finish the activity. The
 * validated passwords are handed from isValidate to onChange through the mOldPassword and
 * mNewPassword fields, so validation must run before the request is built.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDChangePassword;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDFragmentChangePassword extends NativeFragmentBaseCheckNetwork {

    /**
     * Made focusable in init so that touching empty space can pull focus off the text fields.
     */
    private ScrollView mScrollView;
    private EditText mEtOldPassword;
    private EditText mEtNewPassword;
    private EditText mEtReNewPassword;
    private TextView mBtnUpdate;

    private RelativeLayout mRNewPass;
    private RelativeLayout mROldPass;
    private RelativeLayout mRRePass;

    private ImageView mBtnClearTextNewPass;
    private ImageView mBtnClearTextOldPass;
    private ImageView mBtnClearTextRePass;


    /**
     * Trimmed copies of the field text, written by isValidate and read when the request is built;
     * they are only current right after a validation call.
     */
    private String mOldPassword;
    private String mNewPassword;
    private String mReNewPassword;
    private TextView tvLogo;


    // Nhan enter theo action
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        // Runs onChange for the search or done IME actions, or for an Enter key-down. It returns
        // true for every action, including ones that do not submit, so the editor never handles
        // any action itself. It is attached only to the re-enter field.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||

                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&

                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                Common.eventGA("UPDATE_PASS", "START", "");

                onChange();
            }
            return true;
        }
    };

    // Set mat khau moi
    private LoadObjectListenerV1 changePasswordListener = new LoadObjectListenerV1() {

        @Override
        public void onRequestError(String errorMsg) {
            // The dialog is hidden before any other step so that it does not stay on screen after
            // a transport failure; -404 is the code handed to showToastError for this case.
            mAct.hideProgressDialog();

            mAct.showToastError(-404, errorMsg);

            Common.eventGA("UPDATE_PASS", "ERROR", errorMsg);
            mAct.setLogEventFirebase("11", "CHANGE-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 json) {
            // The progress dialog is hidden before the isAdded check, so it is dismissed even when
            // the fragment is already detached and the rest of the handling is skipped.
            mAct.hideProgressDialog();
            if (!isAdded()) return;
            if (isSuccess) {
                mAct.setLogEventFirebase("12", "CHANGE-PASSWORD-SUCCESS", "ACCOUNT-INFORMATION");
                SDKUtils.hideSoftKeyboard(mAct);
                Common.eventGA("UPDATE_PASS", "SUCCESS", json.message);
                try {
                    mAct.showToast("Cập nhật mật khẩu thành công! Bạn vui lòng đăng nhập lại!");
                    if (NativeVegaID.getInstance().mShowAccountListener != null) {
                        // The message is taken by re-parsing json.toString() and reading the key
                        // named by R.string.response_message; a parse failure lands in the catch
                        // below, which skips the account-listener callback. Because finish comes
                        // after the try, the screen still closes.
                        NativeVegaID.getInstance().mShowAccountListener.onChanged(new JSONObject(json.toString()).getString(getString(R.string.response_message)), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.CHANGE_PASSWORD);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAct.finish();

            } else {
                mAct.setLogEventFirebase("11", "CHANGE-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
                Common.eventGA("UPDATE_PASS", "ERROR", json.message);
                // The -102 and -103 error codes each show their own string resource and set
                // mAct.isError. Any other error falls through to the response-code check below.
                if (json.error == -102) {
                    mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
                    mAct.isError = -102;
                } else if (json.error == -103) {
                    mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
                    mAct.isError = -102;
                } else {
                    try {
                        // A response code of -53 shows no toast. It only moves focus and the
                        // keyboard back to the old-password field. Every other code shows the
                        // response message with json.error as the code.
                        if (new JSONObject(json.toString()).getInt(getString(R.string.response_code)) == -53) {
                            mEtOldPassword.requestFocus();
                            mAct.showKeyBoard(mEtOldPassword);
                        } else {
                            mAct.showToastError(json.error, new JSONObject(json.toString()).getString(getString(R.string.response_message)));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    // Update password on click
    private View.OnClickListener mOnUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // This is the same logging and onChange call as the keyboard Enter path, so the button
            // and the keyboard submit in the same way.
            Common.eventGA("UPDATE_PASS", "START", "");
            onChange();

        }
    };

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in init, or the casts and calls there fail.
        return R.layout.native_fragment_change_password;
    }

    @Override
    public int getLogoScreen() {
        return R.drawable.logo_change_password;
    }

    @Override
    protected void initViewObject() {
        // init must run before listener, because listener uses the views that init looks up.
        if (!isAdded()) return;
        init();
        listener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The focus list is rebuilt on each resume because another screen in the same activity may
        // have replaced it. The cast assumes the host activity is VegaIDActivityHome.
        ArrayList<View> viewIdList = new ArrayList<View>();
        viewIdList.add(mRNewPass);
        viewIdList.add(mROldPass);
        viewIdList.add(mRRePass);
        viewIdList.add(mBtnUpdate);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(viewIdList);
    }

    private void listener() {
        ArrayList<View> viewIdList = new ArrayList<View>();
        viewIdList.add(mRNewPass);
        viewIdList.add(mROldPass);
        viewIdList.add(mRRePass);
        viewIdList.add(mBtnUpdate);

        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(viewIdList);


        mBtnUpdate.setOnClickListener(mOnUpdateListener);
        // Only the last field submits on Enter; the first two fields keep their default editor
        // action.
        mEtReNewPassword.setOnEditorActionListener(mOnEnterListener);

        // A tap anywhere on a field's row focuses its EditText and opens the keyboard, through
        // mOnFocus.
        mROldPass.setOnClickListener(mOnFocus(mEtOldPassword));
        mRNewPass.setOnClickListener(mOnFocus(mEtNewPassword));
        mRRePass.setOnClickListener(mOnFocus(mEtReNewPassword));

        // Each field gets the default typeface and a password transformation, so input is masked
        // while the font matches the other text views.
        mEtNewPassword.setTypeface(Typeface.DEFAULT);
        mEtNewPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtOldPassword.setTypeface(Typeface.DEFAULT);
        mEtOldPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtReNewPassword.setTypeface(Typeface.DEFAULT);
        mEtReNewPassword.setTransformationMethod(new PasswordTransformationMethod());

        // Each field is paired with its own clear icon through the activity's setStatusPassword.
        mAct.setStatusPassword(mEtNewPassword, mBtnClearTextNewPass);
        mAct.setStatusPassword(mEtOldPassword, mBtnClearTextOldPass);
        mAct.setStatusPassword(mEtReNewPassword, mBtnClearTextRePass);

        // The old-password field is focused and the keyboard is opened 300 ms later. isAdded is
        // checked inside because the fragment may be detached by then.
        mEtOldPassword.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                mEtOldPassword.requestFocusFromTouch();
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mEtOldPassword, 0);
            }
        }, 300);


    }

    /**
     * This builds a fresh listener for each call, and each listener captures its own target field.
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

    // Call update password
    private void onChange() {
        // Nothing is sent and no dialog is shown when validation fails; isValidate has already
        // shown the reason.
        if (isValidate()) {

            mAct.showProgressDialog(getString(R.string.loading_please), null);
            // The request is created only after setOnTime returns a time string, which is passed
            // to setTime. So a slow time lookup delays the whole request while the progress dialog
            // stays up.
            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    VegaIDChangePassword changeRequest = new VegaIDChangePassword(mAct);
                    changeRequest.setNewPass(mNewPassword);
                    changeRequest.setTime(time);
                    changeRequest.setOldPass(mOldPassword);
                    // Both the old-style listener and the new callback are registered; each one
                    // hides the dialog, logs and finishes on success on its own.
                    changeRequest.setListener(changePasswordListener);
                    changeRequest.setCallbackNew(new OnResponseBaseRequestListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResult(int code, String message, String dataString) {
                            // If mAct is null the callback returns at once. The dialog is hidden
                            // before the isAdded check, for the same reason as in onFinish.
                            if (mAct == null) {
                                return;
                            }
                            mAct.hideProgressDialog();

                            if (!isAdded()) {
                                return;
                            }
                            // Code 0 means success here. Code -53 only refocuses the old-password
                            // field without a toast, as in onFinish. Any other code is shown with
                            // its message.
                            if (code == 0) {
                                SDKUtils.hideSoftKeyboard(mAct);
                                Common.eventGA("UPDATE_PASS", "SUCCESS", message);
                                mAct.showToast("Cập nhật mật khẩu thành công! Bạn vui lòng đăng nhập lại!");
                                if (NativeVegaID.getInstance().mShowAccountListener != null) {
                                    NativeVegaID.getInstance().mShowAccountListener.onChanged(message, NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.CHANGE_PASSWORD);
                                }

                                mAct.finish();

                            } else {
                                Common.eventGA("UPDATE_PASS", "ERROR", message);
                                if (code == -53) {
                                    mEtOldPassword.requestFocus();
                                    mAct.showKeyBoard(mEtOldPassword);
                                } else {
                                    mAct.showToastError(code, message);
                                }

                            }
                        }

                        @Override
                        public void onError(String messageError) {
                            if (mAct == null) {
                                return;
                            }
                            mAct.hideProgressDialog();

                            mAct.showToastError(-404, messageError);

                            Common.eventGA("UPDATE_PASS", "ERROR", messageError);
                        }
                    });
                    changeRequest.doChangePassword();

                }
            });
        }
    }

    // Check validate nhap lieu
    private boolean isValidate() {

        // Each field is trimmed before checking, so leading or trailing spaces are neither counted
        // toward length nor rejected as spaces.
        mOldPassword = mEtOldPassword.getText().toString().trim();
        mNewPassword = mEtNewPassword.getText().toString().trim();
        mReNewPassword = mEtReNewPassword.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure: old empty, new empty, new
        // length, new contains a space, new equals old, re-entry empty, re-entry mismatch. Each
        // failure shows a toast, schedules focus and the keyboard on a field 300 ms later, and
        // returns false.
        if (mOldPassword.equals("")) {
            mEtOldPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    mEtOldPassword.requestFocusFromTouch();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mEtOldPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.old_password_empty));
            return false;

        } else if (mNewPassword.equals("")) {
            mEtNewPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    mEtNewPassword.requestFocusFromTouch();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mEtNewPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.new_password_empty));
            return false;
        } else if (mNewPassword.length() < 6 || mNewPassword.length() > 50) {
            mEtNewPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    mEtNewPassword.requestFocusFromTouch();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mEtNewPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_6_to_16));
            return false;
        } else if (mNewPassword.split(" ").length>1) {
            mEtNewPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    mEtNewPassword.requestFocusFromTouch();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mEtNewPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_has_space));
            return false;
        } else if (mNewPassword.equals(mOldPassword)) {
            mEtNewPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    mEtNewPassword.requestFocusFromTouch();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mEtNewPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.old_same_new_pass));
            return false;
        } else if (mReNewPassword.equals("")) {
            mEtReNewPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    mEtReNewPassword.requestFocusFromTouch();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mEtReNewPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.renew_password_empty));
            return false;
        } else if (!mReNewPassword.equals(mNewPassword)) {
            // On a mismatch, focus goes to the new-password field rather than the re-entry field.
            mEtNewPassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    mEtNewPassword.requestFocusFromTouch();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mEtNewPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.password_not_same));
            return false;
        }
        return true;
    }

    // Khoi tao cac object, gan su kien mac dinh, khoi tao cac gia tri mac dinh
    private void init() {
        // The back button is shown only when the activity reference exists; the findViewById calls
        // below still need mRoot.
        if (mAct != null) mAct.setVisibilityBackButton(View.VISIBLE);
        mROldPass = (RelativeLayout) mRoot.findViewById(R.id.relative_old_pass);
        mRNewPass = (RelativeLayout) mRoot.findViewById(R.id.relative_new_pass);
        mRRePass = (RelativeLayout) mRoot.findViewById(R.id.relative_re_pass);

        mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
        mEtOldPassword = (EditText) mRoot.findViewById(R.id.et_old_password);
        mEtNewPassword = (EditText) mRoot.findViewById(R.id.et_new_password);
        mEtReNewPassword = (EditText) mRoot.findViewById(R.id.et_re_new_password);
        mBtnUpdate = (TextView) mRoot.findViewById(R.id.btn_update_password);

        mBtnClearTextNewPass = (ImageView) mRoot.findViewById(R.id.clear_text_new_pass);
        mBtnClearTextOldPass = (ImageView) mRoot.findViewById(R.id.clear_text_old_pass);
        mBtnClearTextRePass = (ImageView) mRoot.findViewById(R.id.clear_text_repass_new);

        // With FOCUS_BEFORE_DESCENDANTS the scroll view can take focus itself before its children.
        // Together with the touch listener below, this moves focus off an EditText when the user
        // touches elsewhere in the scroll area.
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        mScrollView.setFocusable(true);

        mScrollView.setFocusableInTouchMode(true);

        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override

            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // after taking focus.
                view.requestFocusFromTouch();
                return false;
            }

        });
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.change_password);
    }

    @Override
    protected String setTagAddRequestUtil() {
        // The tag string given to the base class for this screen's requests.
        return "changepwd";
    }
}
