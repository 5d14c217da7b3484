package vn.com.mimenix.clipvn.object;

/**
 * Result of asking the server for a salt.
 */
public interface OnSaltListener
{
	public void onSuccess(String salt);
	public void onFail(int code, String message);
}
