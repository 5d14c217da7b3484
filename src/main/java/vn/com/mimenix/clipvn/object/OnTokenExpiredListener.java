package vn.com.mimenix.clipvn.object;

/**
 * Tells the game that the session ended, with the kind of request that found it.
 */
public interface OnTokenExpiredListener
{
	public void onToken(int code, String message, TypeRefreshToken type);
}
