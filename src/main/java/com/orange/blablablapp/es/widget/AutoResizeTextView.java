/*
 * A TextView that lowers its font size in 1-pixel steps, from a start size down to a floor, until
 * the text fits on one line across the width. A refit runs on measure, when the width changes and
 * when the text changes.
 */
package com.orange.blablablapp.es.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

    private float maxTextSize;
    private float minTextSize;

    // Constructor
    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // getTextSize is in pixels; any start below 35 becomes 30, so 40 stays 40 and 24 becomes
        // 30; the floor is 20.
        maxTextSize = this.getTextSize();
        if ( maxTextSize < 35 ) // fix for text too small
            maxTextSize = 30;
        minTextSize = 20;
    }


    // Shrinks the text size step by step until the text fits the available width
    private void refitText(String text, int textWidth) {
        // A width of 0, as getWidth returns before layout in onTextChanged, skips the fit.
        if (textWidth > 0) {
            // Padding is taken from the width, since the text can only use the inner area.
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            float trySize = maxTextSize;

            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
            // Example: with a start of 30, text too wide at 30 through 25 and fitting at 24 ends
            // at 24; it never goes below 20.
            while ((trySize > minTextSize) && (this.getPaint().measureText(text) > availableWidth)) {
                trySize -= 1;
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                }
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
            }
            // Needed because the break path sets trySize to the floor without applying it.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        refitText(this.getText().toString(), parentWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits only on width changes; height changes do not affect the fit.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        refitText(text.toString(), this.getWidth());
    }
}
