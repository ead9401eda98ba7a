/*
 * Changes only the inflated layout and narrows the return type of each chainable setter, so a
 * chain such as setTitle(...).setMessage(...) keeps this type and still reaches the ok/cancel
 * setup.
 */
package com.orange.blablablapp.es.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.orange.blablablapp.es.R;

/**
 * QustomDialogBuilder for the dialogs with an accept and a cancel button: it inflates
 * qustom_dialog_layout_ok_cancel, and its setters return this type for the callers' chains.
 */
public class QustomDialogBuilderOKCancel extends QustomDialogBuilder {

	public QustomDialogBuilderOKCancel(Context context) {
		// The parent constructor looks up alertTitle, message, icon, titleDivider and, later,
		// customPanel in this layout, so the layout has to hold those ids.
		super(context, R.layout.qustom_dialog_layout_ok_cancel);
	}

	@Override
	public QustomDialogBuilderOKCancel setDividerColor(String color) {
		// The parent setter returns this, so the cast always succeeds; the overrides below follow
		// the same pattern.
		return (QustomDialogBuilderOKCancel) super.setDividerColor(color);
	}

	@Override
	public QustomDialogBuilderOKCancel setTitle(CharSequence title) {
		return (QustomDialogBuilderOKCancel) super.setTitle(title);
	}

	@Override
	public QustomDialogBuilderOKCancel setTitleColor(String color) {
		return (QustomDialogBuilderOKCancel) super.setTitleColor(color);
	}

	@Override
	public QustomDialogBuilderOKCancel setMessage(CharSequence text) {
		return (QustomDialogBuilderOKCancel) super.setMessage(text);
	}

	@Override
	public QustomDialogBuilderOKCancel setIcon(Drawable icon) {
		return (QustomDialogBuilderOKCancel) super.setIcon(icon);
	}

	@Override
	public QustomDialogBuilderOKCancel setCustomView(int resId, Context context) {
		return (QustomDialogBuilderOKCancel) super.setCustomView(resId, context);
	}
}
