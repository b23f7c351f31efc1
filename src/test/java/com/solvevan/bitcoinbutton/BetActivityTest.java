/*
 * Tests of the bet screen against stored bet documents. latestBet writes a fresh bet and points
 * the "latestBet" document at it, open shows the screen to a user, and fullUser reads the user the
 * screen hands back to MainActivity. The tests check that a bet is counted and recorded, that taps
 * before loading and second bets on an open bet change nothing, and that a settled bet pays only a
 * correct choice.
 */
package com.solvevan.bitcoinbutton;

import static com.solvevan.bitcoinbutton.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BetActivityTest {

    /** A fresh latest bet "Rain?" (Yes/No, 50 Satoshis) with the given result; returns its number. */
    private static int latestBet(String result) {
        // Keeps the low 30 bits of nanoTime and sets bit 0, so the number is a positive odd int
        // and never 0, the id a settled user's last bet is reset to.
        int n = (int) (System.nanoTime() & 0x3fffffff) | 1;
        // A result of "null" marks a bet that is still open; numberYes 2 and numberNo 3 are the
        // starting counts the tests compare against.
        put("bets", "" + n, map("question", "Rain?", "choice1", "Yes", "choice2", "No", "reward", 50,
                "result", result, "numberYes", 2, "numberNo", 3));
        put("bets", "latestBet", map("number", n));
        return n;
    }

    private static BetActivity open(User user) {
        BetActivity bet = Robolectric.buildActivity(BetActivity.class,
                new Intent().putExtra("user", user)).setup().get();
        // Lets the latest bet load before the test reads the screen.
        idle();
        return bet;
    }

    private static User fullUser(BetActivity bet) {
        Intent next = shadowOf(bet).getNextStartedActivity();
        // The screen must move on to MainActivity and carry the updated user as "fullUser".
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return (User) next.getSerializableExtra("fullUser");
    }

    private static String text(BetActivity bet, int id) {
        return ((TextView) bet.findViewById(id)).getText().toString();
    }

    @Test
    public void betOnChoiceIsCountedAndReturnedToMain() {
        int n = latestBet("null");
        BetActivity bet = open(storedUser(10, 0));
        assertEquals("Rain?", text(bet, R.id.textBetQuestion));
        assertEquals("Yes", text(bet, R.id.choice1));
        assertEquals("50 Satoshis reward", text(bet, R.id.textBetReward));

        bet.findViewById(R.id.choice2).performClick();
        idle();
        // Picking the second choice raises numberNo from 3 to 4; the stored number is read back as
        // a double.
        assertEquals(4.0, read("bets", "" + n).getDouble("numberNo"), 0);
        User user = fullUser(bet);
        assertTrue(user.isHasBetted());
        assertEquals("No", user.getMyLastBetChoice());
        assertEquals(n, user.getMyLastBetId());
    }

    @Test
    public void tapBeforeTheBetLoadsRecordsNothing() {
        latestBet("null");
        // Only created and never idled, so the bet has not loaded when the choice is tapped.
        BetActivity bet = Robolectric.buildActivity(BetActivity.class,
                new Intent().putExtra("user", storedUser(10, 0))).create().get();
        bet.findViewById(R.id.choice1).performClick();
        idle();
        assertFalse(bet.user.isHasBetted());
        assertNull(shadowOf(bet).getNextStartedActivity());
    }

    @Test
    public void openBetWithoutResultRefusesSecondBet() {
        int n = latestBet("null");
        User user = storedUser(10, 0);
        user.setHasBetted(true);
        user.setMyLastBetId(n);
        user.setMyLastBetChoice("Yes");
        BetActivity bet = open(user);
        assertEquals("No result yet.", ShadowToast.getTextOfLatestToast());

        bet.findViewById(R.id.choice1).performClick();
        idle();
        assertEquals("You already bet on : Yes.", ShadowToast.getTextOfLatestToast());
        // numberYes stays at 2 because the refused bet was not counted.
        assertEquals(2.0, read("bets", "" + n).getDouble("numberYes"), 0);
        assertNull(shadowOf(bet).getNextStartedActivity());
    }

    @Test
    public void lastBetResultPaysOnlyTheWinner() {
        // The same setup runs once with a winning result and once with a losing one.
        for (String result : new String[] {"Yes", "No"}) {
            User user = storedUser(10, 0);
            user.setHasBetted(true);
            user.setMyLastBetId(latestBet(result));
            user.setMyLastBetChoice("Yes");
            User after = fullUser(open(user));
            boolean won = result.equals("Yes");
            // The winner gets 10 held + 50 reward = 60, and the loser keeps 10; in both cases the
            // bet state is cleared.
            assertEquals(won ? 60 : 10, after.getSatoshis(), 0);
            assertEquals(won ? "You won following bet : Rain? (+50.0 Satoshis)."
                    : "You lost following bet : Rain?.", after.getLog().get(after.getLog().size() - 1));
            assertFalse(after.isHasBetted());
            assertEquals(0, after.getMyLastBetId());
        }
    }
}
