/*
 * Builds a help alert dialog from the custom_help_dialog layout instead of the framework's
 * standard one. The overridden and added setters write straight into that layout's views and
 * return this, so calls can be chained before show(). The constructor shows a local section and a
 * wifi section, hiding one of them according to DataStore.na. show() hides the title area when no
 * title text is present.
 */
package com.orange.blablablapp.es.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.blablablapp.es.R;
import com.orange.blablablapp.es.utils.DataStore;

public class QustomHelpDialogBuilder extends AlertDialog.Builder {

	private Context mContext;

	private View mDialogView;
    private TextView mTitle,mMessageLocal,mMessageWifi, mMessage;
	private ImageView mIcon, mIconLocal, mIconWifi;
	private View mDivider;
	
	public QustomHelpDialogBuilder(Context context) {
		super(context);
		
		mContext = context;

        mDialogView = View.inflate(context, R.layout.custom_help_dialog, null);
        setView(mDialogView);
        
        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
        mMessage = (TextView) mDialogView.findViewById(R.id.message);
        mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
        mDivider =  mDialogView.findViewById(R.id.titleDivider);

        mIconLocal= (ImageView) mDialogView.findViewById(R.id.imageLocal);
        mIconWifi= (ImageView) mDialogView.findViewById(R.id.imageWifi);

        mMessageLocal= (TextView) mDialogView.findViewById(R.id.textLocal);
        mMessageWifi= (TextView) mDialogView.findViewById(R.id.textWifi);

        // A value of "wifi" hides the local text and icon, and "tdm" hides the wifi ones, both
        // compared ignoring case. Any other value leaves both sections visible.
        if(DataStore.na.equalsIgnoreCase("wifi")){
            mMessageLocal.setVisibility(View.GONE);
            mIconLocal.setVisibility(View.GONE);
        } else if (DataStore.na.equalsIgnoreCase("tdm")){
            mMessageWifi.setVisibility(View.GONE);
            mIconWifi.setVisibility(View.GONE);
        }

    }
	
	/**
	 * Takes a color string that Color.parseColor accepts, such as "#FF0000". A string it cannot
	 * parse throws IllegalArgumentException.
	 */
	public QustomHelpDialogBuilder setDividerColor(String color) {
		mDivider.setBackgroundColor(Color.parseColor(color));
		return this;
	}
	
	/**
	 * Overrides the builder's title so the text lands in the layout's own title view instead of
	 * the framework's title area.
	 */
	@Override
	public QustomHelpDialogBuilder setTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

    public QustomHelpDialogBuilder setTitleColor(String color) {
    	mTitle.setTextColor(Color.parseColor(color));
    	return this;
    }
	
	@Override
	public QustomHelpDialogBuilder setMessage(int textResId) {
		mMessage.setText(textResId);
		return this;
	}
	
	@Override
	public QustomHelpDialogBuilder setMessage(CharSequence text) {
		mMessage.setText(text);
		return this;
	}
	
	@Override
	public QustomHelpDialogBuilder setIcon(int drawableResId) {
		mIcon.setImageResource(drawableResId);
		return this;
	}
	
	@Override
	public QustomHelpDialogBuilder setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}
	
	/**
	 * Inflates resId and appends it to the customPanel frame. A second call adds another child
	 * instead of replacing the first.
	 */
	public QustomHelpDialogBuilder setCustomView(int resId, Context context) {
		View customView = View.inflate(context, resId, null);
		
		FrameLayout dialogCustomViewLayout = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
		dialogCustomViewLayout.addView(customView);
		
		return this;
	}
	
	@Override
	public AlertDialog show() {

		// Checked at show time, so the top panel disappears only when the title view's text is
		// empty at that moment.
		if (mTitle.getText().equals(""))
			mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);

        AlertDialog dialog = null;
        try {
            // mContext must be an Activity. A destroyed one gives null without showing. Any
            // exception while showing, a failed cast included, is caught and also gives null, so
            // callers must check the result.
            if(((Activity) mContext).isDestroyed())
                return null;
            dialog = super.show();
        } catch (Exception e) {

        }
		return dialog;

	}

    public QustomHelpDialogBuilder setLocalIcon(int drawableResId) {
        mIconLocal.setImageResource(drawableResId);
        return this;
    }

    public QustomHelpDialogBuilder setWifiIcon(int drawableResId) {
        mIconWifi.setImageResource(drawableResId);
        return this;
    }

    public QustomHelpDialogBuilder setMessageLocal(CharSequence text) {
        mMessageLocal.setText(text);
        return this;
    }

    public QustomHelpDialogBuilder setMessageWifi(CharSequence text) {
        mMessageWifi.setText(text);
        return this;
    }

}
