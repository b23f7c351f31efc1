/*
 * Checks the mail button shared by the Code, Exchange and Wheel screens in two rounds. First, each
 * screen opens a chooser around a message/rfc822 send intent. Then, once Robolectric checks that
 * an activity resolves, each screen shows a toast instead. A local PriceServer at rate 1 is named
 * in "label" before the screens are built. It is stopped in finally, so its port is freed even
 * when an assertion fails.
 */
package com.solvevan.bitcoinbutton;

import static com.solvevan.bitcoinbutton.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import bitcoinprice.PriceServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportMailTest {

    @Test
    public void fabOpensMailChooserOrSaysNoMailClient() throws Exception {
        PriceServer server = new PriceServer(1);
        RuntimeEnvironment.getApplication().getSharedPreferences("label", 0)
                .edit().putString("bitcoinPriceUrl", server.start(0)).commit();
        try {
            User user = storedUser(0, 0);
            Activity[] screens = {
                    Robolectric.buildActivity(CodeActivity.class, new Intent().putExtra("user", user)).setup().get(),
                    ExchangeActivityTest.open(user),
                    Robolectric.buildActivity(WheelActivity.class, new Intent().putExtra("user", user)).setup().get()};
            for (Activity screen : screens) {
                screen.findViewById(R.id.fab).performClick();
                Intent chooser = shadowOf(screen).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, mail.getAction());
                assertEquals("message/rfc822", mail.getType());
            }
            // From here Robolectric throws ActivityNotFoundException for intents nothing resolves,
            // so each screen must catch it to show the toast.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            for (Activity screen : screens) {
                // Clears earlier toasts so that each screen's own message is the one read.
                ShadowToast.reset();
                screen.findViewById(R.id.fab).performClick();
                assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop();
        }
    }
}
