// Stand-in for OneSignal 3.x's OneSignalDbHelper (com.onesignal:OneSignal 3.x), which no registry
// serves: the SDK's local database of shown notifications, with its "notification" table and
// the columns the app reads. Rows are written by NotificationExtenderService when it shows a push.
package com.onesignal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OneSignalDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "OneSignal.db";
    private static final int DATABASE_VERSION = 3;

    private static OneSignalDbHelper instance;

    private OneSignalDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized OneSignalDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OneSignalDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notification ("
                + "_id INTEGER PRIMARY KEY,"
                + "notification_id TEXT,"
                + "android_notification_id INTEGER,"
                + "group_id TEXT,"
                + "collapse_id TEXT,"
                + "is_summary INTEGER DEFAULT 0,"
                + "opened INTEGER DEFAULT 0,"
                + "dismissed INTEGER DEFAULT 0,"
                + "title TEXT,"
                + "message TEXT,"
                + "full_data TEXT,"
                + "created_time TIMESTAMP DEFAULT (strftime('%s', 'now')))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
