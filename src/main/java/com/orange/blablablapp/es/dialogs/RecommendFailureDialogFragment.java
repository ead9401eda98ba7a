/*
 * Shows a notice dialog built from the dialog_recommend_failure layout, whose text comes from that
 * layout alone. Both the close icon and the close button only dismiss it, and nothing is sent or
 * stored. The rest of onCreateDialog applies the application's Palanquin typefaces: semibold for
 * the title and the button, regular for both subtitles.
 */
package com.orange.blablablapp.es.dialogs;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.orange.blablablapp.es.BlablabAPP;
import com.orange.blablablapp.es.R;

public class RecommendFailureDialogFragment extends DialogFragment {

    TextView textView_valueTitle, textView_valueSubtitle, textView_valueSubtitle2;
    ImageView imageView_close;
    Button buttonClose;
    
	Typeface palanq_regular;
	Typeface palanq_semibold;
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// Both typefaces are read from the application object, which must be a BlablabAPP. The
    	// fragment must be attached to an activity so getActivity() is not null here.
    	palanq_regular = ((BlablabAPP)getActivity().getApplication()).getPalanquinRegular();
    	palanq_semibold = ((BlablabAPP)getActivity().getApplication()).getPalanquinSemibold();
    	
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_recommend_failure, null);
        
        builder.setView(layout);     
		
		// Created before the listeners so both close handlers can capture it as a final local.
		final Dialog dialog = builder.create();
		
		imageView_close = (ImageView) layout.findViewById(R.id.imageView_close);		
		imageView_close.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
			
		});
		
		buttonClose = (Button) layout.findViewById(R.id.buttonClose);
		buttonClose.setTypeface(palanq_semibold);
		// Dropping font padding keeps the Palanquin text from gaining extra space above and below;
		// the title and both subtitles get the same setting.
		buttonClose.setIncludeFontPadding(false);
		buttonClose.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
			
		});

		textView_valueTitle = (TextView) layout.findViewById(R.id.textView_valueTitle);
		textView_valueTitle.setTypeface(palanq_semibold);
		textView_valueTitle.setIncludeFontPadding(false);
		
		textView_valueSubtitle = (TextView) layout.findViewById(R.id.textView_valueSubtitle);
        textView_valueSubtitle.setTypeface(palanq_regular);
        textView_valueSubtitle.setIncludeFontPadding(false);

        textView_valueSubtitle2 = (TextView) layout.findViewById(R.id.textView_valueSubtitle2);
        textView_valueSubtitle2.setTypeface(palanq_regular);
        textView_valueSubtitle2.setIncludeFontPadding(false);

        return dialog;
    }
}
