/*
 * Web view client for rich notification dialogs that turns link URLs into app actions.
 * shouldOverrideUrlLoading looks for a keyword in the URL, in camel or lower case, and calls the
 * matching go method. Each go method dismisses the inherited notifDialog, and most then start an
 * activity from mContext. A URL with no keyword returns false, so the web view loads it itself.
 */
package com.orange.blablablapp.es.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.orange.blablablapp.es.RecientesActivity;
import com.orange.blablablapp.es.RecommendActivity;
import com.orange.blablablapp.es.SettingsActivity;
import com.orange.blablablapp.es.TecladoActivity;

import es.zalridex.modumapi.dialog.RichNotificationWC;

public class MyWebViewClient extends RichNotificationWC{

	private String mUrl = null;
	private Context mContext;

	Activity activity;
	RecientesActivity activity_recientes;
	
	public MyWebViewClient(Context context, Activity act) {
		mContext = context;
		activity = act;
	}
	
	public MyWebViewClient(Context context, RecientesActivity act) {
		mContext = context;
		activity_recientes = act;
	}
	
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {

    	// Keywords are tested in this order and the first match wins, so a URL containing both
    	// "goLink" and "goApp" is handled by goLink.
    	if(url.contains("goPromo") || url.contains("gopromo"))
			return goPromo();
    	else if(url.contains("goLink") || url.contains("golink")){
    		// Only the "goLink:" or "golink:" prefix is removed; the remainder becomes mUrl, which
    		// goLink opens.
    		mUrl = url.replace("goLink:", "");
    		mUrl = mUrl.replace("golink:", "");
			return goLink();
		}
		else if(url.contains("goApp") || url.contains("goapp"))
			return goApp();
		else if(url.contains("goCall") || url.contains("gocall"))
			return goCall();
		else if(url.contains("goMgm") || url.contains("gomgm"))
			return goMgm();
		else if(url.contains("goExit") || url.contains("goexit"))
			return goExit();
    	else if(url.contains("goBono") || url.contains("gobono"))
			return goBono();
    	else if(url.contains("goRecharge") || url.contains("gorecharge"))
			return goAutorefill();
		else
			return false;
    }
    
    @Override
	protected boolean goPromo(){
		notifDialog.dismiss();
		// FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an activity.
		Intent i = new Intent().setClass(mContext, SettingsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("action", "recarga");
		mContext.startActivity(i);

		return true;
	}   
	
	protected boolean goAutorefill(){
		notifDialog.dismiss();
		Intent i = new Intent().setClass(mContext, SettingsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("action", "autorefill");
		mContext.startActivity(i);

		return true;
	}  	

	protected boolean goBono(){
		notifDialog.dismiss();
		Intent i = new Intent().setClass(mContext, SettingsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("action", "bono");
		mContext.startActivity(i);

		return true;
	}

	@Override
	protected boolean goApp(){
		notifDialog.dismiss();

		return true;
	}	
	
	protected boolean goCall(){
		notifDialog.dismiss();
		Intent i = new Intent().setClass(mContext, TecladoActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);

		try {
			// activity is set only by the Activity constructor; with the RecientesActivity
			// constructor it stays null, and the exception thrown here is caught and logged.
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
	
	protected boolean goMgm(){
		notifDialog.dismiss();
		Intent i = new Intent().setClass(mContext, RecommendActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);

		return true;
	}
	
	@Override
	protected boolean goLink() {
		notifDialog.dismiss();
		// mUrl stays null until a goLink URL has been seen, and then only the dialog is dismissed.
		if(mUrl != null){
			Intent viewIntent = new Intent("android.intent.action.VIEW");
			viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			viewIntent.setData(Uri.parse(mUrl));
			mContext.startActivity(viewIntent);
		}
		return true;
	}
}
