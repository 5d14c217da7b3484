package vn.com.mimenix.clipvn.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api_billing.getBalance;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.VegaUtil;

public class VegaIDFragmentPaymentWebview extends
        NativeFragmentBaseCheckNetwork {

    /**
     * mUrl, mAmount, mType and isRechargeVxu are filled from arguments in initViewObject. On the
     * success path, mAmount is parsed both as an int and as a double, and mType must name a
     * SDKHelper.VegaIDPaymentWay constant.
     */
    private String mUrl;

    private String mAmount;

    private String mType;

    private boolean isRechargeVxu;

    private WebView mWvPayment;
    private SDKHelper.VegaIDPaymentWay type;
    /**
     * Holds the last navigated URL that was not a wallet deep link. It is reloaded after a deep
     * link is handed off and starts empty.
     */
    private String cacheUrl = "";
    /**
     * Holds the value of the last "message" parameter found in a "://open/?" URL. It is not
     * cleared between URLs.
     */
    private String messageMomo = "";

    @Override
    protected int getLayoutId() {
        return R.layout.native_layout_webview;
    }

    @Override
    protected void initViewObject() {

        if (!isAdded() || mAct == null)
            return;

        if (mAct != null) {
            mAct.setVisibilityBackButton(View.VISIBLE);
        }

        // Without arguments, nothing loads and no progress dialog appears.
        if (getArguments() != null) {
            // This dialog is closed in onPageFinished.
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            // These keys are literal strings and must match exactly the ones the caller uses when
            // building the bundle.
            mType = getArguments().getString("phương thức thanh toán qua webview");
            mUrl = getArguments().getString("url payment");
            mAmount = getArguments().getString("amount");
            isRechargeVxu = getArguments().getBoolean("nạp vxu vào tài khoản vegaid");

            mWvPayment = (WebView) mRoot.findViewById(R.id.wvContent);
            mWvPayment.getSettings().setJavaScriptEnabled(true);
            // Overview mode with a wide viewport shows the page zoomed out to the screen width,
            // and the zoom settings let the user enlarge it.
            mWvPayment.getSettings().setLoadWithOverviewMode(true);
            mWvPayment.getSettings().setUseWideViewPort(true);
            mWvPayment.getSettings().setSupportZoom(true);
            mWvPayment.getSettings().setDisplayZoomControls(true);
            mWvPayment.setWebChromeClient(new WebChromeClient());
            mWvPayment.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    // Reject pages with an invalid certificate
                    handler.cancel();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (mAct == null) {
                        return;
                    }
                    mAct.hideProgressDialog();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                    if (mAct == null) {
                        return false;
                    }

                    // The deep link is opened with ACTION_VIEW, or a toast is shown if no app
                    // handles it. In either case the view reloads cacheUrl and returns before
                    // cacheUrl is updated, so the page stays where it was.
                    if (url.contains("momo://?action=payWithAppToken")) {

                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            view.getContext().startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            mAct.showToast(getString(R.string.app_momo_not_found));
                        }
                        view.loadUrl(cacheUrl);
                        return true;
                    }
                    // Every other URL is remembered before it is dispatched below.
                    cacheUrl = url;

                    if (url.startsWith("inapp:///?action=result_addpackage")) {
                        final String[] message = url.split("&")[2].split("=");
                        // URLDecoder.decode turns percent-escapes into characters and '+' into
                        // spaces.
                        showToast(URLDecoder.decode(message[1]));
                        if (url.contains("status=0")) {
                            SDKHelper.logEventFacebookPayment("Payment by bank", VegaUtil.getCurrentTime(), mAmount);
                            // The balance arrives asynchronously, so all account updates, listener
                            // calls and finish() run inside this callback.
                            getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                                @Override
                                public void onResult(int balance) {
                                    // The balance is written to mTotal_Coin only when the
                                    // show-account listener is set, and to mTotal_Pay only when
                                    // the recharge listener is set.
                                    if (NativeVegaID.getInstance().mShowAccountListener != null) {
                                        NativeVegaID.getInstance().mAccount.mTotal_Coin = balance;
                                        NativeVegaID.getInstance().mShowAccountListener.onChanged(URLDecoder.decode(message[1]), NativeVegaID.getInstance().mAccount,
                                                SDKHelper.VegaIDUpdateAccountType.RECHARGE_VXU);
                                    }
                                    // The payment listener is called only when this is not a Vxu
                                    // recharge, with mAmount parsed as an int.
                                    if (!isRechargeVxu && NativeVegaID.getInstance().mPaymentListener != null) {
                                        NativeVegaID.getInstance().mPaymentListener
                                                .onPayment(0, URLDecoder.decode(message[1]), SDKHelper.VegaIDPaymentWay.valueOf(mType), Integer.parseInt(mAmount));
                                    }
                                    if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
                                        NativeVegaID.getInstance().mAccount.mTotal_Pay = balance;
                                        NativeVegaID.getInstance().mOnRechargeVxuListener
                                                .onResult(0, URLDecoder.decode(message[1]), SDKHelper.VegaIDPaymentWay.valueOf(mType), NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                    }
                                    // ZEN
                                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                                        // For ZENID, adds mAmount divided by mRateRecharge to the
                                        // string mZenAmount. For example, "10" plus 20000 / 1000
                                        // is stored as "30.0".
                                        double total = Double.parseDouble(NativeVegaID.getInstance().mZenAmount)
                                                + Double.parseDouble(mAmount) / NativeVegaID.getInstance().mRateRecharge;
                                        NativeVegaID.getInstance().mZenAmount = total + "";
                                    }
                                    // end ZEN
                                    Common.paymentEvent(Common.TypePayment.BANK_PAYMENT);
                                    // Closes the host activity only after every listener has been
                                    // notified.
                                    mAct.finish();
                                }
                            });

                        } else {
                            // Any result without status=0 returns to the previous screen.
                            mAct.getSupportFragmentManager().popBackStack();
                        }

                    } else if (url.contains("://open/?")) {

                        String[] arrayMessage = url.split("&");

                        // Uses the first parameter that contains "message" and keeps the text
                        // after its first '='.
                        for (int i = 0; i < arrayMessage.length; i++) {

                            if (arrayMessage[i].contains("message")) {
                                messageMomo = arrayMessage[i].split("=")[1];
                                break;
                            }
                        }

                        // Shows a toast only when a message value is held, either from this URL or
                        // from an earlier one.
                        if (!messageMomo.isEmpty()) {
                            showToast(URLDecoder.decode(messageMomo));
                        }

                        if (url.contains("status=0")) {
                            SDKHelper.logEventFacebookPayment("Payment by bank", VegaUtil.getCurrentTime(), mAmount);
                            // Performs the same success handling as the inapp branch, but uses
                            // messageMomo as the message text.
                            getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                                @Override
                                public void onResult(int balance) {
                                    if (NativeVegaID.getInstance().mShowAccountListener != null) {
                                        NativeVegaID.getInstance().mAccount.mTotal_Coin = balance;
                                        NativeVegaID.getInstance().mShowAccountListener.onChanged(URLDecoder.decode(messageMomo), NativeVegaID.getInstance().mAccount,
                                                SDKHelper.VegaIDUpdateAccountType.RECHARGE_VXU);
                                    }
                                    if (!isRechargeVxu && NativeVegaID.getInstance().mPaymentListener != null) {
                                        NativeVegaID.getInstance().mPaymentListener
                                                .onPayment(0, URLDecoder.decode(messageMomo), SDKHelper.VegaIDPaymentWay.valueOf(mType), Integer.parseInt(mAmount));
                                    }
                                    if (NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
                                        NativeVegaID.getInstance().mAccount.mTotal_Pay = balance;
                                        NativeVegaID.getInstance().mOnRechargeVxuListener
                                                .onResult(0, URLDecoder.decode(messageMomo), SDKHelper.VegaIDPaymentWay.valueOf(mType), NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                    }
                                    // ZEN
                                    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                                        double total = Double.parseDouble(NativeVegaID.getInstance().mZenAmount)
                                                + Double.parseDouble(mAmount) / NativeVegaID.getInstance().mRateRecharge;
                                        NativeVegaID.getInstance().mZenAmount = total + "";
                                    }
                                    // end ZEN
                                    Common.paymentEvent(Common.TypePayment.BANK_PAYMENT);
                                    mAct.finish();
                                }
                            });

                        } else {
                            mAct.getSupportFragmentManager().popBackStack();
                        }
                    } else {

                        // Loading here and returning true below keeps every other navigation
                        // inside this WebView.
                        view.loadUrl(url);

                    }

                    return true;
                }
            });
            // Loads the first page. Later navigations pass through shouldOverrideUrlLoading above.
            mWvPayment.loadUrl(mUrl);
        }
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.pay_webview_title);
    }

}
