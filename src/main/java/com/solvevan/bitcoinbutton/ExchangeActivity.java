/*
 * Runs the cashout screen for the User passed in the "user" intent extra. onCreate derives a
 * payout threshold from the user's stored minimum and lifetime total, and starts a background
 * fetch of the bitcoin price in USD that fills the info texts when it finishes. Pressing the
 * button with a balance above the threshold opens a confirmation dialog leading to buySatoshis,
 * which writes an Order document. Only after that write succeeds do the referral bonus, the
 * balance move and the counter reset run, as three independent Firestore writes. The user,
 * minimumCashout and bitcoinPrice fields are shared by all these steps.
 */
package com.solvevan.bitcoinbutton;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends AppCompatActivity implements View.OnClickListener {

    TextView textInfo, textBitcoinsToPurchase, textInfo2;
    /**
     * Percentage of the cashed-out balance credited to the referrer; with 3 and a balance of
     * 120000 the bonus is 3 * 120000 / 100 = 3600.
     */
    private static int BONUS_PERCENTAGE_REFERRAL = 3;
    Button buttonGetBitcoins;
    EditText editEmail;
    /**
     * Threshold the balance must strictly exceed in exchange; computed once in onCreate and shown
     * in both the info text and the rejection toast.
     */
    double minimumCashout;
    /**
     * Written by the background price task and read by buySatoshis for the Order; it stays null
     * until a fetch succeeds and after a failed one.
     */
    Double bitcoinPrice;
    FirebaseFirestore firestore;
    /**
     * Snapshot taken from the intent; all later writes use its values rather than re-reading the
     * database.
     */
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        firestore = FirebaseFirestore.getInstance();

        user = (User) getIntent().getSerializableExtra("user");

        minimumCashout = user.getMinimumCashout();

        // Stored minimums under 5000 are replaced by 100000, then the lifetime-total tiers add up
        // cumulatively; stored 3000 with total 200000 gives 100000 + 20000 (over 0) + 30000 (over
        // 150000) = 150000, while stored 8000 with total 0 stays 8000.
        if (minimumCashout < 5000) {
            minimumCashout = 100000;
        }

        if (user.getTotalSatoshis() > 0) {
            minimumCashout += 20000;
        }

        if (user.getTotalSatoshis() > 150000) {
            minimumCashout += 30000;
        }

        if (user.getTotalSatoshis() > 300000) {
            minimumCashout += 50000;
        }

        textInfo = (TextView) findViewById(R.id.textInfo);
        textBitcoinsToPurchase = (TextView) findViewById(R.id.textBitcoinsToPurchase);
        textInfo2 = (TextView) findViewById(R.id.textInfo2);
        // minimumCashout is a double, so the text reads e.g. "150000.0 Satoshis".
        String message = "You need a Coinbase account in order to receive payment. Minimum cashout = " + minimumCashout + " Satoshis. \n ⚠ Cheating is not worth it. We can see it when you are exchanging. ⚠";
        textInfo2.setText(message
        );
        buttonGetBitcoins = (Button) findViewById(R.id.buttonGetBitcoins);
        buttonGetBitcoins.setOnClickListener(this);

        editEmail = (EditText) findViewById(R.id.editEmail);

        // The fetch is asynchronous, so the price text appears later, and a cashout confirmed
        // before it finishes puts a null price into the Order.
        getPricePerHTTP();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Opens a chooser for a prefilled email; if no app can handle it, the caught
        // ActivityNotFoundException becomes a short toast.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mailbox.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "Bitcoin Clicker Android Application");
                i.putExtra(Intent.EXTRA_TEXT   , "My username :");
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(ExchangeActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    public void getPricePerHTTP() {
        new RetrieveBitcoinPrice().execute();
    }

    /**
     * Inner, non-static task, so it can set bitcoinPrice and update the outer views;
     * doInBackground runs off the UI thread and onPostExecute runs on it.
     */
    class RetrieveBitcoinPrice extends AsyncTask<Void, Void, Double> {

        private static final String TAG = "RetrieveBitcoinPrice";


        @Override
        protected Double doInBackground(Void... arg0) {
            try {
                // The URL comes from the "bitcoinPriceUrl" entry of the "label" preferences and
                // falls back to a built-in default when that entry is absent.
                String priceUrl = getSharedPreferences("label", 0).getString("bitcoinPriceUrl", "https://api.coindesk.com/v1/bpi/currentprice/BTC.json");
                URL url = new URL(priceUrl);
                HttpURLConnection http = (HttpURLConnection)url.openConnection();
                Log.v(TAG, "Connection to API ...");
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                            http.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which does not change the meaning of a
                    // JSON body.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Log.v(TAG, "Your data: " + stringBuilder.toString()); //response data

                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());

                    // Expects a body shaped like {"bpi":{"USD":{"rate_float":...}}}; any missing
                    // key throws JSONException, which is printed and ends in a null result.
                    bitcoinPrice = jsonObject.getJSONObject("bpi").getJSONObject("USD").getDouble("rate_float");
                    Log.i(TAG, "Bitcoin Price: " + bitcoinPrice.toString());
                    bufferedReader.close();
                    return bitcoinPrice;

                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs on every exit of the inner try, including an IOException, which is then
                    // logged by the outer catch.
                    http.disconnect();
                }
            }
            catch(MalformedURLException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
            catch(IOException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }

            // Reached only after a caught error, so onPostExecute then receives null.
            return null;
        }

        @Override
        protected void onPostExecute(Double bitcoinPrice) {

            // A null price is concatenated as the text "null".
            textInfo.setText(
                    "Current price of 1 Bitcoin is : " + bitcoinPrice + "$. \n "
            );

            // Independent of the fetch result: the balance is shown with two decimals, e.g. 1234.5
            // becomes "1234.50 Satoshis".
            textBitcoinsToPurchase.setText(
                    String.format( "%.2f Satoshis",
                    user.getSatoshis())
            );

        }
    }

    @Override
    public void onClick(View v) {
        // Only the cashout button is routed here; any other view id falls through to default.
        switch (v.getId()) {
            case R.id.buttonGetBitcoins:
                exchange();
                break;
            default:
                break;
        }
    }

    public void exchange() {
        // Strict comparison: a balance equal to the threshold, e.g. 150000 against 150000, gets
        // the toast instead of the dialog.
        if (user.getSatoshis() > minimumCashout) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button proceeds to buySatoshis; No just closes the dialog.
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            buySatoshis();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:

                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(ExchangeActivity.this);
            builder.setMessage("Are you sure to send Satoshis to this COINBASE email : " + editEmail.getText().toString() + " ?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        }
        else {
            Toast.makeText(ExchangeActivity.this,"Minimum " + minimumCashout + " Satoshis for payout.",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Records the payout request first; the balance and counters change only after the order write
     * succeeds, and a failed write is only logged, leaving the user's data as it was.
     */
    public void buySatoshis() {

        final String email = editEmail.getText().toString();
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");

        Order order = new Order(email,
                                user.getUsername(),
                                bitcoinPrice,
                                sdf.format(new Date()),
                                user.getSatoshis(),
                                user.getAdsSeen(),
                                user.getAdsRewardSeen(),
                                user.getAdsClicked(),
                                user.getTaps());


        WriteBatch batch = firestore.batch();

        // The order's document id is the username, so a later cashout by the same user replaces
        // the earlier order document instead of adding one.
        DocumentReference orderRef = firestore.collection("orders2").document(user.getUsername());

        batch.set(orderRef, order);

       batch.commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        // The three follow-up writes start together and finish independently. The
                        // bonus is taken from the local balance, which still holds the pre-cashout
                        // value because removeSatoshis only changes the database.
                        incrementSatoshisOf(user.getUsernameReferral(), (BONUS_PERCENTAGE_REFERRAL * user.getSatoshis()/100));
                        removeSatoshis();
                        resetAdsToZero();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("Exchange", e.toString());
                    }
                });
    }

    /**
     * Credits amount to another user's document inside a transaction, so a concurrent change to
     * that balance is not overwritten; the read has to come before the updates, as Firestore
     * transactions require.
     */
    public void incrementSatoshisOf(final String username, final double amount) {
        firestore.runTransaction(new Transaction.Function<Void>() {
            @Override
            @Nullable
            public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                // Get referral total Satoshis
                DocumentReference userRef = firestore.collection("allUsers").document(username);
                DocumentSnapshot snapshot = transaction.get(userRef);
                User mUser = snapshot.toObject(User.class);

                // e.g. a referrer at 5000 receiving 3600 ends at 8600.
                double newSatoshis = mUser.getSatoshis() + amount;

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
                List<String> log = mUser.getLog();
                String message = sdf.format(new Date()) + " : "
                        + "Ref. " + user.getUsername() + " -> "
                        + amount + " Satoshis added to your account.";
                // The log list comes from the stored document and is extended by one entry before
                // being written back whole.
                log.add(message);

                transaction.update(userRef, "satoshis", newSatoshis);
                transaction.update(userRef, "log", log);

                // Success
                return null;
            }
        });
    }

    /**
     * Moves the balance into totalSatoshis and zeroes satoshis in one batch, so both fields change
     * together; total 200000 and balance 150000 give 350000 and 0.
     */
    private void removeSatoshis() {
        WriteBatch batch = firestore.batch();

        DocumentReference userRef = firestore.collection("allUsers").document(user.getUsername());

        batch.update(userRef,"totalSatoshis", user.getTotalSatoshis() + user.getSatoshis());
        batch.update(userRef,"satoshis", 0);

        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
                String logMessage = sdf.format(new Date()) + " : "
                        + user.getSatoshis() + " Satoshis purchased. \n Transaction could take 1 week due to high demand.\n Email mentionned : " + editEmail.getText().toString();
                // updateUserLog appends to user.getLog() itself, and resetAdsToZero passes the
                // same list, so whichever of the two log writes runs second stores both entries.
                Firestore.updateUserLog(user.getUsername(), user.getLog(), logMessage);
                Toast.makeText(ExchangeActivity.this, "Purchase completed and received. Thanks for your trust.",
                        Toast.LENGTH_LONG).show();
                Intent intent = new Intent(ExchangeActivity.this, MainActivity.class);
                startActivity(intent);
                // Closes this screen after returning to MainActivity.
                finish();

            }
        });
    }

    /**
     * Same pattern for four counters: each total gets the current count added and the count is
     * zeroed in a single batch, e.g. totalTaps 900 and taps 100 become 1000 and 0.
     */
    private void resetAdsToZero() {
        WriteBatch batch = firestore.batch();

        DocumentReference userRef = firestore.collection("allUsers").document(user.getUsername());
        batch.update(userRef, "totalAdsSeen", user.getTotalAdsSeen() + user.getAdsSeen());
        batch.update(userRef, "adsSeen", 0);
        batch.update(userRef, "totalAdsRewardSeen", user.getTotalAdsRewardSeen() + user.getAdsRewardSeen());
        batch.update(userRef, "adsRewardSeen", 0);
        batch.update(userRef, "totalAdsClicked", user.getTotalAdsClicked() + user.getAdsClicked());
        batch.update(userRef, "adsClicked", 0);
        batch.update(userRef, "totalTaps", user.getTotalTaps() + user.getTaps());
        batch.update(userRef, "taps", 0);

        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
                String logMessage = sdf.format(new Date()) + " : "
                        + user.getSatoshis() + " Satoshis purchased. \n Email mentionned : " + editEmail.getText().toString();
                Firestore.updateUserLog(user.getUsername(), user.getLog(), logMessage);
                Toast.makeText(ExchangeActivity.this, "Purchase completed and received. Please check your Coinbase account.",
                        Toast.LENGTH_LONG).show();
                Intent intent = new Intent(ExchangeActivity.this, MainActivity.class);
                // Starts MainActivity but, unlike removeSatoshis, does not call finish().
                startActivity(intent);

            }
        });
    }


}
