// Stand-in for Firebase Auth's FirebaseAuth: signs in, at once, the account carried by a Google id token.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.getIdToken();
        // The token is parsed as a query string, so only tokens from the GoogleSignInAccount stub
        // sign in; the library verifies a signed token and answers later.
        Uri account = Uri.parse("?" + (token == null ? "" : token));
        String googleId = account.getQueryParameter("id");
        String email = account.getQueryParameter("email");
        if (googleId == null || email == null) {
            return Tasks.forException(new FirebaseException("The id token carries no account."));
        }
        // The same Google account always gets the same uid.
        String uid = UUID.nameUUIDFromBytes(("firebase:" + googleId).getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser(uid, account.getQueryParameter("name"), email);
        return Tasks.forResult(new AuthResult());
    }
}
