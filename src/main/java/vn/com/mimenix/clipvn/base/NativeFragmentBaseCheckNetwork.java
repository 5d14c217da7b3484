/*
 * A base fragment whose onCreateView wraps the subclass layout from getLayoutId inside a shared
 * root and keeps that root in mRoot across view recreation. On first creation it checks the
 * network: if connected it calls initViewObject, otherwise it shows an error layout whose retry
 * button calls reloadPage. Both onCreateView and onResume set up the host NativeActivityBase
 * toolbar, using one setup for four specific login and register screens and a default for all
 * others. onPause cancels requests held in addRequestUtil.
 */
package vn.com.mimenix.clipvn.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.request.NativeAddRequestUtil;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentForgotPasswordNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentLoginNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterByPhoneOrEmailNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterNormalNhacFragment;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.AddRequestUtil;

/**
 * Base fragment
 */
public abstract class NativeFragmentBaseCheckNetwork extends Fragment implements AddRequestTag {
    public final String TAG = getClass().getSimpleName();
    public NativeAddRequestUtil addRequestUtil;
    public Context contextFragment;
    /**
     * This is the single tag placed in the AddRequestUtil that getAddRequestTag builds.
     */
    public String mCheckRequestCurrent;
    protected NativeActivityBase mAct;
    /**
     * This root is kept after onDestroyView, so inflation and initViewObject happen only on first
     * creation.
     */
    protected View mRoot;
    /**
     * The error layout is inflated from a stub on the first error and reused after that.
     */
    private View loadErrorLayout;
    private TextView messageErrorLayout;

    @Override
    public AddRequestUtil getAddRequestTag() {
        // A new util holding only mCheckRequestCurrent is built on each call. It is separate from
        // the addRequestUtil field.
        AddRequestUtil addRequestUtil = new AddRequestUtil();
        addRequestUtil.addRequestTag(mCheckRequestCurrent);
        return addRequestUtil;
    }

    public void updateActionBarShowOrHide() {
        getActivityBase().getSupportActionBar().show();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the fragment is not added, the current mRoot is returned, which may be null.
        if (isAdded()) {
            mAct = (NativeActivityBase) getActivity();
            if (mAct == null) return null;

            AppEventsLogger.activateApp(this.getActivity());
            // The same class check is repeated in onResume.
            if (this instanceof VegaIDRegisterByPhoneOrEmailNhac
                    || this instanceof VegaIDRegisterNormalNhacFragment
                    || this instanceof VegaIDFragmentForgotPasswordNhac
                    || this instanceof VegaIDFragmentLoginNhac) {
                mAct.setUpForNhacVN();
                mAct.setTitleToolbar(titleActionBar());
            } else {
                mAct.setUpDefault();
            }

            // Later calls reuse mRoot and only detach it from its old parent, so the network is
            // not checked again and initViewObject does not run again.
            if (mRoot == null) {
                mRoot = inflater.inflate(R.layout.native_fragment_base, container, false);
                View fragment = inflater.inflate(getLayoutId(), container, false);
                ((ViewGroup) mRoot.findViewById(R.id.fragment_content)).addView(fragment);
                contextFragment = mRoot.getContext();
                // With the default of true, a clickable root consumes touches on its empty areas.
                mRoot.setClickable(isFragmentClickAble());
                if (needHandleNoNetwork()) {
                    // getNetworkStatus is called before isConnected on each check, here and in
                    // reloadPage.
                    NativeNetworkStatusReceiver.getNetworkStatus(getActivity());
                    if (NativeNetworkStatusReceiver.isConnected()) {
                        initViewObject();
                    } else {
                        // Offline, initViewObject is put off until a retry finds a connection.
                        onLoadScreenError(null);
                    }

                } else {
                    initViewObject();
                }

            } else {
                if (mRoot.getParent() != null) {
                    ((ViewGroup) mRoot.getParent()).removeView(mRoot);
                }
            }
        }
        Log.e("CURRENT FRAGMENT", this.getClass().getSimpleName());
        return mRoot;
    }


    /**
     * Subclasses return false to skip the check and always call initViewObject.
     */
    protected boolean needHandleNoNetwork() {
        return true;
    }

    /**
     * Handle when click reloadPage on layout error network
     */
    @CallSuper
    protected boolean reloadPage() {
        // The retry listener is removed while this check runs. If the device is still offline,
        // onLoadScreenError attaches a fresh one.
        mRoot.findViewById(R.id.bt_retry).setOnClickListener(null);
        NativeNetworkStatusReceiver.getNetworkStatus(getActivity());
        if (NativeNetworkStatusReceiver.isConnected()) {
            // The default getPageTitle returns null, so the title is left as it is.
            if (!TextUtils.isEmpty(getPageTitle()))
                getActivityBase().setActionBarTitle(getPageTitle());
            initViewObject();
            // The result is true when the view was initialised and false when the error layout is
            // shown again.
            return true;
        } else {
            onLoadScreenError(null);
            return false;
        }
    }

