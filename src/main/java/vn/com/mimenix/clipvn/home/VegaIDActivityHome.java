/*
 * Hosts the login, register and account screens in one activity: it reads the "screen show" extra
 * from its starting intent, and showHomeScreen picks the fragment to open. Before most fragments
 * are opened, the caller's callback is copied out of TransportData into the matching listener
 * field on the NativeVegaID singleton, so the fragment can report back through it. onCreate sets
 * the title image by service type, wires the back and close buttons, then calls init and
 * showHomeScreen in that order. The activity closes through the shared close listeners, a close
 * broadcast or the isCloseSDK flag, and dispatchTouchEvent watches each touch to hide the keyboard
 * and to detect vertical swipes.
 */
package vn.com.mimenix.clipvn.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDGetProfile;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.object.OnLogoutListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentInappProduct;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRegister;
import vn.com.mimenix.clipvn.screen.VegaIDHistoryGaba;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateEmailOrPhoneFragment;
import vn.com.mimenix.clipvn.screen.VegaIDUpdateNickNameFragment;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentLoginNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterNormalNhacFragment;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.TransportData;
import vn.com.mimenix.vegagoogle.GooglePlusGetToken;

public class VegaIDActivityHome extends NativeActivityBase implements Constant {

	/**
	 * Views that may be touched without losing focus; an ACTION_DOWN outside all of them clears
	 * focus and hides the keyboard, and an empty list turns that check off.
	 */
	private ArrayList<View> mArrViewIdFocus;
	/**
	 * Taken from ApplicationBaseVegaID in onCreate, so this activity uses the application-wide
	 * instance rather than its own.
	 */
	public CallbackManager mCallBackManager;
	/**
	 * Created in onCreate; onActivityResult passes it every non-cancelled result that has data,
	 * and rebuilds it there if the call throws NullPointerException.
	 */
	public GooglePlusGetToken doGetToken;
	private FragmentManager mFragmentManager;
	private OnVegaIdLoginListener mListener;
	private TextView mBtnIntro, mBtnRule, mBtnHelp;
	/**
	 * Holds the "screen show" extra; it becomes null if the extra is missing, which showHomeScreen
	 * handles like an empty value by finishing.
	 */
	private String mAction = "";
	/**
	 * Default display taken in onCreate; getScreenWidth and getScreenHeight read it, so they
	 * depend on onCreate having run.
	 */
	private Display display;
	private boolean mStatusPlayFast = true;
	/**
	 * Set to R.drawable.logo in onCreate; setIcon and getIcon only store and return it and never
	 * apply it to a view.
	 */
	private int mLogo = 0;

	private boolean isEnableRegisterWithPhoneMail = true;

