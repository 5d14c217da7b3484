/*
 * Runs the username-and-password registration screen. It picks a layout by service type, wires up
 * the form, validates input and, once the input is valid, fetches a time value and passes the
 * collected values to VegaIDSaltLogin. isValidate copies the trimmed field texts into instance
 * fields that onRegister's callback later reads, so validation must run before the salt request is
 * built. The date rows open a DatePickerDialog through showCalendar, which writes formatted text
 * back and keeps the picked instant for the age check. Other buttons lead to login or to
 * phone/email registration, and onResume re-registers the focusable views with the host activity.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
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
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.InfoAnotherAppObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentLoginNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterByPhoneOrEmailNhac;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.util.ImageLoaderUtil;

public class VegaIDFragmentRegister extends NativeFragmentBaseCheckNetwork {

	private EditText mEtUsername, mEtPassword, mEtRePassword, mEtCmtCode, mEtCmtAddress;
	private TextView mEtCmtDate, mEtBirthday;
	private TextView mBtnRegister,mBtnRegisterByPhone, mTvBackLogin;
	private RelativeLayout mRIconUser, mRIconPass, mRIconRePass, mRCmtAddress, mRCmtCode, mRCmtDate, mRBirthday;
	private ImageView mImgIcon1, mImgIcon2, mImgIcon3, mBtnClearTextMailPhone;
	private ImageView mBtnClearTextUsername, mBtnClearTextPass, mBtnClearTextRePass;
	private ImageView mBtnClearCmtCode, mBtnClearCmtDate, mBtnClearCmtAddress, mBtnClearBirthday;
	/**
	 * Created on each showCalendar call; the date-set callback of that call uses this dialog and
	 * the formatter below.
	 */
	private DatePickerDialog mDialogDate;
	private SimpleDateFormat mDateFormatter;
	private String mAppName = "waka";
	private Calendar newCalendar;
	/**
	 * Millisecond instants of the picked identity-card date and birthday. They stay 0 until a date
	 * is picked; isValidate uses a 0 birthday to skip the age check.
	 */
	private long mCmtDate;
	private long mBirthday;
	/**
	 * Flags passed to showCalendar. Their values must match its switch cases 0 and 1, or no date
	 * is prefilled or stored.
	 */
	private int CMTDATE = 0;
	private int BIRTHDAY = 1;
    /**
     * Read from the shared NativeVegaID instance in init; mOnRegisterByPhoneListener uses it to
     * choose between opening a screen and popping the back stack.
     */
    private SDKHelper.VegaIDRegisterWayFirst typeScreen;
    /**
     * Filled by isValidate and read later by the time callback in onRegister, so they hold the
     * values from the last validation.
     */
    private String username, password, rePassword;

    /**
     * The ZENID service gets its own layout. Every other service type uses the native one, so ids
     * looked up in init may be missing from one of them.
     */
    @Override
    protected int getLayoutId() {
    	if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			return R.layout.zenid_register_normal_fragment;			
		} else {
			return R.layout.native_fragment_register;				
		}
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.register_notice1);
    }

    /**
     * Skips setup when the fragment is detached, because init calls getString and casts
     * getActivity. init must run before mListener, which sets listeners on the views init finds.
     */
    @Override
	protected void initViewObject() {
		if(!isAdded()) return;

		init();
		mListener();
	}
	
	/**
	 * Looks up the views in mRoot. It shows the identity-card and birthday rows only when
	 * checkReview is 2, registers focusable views with the host, and sets the label and visibility
	 * of the phone/email button.
	 */
	public void init() {
		mRCmtCode            = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_code);
		mRCmtDate            = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_date);
		mRCmtAddress         = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_address);
		mRBirthday         	 = (RelativeLayout) mRoot.findViewById(R.id.show_birthday);

		mEtCmtCode    		 = (EditText)       mRoot.findViewById(R.id.et_cmt_code);
		mEtCmtDate    		 = (TextView)       mRoot.findViewById(R.id.et_cmt_date);
		mEtCmtAddress 		 = (EditText)       mRoot.findViewById(R.id.et_cmt_address);
		mEtBirthday 		 = (TextView)       mRoot.findViewById(R.id.et_birthday);

		mBtnClearCmtCode 	 = (ImageView)      mRoot.findViewById(R.id.clear_cmt_code);
		mBtnClearCmtDate 	 = (ImageView)      mRoot.findViewById(R.id.clear_cmt_date);
		mBtnClearCmtAddress  = (ImageView)      mRoot.findViewById(R.id.clear__cmt_address);
		mBtnClearBirthday    = (ImageView) 		mRoot.findViewById(R.id.clear_birthday);

		mAct.setVisibility(mEtCmtCode, mBtnClearCmtCode);
		mAct.setVisibility(mEtCmtAddress, mBtnClearCmtAddress);

		// These rows are only made visible here. isValidate reads their values only for the
		// VEGAGAME service type, so both conditions decide whether the values are submitted.
		if(NativeVegaID.getInstance().checkReview == 2) {
			mRCmtCode   .setVisibility(View.VISIBLE);
			mRCmtDate   .setVisibility(View.VISIBLE);
			mRCmtAddress.setVisibility(View.VISIBLE);
			mRBirthday  .setVisibility(View.VISIBLE);

			// Pressing done or enter on the address field submits the form through
			// mOnEnterListener.
			mEtCmtAddress.setOnEditorActionListener(mOnEnterListener);

			if(!"".equals("GAME 18+")) {
				mEtCmtCode   .setHint(getString(R.string.register_cmt_code_hint));
				mEtCmtDate   .setHint(getString(R.string.register_cmt_date_hint));
				mEtCmtAddress.setHint(getString(R.string.register_cmt_address_hint));
				mEtBirthday  .setHint(getString(R.string.register_birthday_hint));
			} else {
				mEtCmtCode   .setHint(getString(R.string.register_cmt_code_hint_1));
				mEtCmtDate   .setHint(getString(R.string.register_cmt_date_hint_1));
				mEtCmtAddress.setHint(getString(R.string.register_cmt_address_hint_1));
				mEtBirthday  .setHint(getString(R.string.register_birthday_hint_1));
			}
		}

		typeScreen = NativeVegaID.getInstance().mTypeFirstRegister;

		mRIconUser          = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
		mRIconPass          = (RelativeLayout) mRoot.findViewById(R.id.relative_password);
		mRIconRePass        = (RelativeLayout) mRoot.findViewById(R.id.relative_repassword);

        mImgIcon1           = (ImageView)      mRoot.findViewById(R.id.icon1);
        mImgIcon2           = (ImageView)      mRoot.findViewById(R.id.icon2);
        mImgIcon3           = (ImageView)      mRoot.findViewById(R.id.icon3);
		mTvBackLogin        = (TextView)       mRoot.findViewById(R.id.btn_back_login);
		mBtnRegister        = (TextView)       mRoot.findViewById(R.id.btn_register);
		mEtUsername         = (EditText)       mRoot.findViewById(R.id.et_register_username);
		mEtUsername.setFocusable(true);
		mEtPassword         = (EditText)       mRoot.findViewById(R.id.et_register_password);
		mEtRePassword       = (EditText)       mRoot.findViewById(R.id.et_register_repassword);
		mBtnClearTextUsername = (ImageView)    mRoot.findViewById(R.id.clear_register_username);
		mBtnClearTextMailPhone = (ImageView)   mRoot.findViewById(R.id.clear_register_mail_phone);
		mBtnClearTextPass   = (ImageView)      mRoot.findViewById(R.id.clear_register_pass);
		mBtnClearTextRePass = (ImageView)      mRoot.findViewById(R.id.clear_register_repass);
		mBtnRegisterByPhone = (TextView)       mRoot.findViewById(R.id.btn_register_phone);

		// The button is hidden for ZENID first, but the quick-register checks below make it
		// visible again for the email, phone and combined types.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			mBtnRegisterByPhone.setVisibility(View.GONE);
		} else {
			mBtnRegisterByPhone.setVisibility(View.VISIBLE);
		}

		// Masks both password fields in code, whatever input type the layout declares.
		mEtPassword.setTypeface(Typeface.DEFAULT);
		mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
		mEtRePassword.setTypeface(Typeface.DEFAULT);
		mEtRePassword.setTransformationMethod(new PasswordTransformationMethod());

        // Views handed to the host activity for focus handling; the identity rows are added only
        // for VEGAGAME. The casts below throw ClassCastException if the host is not
        // VegaIDActivityHome.
        ArrayList<View> list = new ArrayList<View>();
        list.add(mRIconPass);
        list.add(mRIconRePass);
        list.add(mRIconUser);
        list.add(mBtnRegister);
        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME){
        	list.add(mRCmtCode);
            list.add(mRCmtDate);
            list.add(mRCmtAddress);
            list.add(mRBirthday);
        }
        ((VegaIDActivityHome)getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome)getActivity()).setViewIdFocus(list);

        mRIconUser.setOnClickListener(mOnFocusUsername);

        mRIconPass.setOnClickListener(mOnFocusPassword);

        mRIconRePass.setOnClickListener(mOnFocusRepassword);

		// GONE_REGISTER_VIA_MAIL_PHONE always hides the button. For any quick type not listed
		// here, the visibility set above is kept and the label is left unchanged.
		SDKHelper.VegaIDQuickRegisterType mQuickRegisterType = NativeVegaID.getInstance().mQuickRegisterType;
		if (mQuickRegisterType == SDKHelper.VegaIDQuickRegisterType.GONE_REGISTER_VIA_MAIL_PHONE ) {
			mBtnRegisterByPhone.setVisibility(View.GONE);
		} else {
			if(mQuickRegisterType == SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER){
				mBtnRegisterByPhone.setVisibility(View.VISIBLE);
				mBtnRegisterByPhone.setText(R.string.register_by_email);
			}else if(mQuickRegisterType == SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER){
				mBtnRegisterByPhone.setVisibility(View.VISIBLE);
				mBtnRegisterByPhone.setText(R.string.register_by_phone);
			}else if(mQuickRegisterType == SDKHelper.VegaIDQuickRegisterType.PHONEORMAIL_REGISTER){
				mBtnRegisterByPhone.setVisibility(View.VISIBLE);
				mBtnRegisterByPhone.setText(R.string.register_by_email_or_phone);
			}
		}
	}

	/**
	 * Attaches click and editor listeners to the views found in init, so it must run after init.
	 */
	private void mListener() {

		// findViewById returns null when the chosen layout has no such id, so the date rows are
		// wired only when they exist.
		if(mRCmtDate != null) {
			mRCmtDate.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					showCalendar(CMTDATE);
				}
			});
		}

		if(mRBirthday != null) {
			mRBirthday.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					showCalendar(BIRTHDAY);
				}
			});
		}

		mTvBackLogin       .setOnClickListener(mBackLoginListener);
		mBtnRegister       .setOnClickListener(mOnRegisterListener);

		// For VEGAGAME the enter key on the re-password field is left unbound.
		if (NativeVegaID.getInstance().mServiceType != SDKHelper.VegaIDServiceType.VEGAGAME) {
			mEtRePassword      .setOnEditorActionListener(mOnEnterListener);
		}
		mBtnRegisterByPhone.setOnClickListener(mOnRegisterByPhoneListener);
		mAct.setVisibility(mEtUsername, mBtnClearTextUsername);
		mAct.setStatusPassword(mEtPassword, mBtnClearTextPass);
		mAct.setStatusPassword(mEtRePassword, mBtnClearTextRePass);

		mCheckRequestCurrent = "getconfig/getservicewithout";
	}

	/**
	 * Expects json.data to be a JSON array of app entries with Name, PathIcon and URL. The first
	 * three entries fill the three icons in order, and each icon gets a click listener for its
	 * URL.
	 */
	private LoadObjectListenerV1 mLoadImageListener = new LoadObjectListenerV1() {
		@Override
		public void onFinish(boolean success, VegaObject object, VegaJsonV1 json) {
			if(success) {
				try {
					JSONArray mJsonArray = new JSONArray(json.data);

					if(mJsonArray.length() > 0) {
						for (int i = 0; i < mJsonArray.length(); i++) {
							JSONObject mObject = mJsonArray.getJSONObject(i);
							InfoAnotherAppObject mInforAppObj = new InfoAnotherAppObject();
							mInforAppObj.mName = mObject.getString("Name");
							mInforAppObj.mPathIcon = mObject.getString("PathIcon");
							mInforAppObj.mUrl = mObject.getString("URL");

							// Both image caches are cleared on every loop pass, before each icon
							// loads, so each icon is fetched again instead of taken from cache.
							ImageLoader mImageLoader = ImageLoader.getInstance();
							mImageLoader.clearDiskCache();
							mImageLoader.clearMemoryCache();
							// Only indexes 0 to 2 have icons. Later entries are still parsed, so a
							// missing key in them also throws.
							switch (i) {
							case 0:
								mImageLoader.displayImage(mInforAppObj.mPathIcon, mImgIcon1, ImageLoaderUtil
										.genDisplayImageOptions(0, getActivity()));
								mImgIcon1.setOnClickListener(onClickIcon(mInforAppObj.mUrl));
								break;

							case 1:
								mImageLoader.displayImage(mInforAppObj.mPathIcon, mImgIcon2, ImageLoaderUtil
										.genDisplayImageOptions(0, getActivity()));
								mImgIcon2.setOnClickListener(onClickIcon(mInforAppObj.mUrl));
								break;

							case 2:
								mImageLoader.displayImage(mInforAppObj.mPathIcon, mImgIcon3, ImageLoaderUtil
										.genDisplayImageOptions(0, getActivity()));
								mImgIcon3.setOnClickListener(onClickIcon(mInforAppObj.mUrl));
								break;

							default:
								break;
							}
						}
					}
				} catch (JSONException e) {
					// Non-array data or a missing key stops the loop here; icons set by earlier
					// passes keep their images and listeners.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onRequestError(String reason) {
			mImgIcon1.setImageResource(R.drawable.iconclip);
			mImgIcon1.setOnClickListener(onClickIcon("https://app-one.example"));

			mImgIcon2.setImageResource(R.drawable.iconwaka);
			mImgIcon2.setOnClickListener(onClickIcon("https://app-two.example"));

			mImgIcon3.setImageResource(R.drawable.iconnhacvn);
			mImgIcon3.setOnClickListener(onClickIcon("https://app-three.example"));
		}
	};

	/**
	 * Returns a listener that captures url. On click it opens VegaIDFragmentShowInfoAnotherApps
	 * with the url in the bundle under the key "url payment".
	 */
	private View.OnClickListener onClickIcon(final String url) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle mBundle = new Bundle();
				mBundle.putString("url payment", url);
				mAct.showDetailScreen(new VegaIDFragmentShowInfoAnotherApps(), mBundle);
			}
		};
	}

    /**
     * A tap anywhere on the username row focuses the field and opens the keyboard; the password
     * rows below work the same way.
     */
    private View.OnClickListener mOnFocusUsername = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtUsername.requestFocus();
            mAct.showKeyBoard(mEtUsername);
        }
    };

	/**
	 * The identity and birthday strings stay empty unless isValidate reads them in VEGAGAME mode.
	 * email is sent as is by onRegister.
	 */
	private String email = "", cmtCode = "", cmtDate = "", cmtAddress = "", birthday ="";
	/**
	 * Stops at the first failed check after one toast and, for most checks, moves focus to the
	 * offending field. The order is username, password, re-password, age, then identity fields.
	 */
	private boolean isValidate() {
		// Returns false when detached, so onRegister does nothing.
		if(getActivity() == null || !isAdded()) return false;

		username        = mEtUsername.getText().toString().trim();
		password        = mEtPassword.getText().toString().trim();
		rePassword      = mEtRePassword.getText().toString().trim();
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME){
			cmtCode     = mEtCmtCode.getText().toString().trim();
			cmtDate     = mEtCmtDate.getText().toString().trim();
			cmtAddress  = mEtCmtAddress.getText().toString().trim();
			birthday    = mEtBirthday.getText().toString().trim();
		}
		
		if (username.isEmpty()) {
			mAct.showToast(getString(R.string.username_empty));
			// Focus and keyboard are posted with a 300 ms delay, so they run after the current
			// click has been handled rather than inside it.
			mRIconUser.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mEtUsername.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEtUsername, 0);
				}
			}, 300);
			return false;
		}
		// After trimming, any inner space gives more than one piece. For example, "ab cd" splits
		// into 2 and is rejected, while "abcd" gives 1.
		if (username.split(" ").length > 1) {
			mAct.showToast(getString(R.string.username_has_space));
			mRIconUser.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mEtUsername.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEtUsername, 0);
				}
			}, 300);
			return false;
		}
		// Accepts lengths 6 to 20 inclusive: a 5-character name fails and a 20-character name
		// passes.
		if (username.length() < 6 || username.length() > 20) {
			mRIconUser.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mEtUsername.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEtUsername, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.username_6_to_16_old));
            return false;
		}

        if (password.isEmpty()) {
            mAct.showToast(getString(R.string.pass_empty));
            mRIconPass.post(new Runnable() {
                @Override
                public void run() {
                    mEtPassword.requestFocusFromTouch();
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEtPassword, 0);
                }
            });
            return false;
        }
		// Accepts password lengths 6 to 50 inclusive, measured after trimming.
		if (password.length() < 6 || password.length() > 50) {
			mRIconPass.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mEtPassword.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEtPassword, 0);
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
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEtPassword, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.pass_has_space));
			return false;
		}
		// A case-sensitive comparison of the trimmed values, so "Abcdef" and "abcdef" count as
		// different.
		if (username.equals(password)) {
			mAct.showToast(getString(R.string.username_same_pass));
			mRIconPass.post(new Runnable() {
				
				@Override
				public void run() {
					mEtPassword.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEtPassword, 0);
				}
			});
			return false;
		}
		if (rePassword.isEmpty()) {
			mAct.showToast(getString(R.string.renew_password_empty));
			mRIconRePass.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mEtRePassword.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEtRePassword, 0);
				}
			}, 300);
			return false;
		}
		// Runs only after rePassword is known to be non-empty, so a blank confirmation gets its
		// own message first.
		if (!password.equals(rePassword)) {
			mAct.showToast(getString(R.string.password_not_same));
			mRIconRePass.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mEtRePassword.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEtRePassword, 0);
				}
			}, 300);
			return false;
		}
		
		// kiem tra ngay sinh
		if (mBirthday != 0) {
			// mBirthday la thoi gian sinh cua user
			Date today = Calendar.getInstance().getTime();
			long currentTime = today.getTime();
			// The user passes from the 18th birthday on the calendar, leap days included.
			// mBirthday stays 0 until a date is picked, so the age check is skipped when no
			// birthday was chosen.
			Calendar eighteenth = Calendar.getInstance();
			// For example, a birthday picked 17 years and 364 days ago lands one day in the future
			// after adding 18 years, so the check fails.
			eighteenth.setTimeInMillis(mBirthday);
			eighteenth.add(Calendar.YEAR, 18);
			if (eighteenth.getTimeInMillis() > currentTime) {
				mAct.showToast(getString(R.string.not_enough_18_old));
				return false;
			}

		}

		if("".equals("GAME 18+")) {
			if(birthday.isEmpty()) {
				mAct.showToast(getString(R.string.birdthday_empty));
				return false;
			}
	
			if(cmtCode.isEmpty()){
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
	
			if(cmtDate.isEmpty()){
				mAct.showToast(getString(R.string.cmt_date_empty));
				return false;
			}
	
			if(cmtAddress.isEmpty()){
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
			// The three identity fields are optional as a group: filling any one of them requires
			// the other two. For example, a code with an empty date gives the date-empty toast.
			if( !cmtCode.isEmpty() || !cmtDate.isEmpty() || !cmtAddress.isEmpty()) {
				if(cmtCode.isEmpty()){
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

				if(cmtDate.isEmpty()){
					mAct.showToast(getString(R.string.cmt_date_empty));
					return false;
				}

				if(cmtAddress.isEmpty()){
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
		
		// Reaching here means username, password, re-password, age and identity fields have all
		// passed, and the instance fields hold the values to submit.
		return true;
	}

	/**
	 * Opens a date picker for the identity-card date (flag 0) or the birthday (flag 1). It
	 * prefills the picker from the field's dd/MM/yyyy text, or from today when the field is empty.
	 */
	public void showCalendar(final int flag) {
		int year = 0, month = 0, day = 0;

		// The formatter created here is used by the date-set callback, so the written text and the
		// parsing below share one pattern.
		mDateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		newCalendar = Calendar.getInstance();

		// the text holds a 1-based month, the picker expects a 0-based one
		switch(flag) {
		case 0:
			String cmtDate = mEtCmtDate.getText().toString();
			if(!cmtDate.isEmpty()){
				// For example, text with a middle field of 03 gives a picker month of 2. The text
				// comes from onDateSet in the same pattern, so all three parts exist.
				year  = Integer.parseInt(cmtDate.split("/")[2]);
				month = Integer.parseInt(cmtDate.split("/")[1]) - 1;
				day   = Integer.parseInt(cmtDate.split("/")[0]);
			} else {
				// An empty field opens the picker at today's date.
				year = newCalendar.get(Calendar.YEAR);
				month = newCalendar.get(Calendar.MONTH);
				day = newCalendar.get(Calendar.DAY_OF_MONTH);
			}
			break;
		case 1:
			String birthday = mEtBirthday.getText().toString();
			if(!birthday.isEmpty()){
				year  = Integer.parseInt(birthday.split("/")[2]);
				month = Integer.parseInt(birthday.split("/")[1]) - 1;
				day   = Integer.parseInt(birthday.split("/")[0]);
			} else {
				year = newCalendar.get(Calendar.YEAR);
				month = newCalendar.get(Calendar.MONTH);
				day = newCalendar.get(Calendar.DAY_OF_MONTH);
			}
			break;
		}

		mDialogDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

				Calendar newDate = Calendar.getInstance();
				// Calendar.getInstance starts from the current time and set changes only the date,
				// so the stored instant is the picked day at the current time of day, not
				// midnight.
				newDate.set(year, month, dayOfMonth);

				switch(flag) {
				case 0:
					mEtCmtDate.setText(mDateFormatter.format(newDate.getTime()));
					// The instant is stored alongside the text; isValidate reads mBirthday for the
					// 18-year check.
					mCmtDate = newDate.getTime().getTime();
					break;
				case 1:
					mEtBirthday.setText(mDateFormatter.format(newDate.getTime()));
					mBirthday = newDate.getTime().getTime();
					break;
				}
			}
		}, year, month, day);
		mDialogDate.show();
	}


	/**
	 * Treats IME done, or an enter key-down from a hardware key, as a tap on register. It returns
	 * true for every action, so the editor's default handling never runs.
	 */
	private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				mBtnRegister.performClick();
			}
			return true;
		}
	};

	/**
	 * Opens the login screen that matches the service. When isShowRegister is set it uses
	 * showDetailScreen, otherwise backHomeScreenContent.
	 */
	private View.OnClickListener mBackLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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
     * Logs a start event before validation, so the event fires even when validation fails.
     */
    private View.OnClickListener mOnRegisterListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Common.eventGA("REGISTER", "START", "");
			onRegister();
		}
	};

    /**
     * For NORMAL_REGISTER it opens the phone/email registration screen that matches the service.
     * Any other first-register way returns to the previous back-stack entry instead.
     */
    private View.OnClickListener mOnRegisterByPhoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
            if(typeScreen == SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER) {
                if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
                	mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmailForGame(), null);
                } else {
                	if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
						mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmailNhac(), null);
					} else {
						mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmail(), null);
					}
                }
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
		}
	};

	/**
	 * Nothing is sent unless isValidate passes. The progress dialog shows before the time request,
	 * and the salt request is built only in its callback.
	 */
	private void onRegister() {

		if (isValidate()) {

			mAct.showProgressDialog(getString(R.string.loading_please), null);
			// The request time arrives in a callback, so the values read below are the fields as
			// they stand when the callback runs.
			SDKUtils.setOnTime(mAct, new OnTimeListener() {
				
				@Override
				public void onResult(String time) {
                    VegaIDSaltLogin mSalt = new VegaIDSaltLogin(mAct);
                    mSalt.setScreen(1);
					mSalt.setUsername(username);
					// The username is sent both as username and as account.
					mSalt.setAccount(username);
					mSalt.setPass(password);
					mSalt.setMailOrPhone(email);
                    mSalt.setTime(time);

					if(!birthday.isEmpty()){
						mSalt.setBirthday(birthday);
					}

					// The identity values are sent only when the code is filled; validation has
					// already required the date and address in that case.
					if(!cmtCode.isEmpty()){
						mSalt.setCmtCode(cmtCode);
						mSalt.setCmtDate(cmtDate);
						mSalt.setCmtAddress(cmtAddress);
					}

					// Starts the salt request with all values set above.
					mSalt.getSalt();
				}
			});
		}
	}
	
	/**
	 * Runs on every return to this screen, so focus registration, back-button state and clear
	 * buttons are set again after other screens have changed them.
	 */
	@Override
	public void onResume() {
		super.onResume();

        // Clearing and then setting replaces whatever focus list the activity holds with this
        // screen's views.
        ArrayList<View> list = new ArrayList<>();
        list.add(mRIconPass);
        list.add(mRIconRePass);
        list.add(mRIconUser);
        list.add(mBtnRegister);

        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME){
            list.add(mRCmtCode);
            list.add(mRCmtDate);
            list.add(mRCmtAddress);
            list.add(mRBirthday);
        }

        ((VegaIDActivityHome)getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome)getActivity()).setViewIdFocus(list);

		// The action-bar up arrow is turned off. The activity's own back button is shown only when
		// isShowRegister is false.
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		if(!NativeVegaID.getInstance().isShowRegister) {
			if(mAct != null) mAct.setVisibilityBackButton(View.VISIBLE);			
		} else {
			if(mAct != null) mAct.setVisibilityBackButton(View.GONE);			
		}

		// Both clear buttons are hidden on resume; the null checks cover an unattached fragment or
		// a layout without those ids.
		if(mBtnClearTextMailPhone != null) mBtnClearTextMailPhone.setVisibility(View.GONE);
		if(mBtnClearTextUsername != null) mBtnClearTextUsername.setVisibility(View.GONE);

		if(mEtUsername != null)
            mEtUsername.requestFocus();
	}

}