    protected void onLoadScreenError(String msgError) {
        if (loadErrorLayout == null) {
            ViewStub stub = null;
            // Only direct children of mRoot are searched for the stub, and mRoot must be a
            // ViewGroup. If the stub is not there, nothing is shown.
            int childCount = ((ViewGroup) mRoot).getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (((ViewGroup) mRoot).getChildAt(i).getId() == R.id.stub_load_data_error) {
                    stub = (ViewStub) ((ViewGroup) mRoot).getChildAt(i);
                    break;
                }
            }
            if (stub == null) return;

            stub.setLayoutResource(R.layout.native_load_data_error);
            // Inflating replaces the stub. Later calls skip this block because loadErrorLayout is
            // cached.
            stub.inflate();
            loadErrorLayout = mRoot.findViewById(R.id.fragment_load_error);
            messageErrorLayout = (TextView) mRoot.findViewById(R.id.tv_message_load_error);
        }
        mRoot.findViewById(R.id.bt_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The error layout is hidden before retrying, and reloadPage shows it again if the
                // device is still offline.
                loadErrorLayout.setVisibility(View.GONE);
                reloadPage();

            }
        });
        // show layout
        loadErrorLayout.setVisibility(View.VISIBLE);
        // A null or empty message keeps the text the layout already shows.
        if (!TextUtils.isEmpty(msgError)) messageErrorLayout.setText(msgError);
    }

    protected boolean isFragmentClickAble() {
        return true;
    }

    /**
     * Init view object in layout
     */
    protected abstract void initViewObject();

    /**
     * Get layout id of fragment
     */
    protected abstract int getLayoutId();

    /**
     * This title is applied to the toolbar on every onResume and, for the four special screens,
     * also in onCreateView.
     */
    protected abstract String titleActionBar();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected String getPageTitle() {
        return null;
    }

    @Override
    public void onDestroyView() {

        // remove the root from its container
        if (mRoot != null) {
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            // Takes mRoot out of its container so the reused root can be attached again when the
            // view is recreated; other views in the container stay.
            if (parent != null) parent.removeView(mRoot);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Requests are cancelled only when a subclass has assigned addRequestUtil, since nothing
        // here sets it.
        if (addRequestUtil != null) addRequestUtil.cancelAllRequest();
    }

    public NativeActivityBase getActivityBase() {
        return (NativeActivityBase) getActivity();
    }

    protected String setTagAddRequestUtil() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This uses mAct, which is assigned in onCreateView. Each resume hides the keyboard,
        // resets the title, shows the toolbar and repeats the toolbar setup choice.
        mAct.finishLoadLayout();
        SDKUtils.hideSoftKeyboard(getActivityBase());
        getActivityBase().setActionBarTitle(this.titleActionBar());

        ((NativeActivityBase) getActivity()).showToolbar();
        if (this instanceof VegaIDRegisterByPhoneOrEmailNhac
                || this instanceof VegaIDRegisterNormalNhacFragment
                || this instanceof VegaIDFragmentForgotPasswordNhac
                || this instanceof VegaIDFragmentLoginNhac) {
            ((NativeActivityBase) getActivity()).setUpForNhacVN();
            ((NativeActivityBase) getActivity()).setTitleToolbar(titleActionBar());
        } else {
            ((NativeActivityBase) getActivity()).setUpDefault();
        }

    }

    public void showToast(String msg) {
        // Nothing is shown when the fragment is detached, has no activity, or the message is null
        // or empty.
        if (!isAdded()) return;
        if (getActivity() == null) return;
        if (msg == null) return;
        if (msg.isEmpty()) return;
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastError(int errorCode, String msg) {
        if (!isAdded()) return;
        if (getActivity() == null) return;
        if (msg == null) return;
        if (msg.isEmpty()) return;
        // For example, code 404 with the message "Not found" shows "404 - Not found".
        String messageShow = errorCode + " - " + msg;
        Toast.makeText(getActivity(), messageShow, Toast.LENGTH_SHORT).show();
    }

    protected boolean isNeedHandleSoftKeyboardShowHide() {
        return true;
    }

    protected View getViewRequestSoftKeyboard() {
        return null;
    }

    /**
     * This is a default hook that subclasses may override. Here it reports that the bundle was not
     * handled.
     */
    public boolean updateBundle(Bundle bundle) {
        return false;
    }

  public int getLogoScreen(){
        return 0;
    }
}
