package vn.com.mimenix.clipvn.object;

/**
 * Receives the request time to send with a request.
 */
public interface OnTimeListener
{
	public void onResult(String time);
}
