/*
 * Library notification dialog that always shows its body as a web page. setAttributesVisibility
 * loads dialogBody as a URL into the inherited web view and makes its container visible.
 */
package com.orange.blablablapp.es.fcm;

import android.content.Context;
import android.view.View;

import es.zalridex.modumapi.dialog.NotificationDialog;
import es.zalridex.modumapi.dialog.RichNotificationWC;

public class MyNotificationdialog extends NotificationDialog{
	private Context myContext;

	public MyNotificationdialog(Context context, int id, String title,
			String body, String buttonLabel, int typeContent, int typeValue,
			int typeSubty, int browserId, int redirection, int top, int bottom,
			int circleSize, RichNotificationWC wvc) {
		super(context, id, title, body, buttonLabel, typeContent, typeValue,
				typeSubty, browserId, redirection, top, bottom, circleSize, wvc);

		myContext = context;
	}	
	
    @Override
    protected void setAttributesVisibility(){
		// dialogBody is passed straight to loadUrl, so the body must be a loadable URL, not
		// display text.
		mWebView.loadUrl(dialogBody);
		mRelativeLayoutWebView.setVisibility(View.VISIBLE);
    }   
}
