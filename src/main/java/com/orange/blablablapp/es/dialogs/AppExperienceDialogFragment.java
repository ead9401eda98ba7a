/*
 * Shows a dialog asking the user to value the app, with three choices that each write to the app's
 * shared preferences before closing. Valuing opens the store page and, like declining, stores
 * show_app_experience as false. "Remind later" resets access_counter to 0 instead. The close icon
 * only dismisses the dialog and writes nothing. The rest of the setup applies the application's
 * Palanquin typefaces to the dialog's text.
 */
package com.orange.blablablapp.es.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.orange.blablablapp.es.BlablabAPP;
import com.orange.blablablapp.es.R;

public class AppExperienceDialogFragment extends DialogFragment {

	TextView textView_valueTitle, textView_valueQuestion, textView_valueSubtitle, textView_remember, textView_no, textView_value, textView_footer;
	ImageView imageView_close;
	RelativeLayout layout_value, layout_remember, layout_no;

	//SharedPreferences
	SharedPreferences prefs;
	/**
	 * One editor, made in onCreateDialog, is shared by all three click handlers, and each handler
	 * commits its own change synchronously.
	 */
	SharedPreferences.Editor editor;

	Typeface palanq_regular;
	Typeface palanq_semibold;
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	palanq_regular = ((BlablabAPP)getActivity().getApplication()).getPalanquinRegular();
    	palanq_semibold = ((BlablabAPP)getActivity().getApplication()).getPalanquinSemibold();
    	
    	prefs = getActivity().getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        editor = prefs.edit();    	
    	
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_app_experience, null);
        
        builder.setView(layout);     
		
		// The dialog is created before the listeners so each handler can capture it as a final
		// local and dismiss it.
		final Dialog dialog = builder.create();
		
		imageView_close = (ImageView) layout.findViewById(R.id.imageView_close);
		imageView_close.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
			
		});
		
		layout_value = (RelativeLayout) layout.findViewById(R.id.layout_value);
		layout_value.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
                //GUARDAR VALOR
                editor.putBoolean("show_app_experience", false);
                editor.commit();

				// The flag is committed before the store is opened, so it is stored even if the
				// launch fails. The package name comes from the hosting activity, which must still
				// be attached when the click happens.
				final Uri uri = Uri.parse("market://details?id="+getActivity().getPackageName());
				Intent nuevo_activity = new Intent(Intent.ACTION_VIEW).setData(uri);
				try {
					startActivity(nuevo_activity);
				} catch (ActivityNotFoundException e) {
					// No app can open this Uri; close the dialog anyway.
				}

				dialog.dismiss();	
			}
			
		});
		
		layout_remember = (RelativeLayout) layout.findViewById(R.id.layout_remember);
		layout_remember.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
                //VOLVER A RECORDAR MAS TARDE
                editor.putInt("access_counter", 0);
                // Only access_counter changes here; show_app_experience is left as it was, so the
                // prompt stays enabled.
                editor.commit();
				
				dialog.dismiss();
			}
			
		});
		
		layout_no = (RelativeLayout) layout.findViewById(R.id.layout_no);
		layout_no.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
                //NO RECORDAR MAS
				editor.putBoolean("show_app_experience", false);
				editor.commit();							

				dialog.dismiss();
			}
			
		});
		
		textView_valueTitle = (TextView) layout.findViewById(R.id.textView_valueTitle);
		textView_valueTitle.setTypeface(palanq_semibold);
		// setIncludeFontPadding(false) drops the font's extra top and bottom padding. Every label
		// in the dialog gets the same setting, and only the subtitle uses the regular weight.
		textView_valueTitle.setIncludeFontPadding(false);

		textView_valueQuestion = (TextView) layout.findViewById(R.id.textView_valueQuestion);
		textView_valueQuestion.setTypeface(palanq_semibold);
		textView_valueQuestion.setIncludeFontPadding(false);
		
		textView_valueSubtitle = (TextView) layout.findViewById(R.id.textView_valueSubtitle);
		textView_valueSubtitle.setTypeface(palanq_regular);
		textView_valueSubtitle.setIncludeFontPadding(false);

		textView_footer = (TextView) layout.findViewById(R.id.textView_footer);
		textView_footer.setTypeface(palanq_semibold);
		textView_footer.setIncludeFontPadding(false);
		
		textView_value = (TextView) layout.findViewById(R.id.textView_value);
		textView_value.setTypeface(palanq_semibold);
		textView_value.setIncludeFontPadding(false);

		textView_remember = (TextView) layout.findViewById(R.id.textView_remember);
		textView_remember.setTypeface(palanq_semibold);
		textView_remember.setIncludeFontPadding(false);
		
		textView_no = (TextView) layout.findViewById(R.id.textView_no);
		textView_no.setTypeface(palanq_semibold);
		textView_no.setIncludeFontPadding(false);						
		
		return dialog;
    }
}
