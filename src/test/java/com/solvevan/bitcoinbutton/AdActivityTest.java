/*
 * Robolectric tests of the ad screen as MainActivity and JackpotActivity launch it. The watch
 * helper runs the requested AdActivity to its end and feeds its result back, so each test checks
 * the user the caller ends up with. The tests cover an interstitial on every tap, an ad that
 * cannot load without a network, and reward videos that pay Satoshis on the main screen and
 * tickets in the jackpot.
 */
package com.solvevan.bitcoinbutton;

import static com.solvevan.bitcoinbutton.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    /** Plays the ad that the caller asked for and hands its result back to the caller. */
    private static Intent watch(Activity caller) {
        // Takes the most recent startActivityForResult call, so the caller must have just
        // requested the ad.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(AdActivity.class.getName(), request.intent.getComponent().getClassName());
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, request.intent).setup().get();
        // Runs the pending main-looper tasks so the ad can finish before its result is read.
        idle();
        assertTrue(ad.isFinishing());
        Intent result = shadowOf(ad).getResultIntent();
        // receiveResult calls the caller's onActivityResult, which swaps in the returned user.
        shadowOf(caller).receiveResult(request.intent, shadowOf(ad).getResultCode(), result);
        return result;
    }

    @Test
    public void interstitialEveryTapWithAdProbOne() {
        // adProb 1 makes random.nextInt(1) always 0, so the single tap must show an interstitial.
        putUserSettings(1, 1, 10);
        MainActivity main = startMain(storedUser(0, 5)).get();
        main.findViewById(R.id.buttonTap).performClick();

        Intent result = watch(main);
        assertFalse(result.getBooleanExtra("hasRewarded", true));
        assertEquals(1, main.user.getAdsSeen());
        // The returned user still has the tap's 1 Satoshi, which shows the ad was given the user
        // after the tap.
        assertEquals(1, main.user.getSatoshis(), 0.001);
    }

    @Test
    public void interstitialThatCannotLoadGoesBackWithoutResult() {
        putUserSettings(1, 1, 10);
        MainActivity main = startMain(storedUser(0, 5)).get();
        // With no active network the ad cannot load.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.findViewById(R.id.buttonTap).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Only created, not fully set up. The looper then runs one task at a time, at most 20, so
        // a screen that never finishes fails the assertion instead of looping forever.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, request).create().get();
        for (int i = 0; i < 20 && !ad.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ad).getResultCode());
    }

    @Test
    public void rewardedVideoPaysSatoshisOnMainScreen() {
        putUserSettings(1, 0, 40);
        // The 100 stored plus the 40 video reward from the settings gives 140.00.
        MainActivity main = startMain(storedUser(100, 5)).get();
        main.findViewById(R.id.buttonVideo).performClick();

        watch(main);
        assertEquals("140.00 Satoshis", ((TextView) main.findViewById(R.id.textSatoshis)).getText().toString());
        assertEquals(1, main.user.getAdsRewardSeen());
    }

    @Test
    public void rewardedVideoPaysTicketsInJackpot() {
        put("options", "hardnessJackpot", new JackpotSettings(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), 1000,
                new ArrayList<String>(), 0, 10, 1, 3));
        User user = storedUser(0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JackpotActivity.class).putExtra("user", user);
        JackpotActivity jackpot = Robolectric.buildActivity(JackpotActivity.class, intent).create().get();
        idle();
        // Called directly instead of through a button.
        jackpot.showAdVideo();

        Intent result = watch(jackpot);
        assertTrue(result.getBooleanExtra("hasRewarded", false));
        // 3 tickets from the video, and 6 more from the jackpot for a high country user of FR
        assertEquals(3 + 6, jackpot.user.getTickets());
    }
}
