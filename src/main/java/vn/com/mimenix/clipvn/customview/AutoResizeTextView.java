/*
 * Shrinks a TextView's text until it fits the view's bounds. A change to the text or size sets a
 * flag, and the next onLayout measures the text with a StaticLayout at decreasing sizes before the
 * normal layout runs. The sizes step down from the size captured at construction toward an 8 sp
 * floor.
 */
package vn.com.mimenix.clipvn.customview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, down to a minimum, until the text fits its bounds.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    /**
     * Captured once at construction, so the setTextSize calls in resizeText never lower it; each
     * resize starts again from the original size, and text grows back when space returns.
     */
    private float mMaxTextSize;
    private float mMinTextSize;
    private boolean mNeedsResize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mMaxTextSize = getTextSize();
        // The 8 sp floor is converted to pixels for the current display metrics so it can be
        // compared with pixel sizes.
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mNeedsResize) {
            // The available width and height exclude compound padding, which covers the padding
            // plus any compound drawables.
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // This early return leaves mNeedsResize set, so the resize is tried again on a later
        // layout once there is text and a positive size.
        if (text == null || text.length() == 0 || width <= 0 || height <= 0 || mMaxTextSize <= 0) {
            return;
        }
        // The trial sizes are measured on a copy of the paint, so they never change the paint the
        // view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        // Steps down one pixel at a time and stops at the floor: with a 20 px maximum and a 16 px
        // floor, text that is too tall at every size tries 20, 19, 18, 17 and 16, then stays at 16
        // even though it still does not fit.
        while (size > mMinTextSize && textHeight(text, paint, width, size) > height) {
            size = Math.max(size - 1, mMinTextSize);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mNeedsResize = false;
    }

    private int textHeight(CharSequence text, TextPaint paint, int width, float size) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getHeight();
    }
}
