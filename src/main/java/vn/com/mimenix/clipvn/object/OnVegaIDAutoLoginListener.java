package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Result of logging in with the saved token.
 */
public interface OnVegaIDAutoLoginListener
{
	public void onResult(int status, String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type);
}
