/*
 * Fragment that shows the page from the "url payment" argument in a JavaScript-enabled WebView. It
 * keeps every link inside the view and shows a progress dialog from each load until that page
 * finishes.
 */
package vn.com.mimenix.clipvn.screen;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;

public class VegaIDFragmentShowInfoAnotherApps extends NativeFragmentBaseCheckNetwork {
    private WebView mWvInfoAnotherApps;
    private String mUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.native_layout_webview;
    }

    @Override
    protected void initViewObject() {
        if (!isAdded()) return;
        // Up navigation is turned off here and again in onResume, so it stays off when the
        // fragment comes back.
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        if (getArguments() != null) {
            mUrl = getArguments().getString("url payment");
            mWvInfoAnotherApps = (WebView) mRoot.findViewById(R.id.wvContent);
            mWvInfoAnotherApps.getSettings().setJavaScriptEnabled(true);
            mWvInfoAnotherApps.setWebChromeClient(new WebChromeClient());
            mWvInfoAnotherApps.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView viewer, String url) {
                    // Each link loads in this same WebView rather than going to another app;
                    // returning true tells the WebView the load is handled.
                    mAct.showProgressDialog(getString(R.string.loading_please), null);
                    viewer.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Hides the dialog shown at start or on link navigation.
                    mAct.hideProgressDialog();
                }
            });
            mWvInfoAnotherApps.loadUrl(mUrl);
        }

    }

    @Override
    protected String titleActionBar() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
