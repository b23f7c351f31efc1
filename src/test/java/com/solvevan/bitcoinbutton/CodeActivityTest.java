/*
 * Tests of gift-code redemption. Each code is a document in the "code" collection that names an
 * amount and the user it is for, or "all". redeem types a code, presses the button and idles so
 * the Firestore work finishes, and the stored user is then read back to check the balance.
 */
package com.solvevan.bitcoinbutton;

import static com.solvevan.bitcoinbutton.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodeActivityTest {

    private static CodeActivity open(User user) {
        return Robolectric.buildActivity(CodeActivity.class,
                new Intent().putExtra("user", user)).setup().get();
    }

    private static void redeem(CodeActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.code)).setText(code);
        activity.findViewById(R.id.buttonRedeemCode).performClick();
        idle();
    }

    private static String code(String forUser, double amount) {
        // nanoTime makes each code new, so no earlier run can have used it.
        String code = "code" + System.nanoTime();
        put("code", code, map("user", forUser, "amount", amount));
        return code;
    }

    @Test
    public void codeAddsAmountOnce() {
        User user = storedUser(10, 0);
        CodeActivity activity = open(user);
        String all = code("all", 25);
        redeem(activity, all);
        // 10 + 25 = 35, saved to allUsers.
        assertEquals(35, readUser(user.getUsername()).getSatoshis(), 0);
        assertEquals("25.0 Satoshis added to your account (Gift code = " + all + ").",
                ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The same code again is refused, and the balance stays 35.
        redeem(activity, all);
        assertTrue(ShadowToast.showedToast("Code : " + all + " already used. "));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(35, readUser(user.getUsername()).getSatoshis(), 0);

        String mine = code(user.getUsername(), 5);
        redeem(activity, mine);
        User stored = readUser(user.getUsername());
        assertEquals(40, stored.getSatoshis(), 0);
        // myCodes lists the redeemed codes in the order they were used.
        assertEquals(Arrays.asList(all, mine), stored.getMyCodes());
    }

    @Test
    public void foreignAndUnknownCodesAreRefused() {
        User user = storedUser(10, 0);
        CodeActivity activity = open(user);
        // A code addressed to another stored user.
        redeem(activity, code(storedUser(0, 0).getUsername(), 25));
        assertEquals("Sadly this code is not for you.", ShadowToast.getTextOfLatestToast());
        redeem(activity, "nocode" + System.nanoTime());
        assertEquals("Code invalid.", ShadowToast.getTextOfLatestToast());
        // Clears the earlier "Code invalid." toast so the next check proves the empty code
        // produced a toast of its own.
        ShadowToast.reset();
        redeem(activity, "");
        assertEquals("Code invalid.", ShadowToast.getTextOfLatestToast());
        assertEquals(10, readUser(user.getUsername()).getSatoshis(), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