	/**
	 * When an access-token-expired broadcast arrives, re-runs the request held in
	 * NativeVegaID.instanceRequest.
	 */
	public BroadcastReceiver tokenExpired = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.action.accesstoken.EXPIRED".equals(intent.getAction())) {
				NativeVegaID.getInstance().instanceRequest.doRequest();
			}
		}

	};

	/**
	 * Shared by both close buttons; it calls mOnCloseSDKListener and then mOnCloseListener, each
	 * only if set, before finishing.
	 */
	private View.OnClickListener mOnCloseNavigationBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (NativeVegaID.getInstance().mOnCloseSDKListener != null) {
				NativeVegaID.getInstance().mOnCloseSDKListener.onClose();
			}
			if (NativeVegaID.getInstance().mOnCloseListener != null) {
				NativeVegaID.getInstance().mOnCloseListener.onClose();
			}
			finish();
		}
	};

	private View.OnClickListener mOnBackNavigationBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			onBackNavigationClick();
		}
	};

	@Override
	protected Intent getIntentStartSplash() {
		return new Intent(this, VegaIDActivityHome.class);
	}

	/**
	 * The superclass handles the press first; after that, if fragments remain on the back stack
	 * one more entry is popped, otherwise the close listeners are told and the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		 super.onBackPressed();
		mFragmentManager = getSupportFragmentManager();
		if (mFragmentManager.getBackStackEntryCount() > 0) {
			mFragmentManager.popBackStack();
		} else {
			// Posting moves the listener calls and finish to a later message on the main thread's
			// queue, after the current back event is done.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
				if (NativeVegaID.getInstance().mOnCloseSDKListener != null) {
					NativeVegaID.getInstance().mOnCloseSDKListener.onClose();
				}
				if (NativeVegaID.getInstance().mOnCloseListener != null) {
					NativeVegaID.getInstance().mOnCloseListener.onClose();
				}
					finish();
				}
			});

		}
		
	}

	/**
	 * get value width screen
	 * 
	 * @return screen width
	 */
	public int getScreenWidth() {
		// Width in pixels of the display as reported at call time, so it can differ after a
		// rotation.
		return display.getWidth();

	}

	/**
	 * get value height screen
	 * 
	 * @return screen height
	 */
	public int getScreenHeight() {
		return display.getHeight();
	}

	public int getToolbarHeight() {
		// toolbar comes from the superclass; like any View height this is 0 until layout has run.
		return toolbar.getHeight();
	}
	
	private void checkPhonePermission(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			final int phone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			final List<String> permissions = new ArrayList<String>();
			if(phone != PackageManager.PERMISSION_GRANTED){
				permissions.add(Manifest.permission.READ_PHONE_STATE);
			}
			if(!permissions.isEmpty()){
				requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
			}
			
		}
	}
	/**
	 * Must stay equal to the literal 10393 that onRequestPermissionsResult matches, or results for
	 * this request go to the superclass instead.
	 */
	public int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 10393;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// permissions and grantResults are paired by index; for code 10393 each granted permission
		// is only logged, and any other code is passed to the superclass.
		switch (requestCode){
			case  10393: {
				for(int i = 0; i< permissions.length; i++){
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						Log.e("open permission",permissions[i]);
					}
				}
			}
			break;
			default:{
				super.onRequestPermissionsResult(requestCode,permissions,grantResults);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		// Keeps the soft keyboard closed when the activity opens, even if a field takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mCallBackManager = ApplicationBaseVegaID.mCallBackManager;
		mArrViewIdFocus = new ArrayList<>();
		display = getWindowManager().getDefaultDisplay();
		// icon top screen
		mLogo = R.drawable.logo;
        Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getStringExtra("screen show");
		}
		// If the superclass flag marks the activity as destroyed after super.onCreate, the rest of
		// setup is skipped, including showHomeScreen and the receiver registration.
		if (isDestroyed) {
			return;
		}
		doGetToken = new GooglePlusGetToken(this);
		// choose logo
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
			mTvTitle.setImageResource(R.drawable.vegaid);
		} else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
			mTvTitle.setImageResource(R.drawable.logo_game);
		} else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			mTvTitle.setImageResource(R.drawable.zenid);
		}else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID)
		{
			mTvTitle.setImageResource(R.drawable.gaba);
		}
		// A service type other than the four checked above leaves the title image unchanged; the
		// back button pops fragments, while both close buttons tell the listeners and finish.
		mBtnBackNavigationBar.setOnClickListener(mOnBackNavigationBarListener);
		mBtnCloseNativegationBar.setOnClickListener(mOnCloseNavigationBarListener);
		btnClose.setOnClickListener(mOnCloseNavigationBarListener);
		init();
		showHomeScreen();
		// Registered last, after showHomeScreen, which may already have called finish; onDestroy
		// unregisters it inside a try so a failure there is only printed.
		registerReceiver(onCloseSDKBroadcast, new IntentFilter("com.action.CLOSE_SDK"));
	}

	/**
	 * update title Icon for SDK
	 * 
	 * @param logo
	 */
	public void setLogo(int logo) {
		// Unlike setIcon, this changes the shown title image right away.
		mTvTitle.setImageResource(logo);
	}

	private void init() {
		mBtnIntro = (TextView) findViewById(R.id.btn_intro);
		mBtnRule = (TextView) findViewById(R.id.btn_rules);
		mBtnHelp = (TextView) findViewById(R.id.btn_help);
		// mRlFooter is a superclass field filled here by lookup.
		mRlFooter = (RelativeLayout) findViewById(R.id.footer);
	}

	/**
	 * set change Icon for SDK
	 * 
	 * @param logo
	 */
	public void setIcon(int logo) {
		this.mLogo = logo;

	}

	public int getIcon() {
		return mLogo;
	}

	/**
	 * check Quick play
	 * 
	 * @return whether quick login is enabled
	 */

	public boolean enablePlayFast() {
		// Reads the singleton's isQuickLogin flag, not mStatusPlayFast.
		return NativeVegaID.getInstance().isQuickLogin;
	}

	/**
	 * set status playFast
	 * 
	 * @param isSuccess
	 */
	public void setStatusPlayFast(boolean isSuccess) {
		this.mStatusPlayFast = isSuccess;
	}

	/**
	 * show Home screen by action
	 */
	private void showHomeScreen() {

		// A null or empty action finishes at once; an unknown action hits default, leaving the
		// activity open with no fragment added by this method.
		if (mAction != null && !mAction.isEmpty()) {
			
			switch (mAction) {
			// The caller must put the callback into TransportData under "put callback interface"
			// before starting; an object of another type makes the cast throw ClassCastException.
			case "show login":
				// lay interface callback ve
				NativeVegaID
						.getInstance().mLoginListener = (OnVegaIdLoginListener) TransportData.getInstant()
						.getObject("put callback interface");
				// The NHAC service gets its own login fragment; every other service gets the
				// standard one.
				if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
					resumeView(new VegaIDFragmentLoginNhac(), null);
				} else {
					resumeView(new VegaIDFragmentLogin(), null);
				}
				
				break;
			// Opens the same screens as "show login"; only the singleton field that receives the
			// callback differs.
			case "show login game":
				// lay interface callback ve
				NativeVegaID
						.getInstance().mLoginGameListener = (OnVegaIDLoginGameListener) TransportData.getInstant()
						.getObject("put callback interface");
				if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
					resumeView(new VegaIDFragmentLoginNhac(), null);
				} else {
					resumeView(new VegaIDFragmentLogin(), null);
				}
				break;
			// Two objects are read under separate keys, the account callback and the payment
			// callback; isForeign then picks which account fragment opens.
			case "show account information":
				NativeVegaID
						.getInstance().mShowAccountListener = (OnVegaIDShowAccountInfoListener) TransportData
						.getInstant().getObject("put callback interface");

				NativeVegaID
						.getInstance().mPaymentListener = (OnVegaIdPaymentListener) TransportData.getInstant()
						.getObject("passing callback payment");
				if (NativeVegaID.getInstance().isForeign) {
					resumeView(new VegaIDAccountControllerForeignFragment(), null);
				} else {
					resumeView(new VegaIDFragmentAccountController(), null);
				}
				break;
			// No fragment is shown; SDKUtils.setOnTime hands a time string to the callback, which
			// stores the listener and runs VegaIDGetProfile with that time and type 2.
			case "get account information":
				SDKUtils.setOnTime(this, new OnTimeListener() {

					@Override
					public void onResult(String time) {
						NativeVegaID
								.getInstance().mGetAccountLisnter = (OnVegaIDGetAccountInfoListener) TransportData
								.getInstant().getObject("put callback interface");
						VegaIDGetProfile profile = new VegaIDGetProfile(VegaIDActivityHome.this, null, "");
						profile.setTime(time);
						profile.setType(2);
						profile.getProfile();
					}
				});

				break;

			case "verify":
				// With no account on the singleton, nothing is shown and the activity stays open
				// without a fragment from here.
				if (NativeVegaID.getInstance().mAccount != null) {
					NativeVegaID
							.getInstance().mVerifyListener = (OnVegaIdVerifyListener) TransportData.getInstant()
							.getObject("put callback interface");
					resumeView(new VegaIDUpdateEmailOrPhoneFragment(), null);
				}
				break;
			// Clears the in-memory account and the remembered token before telling the listener,
			// then finishes without showing a fragment.
			case "Action logout by Intent": {
				NativeVegaID.getInstance().mAccount = null;
				PreferenceUtil.removeRememberToken(VegaIDActivityHome.this);
				OnLogoutListener onLogoutListener = (OnLogoutListener) TransportData.getInstant()
						.getObject("put callback interface");
				onLogoutListener.onResult(getString(R.string.logout_success));
				finish();
			}
				break;
			// No callback is read from TransportData for this screen.
			case "gaba show history":
				resumeView(new VegaIDHistoryGaba(), null);
				break;
			case "show register screen":
				NativeVegaID
						.getInstance().mLoginListener = (OnVegaIdLoginListener) TransportData.getInstant()
						.getObject("put callback interface");
				// Here the check is written as not NHAC; NHAC still gets its own register fragment
				// and every other service the standard one.
				if (NativeVegaID.getInstance().mServiceOTT != ServiceOTT.NHAC) {
					resumeView(new VegaIDFragmentRegister(), null);
				} else {
					resumeView(new VegaIDRegisterNormalNhacFragment(), null);
				}
				
				break;

			// The bundle tells the nickname fragment that "type login" is "auto login".
			case "show update nickname": {
				Bundle bundle = new Bundle();
				bundle.putString("type login", "auto login");
				resumeView(new VegaIDUpdateNickNameFragment(), bundle);
			}
				break;
			// Does exactly what "show account information" does.
			case "show history":
				NativeVegaID
						.getInstance().mShowAccountListener = (OnVegaIDShowAccountInfoListener) TransportData
						.getInstant().getObject("put callback interface");

				NativeVegaID
						.getInstance().mPaymentListener = (OnVegaIdPaymentListener) TransportData.getInstant()
						.getObject("passing callback payment");
				if (NativeVegaID.getInstance().isForeign) {
					resumeView(new VegaIDAccountControllerForeignFragment(), null);
				} else {
					resumeView(new VegaIDFragmentAccountController(), null);
				}
				break;
			default:
				break;
			}
		}else
			finish();

	}

	/**
	 * Toolbar back pops one fragment or finishes; unlike onBackPressed it does not tell the close
	 * listeners.
	 */
	private void onBackNavigationClick() {
		mFragmentManager = getSupportFragmentManager();
		if (mFragmentManager != null) {
			if (mFragmentManager.getBackStackEntryCount() > 0) {
				mFragmentManager.popBackStack();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results or null data skip all forwarding but still reach the superclass below.
		if (resultCode != RESULT_CANCELED && data != null) {

			// Only the fragment now in R.id.container is considered, and it gets the result only
			// if it is one of the three checked types.
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

			if (fragment instanceof VegaIDFragmentAccountController) {

				fragment.onActivityResult(requestCode, resultCode, data);
			}

			if (fragment instanceof NativeFragmentBaseCheckNetwork) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
			if (fragment instanceof VegaIDFragmentInappProduct) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}

			// Each forwarded result also goes to doGetToken whatever its requestCode; on
			// NullPointerException a fresh instance is made and the call tried once more.
			try {
				doGetToken.onActivityResult(requestCode, resultCode, data);
			} catch (NullPointerException nPointerException) {
				doGetToken = new GooglePlusGetToken(VegaIDActivityHome.this);
				doGetToken.onActivityResult(requestCode, resultCode, data);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(onCloseSDKBroadcast);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onMainScreenChangeListener(Fragment fragment) {
		
	}

	@Override
	public void finish() {
		super.finish();
	}


	public boolean isFocusPassword = false;
	
	/**
	 * Raw Y of the last ACTION_DOWN; ACTION_MOVE measures swipe distance from here.
	 */
	private float oldy = 0;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Looked up again on every event, so it reflects the fragment shown right now.
		Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.container);

	
		boolean isAccountController =mFragment instanceof VegaIDFragmentAccountController;
		
		if(isAccountController){
			// The account controller sees every event through mTouch; an exception is logged so
			// normal dispatch still runs.
			try {
				((VegaIDFragmentAccountController) mFragment).mTouch.onTouch(ev);
			} catch (Exception e) {
				Log.e("ex", e.toString());
			}
			
		}
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A drag is measured from where it started.
			oldy = ev.getRawY();
			View mView = getWindow().getDecorView().getRootView();
			if (!mArrViewIdFocus.isEmpty()) {
				// i is declared outside the loop so its final value is still readable after the
				// loop ends.
				int i = 0;
				for (i = 0; i < mArrViewIdFocus.size(); i++) {

					// The loop stops at the first focus view that holds the point, so i reaches
					// the list size only if none does.
					if (isViewContains(mArrViewIdFocus.get(i), (int) ev.getRawX(), (int) ev.getRawY())) {
						break;
					}
				}

				// touch outside every focus view: clear focus and hide the keyboard
				if (i == mArrViewIdFocus.size()) {
					try {
						mView.clearFocus();
						InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}


		// Swipes count only on the account controller screen in landscape. Downward: fires
		// onScroll(true) only if the touch started above y 100 and has moved more than 40 px, e.g.
		// down at 80 then move to 130 gives 50. Upward: any start, more than 40 px up fires
		// onScroll(false). Each further MOVE past the threshold fires again.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {

			if (isAccountController) {
				if (ev.getRawY() > oldy) {
					if (oldy < 100) {
						float distance = ev.getRawY() - oldy;
						if (distance > 40) {
							Log.e("EVENT MOTION", "oldy : "+oldy + " - event.getRawY() : "+ev.getRawY());
							if (isLanscapeScreen()) {								
								NativeVegaID.getInstance().mOnScrollListener.onScroll(true);
							}
						}
					}
				} else {
					float distance = oldy - ev.getRawY();
					if (distance > 40) {
						Log.e("EVENT MOTION", "oldy : "+oldy + " - event.getRawY() : "+ev.getRawY());
						if (isLanscapeScreen()) {							
							NativeVegaID.getInstance().mOnScrollListener.onScroll(false);
						}
					}
				}
			}
		}
		// The event is always passed on, so none of the checks above consume a touch.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * This method is setting ViewId focus (no event when touch on these view)
	 * 
	 * @param arrViewIdFocus
	 */

	public void setViewIdFocus(ArrayList<View> arrViewIdFocus) {
		// Keeps the caller's list object itself, so clearArrViewIdFocus empties that same list.
		this.mArrViewIdFocus = arrViewIdFocus;
	}

	/**
	 * This method is clear value listViewId after remove ViewId touch when
	 * using "setViewIdFocus" method
	 */
	public void clearArrViewIdFocus() {
		if (mArrViewIdFocus.size() != 0) {
			mArrViewIdFocus.clear();
		}
	}

	/**
	 * check view in touch event (view has touch event)
	 * 
	 * @param view
	 * @param rawX
	 * @param rawY
	 * @return whether the point lies inside the view
	 */
	private boolean isViewContains(View view, int rawX, int rawY) {

		// Bounds are inclusive on all sides, in screen coordinates to match getRawX and getRawY;
		// e.g. a view at x 100 with width 50 accepts rawX 100 to 150. Any exception is logged and
		// the point counts as outside.
		try {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int x_View = location[0];
			int y_View = location[1];
			int w_View = view.getWidth();
			int h_View = view.getHeight();

			// point limit x
			int x_left = x_View;
			int x_right = x_View + w_View;

			// point limit y
			int y_up = y_View;
			int y_down = y_View + h_View;
			return (rawX >= x_left && rawX <= x_right && rawY >= y_up && rawY <= y_down);
		} catch (Exception ex) {
			Log.e("exception", ex.toString());
		}
		return false;

	}

	
	/**
	 * Sends LOGOUT to the show-account listener if one is set, clears singleton data with
	 * destroyData, removes the remembered token and finishes.
	 */
	public void logoutApp() {
		if (NativeVegaID.getInstance().mShowAccountListener != null) {
			NativeVegaID
					.getInstance().mShowAccountListener.onChanged("Đăng xuất thành công", null, SDKHelper.VegaIDUpdateAccountType.LOGOUT);
		}
		NativeVegaID.getInstance().destroyData();
		PreferenceUtil.removeRememberToken(this.getApplicationContext());
		finish();
	}

	/**
	 * 
	 * @param isEnable
	 *            enable register with phone or mail
	 */
	public void enableRegisterWithPhoneMail(boolean isEnable) {
		// Stored only for checkEnableRegisterWithPhoneMail to return.
		this.isEnableRegisterWithPhoneMail = isEnable;
	}

    public boolean checkEnableRegisterWithPhoneMail()
    {
        return  isEnableRegisterWithPhoneMail;
    }

	/**
	 * NHAC uses resumeView and other services use showHomeScreenContent; both come from the
	 * superclass.
	 */
	public void showLoginScreen() {
		if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
			resumeView(new VegaIDFragmentLoginNhac(), null);
		} else {
			showHomeScreenContent(new VegaIDFragmentLogin(), null);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset before finishing so the next opening of this activity is not closed at
		// once.
		if (NativeVegaID.getInstance().isCloseSDK) {
			NativeVegaID.getInstance().isCloseSDK = false;
			finish();
		}
	}
	private BroadcastReceiver onCloseSDKBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Guards against a null intent or action before comparing.
			if (intent == null || intent.getAction() == null) {
				return;
			}
			if (intent.getAction().equals("com.action.CLOSE_SDK")) {

				// Skips finish if the activity is already finishing, so close paths don't finish
				// it twice.
				if (!VegaIDActivityHome.this.isFinishing()) {
					finish();
				}
			}
		}

	};

}
