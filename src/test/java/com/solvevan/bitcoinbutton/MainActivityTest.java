/*
 * Drives MainActivity under Robolectric against users stored through AppTestSupport. Each test
 * checks the screen text, the "label" preferences or the stored record after lifecycle steps.
 * Saving is checked by reading the record back after pause. Returning is checked through
 * newIntent, either with a plain intent or with a "fullUser" extra. The rest follow the buttons to
 * the screens they start, and follow the reminder job scheduled on pause through to its
 * notification.
 */
package com.solvevan.bitcoinbutton;

import static com.solvevan.bitcoinbutton.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads a TextView's current text by id; the cast throws if the id belongs to another kind of
     * view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tapsEarnBySettingsAndAreSavedWhenLeaving() {
        putUserSettings(2.5, 0, 10);
        User user = storedUser(10, 5);
        ActivityController<MainActivity> controller = startMain(user);
        MainActivity main = controller.get();

        // Four taps at the 2.5 per tap set above, on top of the stored 10, give 10 + 4 × 2.5 = 20,
        // which is what the display must show.
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.buttonTap).performClick();
        }
        assertEquals("20.00 Satoshis", text(main, R.id.textSatoshis));
        assertEquals("4 taps", text(main, R.id.textTaps));
        assertEquals(4, main.getSharedPreferences("label", 0).getInt("tapsToday", 0));
        // Tapping must not open any other screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The stored record is checked only after pause, because the taps are expected to reach it
        // as a save on leaving.
        controller.pause();
        idle();
        User saved = readUser(user.getUsername());
        assertEquals(20, saved.getSatoshis(), 0.001);
        assertEquals(4, saved.getTaps());
        assertTrue(saved.getLog().get(saved.getLog().size() - 1).endsWith("20.0 Satoshis saved."));
    }

    @Test
    public void comingBackTakesTheNewIntentsUser() {
        User user = storedUser(100, 5);
        ActivityController<MainActivity> controller = startMain(user);
        // The first pause writes the starting record, and the edit below replaces it in "allUsers"
        // so a reload can be told apart from the old value.
        controller.pause();
        idle();
        User stored = readUser(user.getUsername());
        stored.setSatoshis(350);
        put("allUsers", user.getUsername(), stored);
        // The username in "label" is what the activity must look up when it comes back with an
        // intent that carries no user.
        controller.get().getSharedPreferences("label", 0).edit().putString("username", user.getUsername()).commit();

        // A plain intent on resume must make the activity reload from the store, so it shows 350
        // rather than the 100 it started with.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).resume();
        idle();
        assertEquals("350.00 Satoshis", text(controller.get(), R.id.textSatoshis));
        controller.pause();
        idle();
        assertEquals(350, readUser(user.getUsername()).getSatoshis(), 0.001);

        stored.setTickets(9);
        // A "fullUser" extra is applied as soon as the new intent arrives, with no resume, so the
        // tickets read 9 at once.
        controller.newIntent(new Intent().putExtra("fullUser", stored));
        assertEquals("9 tickets", text(controller.get(), R.id.textTickets));
    }

    @Test
    public void settingsPenaliseCashedOutAndLowCountryUsers() {
        putUserSettings(2.5, 10, 8);
        User user = storedUser(0, 5);
        user.setTotalSatoshis(120000);
        user.setHighCountry(false);
        MainActivity main = startMain(user).get();

        // Stored settings of 2.5 per tap and 10 ad probability come out as 2.0 and 5 for a user
        // with 120000 total Satoshis in a low country; the sum spells the two cuts as 2 and 3.
        assertEquals(2.0, main.user.getSatoshisPerTap(), 0.001);
        assertEquals(10 - 2 - 3, main.user.getAdProb());
        assertEquals(5, main.user.getAdReward(), 0.001);
        assertEquals(100000, main.user.getMinimumCashout(), 0.001);
    }

    @Test
    public void buttonsOpenEachScreenWithTheUser() {
        User user = storedUser(0, 5);
        MainActivity main = startMain(user).get();
        int[] buttons = {R.id.buttonBet, R.id.buttonCode, R.id.buttonExchange, R.id.buttonWheel};
        Class<?>[] screens = {BetActivity.class, CodeActivity.class, ExchangeActivity.class, WheelActivity.class};
        // The two arrays are paired by index, so each button and its screen must sit at the same
        // position.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(user.getUsername(), ((User) intent.getSerializableExtra("user")).getUsername());
        }

        // Unlike the other four, the jackpot screen is started for a result, and its "fullUser"
        // reply must update the ticket count shown.
        main.findViewById(R.id.buttonOpenJackpot).performClick();
        Intent jackpot = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(JackpotActivity.class.getName(), jackpot.getComponent().getClassName());
        User back = (User) jackpot.getSerializableExtra("user");
        back.setTickets(1);
        shadowOf(main).receiveResult(jackpot, Activity.RESULT_OK, new Intent().putExtra("fullUser", back));
        assertEquals("1 tickets", text(main, R.id.textTickets));
    }

    @Test
    public void reminderJobPostsNotificationThatOpensMain() {
        User user = storedUser(0, 5);
        // Pausing is what schedules the reminder, so the job list is read right after it, and the
        // first pending job is taken as the one to run.
        startMain(user).pause();

        Context context = RuntimeEnvironment.getApplication();
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(MyJobService.class.getName(), jobs.get(0).getService().getClassName());

        MyJobService service = Robolectric.setupService(MyJobService.class);
        // The parameters are built by hand with only the job's id and extras filled in, which is
        // all the service is given here.
        service.onStartJob(new JobParameters(null, null, jobs.get(0).getId(), jobs.get(0).getExtras(),
                null, null, 0, false, false, false, null, null, null));

        // The notification is looked up by the id 1997 that the service posts it under.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(1997);
        assertEquals("Bitcoin Clicker", shadowOf(notification).getContentTitle());
        assertTrue(shadowOf(notification).getContentText().toString().contains("Satoshis"));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
