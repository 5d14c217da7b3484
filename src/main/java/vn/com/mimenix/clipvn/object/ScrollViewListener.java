package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.base.ObservableScrollView;

/**
 * Scroll position changes of an ObservableScrollView.
 */
public interface ScrollViewListener
{
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
