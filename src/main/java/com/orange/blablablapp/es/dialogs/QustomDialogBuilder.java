package com.orange.blablablapp.es.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.blablablapp.es.R;

/**
 * AlertDialog builder for the app's message dialogs with one or two buttons, like
 * QustomHelpDialogBuilder: it inflates qustom_dialog_layout and sends title, message and icon
 * to its own views.
 */
public class QustomDialogBuilder extends AlertDialog.Builder {

	private Context mContext;

	private View mDialogView;
	private TextView mTitle, mMessage;
	private ImageView mIcon;
	private View mDivider;

	public QustomDialogBuilder(Context context) {
		this(context, R.layout.qustom_dialog_layout);
	}

	protected QustomDialogBuilder(Context context, int layoutResId) {
		super(context);

		mContext = context;

		mDialogView = View.inflate(context, layoutResId, null);
		setView(mDialogView);

		mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
		mMessage = (TextView) mDialogView.findViewById(R.id.message);
		mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
		mDivider = mDialogView.findViewById(R.id.titleDivider);
	}

	public QustomDialogBuilder setDividerColor(String color) {
		mDivider.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	@Override
	public QustomDialogBuilder setTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	public QustomDialogBuilder setTitleColor(String color) {
		mTitle.setTextColor(Color.parseColor(color));
		return this;
	}

	@Override
	public QustomDialogBuilder setMessage(CharSequence text) {
		mMessage.setText(text);
		return this;
	}

	@Override
	public QustomDialogBuilder setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}

	/**
	 * Adds the layout below the message; each call adds one more view.
	 */
	public QustomDialogBuilder setCustomView(int resId, Context context) {
		View customView = View.inflate(context, resId, null);
		FrameLayout dialogCustomViewLayout = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
		dialogCustomViewLayout.addView(customView);
		return this;
	}

	/**
	 * Returns null instead of showing when the context is a destroyed Activity or showing fails;
	 * without a title the title bar is hidden.
	 */
	@Override
	public AlertDialog show() {
		if (TextUtils.isEmpty(mTitle.getText()))
			mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);

		AlertDialog dialog = null;
		try {
			if (mContext instanceof Activity && ((Activity) mContext).isDestroyed())
				return null;
			dialog = super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}
}
