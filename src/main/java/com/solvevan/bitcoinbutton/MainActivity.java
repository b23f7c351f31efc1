/*
 * Main tapping screen: it gets the current User from its launch intent, or fetches it by the
 * username saved on the device. It then applies the shared userSettings document to set the pay
 * per tap, the ad chance, the ad reward and the minimum cashout. Taps add Satoshis and may start
 * an interstitial, and the buttons open reward videos and the other feature screens, handing each
 * the user. For ads and the jackpot, onActivityResult takes back a replaced user. The user field
 * is the shared state: clicks are ignored until it is set, and every pause saves it and
 * reschedules a one-day reminder job.
 */
package com.solvevan.bitcoinbutton;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int RC_AD = 1;
    private static final int RC_JACKPOT = 2;
    /**
     * Fixed job id: scheduling again with the same id replaces the pending reminder instead of
     * adding a second one.
     */
    private static final int JOB_REMINDER = 1;
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, an int product that fits before
     * being widened to long.
     */
    private static final long REMINDER_DELAY = 24 * 60 * 60 * 1000;

    User user;
    SharedPreferences mPrefs;
    Random random;

    TextView textSatoshis;
    TextView textTaps;
    TextView textTickets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        random = new Random();
        // Mode 0 is MODE_PRIVATE; this file holds the signed-in "username" that loadUser reads and
        // the "tapsToday" counter that tap keeps.
        mPrefs = getSharedPreferences("label", 0);

        textSatoshis = findViewById(R.id.textSatoshis);
        textTaps = findViewById(R.id.textTaps);
        textTickets = findViewById(R.id.textTickets);

        int[] buttons = {R.id.buttonTap, R.id.buttonVideo, R.id.buttonBet, R.id.buttonCode,
                R.id.buttonExchange, R.id.buttonWheel, R.id.buttonOpenJackpot};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        loadUser();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first launch intent and loadUser
        // would read its stale extras.
        setIntent(intent);
        loadUser();
    }

    public void loadUser() {
        // Lookup order: a "user" extra, then a "fullUser" extra, then the username in preferences;
        // when none is present, the intro opens and this activity finishes.
        user = (User) getIntent().getSerializableExtra("user");
        if (user == null) {
            user = (User) getIntent().getSerializableExtra("fullUser");
        }

        if (user != null) {
            loadUserSettings();
            return;
        }

        String username = mPrefs.getString("username", null);
        if (username == null) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }

        // The listener is tied to this activity, so it is dropped if the activity stops before the
        // read completes; until it runs, user stays null and clicks do nothing.
        Firestore.getUser(username).get().addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                user = documentSnapshot.toObject(User.class);
                loadUserSettings();
            }
        });
    }

    public void loadUserSettings() {
        // Draws the counts at once from the user as it arrived; the settings read below only
        // changes rates and does not redraw the screen.
        updateUi();
        FirebaseFirestore.getInstance().collection("options").document("userSettings")
                .get().addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                UserSettings settings = documentSnapshot.toObject(UserSettings.class);
                if (settings != null) {
                    applyUserSettings(settings);
                }
            }
        });
    }

    public void applyUserSettings(UserSettings settings) {
        // Each list holds a value per level; every user gets the first level.
        double satoshisPerTap = settings.getSatoshisPerTap().get(0);
        int adProb = settings.getAdProb().get(0);
        double adReward = settings.getAdRewardVideo().get(0);

        // A user with totalSatoshis above 0 gets satoshisPerTap and adProb lowered by fixed
        // amounts, and a flat ad reward instead of the level value. A lower adProb makes
        // interstitials more frequent, since tap shows one on about 1 in adProb taps.
        if (user.getTotalSatoshis() > 0) {
            satoshisPerTap -= settings.getAlreadyCashedOutNegativePerTap();
            adProb -= settings.getAlreadyCashedOutNegativeAdProb();
            adReward = settings.getAlreadyCashedOutAdReward();
        }

        // Low-country users lose adProb as well, and both cuts can stack; a result of 0 or below
        // makes tap never show an interstitial.
        if (!user.isHighCountry()) {
            adProb -= settings.getLowCountryNegativeAdProb();
        }

        user.setSatoshisPerTap(satoshisPerTap);
        user.setAdProb(adProb);
        user.setAdReward(adReward);
        user.setMinimumCashout(settings.getMinimumCashout());
    }

    public void updateUi() {
        // Two decimals, so 140.0 is shown as "140.00 Satoshis".
        textSatoshis.setText(String.format("%.2f Satoshis", user.getSatoshis()));
        textTaps.setText(String.format("%d taps", user.getTaps()));
        textTickets.setText(String.format("%d tickets", user.getTickets()));
    }

    public void tap() {
        user.incrementTaps();
        user.incrementSatoshis(user.getSatoshisPerTap());
        // Counted in preferences rather than on the User object.
        mPrefs.edit().putInt("tapsToday", mPrefs.getInt("tapsToday", 0) + 1).apply();
        updateUi();

        // nextInt(adProb) returns 0 with chance 1/adProb: adProb 1 gives an ad on every tap, and
        // 10 gives one on about one tap in ten. The > 0 check keeps nextInt from getting a bound
        // it rejects.
        if (user.getAdProb() > 0 && random.nextInt(user.getAdProb()) == 0) {
            showAd(AdActivity.AD_INTERSTITIAL);
        }
    }

    public void showAd(int adType) {
        Intent intent = new Intent(this, AdActivity.class);
        // The user is passed after this tap's increments, and the ad's result replaces user in
        // onActivityResult, so this copy must already carry every change made so far.
        intent.putExtra("user", user);
        intent.putExtra("adType", adType);
        if (adType == AdActivity.AD_REWARD_VIDEO) {
            intent.putExtra("adReward", true);
            intent.putExtra("rewardType", AdActivity.REWARD_SATOSHIS);
            // The reward is cast to int and loses any fraction, so 40.9 would pay 40.
            intent.putExtra("amountReward", (int) user.getAdReward());
        }
        startActivityForResult(intent, RC_AD);
    }

    /**
     * requestCode 0 means no result is awaited; only the jackpot passes a code, so changes made on
     * the other screens do not return through onActivityResult.
     */
    public void open(Class<?> activity, int requestCode) {
        Intent intent = new Intent(this, activity);
        intent.putExtra("user", user);
        if (requestCode == 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled ad, or a screen that returns no data, leaves the current user untouched.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == RC_AD) {
                user = (User) data.getSerializableExtra(AdActivity.AD_DATA);
            } else if (requestCode == RC_JACKPOT) {
                user = (User) data.getSerializableExtra("fullUser");
            }
            updateUi();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped while the user is still loading, so leaving before the read completes saves
        // nothing and schedules no reminder.
        if (user != null) {
            Firestore.saveUserInFirebase(user);
            // Each pause pushes the reminder a full day past the latest visit.
            scheduleReminder();
        }
    }

    public void scheduleReminder() {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("notificationTitle", getString(R.string.app_name));
        extras.putString("notificationMessage", "Your Satoshis are waiting for you. Come back and tap !");

        JobInfo job = new JobInfo.Builder(JOB_REMINDER, new ComponentName(this, MyJobService.class))
                .setMinimumLatency(REMINDER_DELAY)
                .setExtras(extras)
                .build();
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(job);
    }

    @Override
    public void onClick(View v) {
        // Clicks made before the user is known are ignored.
        if (user == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.buttonTap:
                tap();
                break;
            case R.id.buttonVideo:
                showAd(AdActivity.AD_REWARD_VIDEO);
                break;
            case R.id.buttonBet:
                open(BetActivity.class, 0);
                break;
            case R.id.buttonCode:
                open(CodeActivity.class, 0);
                break;
            case R.id.buttonExchange:
                open(ExchangeActivity.class, 0);
                break;
            case R.id.buttonWheel:
                open(WheelActivity.class, 0);
                break;
            case R.id.buttonOpenJackpot:
                open(JackpotActivity.class, RC_JACKPOT);
                break;
            default:
                break;
        }
    }
}
