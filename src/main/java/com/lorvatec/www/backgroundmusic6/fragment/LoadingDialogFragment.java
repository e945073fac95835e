/*
 * Shows an animated loading indicator in a dialog without a title bar, with an optional tip text
 * passed in through the fragment's arguments.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.StringUtils;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingDialogFragment extends DialogFragment {
    public static LoadingDialogFragment newInstance(String loadingTip) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();

        // An empty or null tip leaves the arguments unset, so onCreateView keeps the tip text from
        // the layout.
        if (!StringUtils.isEmpty(loadingTip)) {
            Bundle args = new Bundle();
            args.putString("loding_tip", loadingTip);
            fragment.setArguments(args);
        }


        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loading_layout, container, false);
        AVLoadingIndicatorView avLoadingIndicatorView =
                view.findViewById(R.id.loading_view);
        // Starts the indicator as soon as the view is built.
        avLoadingIndicatorView.show();
        Bundle arguments = getArguments();
        // Arguments are null when no tip was given, hence the null check before reading the key.
        if (arguments != null && arguments.containsKey("loding_tip")) {
            TextView tip = view.findViewById(R.id.tip);
            tip.setText(arguments.getString("loding_tip"));
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must happen before the dialog receives its content view, which DialogFragment sets only
        // after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
