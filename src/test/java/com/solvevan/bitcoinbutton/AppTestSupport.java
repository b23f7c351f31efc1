/*
 * Helpers shared by the screen tests. They write and read Firestore documents, create uniquely
 * named stored users and admin settings, and open MainActivity either with a user extra or signed
 * in through preferences. They also drain the main looper so asynchronous callbacks run before
 * assertions. Reads and activity starts call idle for that reason, while writes through put do not
 * wait.
 */
package com.solvevan.bitcoinbutton;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Shared steps of the tests: admin data, users in the database, running the main looper. */
final class AppTestSupport {

    /**
     * Grows across all tests in the JVM; together with nanoTime it keeps generated usernames
     * distinct.
     */
    private static int counter;

    private AppTestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity opened with the user as its callers hand it on. */
    static ActivityController<MainActivity> startMain(User user) {
        // With a "user" extra, loadUser skips the user read and only fetches userSettings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("user", user);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Lets the userSettings callback apply its rates before the test taps.
        idle();
        return controller;
    }

    /** The launcher started bare, with the user signed in on this device. */
    static MainActivity launchSignedIn(User user) {
        // commit writes synchronously, so the username is in place when onCreate runs loadUser.
        // With no extras, loadUser takes the preferences branch and reads the user from the
        // database.
        RuntimeEnvironment.getApplication().getSharedPreferences("label", Context.MODE_PRIVATE)
                .edit().putString("username", user.getUsername()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value: map("a", 1, "b", 2) gives {a=1, b=2}. Keys must be
        // Strings, and an odd count throws on the missing last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void put(String collection, String id, Object data) {
        FirebaseFirestore.getInstance().collection(collection).document(id).set(data);
    }

    static DocumentSnapshot read(String collection, String id) {
        // Holds the snapshot set from the callback, since the lambda cannot assign a local
        // variable.
        final AtomicReference<DocumentSnapshot> snapshot = new AtomicReference<>();
        FirebaseFirestore.getInstance().collection(collection).document(id).get()
                .addOnSuccessListener(snapshot::set);
        // The success listener runs on the main looper, so idle must come first; if the read has
        // not completed by then, the result is null.
        idle();
        return snapshot.get();
    }

    static User readUser(String username) {
        return read("allUsers", username).toObject(User.class);
    }

    /** A signed-up user, stored in allUsers, with a name no other test uses. */
    static User storedUser(double satoshis, int tickets) {
        // For example "user3-" followed by the current nanoTime.
        User user = new User("user" + (++counter) + "-" + System.nanoTime());
        user.setSatoshis(satoshis);
        user.setTickets(tickets);
        user.setLog(new ArrayList<String>());
        user.setMyCodes(new ArrayList<String>());
        user.setMyReferrals(new ArrayList<String>());
        user.setUsernameReferral("none");
        user.setMyLastBetChoice("null");
        // FR with highCountry true keeps applyUserSettings from applying the low-country cut.
        user.setCountry("FR");
        user.setHighCountry(true);
        put("allUsers", user.getUsername(), user);
        return user;
    }

    static void putUserSettings(double satoshisPerTap, int adProb, int adRewardVideo) {
        // Each rate is a one-element list, the single level that applyUserSettings reads with
        // get(0).
        put("options", "userSettings", new UserSettings(new ArrayList<>(Arrays.asList(adProb)),
                new ArrayList<>(Arrays.asList(satoshisPerTap)), new ArrayList<>(Arrays.asList(adRewardVideo)),
                0.5, 2, 100000, 5, 3));
    }
}
