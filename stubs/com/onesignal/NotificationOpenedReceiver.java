// Stand-in for OneSignal 3.x's NotificationOpenedReceiver (com.onesignal:OneSignal 3.x), which no
// registry serves: the activity a tapped push opens. Started with the push's JSON in the extra
// "onesignal_data" (as OneSignal sends it: "title", "alert", "custom" {"i", "a"}), it hands an
// OSNotificationOpenResult to the handler set with OneSignal.startInit(..)
// .setNotificationOpenedHandler(..), marks the push opened in OneSignalDbHelper's table, and
// finishes. It must be declared in the app's manifest.
package com.onesignal;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOpenedReceiver extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra("onesignal_data");
        if (data != null) {
            try {
                OSNotification notification = new OSNotification();
                notification.payload = OSNotificationPayload.fromJson(new JSONObject(data));
                int androidId = getIntent().getIntExtra("androidNotificationId", 0);
                if (androidId != 0) {
                    ContentValues values = new ContentValues();
                    values.put("opened", 1);
                    OneSignalDbHelper.getInstance(this).getWritableDatabase().update("notification",
                            values, "android_notification_id = ?", new String[]{String.valueOf(androidId)});
                }
                OSNotificationOpenResult result = new OSNotificationOpenResult();
                result.notification = notification;
                OneSignal.handleNotificationOpen(result);
            } catch (JSONException ignored) {
                // Not a OneSignal push: nothing to open.
            }
        }
        finish();
    }
}
