// Stand-in for OneSignal 3.x's OSNotificationReceivedResult (com.onesignal:OneSignal 3.x), which
// no registry serves: only the field the app reads.
package com.onesignal;

public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;

    public OSNotificationReceivedResult() {
    }
}
