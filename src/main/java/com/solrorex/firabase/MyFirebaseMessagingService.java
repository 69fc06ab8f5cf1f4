/*
 * Handles each incoming data message by first checking that a uid is stored and that the message's
 * user_id equals it or is "0", then branching on notification_type. Type "3" is a support-ticket
 * chat message: it posts a notification that opens TransportActivity on the chat window, then
 * sends an ordered in-app broadcast carrying the message fields. Any other type posts a
 * notification that opens DashboardActivity, adds one to the stored notification count and sends a
 * broadcast with no extras. Both branches call setChannel before building, and any exception ends
 * the handler in the outer catch.
 */
package com.solrorex.firabase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.solrorex.DashboardActivity;
import com.solrorex.R;
import com.solrorex.TransportActivity;
import com.solrorex.common.GlobalElements;
import com.solrorex.netUtils.MyPreferences;
import com.solrorex.object.SupportModel;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Random;

/**
 * Turns incoming data messages into local notifications and broadcasts, but only while a uid is
 * stored in preferences. New tokens are saved by the superclass, because the platform hands every
 * messaging event, tokens included, to this one service.
 */
public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {
    private static final String TAG = "MyFirebaseMsgService";
    private static final String CHANNEL_ID = "solrorex";
    /**
     * This field hides the superclass field of the same name and is reassigned on every message.
     */
    MyPreferences myPreferences;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        try {
            myPreferences = new MyPreferences(MyFirebaseMessagingService.this);
            // With no stored uid, the message is dropped without a notification or a broadcast.
            if (!myPreferences.getPreferences(MyPreferences.uid).equals("")) {
                String uid = myPreferences.getPreferences(MyPreferences.uid);
                String messageUserId = remoteMessage.getData().get("user_id");
                System.out.print(uid + messageUserId + "");
                // For a stored uid "12", user_id "12" or "0" passes. If user_id is absent, the
                // left side compares against "null" and the right side throws, so the catch below
                // drops the message.
                if (myPreferences.getPreferences(MyPreferences.uid).equals("" + remoteMessage.getData().get("user_id")) || remoteMessage.getData().get("user_id").equals("0")) {
                    String title = remoteMessage.getData().get("notification_title");
                    String description = remoteMessage.getData().get("notification_description");
                    // A message without notification_type throws here and is dropped, because of
                    // the catch below.
                    if (remoteMessage.getData().get("notification_type").equals("3")) {
                        String id = remoteMessage.getData().get("id");
                        String sender_name = remoteMessage.getData().get("sender_name");
                        String isOwnMessage = remoteMessage.getData().get("isOwnMessage");
                        String message_type = remoteMessage.getData().get("message_typ");
                        String message = remoteMessage.getData().get("message");
                        String datetime = remoteMessage.getData().get("datetime");
                        String chat_room_id = remoteMessage.getData().get("support_ticket_id");

                        // When isOwnMessage is "1", nothing happens: no notification and no
                        // broadcast.
                        if (!isOwnMessage.equals("1")) {
                            // Only the id is set on the model before it is serialized to JSON for
                            // the chatModel extra.
                            SupportModel ticket = new SupportModel();
                            ticket.id = chat_room_id;
                            Intent notificationIntent = new Intent(MyFirebaseMessagingService.this, TransportActivity.class);
                            notificationIntent.putExtra("destination", "chat_window");
                            notificationIntent.putExtra("name", "TICKET #" + chat_room_id);
                            notificationIntent.putExtra("chatModel", new Gson().toJson(ticket));
                            notificationIntent.putExtra("id", chat_room_id);
                            notificationIntent.putExtra("title", sender_name);
                            notificationIntent.putExtra("insert_update_flag", "1");
                            PendingIntent contentIntent;
                            // nextInt(15) yields 0 to 14, so IDs fall in 65 to 79. For example, 14
                            // gives 79. A new notification that draws an ID already on screen
                            // replaces that notification.
                            int currentNotificationID = new Random().nextInt(15) + 65;

                            // From Android 12, a PendingIntent must declare whether it is mutable
                            // or not, so FLAG_IMMUTABLE is added only on those versions.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // The request code is the current time truncated to an int.
                                // Successive notifications therefore get separate PendingIntents
                                // instead of sharing and overwriting one.
                                contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            }

                            Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                            Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Notification.Builder notificationBuilder;

                            // The vibration pattern alternates off and on times in milliseconds:
                            // wait 1000, vibrate 1000, wait 1000, vibrate 1000, wait 1000. From
                            // API 26, the channel's settings take precedence over this sound and
                            // vibration.
                            notificationBuilder = new Notification.Builder(MyFirebaseMessagingService.this).setContentTitle(sender_name).setContentText(message)
                                    .setContentIntent(contentIntent)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setLargeIcon(largeIconBitmap)
                                    .setSound(notificationSoundURI)
                                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                    .setAutoCancel(true);
                            // Must run before build() so that the channel id is part of the built
                            // notification.
                            setChannel(notificationBuilder);
                            Notification notif = notificationBuilder.build();
                            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            nm.notify(currentNotificationID, notif);


                            Intent broadcastIntent = new Intent();
                            broadcastIntent.putExtra("id", id);
                            broadcastIntent.putExtra("support_ticket_id", chat_room_id);
                            broadcastIntent.putExtra("isOwnMessage", isOwnMessage);
                            broadcastIntent.putExtra("message_type", message_type);
                            broadcastIntent.putExtra("message", message);
                            broadcastIntent.putExtra("datetime", datetime);
                            // Passes on the ID used with notify(), so a receiver can refer to the
                            // notification just shown.
                            broadcastIntent.putExtra("notificationId", currentNotificationID);
                            broadcastIntent.setAction("com.solrorex.Firebase");
                            // Limits delivery to receivers inside this app's package.
                            broadcastIntent.setPackage(getPackageName());
                            // An ordered broadcast reaches receivers one at a time, in priority
                            // order, and any of them can abort it.
                            sendOrderedBroadcast(broadcastIntent, null);
                        }
                    } else {
                        int currentNotificationID = new Random().nextInt(15) + 65;
                        Intent notificationIntent = new Intent(MyFirebaseMessagingService.this, DashboardActivity.class);
                        notificationIntent.putExtra("type", "1");

                        PendingIntent contentIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Notification.Builder notificationBuilder;

                        // The title and description are converted from HTML. Appending "" turns
                        // the description into a String, and a missing description shows as the
                        // text "null" if the conversion returns null.
                        notificationBuilder = new Notification.Builder(MyFirebaseMessagingService.this).setContentTitle(GlobalElements.fromHtml(title))
                                .setContentText(GlobalElements.fromHtml(description) + "").setContentIntent(contentIntent)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setLargeIcon(largeIconBitmap)
                                .setSound(notificationSoundURI)
                                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                                .setAutoCancel(true);
                        setChannel(notificationBuilder);
                        Notification notif = notificationBuilder.build();
                        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        nm.notify(currentNotificationID, notif);

                        // The count is stored as text. An empty value starts it at "1", and
                        // otherwise it is parsed and incremented, so "4" becomes "5". A
                        // non-numeric value throws after the notification has already been shown,
                        // so the broadcast below is skipped.
                        if (myPreferences.getPreferences(MyPreferences.notification_count).equals("")) {
                            myPreferences.setPreferences(MyPreferences.notification_count, "1");
                        } else {
                            myPreferences.setPreferences(MyPreferences.notification_count, "" + (Integer.parseInt("" + myPreferences.getPreferences(MyPreferences.notification_count)) + 1) + "");
                        }
                        Intent broadcastIntent = new Intent();
                        // The broadcast carries no extras. Receivers learn only that a non-chat
                        // notification arrived.
                        broadcastIntent.setAction("com.solrorex.onMessageReceived");
                        broadcastIntent.setPackage(getPackageName());
                        sendOrderedBroadcast(broadcastIntent, null);

                    }
                } else {
                    // A message addressed to another user is only logged.
                    Log.e(">>>", "ok");
                }

            }
        } catch (Exception e) {
            // Any failure in the handler ends up here. Work already done, such as a notification
            // already posted, stays in place.
            e.printStackTrace();
        }

    }

    /** From API 26 on a notification without a channel is not shown. */
    private void setChannel(Notification.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists leaves the existing channel as it is.
            // Calling this for every notification therefore keeps the user's channel settings, and
            // a changed importance here would not reach existing installs.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH));
            notificationBuilder.setChannelId(CHANNEL_ID);
        }
    }
}
