// Stand-in for Firebase Auth's AuthCredential: carries the Google id token.
package com.google.firebase.auth;

/**
 * Has no getProvider(), unlike the library's class.
 */
public final class AuthCredential {

    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    String getIdToken() {
        return idToken;
    }
}
