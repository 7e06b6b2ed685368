package initializers

import android.app.Application

/**
 * Startup step for the time-zone data of the org.threeten.bp dates. The threetenbp library in
 * the build loads its own zone data, so nothing runs here.
 */
class StorageInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
    }
}
