package initializers

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module

/**
 * Startup step that starts Koin, which gives the androidx screens their view models
 * (`by viewModel()`), with the modules below.
 */
class KoinInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
        startKoin {
            androidContext(application)
            modules(modules)
        }
    }

    companion object {
        val modules = listOf<Module>(com.landatro.ombroamigo.feature.advice.detail.adviceDetailModule)
    }
}
