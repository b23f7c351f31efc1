/*
 * Tests of the cashout screen against a local price server, whose address is stored in preferences
 * under "bitcoinPriceUrl" before each test; the server is stopped after each test. open waits for
 * the fetched price to appear, and the tests then press the payout button. A full cashout must
 * write an order, pay the referrer, empty the balance and fold the session counters into the
 * totals. A balance at the minimum must be refused with the expected minimum.
 */
package com.solvevan.bitcoinbutton;

import static com.solvevan.bitcoinbutton.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import bitcoinprice.PriceServer;
import com.google.firebase.firestore.DocumentSnapshot;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {

    /**
     * Serves the fixed price 43210.5, which the screen and the written order must both show.
     */
    private final PriceServer server = new PriceServer(43210.5);

    @Before
    public void startPriceServer() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("label", 0)
                .edit().putString("bitcoinPriceUrl", server.start(0)).commit();
    }

    @After
    public void stopPriceServer() {
        server.stop();
    }

    // Opens the screen as MainActivity does; waits for the price fetched in the background.
    static ExchangeActivity open(User user) throws InterruptedException {
        ExchangeActivity activity = Robolectric.buildActivity(ExchangeActivity.class,
                new Intent().putExtra("user", user)).setup().get();
        TextView info = activity.findViewById(R.id.textInfo);
        // The price arrives off the main thread, so idle alone is not enough: up to 100 rounds of
        // a 50 ms sleep and an idle, about 5 seconds. On time-out the activity is returned anyway
        // and the text assertions fail.
        for (int i = 0; i < 100 && !info.getText().toString().contains("Current price"); i++) {
            Thread.sleep(50);
            idle();
        }
        return activity;
    }

    @Test
    public void cashOutOrdersPaysReferrerAndEmptiesAccount() throws Exception {
        User referrer = storedUser(10, 0);
        User user = storedUser(200000, 0);
        user.setUsernameReferral(referrer.getUsername());
        user.setTotalSatoshis(1000);
        user.setAdsSeen(4); user.setTotalAdsSeen(40);
        user.setAdsRewardSeen(3); user.setTotalAdsRewardSeen(30);
        user.setAdsClicked(2); user.setTotalAdsClicked(20);
        user.setTaps(5); user.setTotalTaps(50);
        // Stored again because storedUser wrote the user before these fields were set.
        put("allUsers", user.getUsername(), user);

        ExchangeActivity activity = open(user);
        assertTrue(((TextView) activity.findViewById(R.id.textInfo)).getText().toString()
                .startsWith("Current price of 1 Bitcoin is : 43210.5$"));
        assertEquals("200000.00 Satoshis",
                ((TextView) activity.findViewById(R.id.textBitcoinsToPurchase)).getText().toString());

        activity.findViewById(R.id.buttonGetBitcoins).performClick();
        // Confirms the cashout dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        DocumentSnapshot order = read("orders2", user.getUsername());
        assertEquals(43210.5, order.getDouble("bitcoinPrice"), 0);
        assertEquals(200000, order.getDouble("satoshis"), 0);
        // The referrer's 10 grows to 6010, a gain of 6000 on a 200000 cashout.
        assertEquals(6010, readUser(referrer.getUsername()).getSatoshis(), 0);
        User after = readUser(user.getUsername());
        assertEquals(0, after.getSatoshis(), 0);
        // The 1000 cashed earlier plus the 200000 cashed now.
        assertEquals(201000, after.getTotalSatoshis(), 0);
        // Session counters drop to 0 and are added to the totals: 40 + 4 = 44, 30 + 3 = 33, 20 + 2
        // = 22, 50 + 5 = 55.
        assertArrayEquals(new int[] {0, 0, 0, 0, 44, 33, 22, 55}, new int[] {after.getAdsSeen(),
                after.getAdsRewardSeen(), after.getAdsClicked(), after.getTaps(), after.getTotalAdsSeen(),
                after.getTotalAdsRewardSeen(), after.getTotalAdsClicked(), after.getTotalTaps()});
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void minimumCashoutRefusesUpToIt() throws Exception {
        // {user minimum, totalSatoshis, expected minimum}; the user holds exactly the minimum.
        double[][] cases = {{4999, 0, 100000}, {5000, 0, 5000}, {5000, 150000, 25000},
                {5000, 300000, 55000}, {5000, 300001, 105000}};
        for (double[] c : cases) {
            // The user holds exactly the expected minimum, so the refusal shows that a balance
            // equal to the minimum is still too low.
            User user = storedUser(c[2], 0);
            user.setMinimumCashout(c[0]);
            user.setTotalSatoshis(c[1]);
            ExchangeActivity activity = open(user);
            activity.findViewById(R.id.buttonGetBitcoins).performClick();
            // c[2] is a double, so the expected text reads, for example, "Minimum 100000.0
            // Satoshis for payout."
            assertEquals("Minimum " + c[2] + " Satoshis for payout.", ShadowToast.getTextOfLatestToast());
        }
    }
}
