// Stand-in for OneSignal 3.x's OSNotificationPayload (com.onesignal:OneSignal 3.x), which no
// registry serves: the content of a push, with the fields the app and the stand-in read. It is
// built from the push's JSON as OneSignal sends it: "title", "alert" (the body) and "custom",
// whose "i" is the notification id and "a" the additional data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public String notificationID;
    public String title;
    public String body;
    public JSONObject additionalData;

    public OSNotificationPayload() {
    }

    static OSNotificationPayload fromJson(JSONObject json) {
        OSNotificationPayload payload = new OSNotificationPayload();
        JSONObject custom = json.optJSONObject("custom");
        if (custom == null) {
            try {
                custom = new JSONObject(json.optString("custom", "{}"));
            } catch (org.json.JSONException e) {
                custom = new JSONObject();
            }
        }
        payload.notificationID = custom.optString("i", null);
        payload.additionalData = custom.optJSONObject("a");
        payload.title = json.optString("title", null);
        payload.body = json.optString("alert", null);
        return payload;
    }
}
