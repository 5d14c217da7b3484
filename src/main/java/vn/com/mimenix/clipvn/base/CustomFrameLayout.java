/*
 * A FrameLayout that passes the view's own animation start and end callbacks to one optional
 * listener, set through setRealAnimationListener, so outside code can react when an animation on
 * this layout begins or finishes. If no listener is set, only the FrameLayout handling runs.
 */
package vn.com.mimenix.clipvn.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {


    private RealAnimationListener mRealAnimationListener;

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRealAnimationListener(RealAnimationListener mRealAnimationListener) {
        this.mRealAnimationListener = mRealAnimationListener;
    }

    public interface RealAnimationListener {
        public void onAnimationStart();

        public void onAnimationEnd();
    }

    @Override
    protected void onAnimationStart() {
        // The superclass handling runs first, so the listener is notified after the framework's
        // own start step.
        super.onAnimationStart();
        if (mRealAnimationListener != null) mRealAnimationListener.onAnimationStart();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (mRealAnimationListener != null) mRealAnimationListener.onAnimationEnd();
    }
}
