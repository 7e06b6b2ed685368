// Stand-in for OneSignal 3.x's OSNotification (com.onesignal:OneSignal 3.x), which no registry
// serves: only the field the app reads.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;

    public OSNotification() {
    }
}
