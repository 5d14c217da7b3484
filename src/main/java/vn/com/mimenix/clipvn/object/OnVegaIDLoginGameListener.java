package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Login result for games, with its status.
 */
public interface OnVegaIDLoginGameListener
{
	public void onLogin(int status, String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type);
}
