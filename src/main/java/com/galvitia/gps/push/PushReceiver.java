/*
 * Handles each push broadcast that carries a non-empty "message" extra. It stamps the message with
 * the current time in the display format and appends it to the JSON list stored under
 * "notification_data". It then posts a notification whose tap opens DashboardActivity with
 * ARG_COMING_FROM set. Storage is a read-modify-write of the preferences, so each message grows
 * the stored list by one.
 */
package com.galvitia.gps.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.galvitia.gps.R;
import com.galvitia.gps.activity.DashboardActivity;
import com.galvitia.gps.model.NotificationInfo;
import com.galvitia.gps.response.NotificationListResponse;
import com.galvitia.gps.util.DateFormatUtils;
import com.galvitia.gps.util.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Receives push messages: appends each to the stored "notification_data" that the Notification
 * screen lists, and posts a notification that opens that screen.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "fleet_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null or empty message returns before anything is stored or posted.
        String message = intent.getStringExtra("message");
        if (TextUtils.isEmpty(message))
            return;

        NotificationInfo info = new NotificationInfo();
        info.message = message;
        info.time = new SimpleDateFormat(DateFormatUtils.DISPLAY_FORMAT).format(new Date());

        PreferenceHelper prefs = new PreferenceHelper(context);
        NotificationListResponse stored = NotificationListResponse.fromJson(prefs.get("notification_data", ""), NotificationListResponse.class);
        // A null parse result and a null list are both replaced with empty ones, so the first
        // message starts a new list.
        if (stored == null)
            stored = new NotificationListResponse();
        if (stored.notifications == null)
            stored.notifications = new ArrayList<>();
        stored.notifications.add(info);
        prefs.put("notification_data", stored.toJson());
        // The list is committed before the notification is posted, so the screen opened from the
        // notification already finds the new entry.
        prefs.commit();

        Intent open = new Intent(context, DashboardActivity.class).putExtra("ARG_COMING_FROM", true);
        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so they share one
        // PendingIntent whose extras are refreshed each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating the same channel again on later
        // messages leaves the existing one in place.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id is the list size after the append. The first stored message posts as 1 and the
        // second as 2, so each message gets its own notification instead of replacing the previous
        // one.
        manager.notify(stored.notifications.size(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_marker)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
