/*
 * An EditText that can show a clear icon on its right edge. Calling setClearText(true) attaches a
 * text watcher and a touch listener. The watcher shows the close drawable while there is text and
 * removes it when the field is empty. A touch that lifts over that icon empties the field. The
 * overridden setCompoundDrawablesWithIntrinsicBounds records the left, top and bottom drawables,
 * so the watcher swaps only the right one.
 */
package vn.com.mimenix.clipvn.base;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import vn.com.mimenix.clipvn.R;

public class EditTextCustom extends EditText {


    private boolean isClearText = true;
    /**
     * These are the left, top and bottom drawable resource ids last passed to the override below,
     * where zero means none. The watcher passes them back unchanged.
     */
    private int b, l, t;

    public EditTextCustom(Context context) {
        super(context);
    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call with true attaches the watcher and touch listener again. Calling with false leaves
     * any attached listeners in place, but the watcher then stops changing the icon.
     */
    public void setClearText(boolean clearText) {
        if (clearText) {
            addTextChangedListener(tWatcher);
            setOnTouchListener(oTouch);
        }
        isClearText = clearText;
    }

    private TextWatcher tWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isClearText) {
                // The same setter is called with the stored ids, so it re-stores the same left,
                // top and bottom values.
                if (s.length() > 0)
                    setCompoundDrawablesWithIntrinsicBounds(l > 0 ? l : 0, t > 0 ? t : 0, R.drawable.vegaid_close, b > 0 ? b : 0);
                else
                    setCompoundDrawablesWithIntrinsicBounds(l > 0 ? l : 0, t > 0 ? t : 0, 0, b > 0 ? b : 0);
            }
        }

    };

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
        l = left;
        t = top;
        b = bottom;
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    private OnTouchListener oTouch = new OnTouchListener() {
        // This is the index of the right drawable in the left, top, right, bottom array returned
        // by getCompoundDrawables.
        final int DRAWABLE_RIGHT = 2;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    // X in the field where the right drawable begins, e.g. width 600, icon width
                    // 40, padding 10 gives 550; a touch-up at or past it clears the text.
                    int dRight = EditTextCustom.this.getWidth() - EditTextCustom.this
                            .getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width() - EditTextCustom.this.getCompoundDrawablePadding();

                    if (event.getX() >= (dRight)) {
                        EditTextCustom.this.setText("");
                        return true;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };
}
