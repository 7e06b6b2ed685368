package initializers

import android.app.Application

/**
 * Startup step that only hands the Application to bz.c_2.a.
 */
class LogInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
        bz.c_2.a(application)
    }
}
