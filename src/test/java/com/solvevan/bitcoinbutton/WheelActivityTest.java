/*
 * Plays the wheel. Each spin is one click to start, which takes a ticket and turns the button into
 * its stop label, and a second click to stop, which announces the prize in a toast. The test keeps
 * its own running totals from those toasts. It checks them against the screen, and after back
 * against the "fullUser" that MainActivity is started with.
 */
package com.solvevan.bitcoinbutton;

import static com.solvevan.bitcoinbutton.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WheelActivityTest {

    private static WheelActivity open(User user) {
        return Robolectric.buildActivity(WheelActivity.class, new Intent().putExtra("user", user))
                .setup().get();
    }

    private static String text(WheelActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void spinsCostATicketPayRewardsAndBackReturnsUser() {
        WheelActivity wheel = open(storedUser(10, 1000));
        // These mirror the values storedUser was given, so the screen can be checked spin by spin.
        int satoshis = 10, tickets = 1000;
        Set<String> won = new HashSet<>();
        // 300 spins use at most 300 of the 1000 tickets, so the three-ticket floor never stops the
        // loop.
        for (int spin = 0; spin < 300; spin++) {
            wheel.findViewById(R.id.buttonTurnWheel).performClick();
            tickets--;
            assertEquals(tickets + " tickets left", text(wheel, R.id.textTicketsLeft));
            assertEquals(wheel.getString(R.string.stop_wheel), text(wheel, R.id.buttonTurnWheel));
            wheel.findViewById(R.id.buttonTurnWheel).performClick();
            // Strips the greeting and the final period, e.g. "Congratulations ! You won 200
            // Satoshis." becomes "200 Satoshis".
            String prize = ShadowToast.getTextOfLatestToast().replaceAll("Congratulations ! You won |\\.$", "");
            won.add(prize);
            if (prize.equals("1 FREE turn")) {
                // A free turn gives the ticket back, so the count ends that spin where it started.
                tickets++;
            } else {
                satoshis += Integer.parseInt(prize.replace(" Satoshis", ""));
            }
            assertEquals(satoshis + ".00 Satoshis", text(wheel, R.id.textSatoshisWheel));
            assertEquals(tickets + " tickets left", text(wheel, R.id.textTicketsLeft));
        }
        // Every prize must both occur and be one of these eight; prize text in any other form
        // fails here or in the parse above.
        assertEquals(Set.of("1 FREE turn", "0 Satoshis", "100 Satoshis", "200 Satoshis", "300 Satoshis",
                "400 Satoshis", "500 Satoshis", "5000 Satoshis"), won);

        // Back must carry the running totals to MainActivity as "fullUser".
        wheel.onBackPressed();
        Intent main = shadowOf(wheel).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        User back = (User) main.getSerializableExtra("fullUser");
        assertEquals(satoshis, back.getSatoshis(), 0);
        assertEquals(tickets, back.getTickets());
    }

    @Test
    public void fewerThanThreeTicketsCannotSpin() {
        WheelActivity wheel = open(storedUser(10, 2));
        // With 2 tickets the click is refused, the count stays at 2 and the button keeps its turn
        // label.
        wheel.findViewById(R.id.buttonTurnWheel).performClick();
        assertEquals("You need at least 3 tickets to play.", ShadowToast.getTextOfLatestToast());
        assertEquals("2 tickets left", text(wheel, R.id.textTicketsLeft));
        assertEquals(wheel.getString(R.string.turn_wheel), text(wheel, R.id.buttonTurnWheel));
    }
}
