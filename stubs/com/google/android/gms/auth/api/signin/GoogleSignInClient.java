// Stand-in for Google Sign-In's GoogleSignInClient: the app only keeps a reference to it.
package com.google.android.gms.auth.api.signin;

/**
 * Has no getSignInIntent() or signOut(), unlike the library's client.
 */
public final class GoogleSignInClient {

    GoogleSignInClient() {
    }
}
