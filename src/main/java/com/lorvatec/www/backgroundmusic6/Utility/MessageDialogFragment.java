package com.lorvatec.www.backgroundmusic6.Utility;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

@SuppressLint("ValidFragment")
public class MessageDialogFragment extends DialogFragment {

    /**
     * The system recreates the dialog with this constructor; the message comes back with the
     * arguments.
     */
    public MessageDialogFragment() {
    }

    /**
     * The message resource is held in the arguments, which the system keeps when it recreates the
     * dialog.
     */
    public MessageDialogFragment(int res) {

        Bundle args = new Bundle();
        args.putInt("message_res_id", res);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog carries only the message, with no title or buttons.
        Builder builder = new Builder(getActivity());
        builder.setMessage(getArguments().getInt("message_res_id"));
        return builder.create();
    }


}
