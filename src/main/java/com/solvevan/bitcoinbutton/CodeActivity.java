/*
 * Redeems a gift code typed by the user, and offers a button that opens an email app addressed to
 * support. enterCode first reads the code document to check who may use it and how many satoshis
 * it gives. It then runs a Firestore transaction on the user's document that adds the amount and
 * records the code so it cannot be redeemed twice. The transaction's success and failure listeners
 * report the outcome and append a timestamped line to the user's log through
 * Firestore.updateUserLog; on success they also open MainActivity.
 */
package com.solvevan.bitcoinbutton;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class CodeActivity extends AppCompatActivity implements View.OnClickListener {

    EditText code;
    Button buttonRedeemCode;
    FirebaseFirestore firestore;

    /**
     * Written inside the transaction and read in its failure listener, to tell an already used
     * code apart from any other failure.
     */
    boolean codeUsed;


    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only the username and log of this passed-in user are used; the balance and the used-code
        // list are read fresh from the database inside the transaction.
        user = (User) getIntent().getSerializableExtra("user");

        firestore = FirebaseFirestore.getInstance();

        code = (EditText) findViewById(R.id.code);
        buttonRedeemCode = (Button) findViewById(R.id.buttonRedeemCode);
        buttonRedeemCode.setOnClickListener(this);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // The rfc822 type narrows the chooser toward email apps.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "Bitcoin Clicker Android Application");
                // When no app handles the intent, startActivity throws ActivityNotFoundException,
                // which is caught and reported instead of crashing.
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(CodeActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });



    }


    public void enterCode()
    {
        final String mCode = code.getText().toString();
        // An empty field is rejected before any database read.
        if (mCode.isEmpty()) {
            Toast.makeText(this, "Code invalid.", Toast.LENGTH_SHORT).show();
            return;
        }

        firestore.collection("code")
                .document(mCode)
        .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists())
                {
                    String userWhoCanUseCode = documentSnapshot.get("user").toString();
                    // A code is usable when its user field equals this username or the text "all";
                    // the match is exact and case-sensitive.
                    if (userWhoCanUseCode.compareTo(user.getUsername()) == 0 || userWhoCanUseCode.compareTo("all") == 0) {

                        // The amount is parsed from its text form, so this works whether the field
                        // is stored as a number or as a string.
                        final double satoshisGift = Double.parseDouble(documentSnapshot.get("amount").toString());

                        firestore.runTransaction(new Transaction.Function<Void>() {
                            @Nullable
                            @Override
                            public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                                final DocumentReference userRef = firestore.collection("allUsers")
                                        .document(user.getUsername());
                                DocumentSnapshot snapshot = transaction.get(userRef);
                                // The balance and code list come from this transactional read
                                // rather than from the local user, so a concurrent change is seen
                                // before the write.
                                User mUser = snapshot.toObject(User.class);
                                List<String> codes = mUser.getMyCodes();

                                // Reset on each run, since Firestore may run the function again
                                // when the user document changes during the transaction.
                                codeUsed = false;

                                for (int i = 0; i < codes.size(); i++)
                                {
                                    if (codes.get(i).compareTo(mCode) == 0)
                                    {
                                        codeUsed = true;
                                    }
                                }
                                Log.i("Code", "code used : " + codeUsed);

                                if (!codeUsed) {
                                    double oldSatoshis = mUser.getSatoshis();

                                    // For example, amount 50 on a balance of 100 writes 150; both
                                    // updates are committed together or not at all.
                                    transaction.update(userRef, "satoshis", satoshisGift + oldSatoshis);

                                    codes.add(mCode);

                                    transaction.update(userRef, "myCodes", codes);
                                }
                                else
                                {
                                    // Throwing aborts the transaction without writing and sends
                                    // control to the failure listener with codeUsed still true.
                                    throw new FirebaseFirestoreException("Code already used.", FirebaseFirestoreException.Code.ABORTED);
                                }

                                return null;
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                String message = satoshisGift + " Satoshis added to your account (Gift code = " + mCode + ").";
                                Toast.makeText(CodeActivity.this, message, Toast.LENGTH_SHORT).show();
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
                                // The log line is written only after the commit succeeds, prefixed
                                // with the current date and time.
                                Firestore.updateUserLog(user.getUsername(), user.getLog(), sdf.format(new Date()) + " : " + message);
                                Intent intent = new Intent(CodeActivity.this, MainActivity.class);
                                // MainActivity is started without a user extra.
                                startActivity(intent);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if (codeUsed)
                                {
                                    String message = "Code : " + mCode + " already used. ";
                                    Toast.makeText(CodeActivity.this, message, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Any other failure, such as a network or contention error, is
                                // logged with the amount and the code and shown to the user;
                                // nothing was added.
                                String message = satoshisGift + " failed to save with code : " + mCode;
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
                                Firestore.updateUserLog(user.getUsername(), user.getLog(), sdf.format(new Date()) + " : " + message);
                                Toast.makeText(CodeActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                    else
                    {
                        Toast.makeText(CodeActivity.this, "Sadly this code is not for you.", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    String message = "Code invalid.";
                    Toast.makeText(CodeActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Reached when the code lookup itself fails, before any transaction has started.
                String message = "Database error, please try to restart.";
                Toast.makeText(CodeActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonRedeemCode:
                enterCode();
                break;
            default:
                break;
        }
    }
}
