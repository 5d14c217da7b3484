package vn.com.mimenix.clipvn.object;

/**
 * Called on back.
 */
public interface OnBackListener
{
	public void onBack();
}
