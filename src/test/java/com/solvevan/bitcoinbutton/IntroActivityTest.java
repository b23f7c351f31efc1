/*
 * Tests of the intro's last slide. lastSlide opens the four-slide intro, pages to index 3 and
 * fills in the username and referral fields, and the tests then press sign-up to check what
 * IntroFragmentLast starts.
 */
package com.solvevan.bitcoinbutton;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private IntroActivity intro;

    /** Opens the intro, pages to its last slide and fills it in. */
    private View lastSlide(String username, String referral) {
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(4, intro.getPager().getAdapter().getCount());
        intro.getPager().setCurrentItem(3);
        // Lets the pager settle so the last slide's view exists before it is read.
        AppTestSupport.idle();
        assertEquals(3, intro.getPager().getCurrentItem());
        View slide = ((IntroFragmentLast) intro.getSlides().get(3)).getView();
        ((EditText) slide.findViewById(R.id.editUsername)).setText(username);
        ((EditText) slide.findViewById(R.id.editReferral)).setText(referral);
        return slide;
    }

    @Test
    public void lastSlideOpensSigninWithUsernameAndReferral() {
        // The surrounding spaces are trimmed away, while the referral passes unchanged.
        lastSlide(" alice ", "bob").findViewById(R.id.buttonSignUp).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alice", next.getStringExtra("username"));
        assertEquals("bob", next.getStringExtra("usernameReferral"));
    }

    @Test
    public void emptyUsernameOpensNothingAndShowsToast() {
        // Spaces alone trim to an empty username, so nothing starts.
        lastSlide("  ", "bob").findViewById(R.id.buttonSignUp).performClick();
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertEquals("Please choose a username.", ShadowToast.getTextOfLatestToast());
    }
}
