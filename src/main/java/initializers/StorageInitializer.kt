package initializers

import android.app.Application

/**
 * Startup step that only hands the Application to dz.a_2.a.
 */
class StorageInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
        dz.a_2.a(application)
    }
}
