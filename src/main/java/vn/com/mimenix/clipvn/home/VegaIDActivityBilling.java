/*
 * Hosts the billing flows. The "flag" extra selects one of five payment or recharge fragments, and
 * the payload for that flow is copied into the NativeVegaID singleton before its fragment is
 * shown. onCreate wires the navigation-bar buttons, then fetches the balance. The balance callback
 * stores the total in the account and builds the screen through resumeView(). Back handling either
 * hands off to a callback set by a fragment or returns to the flow's root fragment, and it closes
 * the SDK when the back stack is empty. The activity also closes on a CLOSE_SDK broadcast, on the
 * isCloseSDK flag, and through the close buttons. Touches outside the registered views hide the
 * keyboard.
 */
package vn.com.mimenix.clipvn.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRechargeVxu;
import vn.com.mimenix.clipvn.screen.VegaIDPayPackageFragment;
import vn.com.mimenix.clipvn.screen.VegaIDPaymentGaba;
import vn.com.mimenix.clipvn.screen.VegaIDRechargeCoinFragment;
import vn.com.mimenix.clipvn.screen.VegaIDRechaseZenIDFragment;
import vn.com.mimenix.clipvn.util.TransportData;

public class VegaIDActivityBilling extends NativeActivityBase {
  /**
   * Holds the "flag" extra, read again on each resumeView(). Both back paths compare it with the
   * same five strings to choose a root fragment. A flag matching none of them shows no fragment.
   */
  public String type;
  private Intent intent;
  private FragmentManager mFragmentManager;
  /**
   * Starts as true, which selects back-stack navigation. A fragment sets it to false through
   * setNextFragment to route back presses to onBackPress instead.
   */
  private boolean isNextFragment = true;
  OnBackPressNavigationButtonClick onBackPress;
  /**
   * Lists the views where a tap keeps the keyboard open. Taps anywhere else clear focus and hide
   * the keyboard in dispatchTouchEvent.
   */
  private ArrayList<View> mArrViewIdFocus;
  public void setNextFragment(boolean isNextFragment) {
    this.isNextFragment = isNextFragment;
  }

