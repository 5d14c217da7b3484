package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Result of verifying the email or the phone number.
 */
public interface OnVegaIdVerifyListener
{
	public void onResult(String message, VegaIDAccountObject account, SDKHelper.VegaIDVerifyType type);
}
