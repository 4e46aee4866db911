/*
 * Turns each incoming push message into a visible notification and passes refreshed tokens on to
 * TopicSubscriber. On each message, onMessageReceived downloads the picture named by the
 * "image-url" entry. It then builds a notification on channel "admin_channel" from that picture
 * and the "title" and "message" entries, and posts it under a random id. On Android O and later,
 * createChannel registers that channel first. createChannel relies on onMessageReceived having
 * already set notificationManager.
 */
package com.lanlador.animbackgroundchanger.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.lanlador.animbackgroundchanger.R;
import com.lanlador.animbackgroundchanger.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import unnamed.TopicSubscriber;

public class MyFirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{

    /**
     * Set on every message before createChannel runs; createChannel skips registering the channel
     * while this is still null.
     */
    private NotificationManager notificationManager;

    @Override
    public void b(String token) {
        super.b(token);

        // Every exception from TopicSubscriber is swallowed here, so a failed token update never
        // escapes this callback.
        try {
            if (TopicSubscriber.getInstance() != null) {
                TopicSubscriber.getInstance().updateToken(token);
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Intent intent = new Intent(this, SplashActivity.class);
        // With CLEAR_TOP, if SplashActivity is already in the task, the activities above it are
        // closed and it comes forward instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT means this PendingIntent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // The id is drawn from 0 to 59999, so successive messages usually show as separate
        // notifications; a repeated id replaces the earlier notification.
        int notificationId = new Random().nextInt(60000);
        // The download runs synchronously on the thread that delivers the message. A missing URL
        // or a failed download gives null, and the notification is then built without a picture.
        Bitmap bitmap = downloadBitmap(remoteMessage.a().get("image-url"));
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Must be assigned before createChannel, which reads this field.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "admin_channel").setLargeIcon(bitmap).setSmallIcon(R.drawable.icon).setContentTitle(remoteMessage.a().get("title")).setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(remoteMessage.a().get("message")).bigPicture(bitmap)).setContentText(remoteMessage.a().get("message")).setAutoCancel(true).setSound(defaultUri).setContentIntent(pendingIntent);
        this.notificationManager.notify(notificationId, builder.build());
    }

    public Bitmap downloadBitmap(String downloadUrl) {
        // Any failure, such as a null or malformed URL or a connection or decode error, is caught
        // and returns null; decodeStream also returns null for data it cannot decode.
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            InputStream input = httpURLConnection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            httpURLConnection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void createChannel() {
        CharSequence channelName = getString(R.string.notifications_admin_channel_name);
        // This runs on every message; registering an existing channel id again does not reset its
        // importance or the user's changes to it.
        NotificationChannel notificationChannel = new NotificationChannel("admin_channel", channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription(getString(R.string.notifications_admin_channel_description));
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        if (this.notificationManager != null) {
            this.notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
