/*
 * Shows the account registration form for the "nhac" service and, for game-type services, also
 * collects an ID card number, issue date, address and birthday. init binds the views and sets
 * their visibility from settings held by the NativeVegaID singleton; mListener then attaches the
 * handlers and starts a config request whose result fills three app icons. Pressing register, or
 * Done/Enter in the last field, runs isValidate, which copies the inputs into shared string
 * fields; onRegister then fetches a time value and sends those fields with a VegaIDSaltLogin
 * request. showCalendar writes a dd/MM/yyyy text and epoch millis for each picked date, and the
 * age check reads the millis.
 */
package vn.com.mimenix.clipvn.screen.nhac;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDGetConfig;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.customview.AutoResizeTextView;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.InfoAnotherAppObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentShowInfoAnotherApps;
import vn.com.mimenix.clipvn.screen.VegaIDRegisterByPhoneOrEmail;
import vn.com.mimenix.clipvn.screen.VegaIDRegisterByPhoneOrEmailForGame;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.util.ImageLoaderUtil;

/**
 * The host activity must be a VegaIDActivityHome, because init and onResume cast getActivity() to
 * that type to register the focusable views.
 */
public class VegaIDRegisterNormalNhacFragment extends NativeFragmentBaseCheckNetwork {
    /**
     * Sent as the app name with the icon config request in mListener.
     */
    private String mAppName = "nhac";
    private EditText mEtUsername, mEtPassword, mEtRePassword;

    /**
     * The three icons are filled by position: entry 0 of the config result goes to mImgIcon1,
     * entry 1 to mImgIcon2 and entry 2 to mImgIcon3. The clear buttons are wired to their fields
     * through helpers on mAct.
     */
    private ImageView mImgIcon1, mImgIcon2, mImgIcon3, mBtnClearTextPass, mBtnClearTextUsername, mBtnClearTextMailPhone, mBtnClearTextRePass;
    private TextView mTvBackLogin, mBtnRegisterByPhone;
    private AutoResizeTextView mBtnRegister;
    /**
     * Read once in init. The phone/email button uses it to choose between opening a new
     * registration screen and popping the back stack.
     */
    private SDKHelper.VegaIDRegisterWayFirst typeScreen;


    /**
     * Rebuilt on each showCalendar call. The date-set callback uses whichever instance is current
     * when the user confirms.
     */
    private SimpleDateFormat mDateFormatter;
    private Calendar newCalendar;
    private DatePickerDialog mDialogDate;

    /**
     * The ID card and birthday rows are made visible only when checkReview equals 2. Otherwise
     * they keep the visibility set in the layout.
     */
    private RelativeLayout mRCmtCode, mRCmtDate, mRCmtAddress, mRBirthday, mRIconUser, mRIconPass, mRIconRePass;
    private TextView mEtCmtDate, mEtBirthday;
    private EditText mEtCmtCode, mEtCmtAddress;
    private ImageView mBtnClearCmtCode, mBtnClearCmtAddress, mBtnClearCmtDate, mBtnClearBirthday;
    /**
     * Epoch millis of the dates picked in showCalendar. A value of 0 means no date was picked, and
     * then the age check in isValidate is skipped.
     */
    private long mCmtDate, mBirthday;

    /**
     * Passed to showCalendar and matched there by the literal cases 0 and 1, so these values must
     * stay 0 and 1.
     */
    private int CMTDATE = 0;
    private int BIRTHDAY = 1;

    @Override
    protected int getLayoutId() {
        // Layout inflated by the base fragment. Every view id looked up in init must exist in it.
        return R.layout.register_nhac_layout_v2;
    }

    @Override
    protected void initViewObject() {
        // init must run before mListener, because mListener dereferences views that init binds.
        init();
        mListener();
    }

