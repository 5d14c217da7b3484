package vn.com.mimenix.clipvn.object;

/**
 * Tells whether the tabs scrolled.
 */
public interface OnScrollTabListener
{
	public void onScroll(boolean isScroll);
}
