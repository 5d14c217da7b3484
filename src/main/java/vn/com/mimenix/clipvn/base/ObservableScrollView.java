package vn.com.mimenix.clipvn.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import vn.com.mimenix.clipvn.object.ScrollViewListener;

/**
 * ScrollView that reports scroll changes and can have scrolling disabled
 */
public class ObservableScrollView extends ScrollView {
    /**
     * With no listener, scroll changes reach only the superclass.
     */
    private ScrollViewListener scrollViewListener = null;
    private boolean mScrollable = true;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            // Called on every change of scroll offset, with the new and old offsets.
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    /**
     * Set scrolling enabled or disabled
     */
    public void setScrollingEnabled(boolean scrollable) {
        mScrollable = scrollable;
    }

    /**
     * Is scrolling enabled
     */
    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // When disabled, returning false for the down event declines the gesture, so the rest
            // of it never reaches this view and no scrolling starts.
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if (mScrollable) return super.onTouchEvent(ev);
                // only continue to handle the touch event if scrolling enabled
                return mScrollable; // mScrollable is always false at this point
            default:
                // All other actions go to the superclass; blocking relies on the down event and on
                // interception.
                return super.onTouchEvent(ev);
        }
    }

    /**
     * When disabled nothing is intercepted, so child views receive every touch, drags included.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not scrollable
        if (!mScrollable) return false;
        else return super.onInterceptTouchEvent(ev);
    }
}
