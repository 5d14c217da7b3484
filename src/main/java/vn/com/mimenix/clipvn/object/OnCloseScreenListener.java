package vn.com.mimenix.clipvn.object;

/**
 * Called when a screen closes.
 */
public interface OnCloseScreenListener
{
	public void onClose();
}
