/*
 * Lets the user place one vote on the current bet stored in Firestore, and settles the user's
 * previous bet when this screen opens. onCreate runs checkLastBetResult and loadBetInfos side by
 * side. Both are asynchronous reads, so the settle step may start MainActivity while the new bet
 * is still loading. Choosing an answer increments a per-answer counter in the bet document through
 * a transaction and records the choice on the User object. Changes to the user leave this screen
 * only as the "fullUser" extra of a new MainActivity intent.
 */
package com.solvevan.bitcoinbutton;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

public class BetActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Id of the current bet document, filled by the first read in loadBetInfos; saveChoice uses it
     * only after started is set, which happens after that read.
     */
    int latestBet;

    private static final String TAG = "BetActivity : ";

    User user;

    TextView textBetReward;
    TextView textBetQuestion;
    TextView textBetInfo;
    TextView textYourChoice;

    Animation animation;

    FirebaseFirestore firestore;

    Button choice1;
    Button choice2;

    /**
     * Becomes true once the question and both answer labels are on screen; until then, taps on the
     * answer buttons do nothing.
     */
    boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        user = (User) getIntent().getSerializableExtra("user");

        firestore = FirebaseFirestore.getInstance();

        choice1 = findViewById(R.id.choice1);
        choice1.setOnClickListener(this);

        choice2 = findViewById(R.id.choice2);
        choice2.setOnClickListener(this);


        textBetQuestion = findViewById(R.id.textBetQuestion);
        textYourChoice = findViewById(R.id.textYourChoice);
        textBetInfo = findViewById(R.id.textBetInfo);
        textBetReward = findViewById(R.id.textBetReward);

        String info = "Results and news on Facebook page (news.example).";
        textBetInfo.setText(info);

        checkLastBetResult();

        loadBetInfos();




    }

    public void loadBetInfos()
    {
        // Shows the stored choice text, which is the string "null" after a bet has been settled.
        textYourChoice.setText("Your bet : " + user.getMyLastBetChoice());

        firestore.collection("bets")
                .document("latestBet")
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // The "latestBet" document holds only a pointer: its number field names the
                // document of the current bet, so a second read is needed to get the question
                // itself.
                latestBet =  documentSnapshot.getDouble("number").intValue();
                firestore.collection("bets")
                        .document(Integer.toString(latestBet))
                        .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            choice1.setText(documentSnapshot.get("choice1").toString());
                            choice2.setText(documentSnapshot.get("choice2").toString());
                            textBetQuestion.setText(documentSnapshot.get("question").toString());
                            // The reward field is shown as stored, with a label appended.
                            textBetReward.setText(documentSnapshot.get("reward").toString() + " Satoshis reward");
                            started = true;
                    }
                });
            }
        });
    }

    public void checkLastBetResult() {

        // An id of 0 means there is no unsettled bet; both settle branches reset it to 0, so a
        // result is applied only once.
        int lastBetId = user.getMyLastBetId();

        if (lastBetId != 0) {


            Log.i(TAG, "LAST BET ID " + Integer.toString(lastBetId));
            firestore.collection("bets")
                    .document(Integer.toString(lastBetId))
                    .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {

                    if (documentSnapshot.exists()) {

                        Log.i(TAG, "user : " + user.getMyLastBetChoice() + " asa " + user.getMyLastBetId());

                        String result = documentSnapshot.get("result").toString();
                        double reward = documentSnapshot.getDouble("reward");

                        // An unresolved bet stores the literal text "null" as its result; the
                        // user's bet stays pending and is checked again on the next visit.
                        if (result.compareTo("null") == 0) {
                            Toast.makeText(BetActivity.this, "No result yet.", Toast.LENGTH_SHORT).show();
                        } else if (user.getMyLastBetChoice().compareTo(result) == 0) {
                            String message = "You won your last bet. Congratulations ! You earned " + reward + " Satoshis.";
                            Toast.makeText(BetActivity.this, message, Toast.LENGTH_SHORT).show();
                            String messageLog = "You won following bet : " + documentSnapshot.get("question") + " (+" + reward + " Satoshis).";
                            user.getLog().add(messageLog);
                            // The reward is added only to this local User; it leaves this screen
                            // as the fullUser extra below.
                            user.incrementSatoshis(documentSnapshot.getDouble("reward"));
                            user.setHasBetted(false);
                            user.setMyLastBetId(0);
                            user.setMyLastBetChoice("null");
                            Intent intent = new Intent(BetActivity.this, MainActivity.class);
                            intent.putExtra("fullUser", user);
                            startActivity(intent);
                        } else {
                            Toast.makeText(BetActivity.this, "Sorry, you lost your last bet.", Toast.LENGTH_SHORT).show();
                            String messageLog = "You lost following bet : " + documentSnapshot.get("question") + ".";
                            user.getLog().add(messageLog);
                            user.setHasBetted(false);
                            user.setMyLastBetId(0);
                            user.setMyLastBetChoice("null");
                            Intent intent = new Intent(BetActivity.this, MainActivity.class);
                            intent.putExtra("fullUser", user);
                            startActivity(intent);
                        }

                    } else {
                        // The pending bet fields are left unchanged here, so the same missing id
                        // is looked up again on the next visit.
                        Toast.makeText(BetActivity.this, "Bet doesn't exist anymore", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    public void saveChoice(final int choice)
    {
        // The bet has not loaded yet
        if (!started) {
            return;
        }

        // One bet at a time: hasBetted stays true until checkLastBetResult settles the bet.
        if (!user.isHasBetted()) {

            final String s;

            if (choice == 1)
            {
                s = choice1.getText().toString();
            }
            else
            {
                s = choice2.getText().toString();
            }

            firestore.runTransaction(new Transaction.Function<Void>() {
                @Nullable
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                    DocumentReference doc = firestore.collection("bets").document(Integer.toString(latestBet));
                    DocumentSnapshot snapshot = transaction.get(doc);
                    // Counter fields are named after the answer text; for example, the answer
                    // "Yes" updates the field "numberYes". The read and the +1 write happen in one
                    // transaction, so simultaneous votes are not lost.
                    String choice = "number" + s;
                    Double oldNumber = snapshot.getDouble(choice);
                    Log.i(TAG, " old numbre " + oldNumber);
                    transaction.update(doc, choice, oldNumber + 1);

                    return null;
                }
            });

            Log.i(TAG, "user : " + user.getMyLastBetChoice() + " asa " + user.getMyLastBetId());
            // These updates and the navigation do not wait for the transaction to finish, so the
            // choice is recorded locally whether or not the counter write succeeds.
            user.setHasBetted(true);
            user.setMyLastBetChoice(s);
            user.setMyLastBetId(latestBet);

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fullUser", user);
            startActivity(intent);

            Toast.makeText(this, "Good luck ! You bet on : " + s, Toast.LENGTH_SHORT).show();


        } else {
            Toast.makeText(this, "You already bet on : " + user.getMyLastBetChoice() + ".", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Only logs the angle; nothing in this class calls it.
     */
    public void displayAngle(float angle) {

        Log.i(TAG, "angle : " + angle);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {

        // Both buttons share this listener; the view id tells which answer slot, 1 or 2, was
        // tapped.
        switch (v.getId()) {
            case R.id.choice1:
                saveChoice(1);
                break;

            case R.id.choice2:
                saveChoice(2);
                break;

            default:
                break;


        }
    }
}
