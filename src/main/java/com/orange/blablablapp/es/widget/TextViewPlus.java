package com.orange.blablablapp.es.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.orange.blablablapp.es.R;

/**
 * A TextView that applies a font named by the TextViewPlus XML attribute, loaded from
 * TypefaceCache.
 */
public class TextViewPlus extends TextView {
    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        // Index 0 is the first attribute in the TextViewPlus styleable.
        String customFont = a.getString(0);
        setCustomFont(customFont);
        a.recycle();
    }

    /**
     * Always returns true. A null or unknown name leaves the current font; outside edit mode
     * TypefaceCache.init must have run, or this throws.
     */
    public boolean setCustomFont(String fontPath) {
        if (!isInEditMode()) {
            Typeface tf = TypefaceCache.getTypeface (fontPath);
            if (tf != null)
                setTypeface(tf);
        }
        return true;
    }
}
