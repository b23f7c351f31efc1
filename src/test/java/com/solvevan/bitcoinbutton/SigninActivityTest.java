/*
 * Exercises sign-in end to end. Each test starts SigninActivity with a typed username and
 * referral, then answers the Google sign-in request it starts with an email or with none. It then
 * checks the records in "allUsers" and "usersUid", the referrer's record, the "label" preferences
 * and the users handed to MainActivity. Because the store is shared across tests, names and emails
 * are made unique with fresh.
 */
package com.solvevan.bitcoinbutton;

import static com.solvevan.bitcoinbutton.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

    /**
     * Shared by every test in the run, so each fresh call gets a new number.
     */
    private static int counter;

    private static String fresh(String prefix) {
        // Counter plus nanoTime keeps names apart even from records left by earlier runs in the
        // same store, e.g. "new1-" followed by the clock value.
        return prefix + (++counter) + "-" + System.nanoTime();
    }

    /** Starts SigninActivity as the intro does and answers Google sign-in with the given email. */
    private static SigninActivity signIn(String username, String referral, String email, String country) {
        Intent start = new Intent().putExtra("username", username).putExtra("usernameReferral", referral);
        SigninActivity activity = Robolectric.buildActivity(SigninActivity.class, start).setup().get();
        // The country is set only after setup, so the activity must read it while handling the
        // sign-in result, not while it is created.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkCountryIso(country);
        ShadowActivity shadow = shadowOf(activity);
        Intent google = shadow.getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, google.getAction());
        Intent result = new Intent();
        // A null email leaves the result with no extras, which the tests treat as a sign-in that
        // returned no account.
        if (email != null) {
            result.putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann");
        }
        shadow.receiveResult(google, Activity.RESULT_OK, result);
        idle();
        return activity;
    }

    /** The users handed to every MainActivity the sign-in started, oldest first. */
    private static List<User> mainUsers(Activity activity) {
        List<User> users = new ArrayList<>();
        // Drains every started intent newest first, so inserting at index 0 yields oldest first,
        // and a second call on the same activity finds nothing. Intents with no component, such as
        // the sign-in action, are skipped.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                users.add(0, (User) i.getSerializableExtra("user"));
            }
        }
        return users;
    }

    private static String uid() {
        // Only valid once a sign-in succeeded, since with no current user the call chain throws.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void newUserIsSavedWithTicketsAndCountry() {
        String name = fresh("new");
        SigninActivity activity = signIn(name, "", fresh("a") + "@mail.test", "de");
        User saved = readUser(name);
        assertEquals(5, saved.getTickets());
        // The lowercase network country "de" is stored uppercase and counts as a high country.
        assertEquals("DE", saved.getCountry());
        assertTrue(saved.isHighCountry());
        assertEquals(0, saved.getSatoshis(), 0);
        assertEquals(name, read("usersUid", uid()).toObject(User.class).getUsername());
        List<User> mains = mainUsers(activity);
        assertEquals(1, mains.size());
        assertEquals(name, mains.get(0).getUsername());
        assertEquals(name, activity.getSharedPreferences("label", 0).getString("username", null));
    }

    @Test
    public void referralFromUsGivesBothBonuses() {
        User buddy = storedUser(100, 5);
        String name = fresh("ref");
        SigninActivity activity = signIn(name, buddy.getUsername(), fresh("b") + "@mail.test", "us");
        User saved = readUser(name);
        // With a known referrer and a "us" network, the new user starts at 2000 Satoshis, and the
        // referrer goes from 100 to 4100, a bonus of 4000.
        assertEquals(2000, saved.getSatoshis(), 0);
        assertEquals(buddy.getUsername(), saved.getUsernameReferral());
        assertEquals(2000, read("usersUid", uid()).toObject(User.class).getSatoshis(), 0);
        List<User> mains = mainUsers(activity);
        assertEquals(1, mains.size());
        assertEquals(2000, mains.get(0).getSatoshis(), 0);
        User after = readUser(buddy.getUsername());
        assertEquals(4100, after.getSatoshis(), 0);
        assertEquals(List.of(name), after.getMyReferrals());
        assertTrue(after.getLog().get(0).contains(name + " signed up with your name"));
    }

    @Test
    public void referralToUnknownUserCreatesPlainUser() {
        String ghost = fresh("ghost");
        String name = fresh("plain");
        SigninActivity activity = signIn(name, ghost, fresh("c") + "@mail.test", "in");
        User saved = readUser(name);
        assertEquals(0, saved.getSatoshis(), 0);
        // An unknown referral name is stored as "none", and no record is created for it.
        assertEquals("none", saved.getUsernameReferral());
        assertFalse(saved.isHighCountry());
        assertFalse(read("allUsers", ghost).exists());
        assertEquals(name, mainUsers(activity).get(0).getUsername());
    }

    @Test
    public void sameEmailSigningInAgainLoadsStoredUser() {
        String name = fresh("back");
        String email = fresh("d") + "@mail.test";
        signIn(name, "", email, "fr");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("label", 0);
        // Overwriting these shows that the second sign-in resets them: the username goes back to
        // the account's name and tapsToday to 0.
        prefs.edit().putString("username", "someoneElse").putInt("tapsToday", 7).commit();
        String typed = fresh("typed");
        SigninActivity again = signIn(typed, "", email, "fr");
        // The email decides the account, so the newly typed name is ignored and never stored.
        assertEquals(name, mainUsers(again).get(0).getUsername());
        assertEquals(name, prefs.getString("username", null));
        assertEquals(0, prefs.getInt("tapsToday", -1));
        assertFalse(read("allUsers", typed).exists());
    }

    @Test
    public void failedGoogleSignInCreatesNothing() {
        String name = fresh("fail");
        SigninActivity activity = signIn(name, "", null, "fr");
        // When the sign-in brings back no email, nothing is stored and no MainActivity is started.
        assertFalse(read("allUsers", name).exists());
        assertTrue(mainUsers(activity).isEmpty());
    }
}
