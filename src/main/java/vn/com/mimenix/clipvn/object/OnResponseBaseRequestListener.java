package vn.com.mimenix.clipvn.object;

/**
 * Callbacks of one request: start, server reply (code, message, data as text) and transport error.
 */
public interface OnResponseBaseRequestListener
{
	public void onStart();
	public void onResult(int code, String message, String data);
	public void onError(String message);
}
