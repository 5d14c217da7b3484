package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Result of a Vxu recharge: status, message, the way used and the amount.
 */
public interface VegaIDRechargeVxuListener
{
	public void onResult(int status, String message, SDKHelper.VegaIDPaymentWay way, int amount);
}
