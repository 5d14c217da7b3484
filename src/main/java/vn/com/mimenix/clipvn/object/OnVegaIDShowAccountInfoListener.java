package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Reports a change made on the account screens.
 */
public interface OnVegaIDShowAccountInfoListener
{
	public void onChanged(String message, VegaIDAccountObject account, SDKHelper.VegaIDUpdateAccountType type);
}
