/*
 * Receives pushed messages and turns each into a notification, unless notifications are turned off
 * in the settings. Tapping the notification opens MainActivity with the message's title and
 * description as extras. Before posting, it records in the preferences that push details should be
 * opened. On Android O and later the notification goes through the "news" channel, which is
 * created for every message.
 */
package mobi.ixtevan.generalsecurity.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.activity.MainActivity;
import mobi.ixtevan.generalsecurity.utils.S;

/**
 * Turns a pushed news message ("title", "description") into a notification that opens it through
 * MainActivity, while notifications are enabled in the settings.
 */
public class PushListenerService extends GcmListenerService {

    private static final String CHANNEL_ID = "news";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Returning here posts nothing and leaves the push-details preference untouched.
        if (!S.prefs.isNotificationEnabled(this))
            return;
        String title = data.getString("title");
        String description = data.getString("description");
        S.prefs.setShouldOpenPushDetails(this, true);

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context. SINGLE_TOP with
        // CLEAR_TOP reuses a MainActivity already in the task instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("push", true);
        intent.putExtra("push_title", title);
        intent.putExtra("push_description", description);

        // Each message gets its own id and request code, so an earlier notification keeps its own
        // extras.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        // Masking the time with 0x7fffffff clears the sign bit, so the id is never negative.
        // FLAG_UPDATE_CURRENT makes a pending intent with a matching request code take the new
        // extras. FLAG_IMMUTABLE exists only from API 23, hence the check.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, flags);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O. Creating one whose id already exists does not
            // add a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // The same id is used as the notification id and the request code, so each message gets
        // its own notification and tap target.
        manager.notify(id, builder.setSmallIcon(R.drawable.star)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
