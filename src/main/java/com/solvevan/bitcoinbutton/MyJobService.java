/*
 * Posts a single notification when the scheduled job runs, taking its title and message from the
 * job's extras. Tapping the notification opens MainActivity and dismisses it. All work happens
 * synchronously inside onStartJob, which is why it returns false and nothing calls jobFinished.
 */
package com.solvevan.bitcoinbutton;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {

    private static final String TAG = "Job service";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        PersistableBundle bundle = jobParameters.getExtras();
        // getString returns null for a missing key, and the notification is then posted without
        // that text.
        String notificationMessage = bundle.getString("notificationMessage");
        String notificationTitle = bundle.getString("notificationTitle");

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // With request code 0 and flags 0, a later call with an equal intent reuses the existing
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(this, "miscellaneous")
                .setSmallIcon(R.drawable.ic_coin2)
                .setColor(Color.rgb(182,1,198))
                .setContentTitle(notificationTitle)
                .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(),
                    R.mipmap.ic_launcher))
                .setContentText(notificationMessage)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

            // Gets an instance of the NotificationManager service
            NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id means each run replaces the previous notification instead of stacking a
            // new one.
            mNotificationManager.notify(1997, mBuilder.build());

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false tells the scheduler not to retry a job that was stopped early.
        return false;
    }
}
