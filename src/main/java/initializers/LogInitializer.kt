package initializers

import android.app.Application

/**
 * Startup step of an app-events logging SDK that is not in the build, so nothing runs here.
 */
class LogInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
    }
}
