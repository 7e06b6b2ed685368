// Stand-in for OneSignal 3.x's NotificationExtenderService (com.onesignal:OneSignal 3.x), which no
// registry serves. Started with a push's JSON in the extra "json_payload" (as OneSignal sends it:
// "title", "alert", "custom" {"i", "a"}, and "collapse_key"), it calls
// onNotificationProcessing; when that returns false the push is shown as the SDK does: an Android
// notification that opens NotificationOpenedReceiver, recorded in OneSignalDbHelper's table with
// its Android id and collapse id. The subclass must be declared in the app's manifest.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public abstract class NotificationExtenderService extends Service {

    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String json = intent == null ? null : intent.getStringExtra("json_payload");
        if (json != null) {
            try {
                JSONObject payloadJson = new JSONObject(json);
                OSNotificationReceivedResult result = new OSNotificationReceivedResult();
                result.payload = OSNotificationPayload.fromJson(payloadJson);
                if (!onNotificationProcessing(result)) {
                    show(payloadJson, result.payload);
                }
            } catch (JSONException ignored) {
                // Not a OneSignal push: nothing to process.
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void show(JSONObject payloadJson, OSNotificationPayload payload) {
        int androidId = new SecureRandom().nextInt();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent open = new Intent(this, NotificationOpenedReceiver.class)
                .putExtra("onesignal_data", payloadJson.toString())
                .putExtra("androidNotificationId", androidId);
        PendingIntent contentIntent = PendingIntent.getActivity(this, androidId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(payload.title)
                .setContentText(payload.body)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(androidId, builder.build());

        String collapseKey = payloadJson.optString("collapse_key", null);
        ContentValues values = new ContentValues();
        values.put("notification_id", payload.notificationID);
        values.put("android_notification_id", androidId);
        if (collapseKey != null && !"do_not_collapse".equals(collapseKey)) {
            values.put("collapse_id", collapseKey);
        }
        values.put("title", payload.title);
        values.put("message", payload.body);
        values.put("full_data", payloadJson.toString());
        OneSignalDbHelper.getInstance(this).getWritableDatabase().insert("notification", null, values);
    }
}
