package vn.com.mimenix.clipvn.object;

/**
 * Called after the logout.
 */
public interface OnLogoutListener
{
	public void onResult(String message);
}
