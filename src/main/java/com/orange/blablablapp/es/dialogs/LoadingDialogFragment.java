package com.orange.blablablapp.es.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.orange.blablablapp.es.R;

/**
 * Spinner with a "loading" text, shown while a screen loads its data; the screen dismisses it
 * when the load ends.
 */
public class LoadingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(requireActivity().getLayoutInflater().inflate(R.layout.dialog_loading, null));
        return builder.create();
    }
}
