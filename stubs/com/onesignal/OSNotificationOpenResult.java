// Stand-in for OneSignal 3.x's OSNotificationOpenResult (com.onesignal:OneSignal 3.x), which no
// registry serves: only the field the app reads.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;

    public OSNotificationOpenResult() {
    }
}
