/*
 * Shows a blocking loading indicator that the user cannot dismiss. create writes the title,
 * message and full-screen flag into the argument bundle and marks the fragment non-cancelable;
 * onCreateDialog reads the flag and builds either a full-screen dialog from a custom layout or a
 * stock indeterminate ProgressDialog. newInstance is the plain case: no title and not full screen.
 */
package com.galvitia.gps.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvitia.gps.R;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(String message) {
        return create(null, message, false);
    }

    public static ProgressDialogFragment create(String title, String message, boolean isFullScreen) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle bundle = new Bundle();

        // These keys must match the ones read back in onCreateDialog.
        bundle.putString("ProgressDialogFragment.title", title);
        bundle.putString("ProgressDialogFragment.message", message);
        bundle.putBoolean("ProgressDialogFragment.fullscreen", isFullScreen);

        fragment.setArguments(bundle);
        // Marks the fragment non-cancelable so back presses do not dismiss it; the caller has to
        // dismiss it once the work is done.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;

        boolean isFullScreen = getArguments().getBoolean("ProgressDialogFragment.fullscreen");
        // The full-screen branch shows only the message; the title stored in the bundle is not
        // used here.
        if (isFullScreen) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            View messageView = inflater.inflate(R.layout.dialog_progress_view, null);
            TextView messageTextView = (TextView) messageView.findViewById(R.id.message);
            String message = getArguments().getString("ProgressDialogFragment.message");
            messageTextView.setText(message);

            dialog = new Dialog(getActivity(), R.style.generic_fullscreen_dialog);
            dialog.setContentView(messageView);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Together with FLAG_DIM_BEHIND below, this darkens whatever is behind the dialog at a
            // dim amount of 0.70.
            dialog.getWindow().getAttributes().dimAmount = 0.70f;

            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());

            String title = getArguments().getString("ProgressDialogFragment.title");
            // With no title nothing is set, so only the message is shown.
            if (title != null) {
                progressDialog.setTitle(title);
            }

            progressDialog.setMessage(getArguments().getString("ProgressDialogFragment.message"));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog = progressDialog;
        }
        return dialog;
    }

}
