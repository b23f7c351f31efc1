/*
 * A help dialog configured entirely from its arguments bundle. onCreate copies the title, two
 * messages, button labels and negative-button flag into fields, and onCreateDialog builds an
 * AlertDialog from the dialog_help layout with them. Both buttons only cancel the dialog, and
 * every way of closing ends in onDismiss, which notifies the host when it is a JackpotActivity.
 * onAttach rejects any host that does not implement the nested listener interface.
 */
package com.solvevan.bitcoinbutton;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A simple {@link DialogFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HelpDialogFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HelpDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HelpDialogFragment extends DialogFragment {

    /**
     * Host activity, held only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private String messageToDisplayHigh;
    /**
     * Optional; when null the lower text view is hidden.
     */
    private String messageToDisplayLow;
    private String titleToDisplay;
    private String textPositiveButton, textNegativeButton;
    /**
     * Read with getBoolean, so a missing key means no negative button.
     */
    private boolean addNegativeButton;

    TextView textInfoHelpHigh, textInfoHelpLow;
    TextView textTitleHelp;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated without a parent because the AlertDialog takes the view through setView.
        View customDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_help, null);

        textInfoHelpHigh = (TextView) customDialogView.findViewById(R.id.textInfoHelpHigh);
        textInfoHelpHigh.setText(messageToDisplayHigh);

        textInfoHelpLow = (TextView) customDialogView.findViewById(R.id.textInfoHelpLow);
        if (messageToDisplayLow != null) {
            textInfoHelpLow.setText(messageToDisplayLow);
        }
        else {
            // GONE rather than INVISIBLE, so the empty view takes no space.
            textInfoHelpLow.setVisibility(View.GONE);
        }
        textTitleHelp = (TextView) customDialogView.findViewById(R.id.textTitleHelp);
        textTitleHelp.setText(titleToDisplay);

        // Set the custom view of the dialog
        builder.setView(customDialogView);
        // Add action buttons
        builder.setPositiveButton(textPositiveButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling leads to dismissal, which reaches onDismiss below; the null
                        // check skips this once the fragment has no dialog.
                        if (getDialog() != null) {
                            dialogInterface.cancel();
                        }
                    }
                });

        if (addNegativeButton) {
            builder.setNegativeButton(textNegativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (getDialog() != null) {
                        dialogInterface.cancel();
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * Runs for the buttons, the back key and outside taps alike, so JackpotActivity gets one
     * callback per close; other hosts get none.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity(); // JackpotActivity
        if (activity instanceof JackpotActivity) {
            ((JackpotActivity) activity).handleDialogClose(dialog);
        }
    }



    /**
     * The framework recreates the fragment through this constructor, and the arguments bundle then
     * restores its settings.
     */
    public HelpDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments; the caller must call setArguments before the fragment is created, because
     * onCreate reads getArguments without a null check.
     */
    public static HelpDialogFragment newInstance() {
        return new HelpDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing string key yields null; for the upper message or title that leaves the view
        // empty.
        messageToDisplayHigh = getArguments().getString("messageToDisplayHigh");
        messageToDisplayLow = getArguments().getString("messageToDisplayLow");
        titleToDisplay = getArguments().getString("titleToDisplay");
        addNegativeButton = getArguments().getBoolean("addNegativeButton");
        textPositiveButton = getArguments().getString("textPositiveButton");
        textNegativeButton = getArguments().getString("textNegativeButton");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Shown as a dialog, the view is the one onCreateDialog gives the dialog
        if (getShowsDialog()) {
            return null;
        }
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_help_dialog, container, false);
    }

    /**
     * Forwards to the host only while attached; after onDetach it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the interface fails at once with a RuntimeException naming
        // that host.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        /**
         * Called from onDismiss with the closing dialog, but only for JackpotActivity hosts.
         */
        void handleDialogClose(DialogInterface dialog);
    }
}
