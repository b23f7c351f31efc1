/*
 * Last intro slide: it collects a username and an optional referral name, and when the username is
 * not blank it opens SigninActivity with both as extras; otherwise it shows a toast and stays.
 */
package com.solvevan.bitcoinbutton;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Last slide of the intro: the user picks a username (and who invited him) and signs up.
 */
public class IntroFragmentLast extends Fragment {

    /**
     * Both fields are bound in onCreateView, so signUp must not run before the view exists.
     */
    EditText editUsername;
    EditText editReferral;

    public IntroFragmentLast() {
        // Required empty public constructor
    }

    public static IntroFragmentLast newInstance() {
        return new IntroFragmentLast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_last, container, false);

        editUsername = (EditText) view.findViewById(R.id.editUsername);
        editReferral = (EditText) view.findViewById(R.id.editReferral);

        view.findViewById(R.id.buttonSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
        return view;
    }

    public void signUp() {
        // The username is trimmed, so " alice " is sent as "alice" and "   " counts as empty; the
        // referral below is sent untrimmed and may be empty.
        String username = editUsername.getText().toString().trim();
        if (username.isEmpty()) {
            Toast.makeText(getActivity(), "Please choose a username.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(getActivity(), SigninActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("usernameReferral", editReferral.getText().toString());
        startActivity(intent);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
