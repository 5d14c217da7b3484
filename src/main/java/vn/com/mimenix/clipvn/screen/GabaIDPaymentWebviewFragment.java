package vn.com.mimenix.clipvn.screen;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.VegaUtil;

public class GabaIDPaymentWebviewFragment extends NativeFragmentBaseCheckNetwork {
    private WebView mWvPayment;
    private String mUrl;
    private String mType;
    private SDKHelper.VegaIDPaymentWay type;


    @Override
    protected int getLayoutId() {
        return R.layout.native_layout_webview;
    }


    @Override
    protected String titleActionBar() {
        return getString(R.string.pay_webview_title);
    }

    @Override
    protected void initViewObject() {

        if(mAct!=null){
            mAct.setVisibilityBackButton(View.VISIBLE);
        }

        // Setup happens only inside this branch, so without arguments no page loads and no
        // progress dialog appears.
        if(getArguments()!=null){
            mAct.showProgressDialog(getString(R.string.loading_please), null);
            // These keys must match the ones the caller puts in the bundle, Vietnamese text
            // included.
            mType    = getArguments().getString("phương thức thanh toán qua webview");
            mUrl     = getArguments().getString("url payment");
            mWvPayment = (WebView) mRoot.findViewById(R.id.wvContent);
            mWvPayment.getSettings().setJavaScriptEnabled(true);
            mWvPayment.setWebChromeClient(new WebChromeClient());
            mWvPayment.setWebViewClient(new WebViewClient(){

                // Pages with invalid certificates are not loaded
                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    mAct.hideProgressDialog();

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The URL is split on "&" by position. For
                    // "...result_addpackage&s=0&msg=OK&data=J", params[2] is "msg=OK", so the
                    // toast shows "OK".
                    if(url.startsWith("inapp:///?action=result_addpackage")) {

                        String[] params = url.split("&");

                        String[] message = params[2].split("=");
                        mAct.showToast(URLDecoder.decode(message[1]));
                        // Success is any URL that contains the substring "status=0".
                        if(url.contains("status=0")){
                            String jsonMessage = "";
                            if(params.length >= 4){
                                // The limit of 2 keeps any "=" inside the JSON value, so
                                // "data=a=b" yields "a=b".
                                jsonMessage = URLDecoder.decode(params[3].split("=", 2)[1]);
                            }
                            // Without the server's amount, the amount asked for (in VND, as sent) is reported
                            int amoutPackage = NativeVegaID.getInstance().mAmount * 1000;
                            // An empty or malformed jsonMessage throws JSONException, so the
                            // fallback stays. For example, mAmount 50 gives 50000.
                            try {
                                JSONObject jsonObject = new JSONObject(jsonMessage);
                                amoutPackage = jsonObject.getInt("amountPackage");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SDKHelper.logEventFacebookPayment("Payment by bank", VegaUtil.getCurrentTime(), ""+amoutPackage);
                            // The result code 0 and the ATM way are fixed here, whatever type the
                            // caller passed.
                            NativeVegaID.getInstance().mPaymentListener.onPayment(0,URLDecoder.decode(message[1]), SDKHelper.VegaIDPaymentWay.ATM,amoutPackage);
                            mAct.finish();
                        }
                        else {
                            // A non-zero status skips the listener and the analytics event and
                            // returns to the previous screen.
                            mAct.getSupportFragmentManager().popBackStack();
                        }
                    }else {
                        // Returning true after loadUrl keeps every other navigation inside this
                        // WebView.
                        view.loadUrl(url);
                    }
                    return true;
                }

            });
            mWvPayment.loadUrl(mUrl);

        }
    }


}
