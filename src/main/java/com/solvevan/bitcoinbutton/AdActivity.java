/*
 * Shows one full-screen ad, either an interstitial or a rewarded video as the launching intent
 * chooses, and hands the updated User back as the activity result. onCreate reads the extras and
 * starts a load. The load callbacks show the ad as soon as it arrives and retry on failure.
 * Closing the ad calls goBackToMain, which packs the user, the reward flag and the reward values
 * into the result before finishing. Both ad listeners share the failedTimes counter and change the
 * same User object, so counters changed in callbacks reach the caller only through that result.
 */
package com.solvevan.bitcoinbutton;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Reward size sent back to the caller; a rewarded-video load that keeps failing lowers it
     * before falling back to an interstitial.
     */
    int amountReward;
    int rewardType;

    public static final int REWARD_TICKET = 1;
    public static final int REWARD_SATOSHIS = 2;

    Intent data;
    ProgressBar progress;

    private static final String TAG = "AdActivity : ";

    public static final int AD_INTERSTITIAL = 1;
    public static final int AD_REWARD_VIDEO = 2;
    public static final String AD_DATA = "AD_DATA";

    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    private static final String idAdInter = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String idAdReward = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

    /**
     * Copied from the "adReward" extra; when false, a completed rewarded video still sets
     * hasRewarded but grants nothing to the user.
     */
    boolean adReward = false;

    /**
     * Set only in onRewarded, so it stays false for interstitials, including the fallback after
     * video failures.
     */
    private boolean hasRewarded = false;

    /**
     * Counts load failures of both ad types together; after the video falls back to an
     * interstitial the count is already 3, so one more interstitial failure finishes the activity.
     */
    private int failedTimes = 0;

    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        progress = (ProgressBar) findViewById(R.id.indeterminateBar);

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(idAdInter);


        mInterstitialAd.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The spinner stays visible through retries and is hidden only once an ad
                        // is ready to show.
                        progress.setVisibility(View.GONE);
                        mInterstitialAd.show();
                    }

                    @Override
                    public void onAdClosed() {
                        goBackToMain();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Counted on the User object only; the count reaches the caller only if
                        // the ad is later closed and goBackToMain runs.
                        user.setAdsClicked(user.getAdsClicked() + 1);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        failedTimes++;
                        // After three failures go back without an ad
                        if (failedTimes >= 3) {
                            // Finishes without setResult, so the caller gets RESULT_CANCELED and
                            // none of the user changes made here.
                            finish();
                            return;
                        }
                        Toast.makeText(AdActivity.this, "Trying to reload ad...", Toast.LENGTH_SHORT).show();
                        loadInterstitialAd();
                    }
                });


        // Read before any load starts, so the callbacks that touch user, which run after onCreate
        // returns, see it set.
        user = (User) getIntent().getSerializableExtra("user");

        // Defaults to an interstitial when the extra is absent; a value other than the two
        // constants starts no load.
        int adType = getIntent().getIntExtra("adType", AD_INTERSTITIAL);
        adReward = getIntent().getBooleanExtra("adReward", false);
        rewardType = getIntent().getIntExtra("rewardType", 0);
        amountReward = getIntent().getIntExtra("amountReward", 0);
        Log.i(TAG, "Adtype " + Integer.toString(adType));
        if (adType == AD_INTERSTITIAL) {
            loadInterstitialAd();
        } else if (adType == AD_REWARD_VIDEO) {
            loadRewardVideoAd();
        }
    }


    public void goBackToMain() {
        putUserDataInIntent();
        finish();
    }

    public void putUserDataInIntent() {
        // Counts every closed ad as seen, rewarded or not, before the user is put into the result
        // intent.
        user.setAdsSeen(user.getAdsSeen() + 1);
        data = new Intent();
        data.putExtra(AD_DATA, user);
        data.putExtra("hasRewarded", hasRewarded);
        data.putExtra("rewardType", rewardType);
        data.putExtra("amountReward", amountReward);
        setResult(RESULT_OK, data);
    }

    // DISABLED BACK BUTTON
    @Override
    public void onBackPressed() {
    }

    ///////////////////////////////////////// load ad interstitial///////////////////////////////////////////

    private void loadInterstitialAd() {
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("381764EB3CE9959DDFEE42741A31CB0E").build());
    }



    ///////////////////////////////////////// load ad video ///////////////////////////////////////////

    private void loadRewardVideoAd() {
        mRewardedVideoAd.loadAd(idAdReward, new AdRequest.Builder().addTestDevice("381764EB3CE9959DDFEE42741A31CB0E").build());
    }

    //////////////////////// everything below to do with video reward///////////////////////////

    @Override
    public void onRewardedVideoAdLoaded() {
        progress.setVisibility(View.GONE);
        mRewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {



    }

    @Override
    public void onRewardedVideoAdClosed() {
        goBackToMain();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The rewarded-view counter rises on every reward callback, even when adReward is false.
        user.setAdsRewardSeen(user.getAdsRewardSeen() + 1);

            hasRewarded = true;
            if (adReward)
            {
                // rewardType values other than REWARD_TICKET and REWARD_SATOSHIS grant nothing,
                // though hasRewarded is already true.
                if (rewardType == REWARD_TICKET)
                {
                    user.incrementTickets(amountReward);
                }
                else if (rewardType == REWARD_SATOSHIS)
                {
                    user.incrementSatoshis(amountReward);
                }
            }

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        user.setAdsRewardClicked(user.getAdsRewardClicked() + 1);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        failedTimes++;
        // After three failures fall back to an interstitial with a smaller reward
        if (failedTimes >= 3)
        {
            loadInterstitialAd();
            // The cut happens once, since later failures come through the interstitial listener.
            // For example, amountReward 5 becomes 3, and 2 becomes 0, which is then raised to the
            // floor of 1.
            amountReward = amountReward - 2;
            if (amountReward <= 0)
            {
                amountReward = 1;
            }
        }
        else
        {
            loadRewardVideoAd();
        }
        // Shown on every failure, including the one that switches to the interstitial.
        Toast.makeText(this, "Loading ad again..", Toast.LENGTH_SHORT).show();
    }
}
