package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Result of a login that first tries the saved token.
 */
public interface VegaIDLoginWithAutoLoginListener
{
	public void onResult(String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type);
}
