package vn.com.mimenix.clipvn.object;

/**
 * Tells the new orientation of the screen.
 */
public interface OnChangeOrientationScreenListener
{
	public void onChanged(boolean isLandscape);
}
