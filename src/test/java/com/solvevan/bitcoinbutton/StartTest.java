package com.solvevan.bitcoinbutton;

import static com.solvevan.bitcoinbutton.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithoutUserOpensIntro() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void launcherLoadsSignedInUser() {
        User user = storedUser(42, 5);
        RuntimeEnvironment.getApplication().getSharedPreferences("label", Context.MODE_PRIVATE)
                .edit().putString("username", user.getUsername()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("42.00 Satoshis", ((TextView) main.findViewById(R.id.textSatoshis)).getText().toString());
        assertEquals("5 tickets", ((TextView) main.findViewById(R.id.textTickets)).getText().toString());
    }
}
