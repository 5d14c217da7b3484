/*
 * Serves as the shared base for the app's full-screen activities: it inflates one
 * toolbar-and-container layout, swaps fragments into that container through posted transactions,
 * and offers helpers for toasts, alerts, a loading overlay, soft keyboard tracking and password or
 * clear-button fields. onCreate and onSaveInstanceState work together through the "is_app_killed"
 * flag, so an activity restored from saved state starts the subclass's splash intent and finishes
 * instead of rebuilding its layout. The view fields filled in onCreate are read by the setup
 * helpers, which return early while those fields are still null. The NativeVegaID singleton is
 * shared state: this class sets its close listener, marks the activity as running, and reads its
 * service type, foreign flag and orientation listener.
 */
package vn.com.mimenix.clipvn.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnBackListener;
import vn.com.mimenix.clipvn.object.OnCloseScreenListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.VegaIDAccountControllerForeignFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentLoginNhac;
import vn.com.mimenix.clipvn.util.VegaIdFragmentTransactionBuilder;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Subclasses supply the splash intent and a main-screen change callback. They may override
 * getMainContentViewId, handlAppForceKilled, needListenKeyboardShow and getProgressDialogDrawable
 * to change the defaults.
 */
public abstract class NativeActivityBase extends AppCompatActivity {

