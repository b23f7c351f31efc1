/*
 * Static helpers for the "allUsers" and "options" collections. Each method fetches the
 * FirebaseFirestore instance into the shared static field before use, so no call order is
 * required. updateUserLog is the common tail: callers pass it a user's log list, which it extends
 * in place and then writes whole as the "log" field. saveUserInFirebase reports its outcome
 * through that log, and the jackpot methods write the hardnessJackpot document.
 */
package com.solvevan.bitcoinbutton;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Firestore {

    public static final String TAG = "Firestore ";
    static FirebaseFirestore firestore;

    /**
     * Mutates userLog synchronously, so the caller's list already holds the message on return,
     * whatever the outcome of the asynchronous update.
     */
    public static void updateUserLog(String username, List<String> userLog, String message) {
        firestore = FirebaseFirestore.getInstance();

        Log.i(TAG, "username in updateUSerLog: " + username);

        userLog.add(message);

        DocumentReference userRef = firestore.collection("allUsers").document(username);
        userRef.update("log", userLog);
    }

    /**
     * Returns a reference only; nothing is read until the caller gets or listens to it.
     */
    public static DocumentReference getUser(String username) {
        firestore = FirebaseFirestore.getInstance();
        return firestore.collection("allUsers").document(username);
    }

    /**
     * set replaces the whole document with the User's properties; success and failure each append
     * a log entry through a separate update.
     */
    public static void saveUserInFirebase(final User user) {
        firestore = FirebaseFirestore.getInstance();

        Log.i(TAG, "Saving user in database ..");

        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");

        DocumentReference userRef = firestore.collection("allUsers").document(user.getUsername());

        userRef.set(user).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.i(TAG, "Success saving");

                        // Rounds to two decimals: 1234.567 * 100 = 123456.7, which rounds to
                        // 123457, and dividing by 100.0 gives 1234.57.
                        Firestore.updateUserLog(user.getUsername(), user.getLog(), sdf.format(new Date()) + " : " + Math.round(user.getSatoshis() * 100.0) / 100.0 + " Satoshis saved.");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.i(TAG, "Firestore Failed : " + e.toString());
                        Firestore.updateUserLog(user.getUsername(), user.getLog(), sdf.format(new Date()) + " : Saving of Satoshis failed : " + user.getSatoshis());
                    }
                });
    }

    /**
     * Reads the stored jackpot and writes it plus the difference, so the stored value becomes the
     * settings' jackpot; stored 500 with settings 650 adds 150 and writes 650. Only the "jackpot"
     * field changes.
     */
    public static void saveJackpot(final JackpotSettings jackpotSettings) {
        firestore = FirebaseFirestore.getInstance();

        firestore.runTransaction(new Transaction.Function<Void>() {
            @Override
            @Nullable
            public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                DocumentReference doc = firestore.collection("options").document("hardnessJackpot");
                DocumentSnapshot snapshot = transaction.get(doc);
                double jackpot = snapshot.getDouble("jackpot");

                double satoshisToAdd = jackpotSettings.getJackpot() - jackpot;

                transaction.update(doc, "jackpot", jackpot + satoshisToAdd);
                return null;
            }
        });
    }

    /**
     * set overwrites the whole document with every JackpotSettings property, unlike saveJackpot.
     */
    public static void saveFullJackpot(final JackpotSettings jackpotSettings) {
        firestore = FirebaseFirestore.getInstance();

        DocumentReference doc = firestore.collection("options").document("hardnessJackpot");
        doc.set(jackpotSettings);
    }
}
