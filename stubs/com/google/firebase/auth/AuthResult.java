// Stand-in for Firebase Auth's AuthResult: the app only checks that sign-in succeeded.
package com.google.firebase.auth;

/**
 * No getUser(), unlike the library's AuthResult.
 */
public final class AuthResult {

    AuthResult() {
    }
}
