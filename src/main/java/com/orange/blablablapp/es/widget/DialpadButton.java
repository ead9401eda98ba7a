/*
 * A dialpad key with a large label and, when a sub-label is set, a thin underline with the
 * sub-label above it, all in an inner RelativeLayout centred in the button. onDraw scales padding,
 * text sizes and underline from the button height each time that height changes. Outside edit mode
 * TypefaceCache.init must run before a button is built, since getTypeface throws otherwise.
 */
package com.orange.blablablapp.es.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.blablablapp.es.R;

public class DialpadButton extends RelativeLayout {
    private CharSequence labelText;
    private CharSequence subLabelText;
    private TextView txtLabel;
    private TextView txtSubLabel;
    /**
     * Label size as a fraction of button height: a 100 px button gives 65 px.
     */
    private float mLabelScaleFactor = 0.65f;
    private ImageView imgBorder;
    private int mTextColor;
    /**
     * 0 never matches a laid-out height, so the first real draw always sizes the views.
     */
    private int mLastButtonHeight = 0;
    private float mSubLabelScaleFactor = 0.14f;
    /**
     * Underline thickness as a fraction of height: 100 px gives 2.5, cast to 2, then raised to the
     * 3 px minimum.
     */
    private float mSubLabelUnderlineScaleFactor = 0.025f;

    public DialpadButton(Context context) {
        super(context);

        // The sub-label is "" here, not null, so this constructor still builds the underline and
        // an empty sub-label view.
        labelText = "";
        subLabelText = "";
        initView(context);
    }

    public DialpadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DialpadButton);
        // A missing sub-label leaves it null, so no underline or sub-label view is made.
        labelText = typedArray.getString(R.styleable.DialpadButton_label);
        subLabelText = typedArray.getString(R.styleable.DialpadButton_sublabel);
        mLabelScaleFactor = typedArray.getFloat(R.styleable.DialpadButton_labelScaleFactor, 0.65f);
        mSubLabelScaleFactor = typedArray.getFloat(R.styleable.DialpadButton_sublabelScaleFactor, 0.14f);
        typedArray.recycle();

        if (!isInEditMode()) {
            // In edit mode mTextColor stays 0, and createTextView skips colour there too.
            mTextColor = context.getResources().getColor(R.color.DialPadGreen_lightBg);
        }

        // setBackground does not exist below API 16, so older versions use setBackgroundDrawable.
        if (DeviceData.getOsVersion() < 16) {
            setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialpad_icon_call_selector));
        } else
            setBackground(context.getResources().getDrawable(R.drawable.dialpad_icon_call_selector));
        setContentDescription(labelText);

        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        setClickable(true);
        // These 10 px are replaced in onDraw by 15% of the height.
        setPadding(10, 10, 10, 10);
        addLabels(context);
    }

    private void addLabels(final Context context) {
        RelativeLayout subLabelContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams params;

        //label
        txtLabel = createTextView(context, labelText, DeviceData.dp2px(context, 32), (isInEditMode() ? null : TypefaceCache.getTypeface("roboto_light")));
        // Ids 1, 2 and 3 let the RIGHT_OF, ALIGN_LEFT and ABOVE rules point to sibling views in
        // the container.
        txtLabel.setId(1);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = 0;
        subLabelContainer.addView(txtLabel, params);

        if (subLabelText != null) {
            //border text
            imgBorder = new ImageView(context);
            imgBorder.setId(2);

            imgBorder.setImageDrawable(context.getResources().getDrawable(R.color.DialPadGreen_lightBg));

            // The underline sits to the right of the label with a 12 dp gap, 8 dp above the
            // container's bottom; the sub-label sits above it, aligned to its left edge.
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceData.dp2px(context, 3));
            params.leftMargin = DeviceData.dp2px(context, 12);

            params.addRule(RelativeLayout.RIGHT_OF, txtLabel.getId());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = DeviceData.dp2px(context, 8);
            subLabelContainer.addView(imgBorder, params);

            //letter annotation text
            txtSubLabel = createTextView(context, subLabelText, DeviceData.dp2px(context, 8),
                    (isInEditMode() ? null : TypefaceCache.getTypeface("roboto_regular")));
            txtSubLabel.setId(3);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = DeviceData.dp2px(context, 8);
            params.addRule(RelativeLayout.ALIGN_LEFT, imgBorder.getId());
            params.addRule(RelativeLayout.ABOVE, imgBorder.getId());
            subLabelContainer.addView(txtSubLabel, params);
        }

        //add container to dial pad layout
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(subLabelContainer, params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The layout editor keeps the sizes set at build time.
        if (isInEditMode())
            return;

        //do nothing on button redraw
        if (mLastButtonHeight == getHeight())
            return;

        int btnHeight = getHeight();

        // Example: a 100 px button gets 15 px padding, a 65 px label and a 14 px sub-label.
        int paddingDp = (int) (0.15f * btnHeight);
        setPadding(paddingDp, paddingDp, paddingDp, paddingDp);

        txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelScaleFactor * btnHeight);
        txtLabel.setVisibility(VISIBLE);

        if (txtSubLabel != null) {
            txtSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubLabelScaleFactor * btnHeight);
            txtSubLabel.setVisibility(VISIBLE);
        }

        if (imgBorder != null) {
            LayoutParams rlp = (LayoutParams) imgBorder.getLayoutParams();
            rlp.height = (int) (mSubLabelUnderlineScaleFactor * btnHeight);
            if (rlp.height < 3) rlp.height = 3;
            // Replaces the 8 dp bottom margin set in addLabels with 5 px.
            rlp.bottomMargin = 5;
        }
        mLastButtonHeight = getHeight();
    }

    private TextView createTextView(Context context, CharSequence txt, float fontSize, Typeface font) {
        TextView tv = new TextView(context);
        tv.setText(txt);
        // -1 keeps the default size; onDraw later replaces the size anyway.
        if (fontSize != -1)
            tv.setTextSize(fontSize);
        if (!isInEditMode()) {
            tv.setTextColor(mTextColor);
            tv.setTypeface(font);
        }
        tv.setIncludeFontPadding(false);

        return tv;
    }
}
