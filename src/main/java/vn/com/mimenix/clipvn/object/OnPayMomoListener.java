/*
 * Callback reporting one result as an integer code and a message.
 */
package vn.com.mimenix.clipvn.object;

public interface OnPayMomoListener
{
	public void onResult(int resultCode, String message);
}
