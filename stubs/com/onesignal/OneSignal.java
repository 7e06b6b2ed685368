// Stand-in for the OneSignal 3.x SDK (com.onesignal:OneSignal 3.x), which no registry serves:
// only the members the app calls. No push service is reached. startInit(..).init() keeps the
// opened handler, which com.onesignal.NotificationOpenedReceiver calls when the host starts it
// with a notification's data; idsAvailable answers at once with an id made on this device (and
// no push registration id); tags and settings go nowhere; cancelNotification
// cancels the Android notification with that id and marks it dismissed in OneSignalDbHelper's table.
package com.onesignal;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;

import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler openedHandler;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public void init() {
            OneSignal.appContext = context.getApplicationContext();
            OneSignal.openedHandler = openedHandler;
        }
    }

    private static volatile Context appContext;
    private static volatile NotificationOpenedHandler openedHandler;
    private static volatile String userId;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void sendTag(String key, String value) {
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(getUserId(), null);
    }

    public static void setSubscription(boolean enable) {
    }

    public static void enableVibrate(boolean enable) {
    }

    public static void enableSound(boolean enable) {
    }

    public static void cancelNotification(int id) {
        Context context = appContext;
        if (context != null) {
            ContentValues values = new ContentValues();
            values.put("dismissed", 1);
            OneSignalDbHelper.getInstance(context).getWritableDatabase().update("notification",
                    values, "android_notification_id = ?", new String[]{String.valueOf(id)});
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(id);
            }
        }
    }

    private static synchronized String getUserId() {
        if (userId == null) {
            userId = UUID.randomUUID().toString();
        }
        return userId;
    }

    /** Called by NotificationOpenedReceiver. */
    static void handleNotificationOpen(OSNotificationOpenResult result) {
        NotificationOpenedHandler handler = openedHandler;
        if (handler != null) {
            handler.notificationOpened(result);
        }
    }
}
