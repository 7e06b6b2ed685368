package initializers

import android.app.Application
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Startup step that makes the remote config instance ready before any screen reads it. Its
 * defaults and fetches are left to ConfigDataManager.
 */
class ConfigInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
        FirebaseRemoteConfig.getInstance()
    }
}
