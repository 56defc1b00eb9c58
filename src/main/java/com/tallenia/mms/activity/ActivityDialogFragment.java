package com.tallenia.mms.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Hosts a dialog built by the owning BaseActivity from an id and reports that id when its view is
 * destroyed.
 */
public final class ActivityDialogFragment extends DialogFragment {

    private ValueListener       listener = null;
    private int                 dialogId = -1;
    
    /**
     * Create a new instance for the given dialog id, notifying the listener
     * when its view is destroyed.
     */
    public static ActivityDialogFragment newInstance(int id, ValueListener aListener) {
        final ActivityDialogFragment f = new ActivityDialogFragment();
        
        // Supply the dialog id as an argument.
        final Bundle args = new Bundle();
        args.putInt("dialogId", id);
        f.setArguments(args);
        // Kept in a field, not the arguments, so it is null after the system recreates the
        // fragment.
        f.listener = aListener;
        
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
       
        // -1 when no id was supplied.
        dialogId = getArguments().getInt("dialogId", -1);
        // Back press and outside taps cannot dismiss it.
        setCancelable(false);
        // The host must be a BaseActivity or this cast throws.
        return ((BaseActivity) getActivity()).createAlertDialog(dialogId);
    }

    @Override
    public final void onDestroyView() {
        if (listener != null) {
            listener.onDialogClosed(dialogId);
        }
        super.onDestroyView();
    }
}