  public boolean isShown = false;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onBackPressed() {
    // The base back handling runs before this code, so the back-stack count below is read after
    // the base class has already acted on the press.
    super.onBackPressed();
    if (!isNextFragment) {
      hideKeyBoard();
      if (onBackPress != null) {
        onBackPress.onClick();
      }
    } else {
      mFragmentManager = getSupportFragmentManager();
      if (mFragmentManager.getBackStackEntryCount() > 0) {
        // With one entry left, going back returns to the root, so the up arrow is turned off.
        if (mFragmentManager.getBackStackEntryCount() == 1) {
          getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        if (type.equals("thanh toán gói cước")) {
          showHomeScreenClearBackStack(new VegaIDPayPackageFragment(), null);
        } else if (type.equals("thanh toán gói cước game")) {
          showHomeScreenClearBackStack(new VegaIDRechargeCoinFragment(), null);
        } else if (type.equals("nạp vxu vào tài khoản vegaid")) {
          showHomeScreenClearBackStack(new VegaIDFragmentRechargeVxu(), null);
        } else if (type.equals("thanh toán cho gaba")) {
          showHomeScreenClearBackStack(new VegaIDPaymentGaba(), null);
        } else if (type.equals("RECHARGE_ZEN")) {
          showHomeScreenClearBackStack(new VegaIDRechaseZenIDFragment(), null);
        }
      } else {
        // With no back stack, finish is posted to the handler instead of being called while the
        // back event is still being handled. The close listener runs first, inside the same posted
        // task.
        new Handler().post(new Runnable() {

          @Override
          public void run() {
            if (NativeVegaID.getInstance().mOnCloseSDKListener != null) {
              NativeVegaID.getInstance().mOnCloseSDKListener.onClose();
            }
            finish();
          }
        });
      }
    }
  }

  /**
   * Shared by the close button and btnClose. Unlike the back path, it notifies the close listener
   * at once and posts only the finish.
   */
  private View.OnClickListener mOnCloseNavigationBarListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      if (NativeVegaID.getInstance().mOnCloseSDKListener != null) {
        NativeVegaID.getInstance().mOnCloseSDKListener.onClose();
      }
      new Handler().post(new Runnable() {

        @Override
        public void run() {
          finish();
        }
      });

    }
  };

  private View.OnClickListener mOnBackNavigationBarListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Navigation runs first, and only after it is the optional onBackListener told about the
      // back press.
      onBackNavigationClick();
      if (onBackListener != null) {
        onBackListener.onBack();
      }
    }
  };

  /**
   * Does the same as onBackPressed without the base back handling. It also hides the
   * navigation-bar back button once only one entry remains.
   */
  public void onBackNavigationClick() {
    if (!isNextFragment) {
      hideKeyBoard();
      // Unlike onBackPressed, this path calls onBackPress without checking it for null, so a
      // fragment that sets isNextFragment to false must also have set onBackPress.
      onBackPress.onClick();
    } else {
      mFragmentManager = getSupportFragmentManager();
      if (mFragmentManager.getBackStackEntryCount() > 0) {
        if (mFragmentManager.getBackStackEntryCount() == 1) {
          getSupportActionBar().setDisplayHomeAsUpEnabled(false);
          mBtnBackNavigationBar.setVisibility(View.GONE);
        }
        if (type.equals("thanh toán gói cước")) {
          showHomeScreenClearBackStack(new VegaIDPayPackageFragment(), null);
        } else if (type.equals("thanh toán gói cước game")) {
          showHomeScreenClearBackStack(new VegaIDRechargeCoinFragment(), null);
        } else if (type.equals("nạp vxu vào tài khoản vegaid")) {

          showHomeScreenClearBackStack(new VegaIDFragmentRechargeVxu(), null);
        } else if (type.equals("thanh toán cho gaba")) {
          showHomeScreenClearBackStack(new VegaIDPaymentGaba(), null);
        } else if (type.equals("RECHARGE_ZEN")) {
          showHomeScreenClearBackStack(new VegaIDRechaseZenIDFragment(), null);
        }
      } else {
        new Handler().post(new Runnable() {

          @Override
          public void run() {
            if (NativeVegaID.getInstance().mOnCloseSDKListener != null) {
              NativeVegaID.getInstance().mOnCloseSDKListener.onClose();
            }
            finish();
          }
        });
      }
    }
  }

  public void setOnBackPress(OnBackPressNavigationButtonClick onBackPress) {
    this.onBackPress = onBackPress;
  }

  /**
   * Registered at the end of onCreate, this receiver finishes the activity when the CLOSE_SDK
   * action is broadcast.
   */
  private BroadcastReceiver onCloseSDKBroadcast = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && intent.getAction() != null) {
        if (intent.getAction().equals("com.action.CLOSE_SDK")) {
          // The isFinishing check avoids a second finish when a close is already in progress.
          if (!isFinishing()) {
            finish();
          }
        }
      }
    }
  };

  @Override
  protected void onMainScreenChangeListener(Fragment f) {

  }

  @Override
  protected Intent getIntentStartSplash() {
    return null;
  }

  private void showView() {
    if (intent.getExtras() != null) {
      type = intent.getExtras().getString("flag");
      if (type.equals("thanh toán gói cước")) {
        NativeVegaID.getInstance().mPackageMoney = intent.getExtras().getString("package amount");
        NativeVegaID.getInstance().mProductObject = (SDKProductObject) intent.getExtras().getSerializable("amount");
        showHomeScreenContent(new VegaIDPayPackageFragment(), null);
      } else if (type.equals("thanh toán gói cước game")) {
        NativeVegaID.getInstance().mPaymentListener = (OnVegaIdPaymentListener) TransportData.getInstant().getObject("put callback interface");
        NativeVegaID.getInstance().mRechaseCoinObject = (SDKRecharseCoinObject) intent.getExtras().getSerializable("amount");
        NativeVegaID.getInstance().mExtGame = NativeVegaID.getInstance().mRechaseCoinObject.getExtGame();
        showHomeScreenContent(new VegaIDRechargeCoinFragment(), null);
      } else if (type.equals("nạp vxu vào tài khoản vegaid")) {
        showHomeScreenContent(new VegaIDFragmentRechargeVxu(), null);
      } else if (type.equals("thanh toán cho gaba")) {
        NativeVegaID.getInstance().mPaymentListener = (OnVegaIdPaymentListener) TransportData.getInstant().getObject("put callback interface");
        showHomeScreenContent(new VegaIDPaymentGaba(), null);
      } else if (type.equals("RECHARGE_ZEN")) {
        showHomeScreenContent(new VegaIDRechaseZenIDFragment(), null);
      }
    }
  }

  /**
   * Rebuilds the screen for the current flag, so it depends on the balance callback or on the
   * isDestroyView flag in onResume to be called. The singleton fields are set before the fragment
   * is shown so the new fragment can read them. For example, the "thanh toán gói cước game" flag
   * stores the payment callback taken from TransportData, then the serialized coin object and its
   * ext game value.
   */
  private void resumeView() {
    if (intent.getExtras() != null) {
      type = intent.getExtras().getString("flag");
      if (type.equals("thanh toán gói cước")) {
        NativeVegaID.getInstance().mPackageMoney = intent.getExtras().getString("package amount");
        NativeVegaID.getInstance().mProductObject = (SDKProductObject) intent.getExtras().getSerializable("amount");
        resumeView(new VegaIDPayPackageFragment(), null);
      } else if (type.equals("thanh toán gói cước game")) {
        NativeVegaID.getInstance().mPaymentListener = (OnVegaIdPaymentListener) TransportData.getInstant().getObject("put callback interface");
        NativeVegaID.getInstance().mRechaseCoinObject = (SDKRecharseCoinObject) intent.getExtras().getSerializable("amount");
        NativeVegaID.getInstance().mExtGame = NativeVegaID.getInstance().mRechaseCoinObject.getExtGame();
        resumeView(new VegaIDRechargeCoinFragment(), null);
      } else if (type.equals("nạp vxu vào tài khoản vegaid")) {
        // This flag is shown through showHomeScreenContent. Every other flag goes through
        // resumeView(Fragment, Bundle).
        showHomeScreenContent(new VegaIDFragmentRechargeVxu(), null);
      } else if (type.equals("thanh toán cho gaba")) {
        NativeVegaID.getInstance().mPaymentListener = (OnVegaIdPaymentListener) TransportData.getInstant().getObject("put callback interface");
        resumeView(new VegaIDPaymentGaba(), null);
      } else if (type.equals("RECHARGE_ZEN")) {
        resumeView(new VegaIDRechaseZenIDFragment(), null);
      }
      // Clearing the flag here stops onResume from rebuilding the screen again. The flag is
      // cleared only when extras are present.
      NativeVegaID.getInstance().isDestroyView = false;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The list is created before the base onCreate so that dispatchTouchEvent and
    // clearArrViewIdFocus have a non-null list from the start.
    mArrViewIdFocus = new ArrayList<View>();
    super.onCreate(savedInstanceState);

    // The base onCreate may already have finished the activity. Returning here skips all setup,
    // including registering the receiver.
    if (isFinishing()) {
      return;
    }

    // Any exception from the conversion report is only printed, so the setup below still runs if
    // reporting fails.
    try {
      AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
          getString(R.string.conversion_id_payment),
          getString(R.string.conversion_name_payment),
          getClass()
              .getSimpleName(), true);
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    intent = getIntent();

    // If the base class did not bind these views, they are looked up under the fake ids in the
    // layout, so the listeners below always have a view to attach to.
    if (mBtnBackNavigationBar == null) {
      mBtnBackNavigationBar = (ImageView) findViewById(R.id.back_navigation_fake);
    }
    mBtnBackNavigationBar.setOnClickListener(mOnBackNavigationBarListener);

    if (mBtnCloseNativegationBar == null) {
      mBtnCloseNativegationBar = (ImageView) findViewById(R.id.close_navigation_fake);
    }
    mBtnCloseNativegationBar.setOnClickListener(mOnCloseNavigationBarListener);

    if (btnClose == null) {
      btnClose = (ImageView) findViewById(R.id.btnCloseNhac);
    }
    btnClose.setOnClickListener(mOnCloseNavigationBarListener);

    // The back button starts hidden. At this point the flow is at its root and there is nothing to
    // go back to.
    if (mBtnBackNavigationBar != null) {
      mBtnBackNavigationBar.setVisibility(View.GONE);
    }
    if (mTvTitle != null) {
      if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
        mTvTitle.setImageResource(R.drawable.vegaid);
      } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
        mTvTitle.setImageResource(R.drawable.logo_game);
      } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
        mTvTitle.setImageResource(R.drawable.zenid);
      } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
        mTvTitle.setImageResource(R.drawable.gaba);
      }
    }
    SDKHelper.getBalance(new VegaIDGetBalanceListener() {
      @Override
      public void onResult(int code, String message, int total_Pay) {
        // The screen is built only once the balance has arrived and been stored, so every flow
        // fragment starts with a current total. If there is no account, the callback shows a toast
        // and finishes.
        if (NativeVegaID.getInstance().mAccount != null) {
          NativeVegaID.getInstance().mAccount.mTotal_Pay = total_Pay;
          resumeView();
        } else {
          showToast("Bạn vui lòng đăng nhập lại để thực hiện chức năng này");
          finish();
        }
      }
    });

    // The receiver is registered last. onDestroy unregisters it inside a try block, because
    // unregistering a receiver that was never registered throws, which happens when onCreate
    // returned early.
    registerReceiver(onCloseSDKBroadcast, new IntentFilter("com.action.CLOSE_SDK"));
  }

  @Override
  protected void onPause() {
    // A progress dialog left open is hidden both on pause and on resume.
    hideProgressDialog();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    hideProgressDialog();
    Log.e("VEGA", "FLAG BILLING:" + NativeVegaID.getInstance().isCloseSDK);

    // The flag is consumed, meaning reset to false, so that one close request finishes only one
    // activity. The finish is posted to run after onResume returns.
    if (NativeVegaID.getInstance().isCloseSDK) {
      Log.e("VEGA", "CLOSE SDK BILLING");
      NativeVegaID.getInstance().isCloseSDK = false;
      new Handler().post(new Runnable() {

        @Override
        public void run() {
          finish();
        }
      });
    }

    Fragment fragment = getCurrentFragment();
    if (fragment != null) {
      Log.e("ACT BILLING", "Current Fragment ---> " + fragment.getClass().getName());
    }

    // When isDestroyView is set, the screen is rebuilt from the intent. resumeView() then clears
    // the flag.
    if (NativeVegaID.getInstance().isDestroyView) {
      resumeView();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // A missing context, event or root view makes the method return false without passing the
    // event on.
    if (getBaseContext() == null || ev == null) {
      return false;
    }
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getWindow().getDecorView().getRootView();
      if (v == null) {
        return false;
      }
      int x = (int) ev.getRawX();
      int y = (int) ev.getRawY();

      // Only ACTION_DOWN is checked, and only when views are registered. With an empty list, the
      // keyboard is never hidden here. The loop stops at the first registered view that contains
      // the touch.
      if (mArrViewIdFocus != null && mArrViewIdFocus.size() > 0) {
        int i = 0;
        while (i < mArrViewIdFocus.size()) {
          if (isViewContains(mArrViewIdFocus.get(i), x, y))
            break;
          i++;
        }

        // Reaching the end of the list means the touch missed every registered view, so focus is
        // cleared and the keyboard is hidden. The event is still dispatched normally afterwards.
        if (i == mArrViewIdFocus.size()) { // Loai tru vung bam
          try {
            v.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Replaces the whole list with the caller's list rather than copying it.
   */
  public void setViewIdFocus(ArrayList<View> arrId) {
    mArrViewIdFocus = arrId;
  }

  public void clearArrViewIdFocus() {
    if (mArrViewIdFocus.size() != 0)
      mArrViewIdFocus.clear();
  }

  /**
   * Tests the touch against the view's on-screen bounds, and the right and bottom edges count as
   * inside. For example, a view at (100, 200) that is 50 wide and 40 tall contains (150, 240) but
   * not (151, 240).
   */
  private boolean isViewContains(View v, int rx, int ry) {
    int[] location = new int[2];
    v.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];
    int w = v.getWidth();
    int h = v.getHeight();
    if (rx < x || rx > x + w || ry < y || ry > y + h) {
      return false;
    }
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The result is forwarded only to the fragment in the container, and only when it is one of
    // the four listed types. Any other fragment, including VegaIDPaymentGaba, gets nothing from
    // this method.
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment fragment = fragmentManager.findFragmentById(R.id.container);
    if (fragment instanceof VegaIDPayPackageFragment) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
    if (fragment instanceof VegaIDFragmentRechargeVxu) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
    if (fragment instanceof VegaIDRechargeCoinFragment) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
    if (fragment instanceof VegaIDRechaseZenIDFragment) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onDestroy() {
    try {
      // Unregistering throws when onCreate returned before registering. The catch lets onDestroy
      // still reach super.onDestroy.
      unregisterReceiver(onCloseSDKBroadcast);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }
}
