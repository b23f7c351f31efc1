// Stand-in for Google Play services' Auth entry point: names the sign-in API and builds the sign-in Intent.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    /**
     * A plain string here, where the library's GOOGLE_SIGN_IN_API is an Api object.
     */
    public static final String GOOGLE_SIGN_IN_API = "GOOGLE_SIGN_IN_API";

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {

        private SignInApi() {
        }

        // Nothing on the device answers this action: whoever plays the device returns the account
        // as a result Intent carrying GoogleSignIn.EXTRA_EMAIL and GoogleSignIn.EXTRA_DISPLAY_NAME.
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(GoogleSignIn.ACTION_SIGN_IN);
        }
    }
}
