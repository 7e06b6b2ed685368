/*
 * Startup step whose initialize call does nothing at all.
 */
package initializers

import android.app.Application

class NoOpInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {}
}
