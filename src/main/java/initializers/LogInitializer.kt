package initializers

import android.app.Application

/**
 * Startup step that only handed the Application to an obfuscated static init (bz.c_2.a) of an
 * SDK that is not in the build (by its name and place most likely Facebook's
 * AppEventsLogger.activateApp), so nothing is left to run here.
 */
class LogInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
    }
}