    // bắt biến
    public void init() {

        // gà game
        mRCmtCode = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_code);
        mRCmtDate = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_date);
        mRCmtAddress = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_address);
        mRBirthday = (RelativeLayout) mRoot.findViewById(R.id.show_birthday);

        // The ID date and birthday are TextViews rather than EditTexts. Their text is set only by
        // onDateSet in showCalendar, which keeps the dd/MM/yyyy format that showCalendar later
        // parses back.
        mEtCmtCode = (EditText) mRoot.findViewById(R.id.et_cmt_code);
        mEtCmtDate = (TextView) mRoot.findViewById(R.id.et_cmt_date);
        mEtCmtAddress = (EditText) mRoot.findViewById(R.id.et_cmt_address);
        mEtBirthday = (TextView) mRoot.findViewById(R.id.et_birthday);

        mBtnClearCmtCode = (ImageView) mRoot.findViewById(R.id.clear_cmt_code);
        mBtnClearCmtDate = (ImageView) mRoot.findViewById(R.id.clear_cmt_date);
        mBtnClearCmtAddress = (ImageView) mRoot.findViewById(R.id.clear__cmt_address);
        mBtnClearBirthday = (ImageView) mRoot.findViewById(R.id.clear_birthday);

        // check clear
        mAct.setVisibility(mEtCmtCode, mBtnClearCmtCode);
        // Pairs each ID text field with its clear button through the activity helper, the same way
        // mListener does for the username field.
        mAct.setVisibility(mEtCmtAddress, mBtnClearCmtAddress);

        // When the rows are shown, the address field gets the Enter listener, so confirming the
        // last ID field submits the form.
        if (NativeVegaID.getInstance().checkReview == 2) {
            mRCmtCode.setVisibility(View.VISIBLE);
            mRCmtDate.setVisibility(View.VISIBLE);
            mRCmtAddress.setVisibility(View.VISIBLE);
            mRBirthday.setVisibility(View.VISIBLE);
            mEtCmtAddress.setOnEditorActionListener(mOnEnterListener);

            if (!"".equals("GAME 18+")) {
                mEtCmtCode.setHint(getString(R.string.register_cmt_code_hint));
                mEtCmtDate.setHint(getString(R.string.register_cmt_date_hint));
                mEtCmtAddress.setHint(getString(R.string.register_cmt_address_hint));
                mEtBirthday.setHint(getString(R.string.register_birthday_hint));
            } else {
                mEtCmtCode.setHint(getString(R.string.register_cmt_code_hint_1));
                mEtCmtDate.setHint(getString(R.string.register_cmt_date_hint_1));
                mEtCmtAddress.setHint(getString(R.string.register_cmt_address_hint_1));
                mEtBirthday.setHint(getString(R.string.register_birthday_hint_1));
            }
        }
        // game hết

        // check loại đăng ký
        typeScreen = NativeVegaID.getInstance().mTypeFirstRegister;

        //bind icon
        mRIconUser = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
        mRIconPass = (RelativeLayout) mRoot.findViewById(R.id.relative_password);
        mRIconRePass = (RelativeLayout) mRoot.findViewById(R.id.relative_repassword);

        mImgIcon1 = (ImageView) mRoot.findViewById(R.id.icon1);
        mImgIcon2 = (ImageView) mRoot.findViewById(R.id.icon2);
        mImgIcon3 = (ImageView) mRoot.findViewById(R.id.icon3);

        mTvBackLogin = (TextView) mRoot.findViewById(R.id.btn_back_login);
        mBtnRegister = (AutoResizeTextView) mRoot.findViewById(R.id.btn_register);

        // The username field is made focusable here, and onResume requests focus on it each time
        // the screen returns.
        mEtUsername = (EditText) mRoot.findViewById(R.id.et_register_username);
        mEtUsername.setFocusable(true);
        mEtPassword = (EditText) mRoot.findViewById(R.id.et_register_password);
        mEtRePassword = (EditText) mRoot.findViewById(R.id.et_register_repassword);

        mBtnClearTextUsername = (ImageView) mRoot.findViewById(R.id.clear_register_username);
        mBtnClearTextMailPhone = (ImageView) mRoot.findViewById(R.id.clear_register_mail_phone);
        mBtnClearTextPass = (ImageView) mRoot.findViewById(R.id.clear_register_pass);
        mBtnClearTextRePass = (ImageView) mRoot.findViewById(R.id.clear_register_repass);

        mBtnRegisterByPhone = (TextView) mRoot.findViewById(R.id.btn_register_phone);
        // This is only a first pass at the phone/email button. The quick-register type checked at
        // the end of init can override it.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            mBtnRegisterByPhone.setVisibility(View.GONE);
        } else {
            mBtnRegisterByPhone.setVisibility(View.VISIBLE);
        }
        // Both password fields are masked with PasswordTransformationMethod while keeping the
        // default typeface.
        mEtPassword.setTypeface(Typeface.DEFAULT);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtRePassword.setTypeface(Typeface.DEFAULT);
        mEtRePassword.setTransformationMethod(new PasswordTransformationMethod());

        // focus
        ArrayList<View> list = new ArrayList<>();
        // Views the activity can move focus between. onResume rebuilds the same list, so a change
        // here must be repeated there.
        list.add(mRIconPass);
        list.add(mRIconRePass);
        list.add(mRIconUser);
        list.add(mBtnRegister);
        // The ID rows join the focus list only for the VEGAGAME service type. This is a different
        // condition from the checkReview test that makes the rows visible.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            list.add(mRCmtCode);
            list.add(mRCmtDate);
            list.add(mRCmtAddress);
            list.add(mRBirthday);
        }
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(list);
        // Tapping the icon area around a field moves focus into that field and opens the keyboard.
        mRIconUser.setOnClickListener(mOnFocusUsername);
        mRIconPass.setOnClickListener(mOnFocusPassword);
        mRIconRePass.setOnClickListener(mOnFocusRepassword);

        // This choice runs after the ZENID check, so it takes priority. For example, a ZENID
        // service with EMAIL_REGISTER ends with the button visible and labelled for email. Any
        // other quick-register value leaves the earlier choice in place.
        SDKHelper.VegaIDQuickRegisterType mQuickRegisterType = NativeVegaID.getInstance().mQuickRegisterType;
        if (mQuickRegisterType == SDKHelper.VegaIDQuickRegisterType.GONE_REGISTER_VIA_MAIL_PHONE) {
            mBtnRegisterByPhone.setVisibility(View.GONE);
        } else if (mQuickRegisterType == SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER) {
            mBtnRegisterByPhone.setVisibility(View.VISIBLE);
            mBtnRegisterByPhone.setText(R.string.register_by_email);
        } else if (mQuickRegisterType == SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER) {
            mBtnRegisterByPhone.setVisibility(View.VISIBLE);
            mBtnRegisterByPhone.setText(R.string.register_by_phone);
        } else if (mQuickRegisterType == SDKHelper.VegaIDQuickRegisterType.PHONEORMAIL_REGISTER) {
            mBtnRegisterByPhone.setVisibility(View.VISIBLE);
            mBtnRegisterByPhone.setText(R.string.register_by_email_or_phone);
        }

    }

    // set sự kiện cho view
    private void mListener() {
        // Each row gets a click handler only if it was found in the layout. A tap opens the date
        // picker for that row's date.
        if (mRCmtDate != null) {
            mRCmtDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCalendar(CMTDATE);
                }
            });
        }
        if (mRBirthday != null) {
            mRBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCalendar(BIRTHDAY);
                }
            });
        }
        mTvBackLogin.setOnClickListener(mBackLoginListener);
        mBtnRegister.setOnClickListener(mOnRegisterListener);
        // For VEGAGAME, Enter in the repeat-password field does not submit the form; only the
        // address field submits, and only when init attached the listener to it.
        if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAGAME) {
            mEtRePassword.setOnEditorActionListener(mOnEnterListener);
        }
        mBtnRegisterByPhone.setOnClickListener(mOnRegisterByPhoneListener);

        // Clear-button handling for the username, and password-specific handling for the two
        // password fields, all go through helpers on the activity.
        mAct.setVisibility(mEtUsername, mBtnClearTextUsername);
        mAct.setStatusPassword(mEtPassword, mBtnClearTextPass);
        mAct.setStatusPassword(mEtRePassword, mBtnClearTextRePass);

        // Starts the request for the other-app icons. Its success or error callback arrives in
        // mLoadImageListener.
        VegaIDGetConfig config = new VegaIDGetConfig(mAct);
        // Set in the inherited field before the request starts, so it holds this request's path
        // while the request is running.
        mCheckRequestCurrent = "getconfig/getservicewithout";
        config.setTag(VegaIDRegisterNormalNhacFragment.this);
        config.setNameApp(mAppName);
        config.setListener(mLoadImageListener);
        config.doGetImage();
    }

    // đăng ký bằng điện thoại
    private View.OnClickListener mOnRegisterByPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When normal registration was the first screen, the button opens a phone/email
            // registration screen; VEGAGAME is checked before the NHAC service. Otherwise it pops
            // the back stack and returns to the previous screen.
            if (typeScreen == SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER) {
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                    mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmailForGame(), null);
                } else if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                    mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmailNhac(), null);
                } else {
                    mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmail(), null);
                }
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };

    // focus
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
    private View.OnClickListener mOnFocusRepassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtRePassword.requestFocus();
            mAct.showKeyBoard(mEtRePassword);
        }
    };

    /**
     * Handles the icon config response. On a request error, fixed drawables and links fill all
     * three icons. On success, up to three server entries replace them.
     */
    private LoadObjectListenerV1 mLoadImageListener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            mImgIcon1.setImageResource(R.drawable.iconclip);
            mImgIcon1.setOnClickListener(onClickIcon("https://app-one.example"));
            mImgIcon2.setImageResource(R.drawable.iconwaka);
            mImgIcon2.setOnClickListener(onClickIcon("https://app-two.example"));
            mImgIcon3.setImageResource(R.drawable.iconnhacvn);
            mImgIcon3.setOnClickListener(onClickIcon("https://app-three.example"));
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject result,
                             VegaJsonV1 mjson) {
            // The raw response is logged before isSuccess is checked.
            Log.e(
                    "get icon another app",
                    mjson.toString()
            );
            if (isSuccess) {
                try {
                    // The data string is parsed as a JSON array of objects with Name, PathIcon and
                    // URL. A missing key throws JSONException, which ends the loop and leaves the
                    // icons already set in place. With fewer than three entries, the remaining
                    // icons keep their layout image and get no click handler.
                    JSONArray jsArrayResult = new JSONArray(mjson.data);
                    if (jsArrayResult.length() > 0) {
                        for (int i = 0; i < jsArrayResult.length(); i++) {
                            JSONObject jsObject = jsArrayResult.getJSONObject(i);
                            InfoAnotherAppObject object = new InfoAnotherAppObject();
                            object.mName = jsObject.getString("Name");
                            object.mPathIcon = jsObject.getString("PathIcon");
                            object.mUrl = jsObject.getString("URL");

                            ImageLoader imageLoader = ImageLoader.getInstance();
                            // Both image caches are cleared on every entry, up to three times per
                            // response, so each icon is downloaded again rather than taken from
                            // cache.
                            imageLoader.clearDiskCache();
                            imageLoader.clearMemoryCache();
                            // Entries past index 2 are parsed, but no case matches them, so they
                            // are ignored.
                            switch (i) {
                                case 0:
                                    imageLoader.displayImage(object.mPathIcon, mImgIcon1, ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
                                    mImgIcon1.setOnClickListener(onClickIcon(object.mUrl));
                                    break;
                                case 1:
                                    imageLoader.displayImage(object.mPathIcon, mImgIcon2, ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
                                    mImgIcon2.setOnClickListener(onClickIcon(object.mUrl));
                                    break;
                                case 2:
                                    imageLoader.displayImage(object.mPathIcon, mImgIcon3, ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
                                    mImgIcon3.setOnClickListener(onClickIcon(object.mUrl));
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Written by isValidate and read later by onRegister's asynchronous callback. The ID and
     * birthday fields start empty and are reassigned only for VEGAGAME, so other services skip
     * them. Nothing in this class writes email, so it stays empty.
     */
    private String email = "", username, password, rePassword, cmtCode = "", cmtDate = "", cmtAddress = "", birthday = "";

    // enter
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Submits on the keyboard's Done action, or on an Enter key-down from a hardware
            // keyboard. It returns true for every action, so the editor never gets to apply its
            // own default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null
                    && (event.getAction() == KeyEvent.ACTION_DOWN) && (event
                    .getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                mBtnRegister.performClick();
            }
            return true;
        }
    };

    // back login
    private View.OnClickListener mBackLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With isShowRegister set, the login screen is opened as a detail screen. Otherwise it
            // is restored through backHomeScreenContent. In both cases the NHAC service gets its
            // own login fragment.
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

    private View.OnClickListener mOnRegisterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // GA
            Common.eventGA("REGISTER",
                    "START",
                    "");
            // The analytics event is sent before validation, so every press is counted even when
            // validation fails.
            onRegister();
        }
    };

    @Override
    protected String titleActionBar() {
        // Title shown in the action bar by the base fragment.
        return getString(R.string.register_nhac);
    }

    // click vào icon khác chuyển sing web
    private View.OnClickListener onClickIcon(final String url) {
        // Each icon opens an in-app screen and passes the URL in a Bundle under the key "url
        // payment". The receiving screen must read exactly that key.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("url payment", url);
                mAct.showDetailScreen(new VegaIDFragmentShowInfoAnotherApps(), b);
            }
        };

    }

    // kiểm tra phần nhập form đăng ký
    private boolean isValidate() {

        // Inputs are trimmed, so leading and trailing spaces are ignored, but the checks below
        // reject spaces inside the text. The checks stop at the first failure, so the user sees
        // one message at a time.
        username = mEtUsername.getText().toString().trim();
        password = mEtPassword.getText().toString().trim();
        rePassword = mEtRePassword.getText().toString().trim();


        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            cmtCode = mEtCmtCode.getText().toString().trim();
            cmtDate = mEtCmtDate.getText().toString().trim();
            cmtAddress = mEtCmtAddress.getText().toString().trim();
            birthday = mEtBirthday.getText().toString().trim();
        }
        // check username
        if (username.isEmpty()) {
            mAct.showToast(getString(R.string.username_empty));
            // Focus and the keyboard return to the username field 300 ms later. The posted
            // runnable calls getActivity() when it runs.
            mRIconUser.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtUsername.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            }, 300);

            return false;
        }

        // Splitting the trimmed text on a single space catches inner spaces. For example, "ab cd"
        // gives two parts and is rejected, while "abcd" gives one.
        if (username.split(" ").length > 1) {
            mAct.showToast(getString(R.string.username_has_space));
            mRIconUser.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtUsername.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            }, 300);
            return false;
        }

        // The trimmed length must be between 6 and 20 inclusive: 5 characters fail, and 6 or 20
        // pass.
        if (username.length() < 6 || username.length() > 20) {
            mRIconUser.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtUsername.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.username_6_to_16_old));
            return false;
        }

        // check pass
        if (password.isEmpty()) {
            mAct.showToast(getString(R.string.pass_empty));
            // Here the focus is restored on the next frame rather than after a delay.
            mRIconPass.post(new Runnable() {
                @Override
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            });
            return false;
        }

        // The password length must be between 6 and 50 inclusive. The length is checked before
        // inner spaces, the reverse of the username order.
        if (password.length() < 6 || password.length() > 50) {
            mRIconPass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_6_to_16_old));
            return false;
        }

        if (password.split(" ").length > 1) {
            mRIconPass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            }, 300);
            mAct.showToast(getString(R.string.pass_has_space));
            return false;
        }

        // The comparison is exact and case-sensitive, so "Abcdef" and "abcdef" are allowed as a
        // username/password pair.
        if (username.equals(password)) {
            mAct.showToast(getString(R.string.username_same_pass));
            mRIconPass.post(new Runnable() {
                @Override
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtPassword, 0);
                }
            });
            return false;
        }

        // check repass
        if (rePassword.isEmpty()) {
            mAct.showToast(getString(R.string.renew_password_empty));
            mRIconRePass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtRePassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtRePassword, 0);
                }
            }, 300);
            return false;
        }

        // Both values were trimmed, so a repeat that differs from the password only by surrounding
        // spaces still matches.
        if (!password.equals(rePassword)) {
            mAct.showToast(getString(R.string.password_not_same));
            mRIconRePass.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtRePassword.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtRePassword, 0);
                }
            }, 300);
            return false;
        }

        // over 18
        if (mBirthday != 0) {
            // The check is against the 18th birthday on the calendar, leap days included; years
            // (whole elapsed days divided by 365) is only logged.
            long diff = Calendar.getInstance().getTime().getTime() - mBirthday;
            long seconds = diff / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;
            long years = days / 365;
            // The check adds 18 calendar years to the picked birthday and rejects it if that
            // moment is still in the future. Someone born on the 10th of March of a year Y fails
            // until the 10th of March of Y+18. Calendar.add moves a 29 February birthday to 28
            // February of the target year. The stored millis carry the time of day at which the
            // date was picked.
            Calendar eighteenth = Calendar.getInstance();
            eighteenth.setTimeInMillis(mBirthday);
            eighteenth.add(Calendar.YEAR, 18);
            if (eighteenth.after(Calendar.getInstance())) {
                mAct.showToast(getString(R.string.not_enough_18_old));
                Log.e("OLD", years + "|");
                return false;
            }
        }
        // game check
        if ("".equals("GAME 18+")) {
            if (birthday.isEmpty()) {
                mAct.showToast(getString(R.string.birdthday_empty));
                return false;
            }
            if (cmtCode.isEmpty()) {
                mAct.showToast(getString(R.string.cmt_empty));
                mRCmtCode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtCmtCode.requestFocus();
                        mAct.showKeyBoard(mEtCmtCode);
                    }
                }, 300);
                return false;
            }
            if (cmtDate.isEmpty()) {
                mAct.showToast(getString(R.string.cmt_date_empty));
                return false;
            }
            if (cmtAddress.isEmpty()) {
                mAct.showToast(getString(R.string.cmt_address_empty));
                mRCmtAddress.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEtCmtAddress.requestFocus();
                        mAct.showKeyBoard(mEtCmtAddress);
                    }
                }, 300);
                return false;
            }
        } else {
            // If any of the ID number, ID date or ID address is filled, all three must be, checked
            // in that order. Birthday is not required here. When all three are empty, this check
            // passes.
            if (!cmtCode.isEmpty() || !cmtDate.isEmpty() || !cmtAddress.isEmpty()) {

                if (cmtCode.isEmpty()) {
                    mAct.showToast(getString(R.string.cmt_empty));
                    mRCmtCode.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEtCmtCode.requestFocus();
                            mAct.showKeyBoard(mEtCmtCode);
                        }
                    }, 300);
                    return false;
                }
                if (cmtDate.isEmpty()) {
                    mAct.showToast(getString(R.string.cmt_date_empty));
                    return false;
                }
                if (cmtAddress.isEmpty()) {
                    mAct.showToast(getString(R.string.cmt_address_empty));
                    mRCmtAddress.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEtCmtAddress.requestFocus();
                            mAct.showKeyBoard(mEtCmtAddress);
                        }
                    }, 300);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens a date picker for the ID date (flag 0) or the birthday (flag 1). It starts on the date
     * already in that field, or on today when the field is empty.
     */
    public void showCalendar(final int flag) {

        // Locale.US keeps the digits ASCII, so the split("/") and parseInt calls below can read
        // the text back. The parsing expects exactly the dd/MM/yyyy form that onDateSet writes.
        mDateFormatter = new SimpleDateFormat(
                "dd/MM/yyyy", Locale.US);
        newCalendar = Calendar.getInstance();
        int year = 0, month = 0, day = 0;
        switch (flag) {
            case 0:
                String cmt_date = mEtCmtDate.getText().toString();
                if (!cmt_date.isEmpty()){
                    // Text such as 05/09/yyyy splits into day 5 and month 9. Month 9 is passed to
                    // the picker as 8, which the picker shows as September.
                    year = Integer.parseInt(cmt_date.split("/")[2]);
                    // the picker takes a zero-based month
                    month = Integer.parseInt(cmt_date.split("/")[1]) - 1;
                    day = Integer.parseInt(cmt_date.split("/")[0]);
                } else {
                    year = newCalendar.get(Calendar.YEAR);
                    month = newCalendar.get(Calendar.MONTH);
                    day = newCalendar.get(Calendar.DAY_OF_MONTH);
                }
                break;

            case 1:
                String birthday = mEtBirthday.getText().toString();
                if (!birthday.isEmpty()){
                    year = Integer.parseInt(birthday.split("/")[2]);
                    // the picker takes a zero-based month
                    month = Integer.parseInt(birthday.split("/")[1]) - 1;
                    day = Integer.parseInt(birthday.split("/")[0]);
                } else {
                    year = newCalendar.get(Calendar.YEAR);
                    month = newCalendar.get(Calendar.MONTH);
                    day = newCalendar.get(Calendar.DAY_OF_MONTH);
                }
                break;
        }
        // The picker reports a zero-based monthOfYear, which Calendar.set also expects, so
        // onDateSet does no month conversion.
        mDialogDate = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Calendar.getInstance starts from the current moment, and set changes
                        // only year, month and day. The stored millis therefore keep the current
                        // time of day.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        switch (flag) {
                            case 0:
                                mEtCmtDate.setText(mDateFormatter.format(newDate
                                        .getTime()));
                                mCmtDate = newDate.getTime().getTime();
                                break;
                            case 1:
                                mEtBirthday.setText(mDateFormatter.format(newDate.getTime()));
                                mBirthday = newDate.getTime().getTime();
                                break;
                        }
                    }
                }, year
                , month
                , day
        );
        mDialogDate.show();
    }

    // đăng ký bước 1
    private void onRegister() {
        // If validation fails, nothing is sent; isValidate has already shown the toast. The
        // progress dialog appears before the asynchronous time lookup starts.
        if (isValidate()) {
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            // The time string delivered to onResult is passed to the login request via setTime.
            SDKUtils.setOnTime(mAct, new OnTimeListener() {
                @Override
                public void onResult(String result) {
                    VegaIDSaltLogin login = new VegaIDSaltLogin(mAct);
                    // The trimmed username is used as both username and account. The email sent is
                    // always the empty default.
                    login.setScreen(1);
                    login.setUsername(username);
                    login.setAccount(username);
                    login.setTime(result);
                    login.setPass(password);
                    login.setMailOrPhone(email);
                    // Birthday is sent only when one was entered. The ID date and address are sent
                    // together with the ID number, because validation ensures all three are filled
                    // whenever the number is.
                    if (!birthday.isEmpty()){
                        login.setBirthday(birthday);
                    }
                    if (!cmtCode.isEmpty()){
                        login.setCmtCode(cmtCode);
                        login.setCmtDate(cmtDate);
                        login.setCmtAddress(cmtAddress);
                    }
                    // Starts the salt request with all the fields set above.
                    login.getSalt();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers the same focus list as init each time the fragment resumes, replacing whatever
        // list the previous screen left.
        ArrayList<View> list = new ArrayList<>();
        list.add(mRIconPass);
        list.add(mRIconRePass);
        list.add(mRIconUser);
        list.add(mBtnRegister);
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            list.add(mRCmtCode);
            list.add(mRCmtDate);
            list.add(mRCmtAddress);
            list.add(mRBirthday);
        }
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(list);
        if (mAct != null) {
            // The back button is visible only when isShowRegister is false.
            if (!NativeVegaID.getInstance().isShowRegister) {
                if (mAct != null) {
                    mAct.setVisibilityBackButton(View.VISIBLE);
                }
            } else {
                if (mAct != null) {
                    mAct.setVisibilityBackButton(View.GONE);
                }
            }
        }
        // Both clear buttons are hidden and focus returns to the username field each time the
        // screen resumes.
        if (mBtnClearTextMailPhone != null) {
            mBtnClearTextMailPhone.setVisibility(View.GONE);
        }
        if (mBtnClearTextUsername != null) {
            mBtnClearTextUsername.setVisibility(View.GONE);
        }
        if (mEtUsername != null) {
            mEtUsername.requestFocus();
        }
    }
}
