/*
 * Starts OneSignal push handling: it registers a listener for opened notifications, shows pushes
 * that arrive in the foreground as normal notifications, then subscribes the device. When a
 * notification is opened, the listener reads the payload's type field and builds an Intent for the
 * matching screen from further payload keys. It then launches that Intent with its parent stack
 * through TaskStackBuilder. Unknown or absent types open the home screen.
 */
package initializers

import android.app.Application
import android.support.v4.app.TaskStackBuilder
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import com.landatro.ombroamigo.feature.warning.ui.WarningActivity
import app.model.User
import timber.log.Timber

class OneSignalInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
        OneSignal.startInit(application)
                .setNotificationOpenedHandler(NotificationOpenedListener(application))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init()
        OneSignal.setSubscription(true)
    }

    /**
     * Keeps the Application so that intents can be built and activities started without an
     * Activity.
     */
    private class NotificationOpenedListener(private val application: Application) :
        OneSignal.NotificationOpenedHandler {
        override fun notificationOpened(result: OSNotificationOpenResult) {
            // A missing key throws JSONException, caught below and handed to Timber.e, so a
            // malformed payload does not crash the handler.
            try {
                val data = result.notification.payload.additionalData
                // A null payload makes the type null, which matches no branch and opens the home
                // screen.
                val intent = when (data?.optString("type")) {
                    "chat" -> {
                        // The chat user is rebuilt from payload keys in constructor order, and the
                        // last argument is always false.
                        val user = User(
                            data.getString("ui"),
                            data.getString("un"),
                            data.getString("us"),
                            data.getInt("ut"),
                            false
                        )
                        val token = data.getString("t")

                        ChatDetailActivity.createIntent(application, user, token)
                    }
                    "advice" -> {
                        val id = data.getString("id")
                        AdviceDetailActivity.newIntentForId(application, id)
                    }
                    "votecomm" -> {
                        // votecomm opens the same advice detail screen by id as advice does.
                        val id = data.getString("id")
                        AdviceDetailActivity.newIntentForId(application, id)
                    }
                    "warning" -> {
                        val id = data.getString("id")
                        WarningActivity.createIntent(application, id)
                    }
                    else -> HomeActivity.createIntent(application)
                }

                TaskStackBuilder.create(application).apply {
                    // Adding the parent stack lets back navigation return through the declared
                    // parent screens instead of leaving the app.
                    addNextIntentWithParentStack(intent)
                    startActivities()
                }
            } catch (throwable: Exception) {
                Timber.e(throwable)
            }
        }
    }
}
