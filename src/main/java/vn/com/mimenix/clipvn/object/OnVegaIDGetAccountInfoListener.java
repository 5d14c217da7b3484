package vn.com.mimenix.clipvn.object;

/**
 * Receives the account information.
 */
public interface OnVegaIDGetAccountInfoListener
{
	public void onReceived(int code, String message, VegaIDAccountObject account);
}
