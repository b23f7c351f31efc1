/*
 * Signs a user in with Google, exchanges the Google ID token for a Firebase credential, then loads
 * or creates the user's Firestore records before opening MainActivity. Control runs onCreate,
 * signIn, onActivityResult, firebaseAuthWithGoogle, then saveUserInFirestore, each step started
 * from the previous one's callback. Firestore keeps two copies of a user: allUsers keyed by
 * username and usersUid keyed by Firebase uid, and the second tells returning users from new ones.
 * New users take their username and optional referrer from the launching intent's extras. A
 * referrer that exists triggers signup bonuses and a transaction crediting that referrer.
 */
package com.solvevan.bitcoinbutton;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SigninActivity extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult to recognise the result of the Google sign-in
     * screen; results with any other code are passed to super only.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final String TAG = "SignInActivity : ";

    /**
     * Extra satoshis given when the device's network country code is "US", both to the new
     * referred user and, in addReferralToUser, to the referrer.
     */
    private static final double BONUS_USA = 1000;
    private static final String API_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    /**
     * Starting balance for a new user who signed up with an existing referrer; without a referrer
     * the starting balance is 0.
     */
    private static final int BONUS_REFERRAL = 1000;
    /**
     * Credited to the referrer once per new referral name inside addReferralToUser's transaction.
     */
    private static final int BONUS_REFERRAL_BUDDY = 3000;

    GoogleApiClient mGoogleApiClient;
    FirebaseAuth mAuth;
    GoogleSignInClient mGoogleSignInClient;
    FirebaseFirestore firestore;
    /**
     * Created only on the new-user path; every write success, write failure and referrer-not-found
     * path dismisses it.
     */
    ProgressDialog progress;


    /**
     * Sign-in starts as soon as the activity is created. The options request an ID token for
     * API_ID, which firebaseAuthWithGoogle needs to build the Firebase credential, and the account
     * email.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

    // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(API_ID)
                .requestEmail()
                .build();

        mAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle;
        // a connection failure only shows a toast and leaves the activity open.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
            .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    Toast.makeText(SigninActivity.this, "Error.", Toast.LENGTH_SHORT).show();
                }
            }).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Called last, after mAuth, firestore and mGoogleApiClient are set, because the sign-in
        // result path uses all three.
        signIn();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void signIn() {
            // The sign-in intent comes from the auto-managed client built in onCreate, so this
            // needs mGoogleApiClient to be set first.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Only the sign-in request is handled. A good account goes on to Firebase, and an
            // ApiException (cancelled or failed sign-in) closes the activity.
            if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    firebaseAuthWithGoogle(account);
                } catch (ApiException e) {
                    // Google Sign In failed
                    Log.w(TAG, "Google sign in failed", e);
                    Toast.makeText(this, "Google sign in failed.", Toast.LENGTH_SHORT).show();
                    // Finishing returns to the screen that launched this one, since nothing
                    // further can run without an account.
                    finish();
                }
            }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());

        // Only the Google ID token is passed and the access token is null; the token is present
        // because onCreate requested it.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // The listener is bound to this activity, so it is removed if the activity
                    // stops before Firebase answers. On failure the activity stays open with a
                    // toast and no retry.
                    if (task.isSuccessful()) {
                        // Sign in success, save the signed-in user
                        Log.d(TAG, "signInWithCredential:success");
                        FirebaseUser user = mAuth.getCurrentUser();

                        // saveUserInFirestore does the lookup or creation and starts MainActivity;
                        // this callback does nothing more after it.
                        saveUserInFirestore(user);
                        Log.i(TAG, "Connected : " + user.getDisplayName());

                    } else {
                        // If sign in fails, display a message to the user.
                        Log.w(TAG, "signInWithCredential:failure", task.getException());
                        Toast.makeText(SigninActivity.this, "Authentication failed.",
                                Toast.LENGTH_SHORT).show();
                        Log.i(TAG, "Not connected : ");
                    }
                }
            });
    }

    /**
     * Decides returning versus new user by whether usersUid/<uid> exists. Returning users are
     * loaded from allUsers. New users are written to allUsers first, and only after that write
     * succeeds are they copied to usersUid. So a failed write leaves the user counted as new on
     * the next sign-in, and they come through this branch again.
     */
    private void saveUserInFirestore(final FirebaseUser user) {

        //This first part of the code is only to check if it's the first time of the user, or if he is new.
        firestore.collection("usersUid").document(user.getUid())
            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    Log.i(TAG, "Success");

                    if (documentSnapshot.exists()) {
                        Log.i(TAG, "User is already registered");

                        // The usersUid copy is read only for its username, which is the document
                        // id of the full record loaded next from allUsers.
                        User temp = documentSnapshot.toObject(User.class);
                            firestore.collection("allUsers").document(temp.getUsername())
                                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        User loggedUser = documentSnapshot.toObject(User.class);

                                        // Mode 0 is private mode. The username is stored and
                                        // tapsToday is reset to 0 on every returning sign-in, not
                                        // only on the first sign-in of a day.
                                        SharedPreferences mPrefs = getSharedPreferences("label", 0);
                                        SharedPreferences.Editor mEditor = mPrefs.edit();
                                        mEditor.putString("username", loggedUser.getUsername()).apply();
                                        mEditor.putInt("tapsToday", 0).apply();

                                        Intent mainIntent = new Intent(SigninActivity.this, MainActivity.class);
                                        // The User object travels to MainActivity as an intent
                                        // extra, so User must be Parcelable or Serializable for
                                        // this to compile.
                                        mainIntent.putExtra("user", loggedUser);
                                        startActivity(mainIntent);
                                    }
                            });
                    } else {
                        Log.i(TAG, "User is not registered");

                        // Not cancelable, so the user can't leave the screen while the Firestore
                        // writes run.
                        progress = new ProgressDialog(SigninActivity.this);
                        progress.setTitle("Database");
                        progress.setMessage("Wait while saving...");
                        progress.setCancelable(false);
                        progress.show();

                        // The screen that started this activity sets both extras. username becomes
                        // the allUsers document id, and usernameReferral may be null or blank when
                        // there is no referrer.
                        Intent signInIntent = getIntent();
                        final String username = signInIntent.getStringExtra("username");
                        final String usernameReferral = signInIntent.getStringExtra("usernameReferral");

                        SharedPreferences mPrefs = getSharedPreferences("label", 0);
                        SharedPreferences.Editor mEditor = mPrefs.edit();
                        mEditor.putString("username", username).apply();
                        // Every newly created account marks hasUpdatedToUsers2 as true here.
                        mEditor.putBoolean("hasUpdatedToUsers2", true).apply();

                        final SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy");
                        // The messaging token is read synchronously and may be null if none has
                        // been issued yet; it is stored on the user as given.
                        final String notifToken = FirebaseInstanceId.getInstance().getToken();

                        Log.i(TAG, "Username referral : " + usernameReferral);

                        Log.i(TAG, "Username " + username);

                        // A non-blank referrer sends control into the asynchronous branch below
                        // and returns. A null or blank one falls through to the plain signup after
                        // this block.
                        if (usernameReferral != null) {
                            // Whitespace-only referrers such as "  " are treated as no referrer
                            // and fall through to the plain signup.
                            if (usernameReferral.trim() != "" && usernameReferral.trim().isEmpty() == false) {

                                Log.i(TAG, "Buddy : " + usernameReferral);

                                // The referrer is looked up by username in allUsers, and the new
                                // user's record is only built once that answer arrives.
                                firestore.collection("allUsers").document(usernameReferral)
                                    .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                            Log.i(TAG, "User is already registered");

                                            // Only when the referring user exists
                                            if (documentSnapshot.exists()) {

                                            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy");
                                            List<String> log = new ArrayList<>();
                                            List<String> myReferrals = new ArrayList<>();
                                            List<String> myCodes = new ArrayList<>();

                                            log.add("Account created : " + sdf.format(new Date()));
                                            log.add(BONUS_REFERRAL
                                                    + " Satoshis added to your account (Referral Bonus).");

                                            // Worked example: a referred user starts at
                                            // BONUS_REFERRAL = 1000, and from the US BONUS_USA
                                            // adds 1000 for 2000. The compound += with the double
                                            // constant narrows back to int, so the total stays a
                                            // whole number.
                                            int satoshis = BONUS_REFERRAL;
                                            // The country code is computed once and reused for the
                                            // US bonus, the isHighCountry flag and the referrer's
                                            // bonus passed to addReferralToUser.
                                            final String country = whichCountry();
                                            boolean isHighCountry = isHighCountry(country);

                                            if (country.compareTo("US") == 0) {
                                                satoshis += BONUS_USA;
                                                log.add("\uD83C\uDDFA\uD83C\uDDF8 A little gift of "
                                                        + BONUS_USA
                                                        + " Satoshis for you because you come from the United States. \uD83C\uDDFA\uD83C\uDDF8");
                                                log.add("Inviting someone from USA gives you also a bonus.");
                                            }

                                                // Arguments are positional, so their order must
                                                // match the User constructor exactly. Only the
                                                // starting satoshis, the bonus lines in the log and
                                                // the stored referrer name differ from the
                                                // no-referral record below.
                                                final User userToSave = new User(
                                                        user.getUid(),
                                                        satoshis,
                                                        0,
                                                        username,
                                                        user.getDisplayName(),
                                                        user.getEmail(),
                                                        String.valueOf(user.getPhotoUrl()),
                                                        log,
                                                        usernameReferral,
                                                        myReferrals,
                                                        myCodes,
                                                        notifToken,
                                                        false,
                                                        0,
                                                        0,
                                                        0.0,
                                                        0,
                                                        0,0,0.0,0,0.0,
                                                        isHighCountry,
                                                        0.0,
                                                        "",
                                                        0,
                                                        0,0,0,0,
                                                        "null",
                                                        false,
                                                        5,
                                                        5,
                                                        country,
                                                        false,
                                                        0);

                                                // The username is the document id, so set replaces
                                                // any existing allUsers document with the same name.
                                                firestore.collection("allUsers")
                                                    .document(username).set(userToSave)
                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            Toast.makeText(SigninActivity.this,
                                                                "Signed in successfully.",
                                                                Toast.LENGTH_SHORT).show();
                                                            progress.dismiss();

                                                            //Do that only when we are sure that data have been updated to the server
                                                            saveLoggedUserUid(userToSave);
                                                            // Runs only after the new user's write succeeds, so
                                                            // a referrer is credited only for an account that
                                                            // was saved. MainActivity starts without waiting for
                                                            // the transaction's result.
                                                            addReferralToUser(usernameReferral, username, country);

                                                            Intent mainIntent = new Intent(SigninActivity.this, MainActivity.class);
                                                            mainIntent.putExtra("user", userToSave);
                                                            startActivity(mainIntent);
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            Log.i(TAG, "Firestore Failed : " + e.toString());
                                                            Toast.makeText(SigninActivity.this,
                                                                    "Authentication failed." + e.toString(),
                                                                    Toast.LENGTH_SHORT).show();
                                                            // Nothing is written to usersUid on failure, so the
                                                            // next sign-in takes this new-user path again.
                                                            progress.dismiss();
                                                    }
                                                });
                                            } else {
                                                // No such referring user: sign up without a referral
                                                progress.dismiss();
                                                // Removing the extra makes the recursive call see a
                                                // null referrer and fall through to the plain signup
                                                // instead of looking up the same name again. The
                                                // dialog is dismissed first because the retry shows
                                                // a new one.
                                                getIntent().removeExtra("usernameReferral");
                                                saveUserInFirestore(user);
                                            }
                                        }
                                    });
                                // Stops the synchronous fall-through; without it the plain signup
                                // below would also run and write a second record for the same
                                // username.
                                return;
                            }}

                            // Users without a referrer store the string "none" and start at 0.0
                            // satoshis, with only the account-created line in their log.
                            String newUsernameReferral = "none";
                            List<String> log = new ArrayList<>();
                            List<String> myReferrals = new ArrayList<>();
                            List<String> myCodes = new ArrayList<>();

                            log.add("Account created : " + sdf.format(new Date()));
                            String country = whichCountry();
                            boolean isHighCountry = isHighCountry(country);
                            final User userToSave = new User(
                                    user.getUid(),
                                    0.0,
                                    0,
                                    username,
                                    user.getDisplayName(),
                                    user.getEmail(),
                                    String.valueOf(user.getPhotoUrl()),
                                    log,
                                    newUsernameReferral,
                                    myReferrals,
                                    myCodes,
                                    notifToken,
                                    false,
                                    0,
                                    0,
                                    0.0,0,0,0,
                                    0.0,
                                    0,
                                    0.0,
                                    isHighCountry,
                                    0.0,
                                    "",
                                    0,0,0,0,0,
                                    "null",
                                    false,
                                    5,
                                    5,
                                    country,
                                    false,
                                    0);

                    // Same sequence as the referral branch without addReferralToUser: save to
                    // allUsers, then copy to usersUid, then open MainActivity.
                    firestore.collection("allUsers").document(username).set(userToSave)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Toast.makeText(SigninActivity.this, "Signed in successfully.",
                                            Toast.LENGTH_SHORT).show();

                                    progress.dismiss();

                                    //Do that only when we are sure that data have been updated to the server
                                    saveLoggedUserUid(userToSave);

                                    Intent mainIntent = new Intent(SigninActivity.this, MainActivity.class);
                                    mainIntent.putExtra("user", userToSave);
                                    startActivity(mainIntent);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Toast.makeText(SigninActivity.this,
                                            "Authentication failed. Please contact developer." + e.toString(),
                                            Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                            }
                        });
                   }
               }
            });
    }

    private void saveLoggedUserUid(User user) {
        // Writes the whole User, not just the uid, to usersUid/<uid>, though saveUserInFirestore
        // later reads only its username. The write's outcome is not observed.
        firestore.collection("usersUid").document(user.getUid()).set(user);
    }

    /**
     * Returns the upper-cased ISO code of the current network's country, or the literal string
     * "null" when no TelephonyManager is available. The result decides the US bonus and the
     * isHighCountry flag.
     */
    private String whichCountry() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode;

        if (tm != null) {
            countryCode = tm.getNetworkCountryIso().toUpperCase();
        } else {
            countryCode = "null";
        }
        return countryCode;
    }

    /**
     * Linear scan of a fixed list. Matching is exact and case-sensitive, which works because
     * whichCountry upper-cases the code; "null" or any unlisted code gives false.
     */
    private boolean isHighCountry(String countryCode) {
        String[] highCountries =
                {"AT","AE","AU","BE","BG","BR","CA","CH","CL","US","CY","CZ","DE","DK","EE","ES","FI","FR","GB","GR","HR","HU","IE","IT","LT","LU","LV","MT","NO","NL","NZ","PL","PT","QA","RU","RO","SE","SI","SK"};

        for (String c : highCountries) {
            if (c.trim().equals(countryCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Credits the referrer inside a Firestore transaction, so a concurrent change to their
     * document makes apply rerun against fresh data instead of being overwritten. Because apply
     * may run more than once, it reads and writes the document only through transaction.
     */
    public void addReferralToUser(final String usernameReferral, final String username, final String country) {
        firestore.runTransaction(new Transaction.Function<Void>() {

            @Nullable
            @Override
            public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                DocumentReference userRef = firestore.collection("allUsers").document(usernameReferral);
                DocumentSnapshot snapshot = transaction.get(userRef);

                // The document is mapped without an existence check; the caller reached here only
                // after seeing this referrer exist.
                User userReferral = snapshot.toObject(User.class);
                List<String> referralsToUpdate = userReferral.getMyReferrals();
                boolean alreadyReferral = false;
                // Scans the whole list without breaking early, and any entry equal to the new
                // username marks the referral as a duplicate.
                for (int i=0; i < referralsToUpdate.size(); i++) {
                    if (referralsToUpdate.get(i).compareTo(username) == 0) {
                        alreadyReferral = true;
                    }
                }

                // Worked example: a referrer holding 500 satoshis becomes 500 + 3000 = 3500, or
                // 4500 if the new user's country is "US".
                double newSatoshis = userReferral.getSatoshis() + BONUS_REFERRAL_BUDDY;

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
                List<String> log = userReferral.getLog();

                // Only a first-time referral changes the document. The three updates below are
                // applied together when the transaction commits.
                if (alreadyReferral == false) {
                    referralsToUpdate.add(username);

                    String message =  sdf.format(new Date()) + " : "
                            + username + " signed up with your name -> "
                            + BONUS_REFERRAL_BUDDY + " Satoshis added to your account.";

                    log.add(message);

                    if (country.compareTo("US") == 0) {
                        newSatoshis = newSatoshis + BONUS_USA;
                        log.add("\uD83C\uDDFA\uD83C\uDDF8  " + username
                                + " is from USA, so we gave you a little bonus of "
                                + BONUS_USA + " Satoshis. \uD83C\uDDFA\uD83C\uDDF8");
                    }

                    transaction.update(userRef, "myReferrals", referralsToUpdate);
                    transaction.update(userRef, "log", log);
                    transaction.update(userRef, "satoshis", newSatoshis);
                } else {
                    String message = "Referral user  " + username + "  has not been added, because he is already.";
                    log.add(message);
                }

                return null;
            }
        });

    }
}
