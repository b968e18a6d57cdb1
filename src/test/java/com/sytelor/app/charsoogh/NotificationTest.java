/*
 * Delivers push messages to FireBaseMessagingService by starting it with an Intent whose extras
 * are the message. It then reads what the NotificationManager's shadow recorded. A message with
 * notification_title and notification_body yields one notification that has a channel and opens
 * MainActivity. A message with only data keys yields none.
 */
package com.sytelor.app.charsoogh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.utils.FireBaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotificationTest extends AppTest {

    private static NotificationManager deliver(Intent message) {
        // startCommand turns the extras into a RemoteMessage and hands it to onMessageReceived
        // before returning, so any notification is recorded by the time the manager is read.
        Robolectric.buildService(FireBaseMessagingService.class, message).create().startCommand(0, 1);
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void messageWithANotificationIsPostedOnItsChannelAndOpensTheApp() {
        NotificationManager manager = deliver(new Intent()
                .putExtra("notification_title", "New posts").putExtra("notification_body", "Ten bicycles"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New posts", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten bicycles", notification.extras.getString(Notification.EXTRA_TEXT));
        // The channel must exist, since notifications on Android O and later are only shown on a
        // created channel.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The Intent saved in the notification's PendingIntent names the activity a tap starts.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        // "post" is neither notification key, so getNotification returns null and nothing is
        // posted.
        assertTrue(shadowOf(deliver(new Intent().putExtra("post", "7"))).getAllNotifications().isEmpty());
    }
}
