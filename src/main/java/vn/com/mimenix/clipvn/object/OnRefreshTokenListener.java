package vn.com.mimenix.clipvn.object;

/**
 * Result of renewing the access token with the refresh token.
 */
public interface OnRefreshTokenListener
{
	public void onSuccess();
	public void onFail(int code, String message);
}
