package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.SDKHelper;

/**
 * Login result: the account and the way it logged in.
 */
public interface OnVegaIdLoginListener
{
	public void onLogin(String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type);
}
