/*
 * Tests of the jackpot board. open stores a JackpotSettings document, starts the screen and waits
 * for it to load, then swaps in a Roll so each click wins or loses on demand. Buttons are found by
 * name, such as buttonLeftLayout9 at the bottom left, with rows running from 9 at the bottom up to
 * 2. The tests follow a game from MainActivity and back, play several games in a row to check the
 * board resets, reach the top, open the retry video, and tap before loading or without tickets.
 * Media sources are registered before each test so the sounds can play under Robolectric.
 */
package com.solvevan.bitcoinbutton;

import static com.solvevan.bitcoinbutton.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class JackpotActivityTest {

    /** Rolls below the win chance (0.0) or above it (0.99); other draws stay random but bounded. */
    static class Roll extends Random {
        /**
         * Returned by every nextDouble call; click sets it before each tap.
         */
        double value;
        /**
         * Counts the nextInt calls in the current click; click resets it to 0.
         */
        int draws;

        @Override
        public double nextDouble() {
            return value;
        }

        @Override
        public int nextInt(int bound) {
            // Caps one click at 10000 draws, so a search that keeps missing fails with an error
            // instead of hanging.
            if (++draws > 10000) {
                throw new AssertionError("no untagged button left to reveal");
            }
            // Bounded draws still come from the real generator.
            return super.nextInt(bound);
        }
    }

    private final Roll roll = new Roll();

    @Before
    public void deviceHasTheSounds() {
        for (int id : new int[] {R.raw.background_music_jackpot, R.raw.jackpot_win_sound, R.raw.groan_loose}) {
            // ShadowMediaPlayer only prepares sources it knows. Each raw sound gets a 1000 ms
            // duration and no preparation delay, keyed by its android.resource URI.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    private JackpotActivity open(Intent intent, int probRetryVideo) {
        // probRetryVideo is the last argument: retryDialogOpensRewardedVideo passes 1 and sees the
        // retry dialog, while the other tests pass Integer.MAX_VALUE.
        put("options", "hardnessJackpot", new JackpotSettings(Arrays.asList(10, 20, 30, 40, 50, 60, 70, 1000),
                5000, new ArrayList<>(), 4, 7, 0, probRetryVideo));
        JackpotActivity jackpot = Robolectric.buildActivity(JackpotActivity.class, intent).setup().get();
        idle();
        // Replaced only after setup, so any draws made while the screen starts come from the
        // activity's own generator.
        jackpot.random = roll;
        return jackpot;
    }

    private JackpotActivity open(User user, int probRetryVideo) {
        return open(new Intent(RuntimeEnvironment.getApplication(), JackpotActivity.class).putExtra("user", user),
                probRetryVideo);
    }

    private static int id(String button) {
        Context app = RuntimeEnvironment.getApplication();
        // Looks up an id by name, so "LeftLayout9" gives the id of buttonLeftLayout9; an unknown
        // name gives 0.
        return app.getResources().getIdentifier("button" + button, "id", app.getPackageName());
    }

    private void click(Activity activity, int id, double value) {
        // 0.0 makes the click win and 0.99 makes it lose.
        roll.value = value;
        roll.draws = 0;
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Dialog helpDialog(JackpotActivity jackpot) {
        // The help and restart dialog lives in a DialogFragment tagged "dialogHelp", which must be
        // present here.
        return ((DialogFragment) jackpot.getSupportFragmentManager().findFragmentByTag("dialogHelp")).getDialog();
    }

    @Test
    public void mainOpensJackpotAndTakesBackThePlayedUser() {
        // Signed in through preferences with 3 tickets, so the played user can only reach
        // MainActivity through onActivityResult.
        MainActivity main = launchSignedIn(storedUser(0, 3));
        main.findViewById(R.id.buttonOpenJackpot).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        // Plays in a JackpotActivity built from the very intent MainActivity sent.
        JackpotActivity jackpot = open(opened, Integer.MAX_VALUE);
        click(jackpot, id("LeftLayout9"), 0.0);
        // The player of the win sound from the first click, which the losing click must end.
        MediaPlayer winSound = jackpot.mediaPlayer;
        click(jackpot, id("MiddleLayout8"), 0.99);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(winSound).getState());
        jackpot.onBackPressed();
        shadowOf(main).receiveResult(opened, shadowOf(jackpot).getResultCode(), shadowOf(jackpot).getResultIntent());
        // The loss after one won row pays that row's 10, and the game cost one of the 3 tickets.
        assertEquals("10.00 Satoshis", text(main.findViewById(R.id.textSatoshis)));
        assertEquals("2 tickets", text(main.findViewById(R.id.textTickets)));
    }

    /** Each game wins another bottom button: without clearing the won tags the third loss hung. */
    @Test
    public void lossPaysReachedRowAndRestartDialogResetsBoardGameAfterGame() {
        JackpotActivity jackpot = open(storedUser(0, 5), Integer.MAX_VALUE);
        for (String bottom : new String[] {"Left", "Middle", "Right"}) {
            // Each game starts from a different bottom button, wins rows 9 and 8, and loses at row
            // 7.
            click(jackpot, id(bottom + "Layout9"), 0.0);
            click(jackpot, id("LeftLayout8"), 0.0);
            click(jackpot, id("LeftLayout7"), 0.99);
            Dialog restart = helpDialog(jackpot);
            // Losing at row 7 pays 20, the value of row 8, the last row won.
            assertEquals("20 Satoshis added to your account.", text(restart.findViewById(R.id.textInfoHelpHigh)));
            ((AlertDialog) restart).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertNull(jackpot.getSupportFragmentManager().findFragmentByTag("dialogHelp"));
            // After the restart, row 7 shows its value 30 again and the bottom button just played
            // is clickable again.
            assertEquals("30", text(jackpot.findViewById(id("LeftLayout7"))));
            assertTrue(jackpot.findViewById(id(bottom + "Layout9")).isClickable());
        }
        // Three games give 3 × 20 = 60 Satoshis and leave 5 − 3 = 2 tickets.
        assertEquals("Satoshis : 60.00", text(jackpot.findViewById(R.id.textSatoshisJackpot)));
        assertEquals("Tickets : 2", text(jackpot.findViewById(R.id.textTicketsJackpot)));
        // After three games the jackpot shows 5021, 7 more per game than the 5000 stored, just as
        // one game in reachingTheTop leaves 5007.
        assertEquals("5021", text(jackpot.findViewById(R.id.buttonJackpot)));
    }

    @Test
    public void retryDialogOpensRewardedVideo() {
        User user = storedUser(0, 1);
        JackpotActivity jackpot = open(user, 1);
        // Losing on the bottom row pays nothing and opens a retry dialog instead of the help
        // dialog.
        click(jackpot, id("MiddleLayout9"), 0.99);
        assertEquals("0.0 Satoshis added to your account", ShadowToast.getTextOfLatestToast());
        assertNull(jackpot.getSupportFragmentManager().findFragmentByTag("dialogHelp"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonYesDialogJackpot).performClick();
        Intent ad = shadowOf(jackpot).getNextStartedActivityForResult().intent;
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getBooleanExtra("adReward", false));
        assertEquals(2, ad.getIntExtra("adType", 0));
        assertEquals(1, ad.getIntExtra("rewardType", 0));
        // The user sent to the ad is the one playing, matched by username.
        assertEquals(user.getUsername(), ((User) ad.getSerializableExtra("user")).getUsername());
    }

    @Test
    public void reachingTheTopAddsTheWinnerThatInfoAndBackResultTell() {
        User user = storedUser(0, 1);
        JackpotActivity jackpot = open(user, Integer.MAX_VALUE);
        for (int row = 9; row >= 2; row--) {
            // Eight won rows, from 9 up to 2, reach the top and pay 1000, the last row value.
            click(jackpot, id("RightLayout" + row), 0.0);
        }
        assertEquals("Satoshis : 1000.00", text(jackpot.findViewById(R.id.textSatoshisJackpot)));
        JackpotSettings stored = read("options", "hardnessJackpot").toObject(JackpotSettings.class);
        // Reaching the top adds this username to the users list in the stored settings.
        assertEquals(Arrays.asList(user.getUsername()), stored.getUsers());
        assertEquals(5, stored.getNumberUsers());

        // The jackpot button then opens an info dialog with the jackpot amount and the winner
        // flag.
        click(jackpot, R.id.buttonJackpot, 0.0);
        Dialog info = helpDialog(jackpot);
        assertTrue(text(info.findViewById(R.id.textInfoHelpHigh)).contains("win 5007 Satoshis."));
        assertEquals("Jackpot : 5007 Satoshis\nUsers who reached top : 5 \n" + user.getUsername()
                + " reached top : true", text(info.findViewById(R.id.textInfoHelpLow)));

        jackpot.onBackPressed();
        // Pressing back is what hands the user who reached the top, and the new jackpot, to the
        // caller.
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(jackpot).getResultCode());
        Intent result = shadowOf(jackpot).getResultIntent();
        assertTrue(((User) result.getSerializableExtra("fullUser")).isHasReachedTopJackpot());
        assertEquals(5007, ((JackpotSettings) result.getSerializableExtra("jackpotSettings")).getJackpot(), 0);
        assertEquals(5007, read("options", "hardnessJackpot").getDouble("jackpot"), 0);
    }

    @Test
    public void tapsBeforeTheSettingsLoadPlayNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JackpotActivity.class)
                .putExtra("user", storedUser(0, 1));
        // Only created, so the settings have not loaded when the buttons are tapped.
        JackpotActivity jackpot = Robolectric.buildActivity(JackpotActivity.class, intent).create().get();
        jackpot.findViewById(R.id.buttonJackpot).performClick();
        jackpot.findViewById(R.id.layoutJackpot).performClick();
        jackpot.findViewById(id("LeftLayout9")).performClick();
        assertEquals("Error loading. Please try again.", ShadowToast.getTextOfLatestToast());
        // No ticket was spent.
        assertEquals("Tickets : 1", text(jackpot.findViewById(R.id.textTicketsJackpot)));
    }

    @Test
    public void startingWithoutTicketsWarns() {
        JackpotActivity jackpot = open(storedUser(0, 0), Integer.MAX_VALUE);
        // With 0 tickets the game does not start.
        click(jackpot, id("LeftLayout9"), 0.0);
        assertEquals("You don't have enough tickets.", ShadowToast.getTextOfLatestToast());
        assertEquals("Tickets : 0", text(jackpot.findViewById(R.id.textTicketsJackpot)));
        assertTrue(jackpot.findViewById(id("LeftLayout9")).isClickable());
        // The bottom button stays clickable while row 8 stays locked, so the board did not
        // advance.
        assertFalse(jackpot.findViewById(id("MiddleLayout8")).isClickable());
    }
}
