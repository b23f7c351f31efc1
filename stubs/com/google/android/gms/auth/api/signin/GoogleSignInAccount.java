// Stand-in for Google Sign-In's GoogleSignInAccount: an account known by its email and display name.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleSignInAccount {

    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    // The same email always gives the same id.
    public String getId() {
        // A name-based UUID of the email, not a Google account id as in the library.
        return UUID.nameUUIDFromBytes(("google:" + email).getBytes(StandardCharsets.UTF_8)).toString();
    }

    // The account as an encoded query string: id=...&email=...[&name=...]
    public String getIdToken() {
        // A URL-encoded query string, not the signed JWT the library returns.
        Uri.Builder token = new Uri.Builder()
                .appendQueryParameter("id", getId())
                .appendQueryParameter("email", email);
        if (displayName != null) {
            token.appendQueryParameter("name", displayName);
        }
        return token.build().getEncodedQuery();
    }
}
