/*
 * Robolectric tests for the push messaging service. One test delivers a data message and checks
 * the notification it posts; the other passes in a new token and checks the preferences. The image
 * URL points at the inherited test server, so the notification's big picture has a real image to
 * load.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.lanlador.animbackgroundchanger.notifications.MyFirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends ServerSupport {

    @Test
    public void pushMessagePostsANotificationThatOpensTheApp() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "New frames");
        data.put("message", "Sky frames are here");
        data.put("image-url", server.base() + "/thumb/1/sky1.png");
        // The service receives a data-only message whose title, message and image-url entries feed
        // the notification checked below.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; its channel must exist and carry the app's channel
        // name.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("admin_channel", notification.getChannelId());
        assertEquals(app().getString(R.string.notifications_admin_channel_name), manager.getNotificationChannel("admin_channel").getName());
        assertEquals("New frames", shadowOf(notification).getContentTitle());
        assertEquals("Sky frames are here", shadowOf(notification).getContentText());
        assertNotNull(shadowOf(notification).getBigPicture());
        // Tapping the notification must open the splash screen, which is read from the intent
        // saved in its pending intent.
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newPushTokenReachesTopicSubscriber() {
        Robolectric.setupService(MyFirebaseMessagingService.class).b("token-42");
        // The token is read back from the same topicsubscriber preferences file that holds the
        // saved configuration.
        assertEquals("token-42", app().getSharedPreferences("topicsubscriber", 0).getString("token", null));
    }
}
