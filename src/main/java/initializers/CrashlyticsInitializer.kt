/*
 * Starts Fabric with a Crashlytics kit so crashes get reported for the application.
 */
package initializers

import android.app.Application
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

class CrashlyticsInitializer :
    ApplicationInitializer {
    override fun initialize(application: Application) {
        Fabric.with(application, Crashlytics())
    }
}
