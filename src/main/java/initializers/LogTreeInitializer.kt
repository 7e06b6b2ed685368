package initializers

import android.app.Application
import com.landatro.ombroamigo.util.CrashlyticsTree
import timber.log.Timber

class LogTreeInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
        // Plants a new CrashlyticsTree in Timber at startup.
        Timber.plant(CrashlyticsTree())
    }
}