    public ImageView btnClose;
    public FirebaseAnalytics mFirebaseAnalytics;
    public OnBackListener onBackListener;
    public ProgressDialog mProgressDialog;
    /**
     * Starts true and becomes false near the end of the normal onCreate path. Only the restore
     * path sets it back to true, and while it is true setActionBarTitle and setActionBarLogo do
     * nothing.
     */
    public boolean isDestroyed = true;
    public ImageView mBtnBackNavigationBar;
    public ImageView mBtnCloseNativegationBar;
    public ImageView mTvTitle;
    public int isError = 0;
    public TextView tvTitleToolBar;
    public boolean isSaveState = false;
    /**
     * Full-screen loading overlay used in place of a progress dialog. It stays null on the restore
     * path, so every user of it checks for null first.
     */
    public LinearLayout mLayoutLoading;
    public RelativeLayout mRlFooter;
    /**
     * One Toast is created lazily and then reused, so a new message replaces the text of the toast
     * on screen rather than queuing another one.
     */
    protected Toast toast;
    protected Toolbar toolbar;
    private int keyboardHeight;
    private int ERROR_DIALOG_REQUEST_CODE = 1;
    private boolean needKillApp = true;
    private ArrayList<Fragment> mListFragment;
    private SharedPreferences prefs = null;
    /**
     * Set as the toolbar navigation listener in onCreate. Its empty body means navigation taps do
     * nothing.
     */
    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    private DialogInterface.OnCancelListener onCancelProgressDialog = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // cancel all pending requests
            RequestUtil.getInstant().cancelAllRequest();
        }
    };
    private boolean isAttackListenKeyboardShow = false;
    private boolean isKeyboradShow = false;
    /**
     * Runs on every layout pass of the content view once attachKeyboardListeners registers it. It
     * compares the root view height with the content height to decide whether the soft keyboard is
     * up, then broadcasts the result locally and caches it for isShowSoftKeyboard and
     * getKeyboardHeight.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        public void onGlobalLayout() {
            View view = getWindow().getDecorView().findViewById(android.R.id.content);
            // The root view keeps its full height while the content view shrinks when the keyboard
            // takes space, so the difference grows with the keyboard.
            int heightDiff = view.getRootView().getHeight() - view.getHeight();
            int top = getWindow().findViewById(android.R.id.content).getTop();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(NativeActivityBase.this);

            // A difference of 150 pixels or less counts as no keyboard. Example: root 1920 and
            // content 1800 give 120, so "keyboard_hide" is sent and the cached height resets to 0.
            if (heightDiff <= 150) {
                broadcastManager.sendBroadcast(new Intent("keyboard_hide"));
                isKeyboradShow = false;
                keyboardHeight = 0;
            } else {
                // The content view's top offset is subtracted from the difference. Example: root
                // 1920, content 1100 and top 72 give 820 - 72 = 748, which goes out as
                // "keyboard_height" and is cached.
                int height = heightDiff - top;
                Intent intent = new Intent("keyboard_show");
                intent.putExtra("keyboard_height", height);
                broadcastManager.sendBroadcast(intent);
                isKeyboradShow = true;
                keyboardHeight = height;
            }
        }
    };

    protected abstract Intent getIntentStartSplash();

    protected abstract void onMainScreenChangeListener(Fragment mainScreenCurrent);

    public void onValidateFail(String error) {
        showToast(error);
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored.
    }

    /**
     * ORIENTATION_PORTRAIT requests portrait and ORIENTATION_LANDSCAPE requests landscape. Any
     * other value leaves the requested orientation as it is.
     */
    public void setOrientationScreenActivity(Activity mActivity, int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Resolves the string resource and reuses the shared toast.
     */
    public void showToast(int message) {
        showToast(getString(message));
    }

    public void showToast(String message) {
        if (toast == null) {
            synchronized (getClass()) {
                toast = Toast.makeText(NativeActivityBase.this, "", Toast.LENGTH_SHORT);
            }
        }

        toast.setText(message);
        toast.show();
    }

    /**
     * Shows the localized "code" label, the number and the message in one toast. Example: error
     * 404 with "Not found" shows "<code label> 404 - Not found".
     */
    public void showToastError(int error, String message) {
        if (toast == null) {
            synchronized (getClass()) {
                toast = Toast.makeText(NativeActivityBase.this, "", Toast.LENGTH_SHORT);
            }
        }

        toast.setText(getString(R.string.code) + " " + error + " - " + message);
        toast.show();
    }

    public boolean isLanscapeScreen() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(NativeActivityBase.this).setMessage(message).
                setPositiveButton(R.string.close_dialog_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * The single button gets the caller's listener, so dismissing and any follow-up action are
     * left to the caller.
     */
    public void showAlertWithEvent(String message, String firstButtonText, DialogInterface.OnClickListener positiveEvent) {
        new AlertDialog.Builder(NativeActivityBase.this).setMessage(message).
                setPositiveButton(firstButtonText, positiveEvent).create().show();
    }

    public void showAlertWithEvent(String message, String firstButtonText,
                                   DialogInterface.OnClickListener positiveEvent,
                                   String secondButtonText, DialogInterface.OnClickListener negativeEvent

    ) {
        new AlertDialog.Builder(NativeActivityBase.this).setMessage(message).
                setPositiveButton(firstButtonText, positiveEvent)
                .setNegativeButton(secondButtonText, negativeEvent).create().show();
    }

    /**
     * Returns null here. Subclasses can override it to supply a drawable.
     */
    protected Drawable getProgressDialogDrawable() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Reset on every creation. onSaveInstanceState sets it true once state has been saved.
        isSaveState = false;

        try {
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The requested orientation comes from an integer resource. A value other than portrait or
        // landscape leaves the orientation unchanged.
        setOrientationScreenActivity(this, getResources().getInteger(R.integer.orientation_screen));

        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(getApplicationContext(), getString(R.string.conversion_id_install));

        // A subclass that overrides handlAppForceKilled to return false makes every creation
        // throw, so the activity can never start.
        if (!handlAppForceKilled()) {
            throw new RuntimeException("Dev You need handle activity force killed by sameple code below hehe");
        }

        prefs = getSharedPreferences("the first install app", Context.MODE_PRIVATE);
        // Window features must be requested before setContentView adds content, so this call stays
        // above the layout inflation.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        isDestroyed = false;

        try {
            // The flag is present only when onSaveInstanceState ran earlier, so any recreation
            // from saved state takes this branch. It starts the splash intent as single-top,
            // clears the whole fragment back stack and finishes before the layout is inflated.
            if (savedInstanceState != null && savedInstanceState.getBoolean("is_app_killed")) {
                Intent intentStartSplash = getIntentStartSplash();
                if (intentStartSplash != null) {
                    intentStartSplash.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intentStartSplash);
                }
                isDestroyed = true;
                needKillApp = false;
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                finish();
                return;
            }
        } catch (Exception e) {
            // Any exception in the restore check also ends onCreate before setContentView, leaving
            // the view fields null.
            return;
        }

        setContentView(R.layout.activity_native_activity_home);

        mTvTitle = findViewById(R.id.tittle);
        toolbar = findViewById(R.id.toolbar);
        tvTitleToolBar = findViewById(R.id.text_title);

        // The toolbar from the layout becomes the support action bar. The getSupportActionBar
        // calls elsewhere depend on this line having run.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        mLayoutLoading = findViewById(R.id.progress_load_layout);
        mBtnBackNavigationBar = findViewById(R.id.back_navigation_fake);
        mBtnCloseNativegationBar = findViewById(R.id.close_navigation_fake);

        btnClose = findViewById(R.id.btnCloseNhac);


        toolbar.setNavigationOnClickListener(onNavigationClickListener);

        try {
            SDKHelper.isHideFloatingButton(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The singleton holds one close listener. Each newly created activity replaces it, so a
        // close request finishes only the most recently created one.
        NativeVegaID.getInstance().onCloseScreenListener = new OnCloseScreenListener() {
            @Override
            public void onClose() {
                finish();
            }
        };
    }

    /**
     * Changes only the custom back image's visibility and always keeps the action bar's own up
     * indicator hidden.
     */
    public void setVisibilityBackButton(int visibility) {
        if (mBtnBackNavigationBar != null) {
            mBtnBackNavigationBar.setVisibility(visibility);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

    }

    /**
     * The empty click listener makes the overlay clickable, so taps on it are consumed and do not
     * reach the views beneath while loading.
     */
    public void startLoadLayout() {
        if (mLayoutLoading != null) {
            mLayoutLoading.setVisibility(View.VISIBLE);
            mLayoutLoading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    public void finishLoadLayout() {
        if (mLayoutLoading != null) {
            mLayoutLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a select-content event with the item id, name and content type. Any exception is
     * printed and swallowed, for example when the analytics instance failed to initialise in
     * onCreate.
     */
    public void setLogEventFirebase(String id, String nameItem, String contentType) {
        try {
            // analytics FIRE BASE
            Bundle logEvent = new Bundle();
            logEvent.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            logEvent.putString(FirebaseAnalytics.Param.ITEM_NAME, nameItem);
            logEvent.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, logEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the toolbar to the NHAC look: a green background, the close button shown, the fake
     * close icon hidden, the NHAC back icon, and the text title shown in place of the image title.
     * setUpDefault reverses each of these, and both return early if any of the six views is null.
     */
    public void setUpForNhacVN() {
        if (btnClose == null || mBtnCloseNativegationBar == null || mBtnBackNavigationBar == null ||
                toolbar == null || tvTitleToolBar == null || mTvTitle == null) {
            return;
        }
        toolbar.setBackgroundResource(R.color.green);
        btnClose.setVisibility(View.VISIBLE);
        mBtnCloseNativegationBar.setVisibility(View.GONE);
        mBtnBackNavigationBar.setImageResource(R.drawable.ic_btn_back_nhac);
        tvTitleToolBar.setVisibility(View.VISIBLE);

        mTvTitle.setVisibility(View.GONE);

    }

    public void setUpDefault() {
        if (btnClose == null || mBtnCloseNativegationBar == null || mBtnBackNavigationBar == null ||
                toolbar == null || tvTitleToolBar == null || mTvTitle == null) {
            return;
        }

        btnClose.setVisibility(View.GONE);
        mBtnCloseNativegationBar.setVisibility(View.VISIBLE);
        mBtnBackNavigationBar.setImageResource(R.drawable.vegaid_back);
        toolbar.setBackgroundResource(R.color.vg_actionbar_color);
        tvTitleToolBar.setVisibility(View.GONE);

        mTvTitle.setVisibility(View.VISIBLE);
    }

    public void setTitleToolbar(String title) {
        if (tvTitleToolBar != null) {
            tvTitleToolBar.setText(title);
        }
    }

    /**
     * get the current fragment on the screen!!!
     */
    public Fragment getCurrentFragment() {
        // Looks up whatever fragment currently occupies the container returned by
        // getMainContentViewId, so it follows a subclass override.
        return getSupportFragmentManager().findFragmentById(getMainContentViewId());
    }

    public void hideToolbar() {
        // Unlike the other view helpers, this does not check toolbar for null, so it must be
        // called only after the normal onCreate path.
        toolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any loading overlay left visible is hidden whenever the activity comes back to the
        // foreground.
        finishLoadLayout();
        NativeVegaID.getInstance().isActivityRunning = true;

        // first run app. Report conversion
        if (prefs.getBoolean("firstrun", true)) {
            // Set first run is false
            prefs.edit().putBoolean("firstrun", false).commit();

            try {
                AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
                        getString(R.string.conversion_id_install),
                        getString(R.string.conversion_label_install),
                        getClass().getSimpleName(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Lazily creates the list, so callers never receive null.
     */
    public ArrayList<Fragment> getListFragment() {
        if (mListFragment == null) {
            mListFragment = new ArrayList<Fragment>();
        }
        return mListFragment;
    }

    public void setListFragment(Fragment fragment) {
        if (mListFragment == null) {
            mListFragment = new ArrayList<Fragment>();
        }
        mListFragment.add(fragment);
    }

    /**
     * Returns without doing anything while the activity is finishing. Otherwise it shows the
     * loading overlay rather than a ProgressDialog.
     */
    public void showProgressDialog(String message, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {

        if (isFinishing()) {
            return;
        }

        startLoadLayout();
    }

    /**
     * Delegates to the three-argument form with cancelable set to true.
     */
    public void showProgressDialog(String message, DialogInterface.OnCancelListener onCancelListener) {
        showProgressDialog(message, true, onCancelProgressDialog);
    }

    public void hideProgressDialog() {
        finishLoadLayout();
    }

    /**
     * Posts the transaction to the current thread's looper, so the fragment change runs after the
     * current message finishes. If the fragment on top is a NativeFragmentBaseCheckNetwork of the
     * same class and accepts the new bundle through updateBundle, nothing is replaced. Otherwise
     * the new fragment replaces the container with enter and exit animations.
     */
    protected void showScreen(final Fragment fragment, final Bundle bundle, boolean isHomeScreen, boolean isBackHomeScreen, boolean isAddBackStack) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Fragment topFragmentCurrent = getSupportFragmentManager().findFragmentById(getMainContentViewId());
                // Check for update run same fragment and same data
                if (topFragmentCurrent != null && topFragmentCurrent instanceof NativeFragmentBaseCheckNetwork
                        && topFragmentCurrent.getClass() == fragment.getClass()
                        && ((NativeFragmentBaseCheckNetwork) topFragmentCurrent).updateBundle(bundle)) {
                    // Do nothing: the same fragment is already on top and has taken the new data
                } else {
                    VegaIdFragmentTransactionBuilder builder = new VegaIdFragmentTransactionBuilder(getMainContentViewId(), getSupportFragmentManager(), fragment)
                            .setAgument(bundle)
                            .setAnim(R.anim.enter, R.anim.exit)
                            .setAnimPop(R.anim.pop_enter, R.anim.pop_exit)
                            .setType(VegaIdFragmentTransactionBuilder.TransactionType.REPLACE);

                    // Only non-home screens are added to the back stack. For example,
                    // showDetailScreen passes isHomeScreen false and isAddBackStack true, so its
                    // fragment is added under its class name, while every home variant passes true
                    // and is never added.
                    if (isAddBackStack && !isHomeScreen) {
                        builder.setBacktackTag((isHomeScreen ? "Home_Screen" : "") +
                                fragment.getClass().getName());
                        builder.addToBackStack();
                    }

                    if (isBackHomeScreen) {
                        builder.clearBackStack();
                    }

                    // This check runs inside the posted runnable, so a transaction queued just
                    // before finish() is dropped instead of committed on a finishing activity.
                    if (isFinishing()) {
                        return;
                    }
                    builder.commit();
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setDisplayShowHomeEnabled(false);
                }
            }
        });
    }

    /**
     * Uses the same top-fragment check and back-stack rules as showScreen but without animations
     * and without touching the action bar.
     */
    protected void resumeScreen(final Fragment fragment, final Bundle bundle, boolean isHomeScreen, boolean isBackHomeScreen, boolean isAddBackStack) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Fragment topFragmentCurrent = getSupportFragmentManager().findFragmentById(getMainContentViewId());
                // Check for update run same fragment and same data
                if (topFragmentCurrent != null && topFragmentCurrent instanceof NativeFragmentBaseCheckNetwork
                        && topFragmentCurrent.getClass() == fragment.getClass()
                        && ((NativeFragmentBaseCheckNetwork) topFragmentCurrent).updateBundle(bundle)) {
                    // Do nothing: the same fragment is already on top and has taken the new data
                } else {
                    VegaIdFragmentTransactionBuilder builder = new VegaIdFragmentTransactionBuilder(getMainContentViewId(), getSupportFragmentManager(), fragment)
                            .setAgument(bundle)
                            .setType(VegaIdFragmentTransactionBuilder.TransactionType.REPLACE);
                    if (isAddBackStack && !isHomeScreen) {
                        builder.setBacktackTag((isHomeScreen ? "Home_Screen" : "") +
                                fragment.getClass().getName());
                        builder.addToBackStack();
                    }

                    if (isBackHomeScreen) {
                        builder.clearBackStack();
                    }

                    if (isFinishing()) {
                        return;
                    }
                    builder.commit();
                }
            }
        });
    }

    /**
     * Show the fragment is Main Screen. And remove all back stack.
     *
     * @param fragment - new fragment is show to end user.
     * @param bundle   the bundle
     */
    public void backHomeScreenContent(final Fragment fragment, final Bundle bundle) {
        // Passes isHomeScreen and isBackHomeScreen as true, so the back stack is cleared and the
        // new fragment is not added to it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        showScreen(fragment, bundle, true, true, true);
    }

    /**
     * Show the fragment is Main Screen.
     */
    public void showHomeScreenContent(final Fragment fragment, final Bundle bundle) {

        // The action bar change runs right away, while the fragment change runs later from the
        // posted runnable.
        showScreen(fragment, bundle, true, false, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void resumeView(final Fragment fragment, final Bundle bundle) {
        resumeScreen(fragment, bundle, true, false, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Show Fragment is Main Screen.
     * Remove it form back stack.
     *
     * @param fragment is the fragment
     * @param bundle   is the data want to share with on that fragment
     */
    public void showHomeScreenClearBackStack(Fragment fragment, Bundle bundle) {
        // Same flags as backHomeScreenContent except isAddBackStack is false. Because home screens
        // never reach the back-stack step, both produce the same transaction.
        showScreen(fragment, bundle, true, true, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void showScreenNoAddBackstack(Fragment newFragment, Bundle bundle) {
        // Replaces the content without a back-stack entry but still turns on the up indicator.
        showScreen(newFragment, bundle, false, false, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void showDetailScreen(Fragment fragment, Bundle bundle) {
        showScreen(fragment, bundle, false, false, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Adds the detail fragment to the back stack and also clears the stack. The order depends on
     * VegaIdFragmentTransactionBuilder, and the action bar is left as it is.
     */
    public void showDetailScreenClearBackStack(Fragment fragment, Bundle bundle) {
        showScreen(fragment, bundle, false, true, true);
    }

    /**
     * Every fragment helper uses this container id, but onConfigurationChanged looks up
     * R.id.container directly.
     */
    public int getMainContentViewId() {
        return R.id.container;
    }

    public void setActionBarTitle(@StringRes int titleId) {
        setActionBarTitle(getString(titleId));
    }

    public void setActionBarTitle(String title) {
        setActionBarTitle(title, false);
    }

    /**
     * Does nothing once isDestroyed is true. For a non-null title it enables title display and
     * disables the logo; the title text itself is not set here.
     */
    public void setActionBarTitle(String title, boolean isChangeTitle) {
        if (isDestroyed) {
            return;
        }
        if (title != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);

        }
    }

    /**
     * Switches the action bar from the title to the given logo, the reverse of setActionBarTitle.
     */
    public void setActionBarLogo(@DrawableRes int resId) {
        if (isDestroyed) {
            return;
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(resId);
    }

    /**
     * onCreate calls this before anything else is set up and throws if it returns false.
     */
    protected boolean handlAppForceKilled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This flag is what later sends a recreated activity down the splash-and-finish branch in
        // onCreate.
        outState.putBoolean("is_app_killed", true);
        isSaveState = true;
        super.onSaveInstanceState(outState);
    }

    public boolean isShowSoftKeyboard() {
        return isKeyboradShow;
    }

    /**
     * Use Case of this function on the keyboard has been show
     *
     * @return if the keyboard has been show, return the exact value keyboard higth.
     * The other times this function return zero(0)
     */
    public int getKeyboardHeight() {
        // The value is refreshed only while keyboardLayoutListener is attached, so it stays 0
        // unless a subclass enables keyboard listening.
        return keyboardHeight;
    }

    protected boolean needListenKeyboardShow() {
        return false;
    }

    @SuppressWarnings("deprecation")
    protected void attachKeyboardListeners() {
        // Registers the global layout listener at most once, and only when the subclass asks for
        // it through needListenKeyboardShow.
        if (isAttackListenKeyboardShow || !needListenKeyboardShow()) {
            return;
        }
        getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        isAttackListenKeyboardShow = true;

    }


    /**
     * editText must be an EditText, or the cast throws. btnVisibility acts as the clear button.
     */
    public void setVisibility(final View editText, final View btnVisibility) {
        // Does nothing when either view is null. Otherwise it wires focus, typing and click
        // listeners that show the clear button only while there is text.
        if (editText == null || btnVisibility == null) {
            return;
        }

        final EditText eText = (EditText) editText;
        eText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the trimmed text decides visibility, while onTextChanged uses the raw
                // length. For example, a field holding only "  " hides the button on focus, but
                // typing one space shows it.
                if (hasFocus) {
                    String text = ((EditText) editText).getText().toString().trim();
                    if (text.isEmpty()) {
                        btnVisibility.setVisibility(View.GONE);
                    } else {
                        btnVisibility.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnVisibility.setVisibility(View.GONE);
                }
            }
        });

        eText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    // if not any character, hide the clear button
                    btnVisibility.setVisibility(View.GONE);
                } else {
                    btnVisibility.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Clearing the text fires onTextChanged with length 0, which hides the button again.
        btnVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) editText).setText("");
            }
        });
    }

    /**
     * editText must be an EditText and btnVisibility an ImageView. A non-null transformation means
     * the text is masked, so a click unmasks it, and the next click masks it again.
     */
    public void setStatusPassword(final View editText, final View btnVisibility) {
        // Does nothing when either view is null. A click toggles masking and swaps the eye icon,
        // choosing the NHAC icons when the singleton's service is NHAC.
        if (btnVisibility == null || editText == null) {
            return;
        }
        btnVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle between showing and masking the password
                if (((EditText) editText).getTransformationMethod() != null) {
                    ((EditText) editText).setTransformationMethod(null);

                    if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                        ((ImageView) btnVisibility).setImageResource(R.drawable.ic_eye_open_nhac);
                    } else {
                        ((ImageView) btnVisibility).setImageResource(R.drawable.ic_eye_open_1);
                    }
                } else {
                    ((EditText) editText).setTransformationMethod(new PasswordTransformationMethod());

                    if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
                        ((ImageView) btnVisibility).setImageResource(R.drawable.ic_eye_close_nhac);
                    } else {
                        ((ImageView) btnVisibility).setImageResource(R.drawable.ic_eye_close_1);
                    }
                }
                ((EditText) editText).setSelection(((EditText) editText).getText().length());
            }
        });
    }

    /**
     * Waits 300 ms before requesting focus and asking the input method to show the keyboard for
     * the field.
     */
    public void showKeyBoard(final EditText editText) {

        if (editText == null) {
            return;
        }

        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(editText, 0);
            }
        }, 300);
    }

    /**
     * Hides the keyboard only when some view has focus and the input method is currently accepting
     * text. Otherwise it does nothing.
     */
    public void hideKeyBoard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the fragment in R.id.container. Only the account controller and login screens are
        // rebuilt, and a fresh instance replaces the old one so its views are built again under
        // the new configuration.
        Fragment mainScreenCurrent = getSupportFragmentManager().findFragmentById(R.id.container);
        if (mainScreenCurrent instanceof VegaIDFragmentAccountController) {

            // Tells the singleton's orientation listener, if one is set, whether the new
            // orientation is landscape before the fragment is replaced.
            if (NativeVegaID.getInstance().mOnChangeOrientation != null) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    NativeVegaID.getInstance().mOnChangeOrientation.onChanged(true);
                } else {
                    NativeVegaID.getInstance().mOnChangeOrientation.onChanged(false);
                }
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(mainScreenCurrent);
            fragmentTransaction.remove(mainScreenCurrent);

            // The singleton's foreign flag chooses which account controller class is created
            // again.
            if (NativeVegaID.getInstance().isForeign) {
                fragmentTransaction.replace(R.id.container, new VegaIDAccountControllerForeignFragment());
            } else {
                fragmentTransaction.replace(R.id.container, new VegaIDFragmentAccountController());
            }
            // commitAllowingStateLoss lets the replacement go through even if the activity state
            // has already been saved.
            fragmentTransaction.commitAllowingStateLoss();
        }

        // The service type picks which login screen can be rebuilt: VegaIDFragmentLogin for other
        // services and VegaIDFragmentLoginNhac for NHAC. At most one of the two branches below can
        // match.
        if (NativeVegaID.getInstance().mServiceOTT != ServiceOTT.NHAC) {
            if (mainScreenCurrent instanceof VegaIDFragmentLogin) {

                if (NativeVegaID.getInstance().mOnChangeOrientation != null) {
                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        NativeVegaID.getInstance().mOnChangeOrientation.onChanged(true);
                    } else {
                        NativeVegaID.getInstance().mOnChangeOrientation.onChanged(false);
                    }
                }

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.detach(mainScreenCurrent);
                fragmentTransaction.remove(mainScreenCurrent);
                fragmentTransaction.replace(R.id.container, new VegaIDFragmentLogin());
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            if (mainScreenCurrent instanceof VegaIDFragmentLoginNhac) {

                if (NativeVegaID.getInstance().mOnChangeOrientation != null) {
                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        NativeVegaID.getInstance().mOnChangeOrientation.onChanged(true);
                    } else {
                        NativeVegaID.getInstance().mOnChangeOrientation.onChanged(false);
                    }
                }

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.detach(mainScreenCurrent);
                fragmentTransaction.remove(mainScreenCurrent);
                fragmentTransaction.replace(R.id.container, new VegaIDFragmentLoginNhac());
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        // The superclass runs only after any fragment replacement has been committed.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
