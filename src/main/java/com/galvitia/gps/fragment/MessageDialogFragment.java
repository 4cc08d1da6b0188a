/*
 * Shows a message dialog with an optional title and up to two buttons, using a custom layout
 * inside an AlertDialog. newInstance puts the title, message and button labels into the argument
 * bundle, and onCreateDialog reads them back by the same keys. onCreateDialog stores a styled
 * AlertDialog.Builder in the builder field before calling setupButtons, which adds buttons to that
 * builder and does nothing while it is null. A positive click handler can be supplied through
 * setPositiveListener, but it is held only in a field and not in the bundle.
 */
package com.galvitia.gps.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galvitia.gps.R;

public class MessageDialogFragment extends DialogFragment {

    /**
     * Shared by newInstance when writing the bundle and by onCreateDialog when reading it, so a
     * key changed in one place must change in the other.
     */
    private static String titleKey     = "title";
    private static String messageKey   = "message";
    private static String positiveKey  = "positive";
    private static String negativeKey  = "negative";

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    AlertDialog.Builder builder;

    /**
     * Any argument may be null: a null button label leaves that button out, and a null or empty
     * title hides the header.
     */
    public static MessageDialogFragment newInstance(String title, String message, String positive, String negative) {

        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(titleKey, title);
        args.putString(messageKey, message);
        args.putString(positiveKey, positive);
        args.putString(negativeKey, negative);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes effect only if called before the dialog is built, because onCreateDialog reads this
     * field once, when it passes it to setupButtons.
     */
    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String positiveButtonTitle = getArguments().getString(positiveKey);
        String negativeButtonTitle = getArguments().getString(negativeKey);

        // Must be assigned before setupButtons runs, since that method skips all work while
        // builder is null.
        builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);

        setupButtons(positiveButtonTitle, negativeButtonTitle, positiveListener, negativeListener);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View messageView = inflater.inflate(R.layout.dialog_message_view, null);
        builder.setView(messageView);
        TextView titleTextView = (TextView) messageView.findViewById(R.id.title);
        TextView messageTextView = (TextView) messageView.findViewById(R.id.message);
        View dividerView = messageView.findViewById(R.id.divider);
        String title = getArguments().getString(titleKey);
        // An empty title counts as no title: for example, passing "" hides both the title text and
        // the divider below it.
        if(title != null && !title.equalsIgnoreCase("")) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        messageTextView.setText(getArguments().getString(messageKey));

        // The custom view already carries its own title, so the window's title bar is turned off
        // on the created dialog before it is returned.
        Dialog dialog = builder.create();
        //noinspection ConstantConditions
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Create the AlertDialog object and return it
        return dialog;
    }

    /**
     * The listener parameters shadow the fields, so a missing listener is replaced by a
     * dismiss-only one for this build alone and the field stays null; for example, label "OK" with
     * no listener gives an OK button that just closes the dialog.
     */
    private void setupButtons(String positiveButtonTitle, String negativeButtonTitle, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if (builder != null) {
            if (positiveButtonTitle != null) {
                if (positiveListener == null) {
                    positiveListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    };
                }

                builder.setPositiveButton(positiveButtonTitle, positiveListener);
            }

            if (negativeButtonTitle != null) {
                if (negativeListener == null) {
                    negativeListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    };
                }
                builder.setNegativeButton(negativeButtonTitle, negativeListener);
            }
        }
    }


}
