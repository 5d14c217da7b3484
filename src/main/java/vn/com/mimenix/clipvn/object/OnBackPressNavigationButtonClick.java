package vn.com.mimenix.clipvn.object;

/**
 * Click on the navigation (back) button of the toolbar.
 */
public interface OnBackPressNavigationButtonClick
{
	public void onClick();
}
