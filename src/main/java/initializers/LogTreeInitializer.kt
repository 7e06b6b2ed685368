package initializers

import android.app.Application
import com.landatro.ombroamigo.util.CrashlyticsTree

class LogTreeInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
        // Passes a new CrashlyticsTree to je.a_2.a at startup.
        je.a_2.a(CrashlyticsTree())
    }
}
