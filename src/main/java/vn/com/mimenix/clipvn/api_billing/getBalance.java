/*
 * Fetches the account balance through VegaIDGetBalance once a request time is available, and
 * reduces the reply to a single integer for the caller. A reply with error 0 yields its "total"
 * field, and any other error code or a request error yields 0.
 */
package vn.com.mimenix.clipvn.api_billing;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;

public class getBalance {

	public static interface OnGetBalanceListener {
		void onResult(int total);
	}
	
	public static void getBalance(final NativeActivityBase act, final OnGetBalanceListener listener) {
		SDKUtils.setOnTime(act, new OnTimeListener() {
			
			@Override
			public void onResult(String time) {
				VegaIDGetBalance request = new VegaIDGetBalance(act, null);
				request.setTime(time);
				request.setCallbackNew(new OnResponseBaseRequestListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onResult(int error, String msg, String json) {
						act.hideProgressDialog();
						if(error == 0) {
							try {
								JSONObject obj = new JSONObject(json);
								// If the reply has no integer "total", the exception is only
								// printed and the listener is never called.
								listener.onResult(obj.getInt("total"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							listener.onResult(0);
						}
					}
					
					@Override
					public void onError(String details) {
						act.hideProgressDialog();
						listener.onResult(0);
					}
				});
				request.doGetBalance();
			}
		});
	}
}
