/*
 * Checks what a launch shows first. With no signed-in user, MainActivity hands over to
 * IntroActivity and finishes, and the intro's first slide must hold exactly the texts "Play" and
 * one line about earning. With a stored user, the launch shows that user's Satoshis and tickets
 * instead.
 */
package com.solvevan.bitcoinbutton;

import static com.solvevan.bitcoinbutton.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithoutUserOpensIntro() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // What the first screen holds: the first slide of the intro
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        idle();
        // The first fragment the manager lists is taken to be the first slide.
        View slide = intro.getSupportFragmentManager().getFragments().get(0).getView();
        List<String> texts = new ArrayList<>();
        collectTexts(slide, texts);
        assertEquals(Arrays.asList("Play", "Click to earn Satoshis."), texts);
        // Printed only for whoever reads the test output; nothing depends on it.
        System.out.println("First screen (" + next.getComponent().getShortClassName() + "): " + texts);
    }

    /**
     * Walks the views depth first in layout order and keeps only non-empty text, so buttons count
     * as TextViews and blank labels drop out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void launcherLoadsSignedInUser() {
        MainActivity main = launchSignedIn(storedUser(42, 5));
        assertEquals("42.00 Satoshis", ((TextView) main.findViewById(R.id.textSatoshis)).getText().toString());
        assertEquals("5 tickets", ((TextView) main.findViewById(R.id.textTickets)).getText().toString());
    }
}
