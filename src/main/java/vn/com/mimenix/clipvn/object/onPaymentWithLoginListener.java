package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Result of a login followed by a payment.
 */
public interface onPaymentWithLoginListener
{
	public void onResult(int status, String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType loginType, SDKHelper.VegaIDPaymentWay way, int amount);
}
