/*
 * Hands a payment to the MoMo wallet app and posts JSON to a server. hasMoMo looks for the
 * wallet's package; if it is missing, it opens the store listing and returns false. requestToken
 * calls hasMoMo first, then sends an implicit intent whose JSON_PARAM extra holds the payment
 * details. The wallet's answer comes back to the calling activity's onActivityResult.
 * sendRequestToServer is separate: it posts a UTF-8 JSON body and returns the response text, or an
 * empty string if anything throws.
 */
package vn.com.mimenix.clipvn.momo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;

public class MoMoPayment {
    public static boolean hasMoMo(Activity activity){

        PackageManager packManager = activity.getPackageManager();
        // Flag 0 asks for no extra metadata; the loop stops at the first match on the package
        // name.
        List<ApplicationInfo> packageInfo = packManager.getInstalledApplications(0);
        boolean isMoMoInstallAlready = false;
        for (ApplicationInfo app : packageInfo) {
            if (app.packageName.equals("com.mservice.momotransfer")) {
                isMoMoInstallAlready = true;
                break;
            }
        }
        if (!isMoMoInstallAlready) {
            Toast.makeText(activity, activity.getString(R.string.notice_install_app), Toast.LENGTH_LONG).show();
            try {

                // The market: scheme opens the Play Store app; if nothing handles it,
                // startActivity throws and the catch retries with the web address.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.mservice.momotransfer")));

            } catch (Exception e) {

                // This fallback is not wrapped, so an exception here goes to the caller.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.mservice.momotransfer")));

            }

            // Returns false even after the store opens, so requestToken does not launch the
            // payment.
            return false;
        }
        return true;
    }

    public static void requestToken(Activity activity, String transactionId, int money, int fee, String description, String userInfo){
        //request token from MoMo:
        //setup intent:
        if(hasMoMo(activity)) {
            Intent intent = new Intent();
            // Implicit action, so the installed wallet app must resolve it.
            intent.setAction("com.android.momo.PAYMENT");
            intent.putExtra("IS_MOMO_PARTNER", true);
            intent.putExtra("dialogtitle", activity.getString(R.string.confirm_payment));
            intent.putExtra("buttontitle", activity.getString(R.string.confirm));

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("merchantcode", "MERCHANT_CODE");
                jsonObject.put("merchantnamelabel", activity.getString(R.string.supplier_title));
                jsonObject.put("merchantname", activity.getString(R.string.supplier_name));
                jsonObject.put("merchanttransId", transactionId);//transaction id
                // Amount and fee go in as JSON numbers, not strings.
                jsonObject.put("amount", money);
                jsonObject.put("fee", fee);
                jsonObject.put("description", description);
                jsonObject.put("username", userInfo);

                jsonObject.put("sdkversion", "Android.MoMoPaySDK.2.0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("JSON_PARAM", jsonObject.toString());
            // Request code 1; the caller's onActivityResult must check for 1 to get the wallet's
            // result.
            activity.startActivityForResult(intent, 1);
        }
    }

    public static String sendRequestToServer(Activity activity, String url, String body) {
        Log.d("BAO sendRequest", "-5");
        // A new client is created on each call; the finally block closes it on every path,
        // including the return inside the try.
        AndroidHttpClient client = AndroidHttpClient.newInstance("MoMo - merchantname");
        try {
            Log.d("BAO sendRequest", "-4 ||"+url);
            HttpPost request = new HttpPost(url);

            Log.d("BAO sendRequest", "-3");
            request.setHeader("Accept", "application/json");
            Log.d("BAO sendRequest", "-2");
            request.setHeader("Content-type", "application/json;charset=UTF-8");
            Log.d("BAO sendRequest", "-1");

            StringEntity entity = new StringEntity(body, "UTF-8");
            Log.d("BAO sendRequest", "0");
            request.setEntity(entity);
            Log.d("BAO sendRequest", "1");

            HttpResponse response = client.execute(request);
            Log.d("BAO sendRequest", "2");
            // Reads the whole response body as UTF-8.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            Log.d("MoMo REQUEST TO SERVER", e.toString());
        } finally {
            client.close();
        }
        // Reached only after an exception, but an empty response body also returns an empty
        // string, so callers cannot tell the two apart.
        return "";
    }
}
