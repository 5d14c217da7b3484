package vn.com.mimenix.clipvn.object;

/**
 * Called when the SDK screens close.
 */
public interface OnCloseSDKListener
{
	public void onClose();
}
