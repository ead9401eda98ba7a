package es.zalridex.modumapi.dialog;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of a NotificationDialog. Links naming goPromo, goLink, goApp or goExit are
 * handled here and close the dialog; any other link is loaded by the web view itself. Subclasses
 * override the go methods to open their screens.
 */
public class RichNotificationWC extends WebViewClient {

	/**
	 * Set by the NotificationDialog that uses this client.
	 */
	protected NotificationDialog notifDialog;

	public RichNotificationWC() {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.contains("goPromo") || url.contains("gopromo"))
			return goPromo();
		else if (url.contains("goLink") || url.contains("golink"))
			return goLink();
		else if (url.contains("goApp") || url.contains("goapp"))
			return goApp();
		else if (url.contains("goExit") || url.contains("goexit"))
			return goExit();
		else
			return false;
	}

	protected boolean goPromo() {
		notifDialog.dismiss();
		return true;
	}

	protected boolean goLink() {
		notifDialog.dismiss();
		return true;
	}

	protected boolean goApp() {
		notifDialog.dismiss();
		return true;
	}

	protected boolean goExit() {
		notifDialog.dismiss();
		return true;
	}
}
