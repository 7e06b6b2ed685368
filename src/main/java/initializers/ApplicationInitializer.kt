/*
 * One startup step, run with the Application to set up a library.
 */
package initializers

import android.app.Application

interface ApplicationInitializer {
    fun initialize(application: Application)
}
