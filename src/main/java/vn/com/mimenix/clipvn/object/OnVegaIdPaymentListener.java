package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Payment result: status, message, the way used and the amount.
 */
public interface OnVegaIdPaymentListener
{
	public void onPayment(int status, String message, SDKHelper.VegaIDPaymentWay way, int amount);
}
