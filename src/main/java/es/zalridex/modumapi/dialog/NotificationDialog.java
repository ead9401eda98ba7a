package es.zalridex.modumapi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Dialog for a push message, built and shown by its constructor. A body starting with "http" is
 * loaded in the web view part of the layout, any other body is shown as text. Links pressed in the
 * web view go to the given RichNotificationWC, which can dismiss this dialog.
 */
public class NotificationDialog extends Dialog {

	protected WebView mWebView;
	protected String dialogTitle;
	protected String dialogBody;
	protected String contentType;
	protected View mRelativeLayoutWebView;
	protected View mRelativeLayoutText;
	protected View mRelativeLayoutProgress;

	/**
	 * The ids name views of layoutResId: the web part, the text part, the progress part, the
	 * WebView, and the title, text and button TextViews. The button closes the dialog.
	 */
	public NotificationDialog(Context context, int themeResId, String title, String body,
			String contentType, int layoutResId, int rlUrlId, int rlTextId, int rlProgressId,
			int webViewId, int titleTextId, int descTextId, int buttonTextId, RichNotificationWC wvc) {
		super(context, themeResId);

		dialogTitle = title;
		dialogBody = body;
		this.contentType = contentType;

		setContentView(layoutResId);
		mRelativeLayoutWebView = findViewById(rlUrlId);
		mRelativeLayoutText = findViewById(rlTextId);
		mRelativeLayoutProgress = findViewById(rlProgressId);
		mWebView = (WebView) findViewById(webViewId);

		((TextView) findViewById(titleTextId)).setText(title);
		((TextView) findViewById(descTextId)).setText(body);
		findViewById(buttonTextId).setOnClickListener(v -> dismiss());

		mRelativeLayoutWebView.setVisibility(View.GONE);
		mRelativeLayoutText.setVisibility(View.GONE);
		mRelativeLayoutProgress.setVisibility(View.GONE);

		wvc.notifDialog = this;
		mWebView.setWebViewClient(wvc);

		setAttributesVisibility();
		show();
	}

	/**
	 * Shows the part of the layout that fits the body. Subclasses may load the body their own way.
	 */
	protected void setAttributesVisibility() {
		if (dialogBody != null && dialogBody.startsWith("http")) {
			mWebView.loadUrl(dialogBody);
			mRelativeLayoutWebView.setVisibility(View.VISIBLE);
		} else {
			mRelativeLayoutText.setVisibility(View.VISIBLE);
		}
	}
}
