/*
 * Shows a five-star dialog for rating a call and sends the chosen score in the background. Tapping
 * a star calls changeStars, which keeps stars_states and the star images in step so the selected
 * stars always form a run starting at the first one. Confirm counts the selected stars and posts
 * that number, with this device's id and the saved username, through EvaluateCallDAO on a new
 * thread. It then dismisses without waiting for the reply. The close icon dismisses without
 * sending anything.
 */
package com.orange.blablablapp.es.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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
import com.orange.blablablapp.es.dao.EvaluateCallDAO;
import com.orange.blablablapp.es.utils.Utils;

public class CallExperienceDialogFragment extends DialogFragment {

    TextView textView_valueTitle, textView_valueQuestion, textView_valueSubtitle, textView_footer;
    ImageView imageView_close, star1, star2, star3, star4, star5;
    Button buttonConfirm;

    Typeface palanq_regular;
    Typeface palanq_semibold;

    ImageView[] stars;
    /**
     * Holds the selection for each star, index 0 to 4. All start unselected, so confirming without
     * tapping sends 0.
     */
    boolean[] stars_states = {false, false, false, false, false};

    /**
     * Read again inside the sending thread, which may run after the dialog has been dismissed.
     */
    Context context;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        context = getContext();

        palanq_regular = ((BlablabAPP)getActivity().getApplication()).getPalanquinRegular();
        palanq_semibold = ((BlablabAPP)getActivity().getApplication()).getPalanquinSemibold();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_call_experience, null);

        builder.setView(layout);

        final Dialog dialog = builder.create();

        imageView_close = (ImageView) layout.findViewById(R.id.imageView_close);
        imageView_close.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }

        });

        textView_valueTitle = (TextView) layout.findViewById(R.id.textView_valueTitle);
        textView_valueTitle.setTypeface(palanq_semibold);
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

        star1 = (ImageView) layout.findViewById(R.id.star1);
        star1.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Each star toggles against its own current state. A selected star turns off along
                // with those after it, and an unselected one turns on along with those before it.
                changeStars(0, !stars_states[0]);
            }

        });

        star2 = (ImageView) layout.findViewById(R.id.star2);
        star2.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                changeStars(1, !stars_states[1]);
            }

        });

        star3 = (ImageView) layout.findViewById(R.id.star3);
        star3.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                changeStars(2, !stars_states[2]);
            }

        });

        star4 = (ImageView) layout.findViewById(R.id.star4);
        star4.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                changeStars(3, !stars_states[3]);
            }

        });

        star5 = (ImageView) layout.findViewById(R.id.star5);
        star5.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                changeStars(4, !stars_states[4]);
            }

        });

        // The array is filled after the listeners are set but before any click can happen, so
        // changeStars always finds all five views.
        stars = new ImageView[5];
        stars[0] = star1;
        stars[1] = star2;
        stars[2] = star3;
        stars[3] = star4;
        stars[4] = star5;

        buttonConfirm = (Button) layout.findViewById(R.id.buttonConfirm);
        //Obtener nombre de usuario
        SharedPreferences prefs  = context.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        // Read once when the dialog is built. It is null when no username was saved, and that null
        // is passed on as it is.
        final String username = prefs.getString("com.orange.blablablapp.es.username", null);
        buttonConfirm.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {

                //Obtener numero de estrellas
                int evaluation = 0;
                // Because changeStars keeps the selected stars contiguous from the first, this
                // count equals the position of the highest selected star: 4 after tapping the
                // fourth star from none.
                for (boolean state : stars_states) {
                    if (state)
                        evaluation++;
                }
                final int final_evaluation = evaluation;

                //ENVIAR EVALUACION
                new Thread() {

                    public void run() {
                        // The request runs on its own thread, its result is ignored, and the
                        // dialog is dismissed right after the thread starts.
                        EvaluateCallDAO.evaluate_call(Utils.getDID(context), username, final_evaluation);
                    }
                }.start();

                dialog.dismiss();
            }

        });
        buttonConfirm.setTypeface(palanq_semibold);
        buttonConfirm.setIncludeFontPadding(false);

        return dialog;
    }

    /**
     * With active true, stars 0 to star_number are selected and shown with
     * ic_action_important_grey, and the rest are cleared to ic_action_important. With active
     * false, stars from star_number to the end are cleared and the ones below are selected. Trace:
     * with stars 0 to 2 selected, tapping index 1 gives active false, which clears 1 to 4 and
     * leaves only star 0, a rating of 1.
     */
    public void changeStars(int star_number, boolean active) {
        Log.v("CallExperienceDialog", "changeStars "+star_number+" "+active);
        if (active) {
            for(int i=0; i < stars.length; i++) {
                if (i <= star_number) {
                    stars_states[i] = active;
                    stars[i].setImageResource(R.drawable.ic_action_important_grey);
                }
                else {
                    stars_states[i] = false;
                    stars[i].setImageResource(R.drawable.ic_action_important);
                }
            }
        }
        else {
            for(int i=stars.length-1; i >= 0; i--) {
                if (i >= star_number){
                    stars_states[i] = active;
                    stars[i].setImageResource(R.drawable.ic_action_important);
                }
                else {
                    stars_states[i] = true;
                    stars[i].setImageResource(R.drawable.ic_action_important_grey);
                }
            }
        }
    }
}
