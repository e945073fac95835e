package com.lorvatec.www.backgroundmusic6.Utility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.os.Bundle;

@SuppressLint("ValidFragment")
public class MessageDialogFragment extends android.support.v4.app.DialogFragment {

    private int messageResId;

    /**
     * The message resource is held only in this field, not in arguments, so only this constructor
     * sets it.
     */
    public MessageDialogFragment(int res) {

        this.messageResId = res;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog carries only the message, with no title or buttons.
        Builder builder = new Builder(getActivity());
        builder.setMessage(messageResId);

        AlertDialog dialog = builder.create();

        return dialog;
    }


}
