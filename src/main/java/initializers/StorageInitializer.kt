package initializers

import android.app.Application

/**
 * Startup step that only handed the Application to an obfuscated static init (dz.a_2.a), most
 * likely AndroidThreeTen.init for the org.threeten.bp dates. The plain threetenbp library in the
 * build loads its own zone data, so nothing is left to run here.
 */
class StorageInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
    }
}
