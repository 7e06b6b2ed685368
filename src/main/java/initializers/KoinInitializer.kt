/*
 * Starts Koin with the application context and the feature modules listed in the companion, so
 * those modules can resolve Android dependencies.
 */
package initializers

import android.app.Application
import com.landatro.ombroamigo.feature.avatar.avatarModule
import com.landatro.ombroamigo.feature.premium.premiumModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module

/**
 * Startup step that starts Koin, which gives the androidx screens their view models
 * (`by viewModel()`), with the modules below.
 */
class KoinInitializer : ApplicationInitializer {
    override fun initialize(application: Application) {
        // startKoin throws if Koin is already started, so this step must run only once per
        // process.
        startKoin {
            androidContext(application)
            modules(modules)
        }
    }

    companion object {
        /**
         * A feature's view models can be resolved only if its module is listed here.
         */
        val modules = listOf<Module>(
            premiumModule,
            avatarModule,
            com.landatro.ombroamigo.feature.advice.detailOld.adviceDetailOldModule,
            com.landatro.ombroamigo.feature.config.configModule,
            com.landatro.ombroamigo.feature.chat.requests.requestsModule,
            com.landatro.ombroamigo.feature.chat.detail.chatDetailModule,
            com.landatro.ombroamigo.feature.advice.detail.adviceDetailModule,
        )
    }
}
